/*
 * Logging methods whose bodies are empty, so every call discards its message and nothing is
 * written anywhere.
 */
package com.ellaza.android.mapbarmap1.util;

public class MapbarLog {
	public static final String TAG = "MapbarLog";

	public static void i(Object message) {
	}

	public static void d(Object message) {
	}

	public static void w(Object message) {
	}

	public static void e(Object message) {
	}

	public static void v(Object message) {
	}
}
