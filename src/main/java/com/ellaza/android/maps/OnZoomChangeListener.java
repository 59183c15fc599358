/*
 * Callback for a change of zoom, given as the integer level.
 */
package com.ellaza.android.maps;

/**
 * 地图缩放级别变化监听
 */
public interface OnZoomChangeListener {
	void onZoomChanged(int zoomLevel);
}
