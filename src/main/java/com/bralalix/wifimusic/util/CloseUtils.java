/*
 * Closes any number of streams in one call. A failed close is printed, and the loop goes on to the
 * rest.
 */
package com.bralalix.wifimusic.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

	/** Closes each non-null argument, ignoring errors. */
	public static void closeIO(Closeable... closeables) {
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
