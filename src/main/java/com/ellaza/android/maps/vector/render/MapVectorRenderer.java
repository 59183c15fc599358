/*
 * Keeps a label cache manager for a map view, along with the most recent list of hit labels.
 */
package com.ellaza.android.maps.vector.render;

import android.content.Context;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.util.TileCacheManager;
import com.ellaza.map.MapLabel;

import java.util.Vector;

public class MapVectorRenderer {
	private Context context = null;

	public MapViewBase mapView = null;

	// 绘制图标和文字
	private Vector<MapLabel> hitLabels = null; // 标注物信息

	private TileCacheManager labelManager = null; // 标注物缓存管理器

	public MapVectorRenderer(MapView mapView, Camera3D camera) {
		this.mapView = mapView;
		this.context = mapView.getContext();

		labelManager = new TileCacheManager(context, this.mapView);
	}

	public void cleanHitLabels() {
		this.hitLabels = null;
	}

	public void saveHitLabels(Vector<MapLabel> labels) {
		this.hitLabels = labels;
	}

	/**
	 * The coordinates are not used; this returns the last saved list, or null after
	 * cleanHitLabels.
	 */
	public Vector<MapLabel> checkHitLabels(float x, float y) {
		return hitLabels;
	}

	// 缓存管理器释放
	public void destroy() {
		// Clears the caches through the static TileCacheManager call only once, because
		// labelManager is then null.
		if (labelManager != null) {
			TileCacheManager.destroyCaches();
			labelManager = null;
		}
	}

}
