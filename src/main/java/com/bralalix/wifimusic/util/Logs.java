/*
 * Forwards a message to JLog.d.
 */
package com.bralalix.wifimusic.util;

public class Logs {

	public static void println(String msg) {
		JLog.d(msg);
	}
}
