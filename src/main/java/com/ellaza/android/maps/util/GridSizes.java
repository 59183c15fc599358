/*
 * Looks up a configured grid size by index, scales it by 100,000 and truncates it to whole units.
 */
package com.ellaza.android.maps.util;

import com.ellaza.android.maps.vector.config.MapDataConfig;

public class GridSizes {
	public static double getGridSize(int index){
		return (int)(MapDataConfig.GRID_SIZES[index]*100000.0);
	}
}
