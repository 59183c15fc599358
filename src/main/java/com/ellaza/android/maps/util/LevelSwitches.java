/*
 * Keeps a fixed table of five layer switches, with layers 0, 2 and 3 enabled at class load. The
 * setter is private, so the table never changes afterwards. Out-of-range indices are ignored on
 * set and read as disabled.
 */
package com.ellaza.android.maps.util;

public class LevelSwitches {
	/*** max Levels **/
	private static final int MAX_LEVELS = 5;
	private static boolean[] levelEnabled = new boolean[MAX_LEVELS];
	static {
		setLevelEnabled(0, true);
		setLevelEnabled(2, true);
		setLevelEnabled(3, true);
	}

	private static void setLevelEnabled(int levelIndex, boolean enabled) {
		if (levelIndex < 0 || levelIndex >= levelEnabled.length) {
			return;
		}
		levelEnabled[levelIndex] = enabled;
	}

	public static boolean isLevelEnabled(int levelIndex) {
		if (levelIndex < 0 || levelIndex >= levelEnabled.length) {
			return false;
		}
		return levelEnabled[levelIndex];
	}

}
