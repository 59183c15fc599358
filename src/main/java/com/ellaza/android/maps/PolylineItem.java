/*
 * Wraps one GL line overlay built from the given points and paints: a GLArrowOverlay when arrow is
 * true, else a GLPolylineOverlay. The overlay is created once in the constructor and never
 * replaced. The paints array reference is kept and returned as given.
 */
package com.ellaza.android.maps;

import android.graphics.Paint;

import com.ellaza.android.maps.vector.GLArrowOverlay;
import com.ellaza.android.maps.vector.GLOverlay;
import com.ellaza.android.maps.vector.GLPolylineOverlay;

import java.util.Vector;

/**
 * 地图上的一条折线（路线）或箭头，持有对应的GL覆盖物
 */
public class PolylineItem {
	private final GLOverlay overlay;
	private final Paint[] paints;

	public PolylineItem(Vector<GeoPoint> points, Paint[] paints) {
		this(points, paints, false);
	}

	/**
	 * @param arrow true for a route arrow, false for a line
	 */
	public PolylineItem(Vector<GeoPoint> points, Paint[] paints, boolean arrow) {
		this.paints = paints;
		if (arrow) {
			overlay = new GLArrowOverlay(points, paints);
		} else {
			overlay = new GLPolylineOverlay(points, paints, false);
		}
	}

	public GLOverlay getOverlay() {
		return overlay;
	}

	public Paint[] getPaint() {
		return paints;
	}
}
