/*
 * Wraps android.util.Log so each message is prefixed with the source file name and line number,
 * both taken from the call stack. Every method returns without logging while isDebug is false,
 * which is its default.
 */
package com.bralalix.wifimusic.util;

import android.util.Log;

public class JLog {
	private static boolean isDebug;
	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, log(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, log(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, log(msg));
		}
	}

	/**
	 * A tag containing {} is treated as a template: i("count={}", "3") logs count=3 under the
	 * class name from getClassName.
	 */
	public static void i(String tag, String msg) {
		if (isDebug) {
			if(tag.contains("{}")){
				Log.i(getClassName(), log(tag.replace("{}", msg)));
			}else{
				Log.i(tag, log(msg));
			}
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			e(getClassName(), msg);
		}
	}

	public static void w(String msg) {
		if (isDebug) {
			w(getClassName(), msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			d(getClassName(), msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			i(getClassName(), msg);
		}
	}

	/**
	 * Takes a fixed stack frame and strips the package and any inner-class suffix, so
	 * com.a.Foo$Bar becomes Foo.
	 */
	private static String getClassName() {
		String result;
		StackTraceElement thisMethodStack = Thread.currentThread().getStackTrace()[2];
		result = thisMethodStack.getClassName();
		int lastIndex = result.lastIndexOf(".");
		result = result.substring(lastIndex + 1);
		lastIndex = result.indexOf("$");
		result = lastIndex == -1 ? result : result.substring(0, lastIndex);
		return result;
	}

	private static String log(String msg) {
		// The fixed depth 5 assumes the exact call chain through this class, so adding or removing
		// a wrapper layer shifts which frame is reported.
		StackTraceElement target = Thread.currentThread().getStackTrace()[5];
		String str = target.getClassName();
		int len = str.lastIndexOf(".");
		str = str.substring(len + 1);
		len = str.indexOf("$");
		str = len == -1 ? str : str.substring(0, len);
		int lineNo = target.getLineNumber();
		str += ".java";
		// Negative line numbers, which mark unknown or native frames, become 0, giving for example
		// (Foo.java:0) msg.
		if (lineNo < 0) {
			lineNo = 0;
		}
		return "(" + str + ":" + lineNo + ") " + msg;
	}
}
