/*
 * One method with no arguments, so an implementation learns only that a new frame is due, not what
 * changed.
 */
package com.ellaza.android.maps;

/**
 * The object handed to GLMap.createMap; the native map calls it back from GLMap.run once its
 * state has changed and a new frame is needed.
 */
public interface GLMapRendererListener {
	void onNeedsRefresh();
}
