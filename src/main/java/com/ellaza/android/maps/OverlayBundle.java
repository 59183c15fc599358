/*
 * Presents MapView's live overlay list as one overlay. Each call builds a snapshot with the on-top
 * overlays moved to the end. draw walks the snapshot forward so later entries paint over earlier
 * ones. onTap and onTouchEvent walk it backward so the top-most overlay on screen is asked first.
 * The web overlays are drawn after everything else.
 */
package com.ellaza.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上全部覆盖物的合成：按顺序绘制（置顶的最后），事件从最上面的覆盖物开始分发，
 * 没有覆盖物处理的点击再交给Web覆盖物。
 */
class OverlayBundle extends Overlay {
	private final List<Overlay> overlays;
	private final WebOverlayManager webOverlayManager;

	OverlayBundle(List<Overlay> overlays, WebOverlayManager webOverlayManager) {
		this.overlays = overlays;
		this.webOverlayManager = webOverlayManager;
	}

	/**
	 * A copy in drawing order: overlays not on top in the order added, then those on top. An
	 * overlay may change the list while it handles an event.
	 */
	private List<Overlay> ordered() {
		List<Overlay> result = new ArrayList<Overlay>(overlays.size());
		List<Overlay> top = new ArrayList<Overlay>();
		// Iterating over a copy means an overlay added or removed during a callback cannot cause a
		// ConcurrentModificationException here.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay.isOnTop()) {
				top.add(overlay);
			} else {
				result.add(overlay);
			}
		}
		result.addAll(top);
		return result;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Overlay overlay : ordered()) {
			if (!overlay.willNotDraw()) {
				overlay.draw(canvas, mapView, shadow);
			}
		}
		webOverlayManager.draw(canvas, mapView);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		List<Overlay> list = ordered();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTap(p, mapView)) {
				return true;
			}
		}
		return webOverlayManager.onTap(p, mapView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		List<Overlay> list = ordered();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(e, mapView)) {
				return true;
			}
		}
		// Touch events are not passed on to the web overlays.
		return false;
	}
}
