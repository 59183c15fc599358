/*
 * Key strings for the save-mode and city preferences; no values are read here.
 */
package com.ellaza.android.mapbarmap1.util;

public class MapPreference {
	public static final String SAVE_MODE = "save_mode";
	public static final String MY_CITY = "mycity";
}
