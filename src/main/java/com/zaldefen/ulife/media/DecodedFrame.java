/*
 * Output holder passed to the native NAL decoder: a byte count and a data buffer.
 */
package com.zaldefen.ulife.media;

public class DecodedFrame {
	public int size;
    public byte[] data;
}
