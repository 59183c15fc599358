/*
 * Holds a debug switch, off by default, plus a day-stamp format and a timestamp format with
 * milliseconds, beside a tag-and-message log method.
 */
package com.ellaza.android.maps.util;

import java.text.SimpleDateFormat;

public class DebugLog {

	private static boolean debugEnabled = false;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss S");

	public static void log(String tag, String message) {
	}
}
