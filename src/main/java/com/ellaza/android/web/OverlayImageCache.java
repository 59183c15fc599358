/*
 * Adds a lookup-or-create step on top of LinkedCache for values keyed by K. getOrCreate returns
 * the value from get when there is one; otherwise it asks the subclass's create, always with mode
 * 1, passing the map view, viewport rectangle and zoom level. getOrCreate does not store the
 * created value itself; any caching is left to create.
 */
package com.ellaza.android.web;

import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.WebOverlayManager;
import com.ellaza.android.maps.WebOverlayManager.PWebOverlayType;
import com.ellaza.android.maps.util.LinkedCache;

import java.io.File;

public abstract class OverlayImageCache<K, V> extends LinkedCache<K, V> {

	public OverlayImageCache(File cacheDir, Listener listener, int capacity) {
		super(cacheDir, listener, capacity);
	}

	public final V getOrCreate(WebOverlayManager manager, K key, PWebOverlayType type, MapView mapView, int mapX,
			int mapY, int mapW, int mapH, int mapLevel) {
		V item = super.get(key);
		if (item == null) {
			item = create(manager, key, 1, type, mapView, mapX, mapY, mapW, mapH, mapLevel);
		}
		return item;
	}

	/**
	 * May return null, and getOrCreate hands that null straight to the caller.
	 */
	protected abstract V create(WebOverlayManager manager, K key, int mode, PWebOverlayType type, MapView mapView,
			int mapX, int mapY, int mapW, int mapH, int mapLevel);
}
