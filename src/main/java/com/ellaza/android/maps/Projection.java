/*
 * Converts between GeoPoints and screen pixels by asking MapView's Camera3D on every call. Results
 * follow whatever centre, zoom and size the camera holds at that moment.
 */
package com.ellaza.android.maps;

import android.graphics.Point;

/**
 * 地理坐标与屏幕像素之间的转换，按地图最近一次绘制时的相机状态计算
 */
public class Projection {
	/** 赤道上一度经度的长度（米） */
	private static final double METERS_PER_DEGREE = 111319.49;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * @param out receives the screen point; null makes a new Point
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		return mapView.getCamera().to3DView(in, out);
	}

	public GeoPoint fromPixels(int x, int y) {
		return mapView.getCamera().toGeopoint(new float[] { x, y });
	}

	/**
	 * 赤道上指定长度在当前层级下的像素数，按屏幕中线的经度跨度计算
	 */
	public float metersToEquatorPixels(float meters) {
		int width = mapView.getMapWidth();
		int y = mapView.getMapHeight() / 2;
		// The span is the longitude difference between the left and right edges, taken along the
		// horizontal centre line.
		int spanE6 = fromPixels(width, y).getLongitudeE6() - fromPixels(0, y).getLongitudeE6();
		if (spanE6 == 0) {
			return 0;
		}
		// Example: a 1000 px width spanning 0.1 degrees gives 0.1 * 111319.49 / 1000 ≈ 11.13 m per
		// pixel, so 100 m is about 9 px. A zero span returns 0 above, avoiding a division by zero.
		double metersPerPixel = Math.abs(spanE6) / 1E6 * METERS_PER_DEGREE / width;
		return (float) (meters / metersPerPixel);
	}
}
