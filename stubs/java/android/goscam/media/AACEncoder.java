/*
 * Stand-in for a vendor recorder library's AAC encoder (not the vendor's code; its native encoder
 * can't be had, and no served package encodes AAC). It does not make AAC: a frame "encodes" to the
 * same 16-bit little-endian mono PCM it was given, so the talk-back file holds raw PCM at the
 * recorder's sample rate, which the camera stand-in takes as it takes any file.
 */
package android.goscam.media;

import java.util.Arrays;

public class AACEncoder {
	byte[] encode(byte[] pcm, int len) {
		return Arrays.copyOf(pcm, len);
	}
}
