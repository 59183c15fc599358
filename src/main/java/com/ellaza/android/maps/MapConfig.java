/*
 * Holds map view settings: a per-instance transparency mode plus a static GL flag and background
 * colour. The constructor reads the device's GLES version and sets the shared tile sizes in
 * Configs to 256. Creating one instance therefore changes the static state that isGLMode and other
 * users of Configs see.
 */
package com.ellaza.android.maps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;

import com.ellaza.android.maps.util.Configs;

/**
 * 实现对MAPVIEW配置(包括MapConfig)
 * 
 */
public class MapConfig {
    public static final int TRANSPARENCY_MODE_NORMAL  = 0xff;
    
    public static final int TRANSPARENCY_MODE_OVERLAY = 0xc0;
    
    private static boolean glMode = false;
    
    private static int backgroundColor = Color.rgb(244, 241, 236);
    
    private int transparencyMode = TRANSPARENCY_MODE_NORMAL;  

    public MapConfig(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // The upper 16 bits of reqGlEsVersion hold the GLES major version, so this tests for a
        // major version of at least one.
        glMode = info.reqGlEsVersion >> 16 > 0;
        // GL mode is always enabled, regardless of the detected GLES version
        glMode = true;
        
        Configs.tileSize = 256;
        Configs.currentTileSize = 256;
        
        Runtime.getRuntime().maxMemory();
    }
    
    public static boolean isGLMode() {
        return glMode;
    }

    public int getTransparencyMode() {
        return transparencyMode;
    }

    /**
     * The value is stored as given, with no check against the two mode constants.
     */
    public void setTransparencyMode(int transparencyMode) {
        this.transparencyMode = transparencyMode;
    }

    /**
     * @return the backgroundColor
     */
    public static int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @param backgroundColor the backgroundColor to set
     */
    public static void setBackgroundColor(int backgroundColor) {
        MapConfig.backgroundColor = backgroundColor;
    }
}
