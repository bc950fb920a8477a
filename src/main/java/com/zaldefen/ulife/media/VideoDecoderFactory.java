/*
 * Tries each decoder constructor in order and returns the first that builds without a
 * LinkageError, logging each failure; the Java decoder is the last fallback.
 */
package com.zaldefen.ulife.media;

import com.zaldefen.sdk.debug.dbg;

/**
 * Picks the decoder whose native library loads: ulife_media_codec, then Arm7VideoDecoder, then
 * Arm6VideoDecoder; where none loads, the Java decoder JcodecVideoDecoder.
 */
public class VideoDecoderFactory {

	public static VideoDecoder createDecoder() {
		// Only LinkageError is caught; any other exception from a constructor reaches the caller.
		try {
			return new UlifeMediaCodec();
		} catch (LinkageError e) {
			dbg.w("ulife_media_codec: " + e);
		}
		try {
			return new Arm7videoDecoder();
		} catch (LinkageError e) {
			dbg.w("Arm7VideoDecoder: " + e);
		}
		try {
			return new Arm6videoDecoder();
		} catch (LinkageError e) {
			dbg.w("Arm6VideoDecoder: " + e);
		}
		return new JcodecVideoDecoder();
	}
}
