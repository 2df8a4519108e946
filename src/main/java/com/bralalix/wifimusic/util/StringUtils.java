/*
 * Null-tolerant string checks: isEmpty counts only null and "", while isBlank also counts " ".
 */
package com.bralalix.wifimusic.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** Null, empty or whitespace only. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
