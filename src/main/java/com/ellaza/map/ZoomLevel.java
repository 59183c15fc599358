/*
 * Provides a fixed table of zoom levels from 0 to MAX_LEVEL, each with an integer scale, built
 * once when the class loads. of, next and previous look levels up in that table and return null
 * outside it.
 */
package com.ellaza.map;

import com.ellaza.android.maps.MapConfig;
import com.ellaza.android.maps.util.Configs;

public final class ZoomLevel {
	/**
	 * GL mode has one more level than the other mode.
	 */
	public static final int MAX_LEVEL = (MapConfig.isGLMode() ? 14 : 13);

	private static final ZoomLevel[] LEVELS = new ZoomLevel[MAX_LEVEL + 1];
	static {
		for (int i = 0, l = 20; i <= MAX_LEVEL; i++) {
			LEVELS[i] = new ZoomLevel(i, l);
			// Each scale is the previous one multiplied by the ratio of the two levels' Configs
			// spans, then truncated. If the span halves from one level to the next, 20 becomes 40.
			l = (int) ((float) l * Configs.getScaleMeters(i) / Configs
					.getScaleMeters(i + 1)); // next level
		}
	}

	public static ZoomLevel of(int level) {
		if (level < 0 || level > MAX_LEVEL) {
			return null;
		}
		return LEVELS[level];
	}

	private final int level;
	private final int scale;

	private ZoomLevel(int level, int scale) {
		this.level = level;
		this.scale = scale;
	}

	/**
	 * 返回给定层级与当前层级之间的解析度比
	 * 
	 * @param nextLevel
	 */
	public final float getResolutionRatio(ZoomLevel nextLevel) {
		// With scales 20 and 40, the ratio from the first level to the second is 2.0.
		return (float) nextLevel.scale / this.scale;
	}

	public final int getLevel() {
		return level;
	}

	public final boolean isHigherThan(ZoomLevel that) {
		return this.level > that.level;
	}

	/**
	 * return null if there is no higher level.
	 */
	public final ZoomLevel next() {
		return of(this.level + 1);
	}

	/**
	 * return null if there is no lower level.
	 */
	public final ZoomLevel previous() {
		return of(this.level - 1);
	}

	public final String toString() {
		return super.toString();
	}
}
