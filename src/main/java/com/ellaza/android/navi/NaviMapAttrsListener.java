/*
 * Relays map attribute events from the base MapView listener to a NaviMapView. Each callback
 * forwards its arguments unchanged to the view's attrsChangeListener when one is set, and does
 * nothing otherwise. The only callback with work of its own is onMapZoomChanged, which also clears
 * the view's zooming flag and refreshes its grid labels.
 */
package com.ellaza.android.navi;

import android.graphics.PointF;

import com.ellaza.android.maps.MapView;

/**
 * 地图属性改变事件监听器
 */
class NaviMapAttrsListener extends MapView.SimpleOnMapAttrsChangeListener {
	private NaviMapView mapView;

	NaviMapAttrsListener(NaviMapView map) {
		mapView = map;
	}

	@Override
	public void onChangeStart() {
		// The listener field is read afresh on every event, so setting or clearing it on the view
		// takes effect from the next event on.
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onChangeStart();
		}
	}

	@Override
	public void onChangeStop() {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onChangeStop();
		}

	}

	@Override
	public void onElevationChanged(float elevation) {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onElevationChanged(elevation);
		}
	}

	@Override
	public void onMapLockState(boolean isLocked) {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onMapLockState(isLocked);
		}
	}

	@Override
	public void onMapShowExpandView(boolean isVisible) {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onMapShowExpandView(isVisible);
		}
	}

	@Override
	public void onMapSizeChanged(int w, int h) {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onMapSizeChanged(w, h);
		}
	}

	@Override
	public void onMoveChanged() {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onMoveChanged();
		}

	}

	@Override
	public void onRotationChanged(float angle) {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onRotationChanged(angle);
		}
	}

	@Override
	public void onZoomChanged(float changeNum, PointF pCenter) {
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onZoomChanged(changeNum, pCenter);
		}
	}

	@Override
	public void onMapZoomChanged(int layer) {
		// Cleared before the listener runs and even when none is set, so the view's zooming flag
		// ends as soon as any zoom level change is reported.
		mapView.zooming = false;
		if (mapView.attrsChangeListener != null) {
			mapView.attrsChangeListener.onMapZoomChanged(layer);
		}
		// Runs after the outside listener, whether or not one is registered.
		mapView.refreshGridLabel(false);
	}
}
