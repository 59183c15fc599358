/*
 * Turns centre and zoom requests into calls on the owning MapView's camera and GL view. Immediate
 * changes write the camera, then ask both the GL view and the web overlay manager to redraw.
 * Animated changes go to the GL view.
 */
package com.ellaza.android.maps;

import com.ellaza.map.ZoomLevel;

/**
 * 控制地图的中心和缩放层级
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * 以动画方式移动到指定位置
	 */
	public void animateTo(GeoPoint point) {
		mapView.glMapView.animateTo(point);
	}

	/**
	 * 立即把地图中心设到指定位置，停止正在进行的滚动
	 */
	public void setCenter(GeoPoint point) {
		mapView.glMapView.stopScrolling();
		mapView.getCamera().setMapCenter(point);
		mapView.glMapView.requestRenderEx();
		// The web overlay grid depends on centre and zoom, so its cells are recomputed here as
		// well.
		mapView.getWebOverlayManager().requestRender();
	}

	/**
	 * 立即设置缩放层级，超出0..最大层级的值被忽略
	 */
	public void setZoom(int level) {
		mapView.getCamera().setZoomLevel(level);
		mapView.glMapView.requestRenderEx();
		mapView.getWebOverlayManager().requestRender();
	}

	public void zoomIn() {
		mapView.glMapView.zoomIn();
	}

	public void zoomOut() {
		mapView.glMapView.zoomOut();
	}

	/**
	 * 以动画方式缩放到指定层级
	 */
	public void zoomTo(int level) {
		// A level that ZoomLevel.of does not map gives null, and the call does nothing.
		ZoomLevel zoom = ZoomLevel.of(level);
		if (zoom != null) {
			mapView.glMapView.zoomTo(zoom);
		}
	}

	/**
	 * Zooms to the level so that pivot stays at the screen point (x, y): the centre moves toward
	 * pivot by the ratio of the two levels' resolutions. (x, y) is where pivot is shown now.
	 */
	public void zoomTo(int level, int x, int y, GeoPoint pivot) {
		ZoomLevel from = mapView.getZoom();
		ZoomLevel to = ZoomLevel.of(level);
		if (to == null || pivot == null) {
			return;
		}
		// Each coordinate of the centre is scaled around pivot. With ratio 0.5, pivot at latitude
		// 0 and the centre at 1000 give a new centre latitude of 0 + round(1000 * 0.5) = 500.
		float ratio = to.getResolutionRatio(from);
		GeoPoint center = mapView.getMapCenter();
		int lat = pivot.getLatitudeE6() + Math.round((center.getLatitudeE6() - pivot.getLatitudeE6()) * ratio);
		int lon = pivot.getLongitudeE6() + Math.round((center.getLongitudeE6() - pivot.getLongitudeE6()) * ratio);
		mapView.getCamera().setMapCenter(new GeoPoint(lat, lon));
		mapView.glMapView.zoomTo(to);
	}
}
