/*
 * Final type built from a tile level, path, image id, delta and overlay arrays, and a footprint
 * size.
 */
package com.ellaza.android.common;

public final class TileParams {

	public TileParams(int level, String path, int imgId, int[] delta,
			int[] overlay, int footprintWidth, int footprintHeight) {
	}
}
