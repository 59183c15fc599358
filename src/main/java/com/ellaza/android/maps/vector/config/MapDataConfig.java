/*
 * Static lookup tables map zoom steps to grid sizes, data-set buckets, display ranges and label
 * limits, and a static initializer fills the derived scale tables once. The initializer first
 * computes SCALE_FACTORS and MAX_LON_RANGE from GRID_SIZES. It then rewrites MAP_LON_SCALES and
 * MAP_LAT_SCALES from GRID_SIZES, VIEW_ZOOMS, the tile sizes and the camera step arrays, so the
 * literal values of those two arrays are only starting values.
 */
package com.ellaza.android.maps.vector.config;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.util.Configs;

public class MapDataConfig {
    
    /**
     * Fifteen entries. The static block reads them through VIEW_ZOOMS values, and their count
     * sizes SCALE_FACTORS and MAX_LON_RANGE.
     */
    public static final double[] GRID_SIZES      = new double[] { // 格网大小
        0.002, 0.01, 0.01, 0.01,
        0.04, 0.04, 0.2, 0.2,
        1.0, 1.0, 4.0, 4.0,
        20.0, 20.0, 20.0
    };
    
    public static final int[] GRID_DATA_LEVELS    = new int[] { // 格网数据级别
        0, 0, 0, 0,
        1, 1,
        2, 2,
        3, 3,
        4, 4,
        5, 5, 5, 5
    };
    
    /**
     * DataSetManager uses this table to pick one of its seven data-set buckets from a zoom, so
     * each value must stay in 0..6 and the zoom passed in must be in 0..14.
     */
    public static int[] VIEW_ZOOM_INDEX         = new int[] { // 视图级别索引
        0,
        1, 1, 1,
        2, 2,
        3, 3,
        4, 4,
        5, 5,
        6, 6, 6
    };
    
    /**
     * Values are used as indexes into GRID_SIZES, so they must stay in 0..14; the eighteen entries
     * match the length of the scale loop below.
     */
    public static int[] VIEW_ZOOMS              = new int[] { // 视图级别
        14, 13,
        12, 11, 10, 9, 8,
        7, 6, 5, 4, 3,
        2, 1, 1, 1, 1, 1
    };
    
    public static final int[] STD_VIEW_ZOOM_LEVELS = new int[] { // 标准路网显示级别
        1, 1, 1, 1,
        4, 4,
        6, 6,
        8, 8,
        10, 10,
        12, 12,
        12
    };
    
    public static final int[] MAX_VIEW_ZOOM_LEVELS = new int[] { // 最大显示级别
        3, 3, 3, 3,
        5, 5,
        7, 7,
        9, 9,
        11, 11,
        14, 14,
        14
    };
    
    public static int[] LABEL_VIEW_ZOOMS         = new int[] { // 注记视图级别
        14, 13,
        12, 11, 10, 9, 8,
        7, 6, 5, 4, 3,
        2, 1, 1, 1, 1, 1
    };
    
    public static final int[] UPPER_VIEW_ZOOM_LEVELS = new int[] { // ALPHMAP大图视图级别
        4, 4, 4, 4,
        6, 6,
        8, 8,
        10, 10,
        12, 12, 12, 12,
        12
    };
    
    public static final int[] UPPER_ZOOM_LEVELS = new int[] { // ALPHMAP大图对应级别
        -1, -1, -1,
        2, 2,
        4, 4,
        6, 6,
        8, 8,
        10, 10,
        11, 11
    };
    
    public static final boolean[] FORCED_ZOOM_LEVELS = new boolean[] { // 强制显示级别
        false,
        false, true,
        false, true,
        false, true,
        false, true,
        false, true,
        false, false, false, false
    };
    
    /**
     * 最大注记显示数
     */
    public static int[] MAX_LABELS_PER_GRID = new int[] {
        24,
        48,  96,
        24,  48,
        24,  48,
        24,  48,
        24,  48,
        24,  48,  96,  256, 512
    };
    
    public static int[] MAP_LON_SCALES          = new int[] { // 地图经程比例尺（米/经度）
        13, 30, 60, 120, 240,
        60, 120, 240,
        60, 120, 240,
        60, 120, 240,
        600, 1200, 2400, 6000
    };
    
    public static int[] MAP_LAT_SCALES          = new int[] { // 地图纬程比例尺（米/纬度）
        16, 37, 75, 150, 300,
        75, 150, 300,
        75, 150, 300,
        75, 150, 300,
        750, 1500, 3000, 7500
    };
    
    public static final int[] SCALE_FACTORS      = new int[GRID_SIZES.length]; // 比例因子
    public static final int[] MAX_LON_RANGE      = new int[GRID_SIZES.length]; // 最大经度范围
    
    static {
        try {
            // Example: a grid size of 0.01 gives MAX_LON_RANGE 36000 and SCALE_FACTORS 100000; a
            // grid size of 20.0 gives 18 and 50.
            for (int index = 0; index < MAX_LON_RANGE.length; index++) {
                MAX_LON_RANGE[index] = (int) Math.round(360.0
                               / GRID_SIZES[index]);
                SCALE_FACTORS[index] = (int) Math.round(1000.0
                               / GRID_SIZES[index]);
            }

            for (int index = 0; index < MAP_LON_SCALES.length; index++) {
                // Index 0 uses VIEW_ZOOMS[0] = 14, so GRID_SIZES[14] = 20.0 enters the formula.
                // Longitude uses Configs.tileSize and latitude uses Configs.currentTileSize, each
                // divided by the camera step for the same index, so the camera step arrays must
                // have at least eighteen entries.
                MAP_LON_SCALES[index] = (int) Math
                               .round(100000.0
                                                  * GRID_SIZES[VIEW_ZOOMS[index]]
                                                  * Configs.tileSize
                                                  * 0.8
                                                  / Camera3D.MAP_LON_STEPS[index]
                                                  / 2.0);
                MAP_LAT_SCALES[index] = (int) Math
                               .round(100000.0
                                                  * GRID_SIZES[VIEW_ZOOMS[index]]
                                                  * Configs.currentTileSize
                                                  * 0.8
                                                  / Camera3D.MAP_LAT_STEPS[index]
                                                  / 2.0);
            }
        } catch (Exception e) {
            // The exception is only printed: filling stops, and later entries keep their previous
            // values.
            e.printStackTrace();
        }
    }
    
    /**
     * No bounds check, so index must be within VIEW_ZOOMS, 0..17.
     */
    public static int getViewZoomLevel(int index) {
        return VIEW_ZOOMS[index];
    }
    
}
