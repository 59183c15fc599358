/*
 * Turns an integer longitude and latitude at a zoom level into a slash-separated tile path,
 * caching paths per level. The tile index divides the point by per-level spans from Configs. From
 * level 5 upward, extra folders split the world into degree blocks, and the tile numbers are
 * reduced to positions inside the innermost block.
 */
package com.ellaza.map;

import com.ellaza.android.maps.util.Configs;

import java.util.Hashtable;

public class TileKeyBuilder implements Comparable {
	/**
	 * Holds one Hashtable per zoom level, mapping a packed tile index to its path; each slot is
	 * created on first use.
	 */
	private static Hashtable[] tileCaches = new Hashtable[ZoomLevel.MAX_LEVEL + 1];

	public static String getTileKey(int longitude, int latitude,
			int zoomLevelIdx) {
		return getTileKey(longitude, latitude, zoomLevelIdx, null);
	}

	// Builds the tile path for a point at the given zoom level; results are
	// cached per level.
	private static synchronized String getTileKey(int longitude,
			int latitude, int zoomLevelIdx, int[] tileCoordinates) {
		// Out-of-range levels are clamped, so -3 becomes 0 and anything above MAX_LEVEL uses
		// MAX_LEVEL.
		if (zoomLevelIdx < 0)
			zoomLevelIdx = 0;
		if (zoomLevelIdx > ZoomLevel.MAX_LEVEL)
			zoomLevelIdx = ZoomLevel.MAX_LEVEL;
		if (tileCaches[zoomLevelIdx] == null) {
			tileCaches[zoomLevelIdx] = new Hashtable();
		}
		// Instead of evicting single entries, a level's cache is emptied once it holds more than
		// 100 paths.
		if (tileCaches[zoomLevelIdx].size() > 100) {
			tileCaches[zoomLevelIdx].clear();
		}
		longitude = MapPoint.standardizeLongitude(longitude);
		float x = MapPoint
				.standardizeLongitude((int) ((float) longitude));
		float y = latitude;
		int lonScale = Configs.getScaleMeters(zoomLevelIdx);
		int latScale = Configs.getScaleMetersAlt(zoomLevelIdx);
		// Math.floor keeps negative coordinates in the lower tile, so -5 / 10 gives -1 rather than
		// 0.
		int[] tileIndex = new int[] { (int) Math.floor(x / lonScale),
				(int) Math.floor(y / latScale) };
		// The column goes in the high 32 bits and the row is added below it. A negative row
		// borrows from the high part, but each (column, row) pair still maps to a distinct long.
		Long key = new Long(((long) tileIndex[0] << 32) + tileIndex[1]);
		if (tileCaches[zoomLevelIdx].containsKey(key)) {
			return (String) (tileCaches[zoomLevelIdx]).get(key);
		}
		int degree = 100000;
		int factor = 100;
		int[] tiles = tileIndex;

		int tileID_0 = tiles[0];
		int tileID_1 = tiles[1];
		int zoomFactor = Configs.getScaleMeters(zoomLevelIdx);
		int zoomFactor1 = Configs.getScaleMetersAlt(zoomLevelIdx);
		StringBuilder folder = new StringBuilder();
		folder.append("" + zoomLevelIdx);
		int degreePerTile = 1000;
		int degreePerTile1 = 800;
		if (zoomLevelIdx >= 5) {
			// The first folder uses blocks of 10 degrees of longitude and 8 of latitude. Longitude
			// 11650000 gives floor(11.65) = 11 and latitude 3990000 gives floor(4.9875) = 4, so a
			// level 5 path starts "5/11_4".
			int folder0ID_0 = (int) Math.floor(((float) longitude * factor) / degreePerTile
					/ (float) degree);
			int folder0ID_1 = (int) Math.floor((y * factor) / degreePerTile1
					/ (float) degree);
			folder.append("/" + folder0ID_0).append("_" + folder0ID_1);

			if (zoomLevelIdx >= 8) {
				degreePerTile = 100;
				degreePerTile1 = 80;
				// From level 8, a second folder holds the last digit of the 1-degree longitude and
				// 0.8-degree latitude block numbers. Java's % gives negative digits for negative
				// latitudes.
				int folder1ID_0 = (int) Math.floor(((float) longitude * factor) / degreePerTile
						/ (float) degree)
						% 10;
				int folder1ID_1 = (int) Math.floor((y * factor)
						/ degreePerTile1 / (float) degree)
						% 10;
				folder.append("/" + folder1ID_0).append("_" + folder1ID_1);
				if (zoomLevelIdx >= 11) {
					degreePerTile = 10;
					degreePerTile1 = 8;
					// From level 11, a third folder does the same for 0.1-degree and 0.08-degree
					// blocks.
					int folder2ID_0 = (int) Math.floor(((float) longitude * factor)
							/ degreePerTile / (float) degree)
							% 10;
					int folder2ID_1 = (int) Math.floor((y * factor)
							/ degreePerTile1 / (float) degree)
							% 10;
					folder.append("/" + folder2ID_0).append("_" + folder2ID_1);
				}
			}
			// The modulus is about 1000 * degreePerTile / span, the number of tiles across the
			// innermost block, so the final ids count from that block's edge. Below level 5, the
			// raw tile indices are used.
			tileID_0 %= degree * degreePerTile / zoomFactor / factor;
			tileID_1 %= degree * degreePerTile1 / zoomFactor1 / factor;
		}

		folder.append("/" + tileID_0).append("_" + tileID_1);

		tileCaches[zoomLevelIdx].put(key, folder.toString());
		return folder.toString();
	}

	public int compareTo(Object o) {
		int compared = 0;
		if (o instanceof TileKeyBuilder) {
			int id = 0;
			compared = new Integer(Math.abs(id)
					+ Math.abs(id))
					.compareTo(new Integer(Math.abs(id) + Math.abs(id)));
			if (compared == 0) {
				compared = new Integer(id).compareTo(new Integer(Math.abs(id)
						+ Math.abs(id)));
			}
		}
		return compared;
	}

	public String toString() {
		return new StringBuilder().append(0).append(",").append(0).toString();
	}
}
