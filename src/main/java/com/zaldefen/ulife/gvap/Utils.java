/*
 * Both methods reverse an int's four bytes, e.g. 0x01020304 to 0x04030201, so each undoes the
 * other.
 */
package com.zaldefen.ulife.gvap;

/**
 * Byte order of the camera's records: their ints are little-endian, while ByteBuffer reads and
 * writes big-endian, so both directions swap the bytes.
 */
public class Utils {
	public static int ntohi(int v) {
		return Integer.reverseBytes(v);
	}

	public static int htoni(int v) {
		return Integer.reverseBytes(v);
	}
}
