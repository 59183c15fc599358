/*
 * True only for non-null strings that are not all whitespace after trim.
 */
package com.ellaza.android.maps.util;

public class StringUtils {
	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
