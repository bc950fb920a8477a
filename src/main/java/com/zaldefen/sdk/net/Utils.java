/*
 * Helpers for signing requests: an MD5 hex digest and a random 7-character key.
 */
package com.zaldefen.sdk.net;

import java.security.MessageDigest;
import java.util.Random;

public class Utils {
	private static final Random RND = new Random();

	/** lower-case hex MD5 of the UTF-8 bytes; "" for null */
	public static String md5Encode(String s) {
		if (s == null)
			return "";
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a fresh request key of 7 random letters and digits */
	public static String obtain7BitsKey() {
		String cs = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++)
			sb.append(cs.charAt(RND.nextInt(cs.length())));
		return sb.toString();
	}
}
