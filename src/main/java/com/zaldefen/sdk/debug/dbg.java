/*
 * Writes one log line per call at the level of the method used, joining the arguments with spaces
 * and tagging the line with the calling class's simple name.
 */
package com.zaldefen.sdk.debug;

import android.util.Log;

/**
 * 调试日志: 把参数连成一行写到 android.util.Log, 标签是调用者的类名;
 * 其中的 Throwable 附上堆栈.
 */
public class dbg {
	public static void d(Object... args) { log(Log.DEBUG, args); }
	public static void i(Object... args) { log(Log.INFO, args); }
	public static void w(Object... args) { log(Log.WARN, args); }
	public static void e(Object... args) { log(Log.ERROR, args); }
	public static void v(Object... args) { log(Log.VERBOSE, args); }

	private static void log(int level, Object[] args) {
		StringBuilder sb = new StringBuilder();
		for (Object o : args) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
		}
		StackTraceElement[] st = new Throwable().getStackTrace();
		// Frame 0 is log and frame 1 the level method, so frame 2 is their caller; e.g. com.a.Foo
		// becomes the tag Foo.
		String tag = st.length > 2 ? st[2].getClassName() : "dbg";
		Log.println(level, tag.substring(tag.lastIndexOf('.') + 1), sb.toString());
	}
}
