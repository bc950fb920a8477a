/*
 * Native helpers from the JniUtilsApi library, which is loaded when the class is initialized.
 */
package com.zaldefen.utils;

import java.nio.ByteBuffer;

public class JniUtilsApi {

	public static native void putenv(String varString);
	public static native ByteBuffer allocateDirectBuffer(long size);
	public static native void freeDirectBuffer(ByteBuffer bbuf);
	
	static {
		System.loadLibrary("JniUtilsApi");
	}

}
