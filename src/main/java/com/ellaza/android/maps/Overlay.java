/*
 * Base class for things drawn over the map. OverlayBundle calls draw for each overlay in order and
 * offers taps and touches from the top down until one returns true. Subclasses override the no-op
 * draw, onTap and onTouchEvent. drawAt draws a drawable positioned by its bounds around a screen
 * point. OverlayBundle reads willNotDraw and onTop when it orders and draws the overlays.
 */
package com.ellaza.android.maps;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * 地图覆盖物的基类，加入MapView.getOverlays()后随地图绘制并接收点击和触摸事件。
 */
public abstract class Overlay {
	private boolean willNotDraw = false;
	private boolean onTop = false;
	private boolean statesFromMap = false;
	private boolean centerLock = false;

	/**
	 * 在地图上绘制覆盖物
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true if the tap was handled, so overlays below and the map labels do not see it
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * @return true if the event was handled, so the map does not move with it
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/**
	 * Draws the drawable with its bounds relative to (x, y). The shadow pass draws nothing.
	 */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (shadow || drawable == null) {
			return;
		}
		// save, translate and restore move the origin to (x,y) for this drawable alone. Its
		// bounds, such as those set by boundCenterBottom, then act as offsets from the point, and
		// later drawing is not shifted.
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * true: MapView does not call draw for this overlay
	 */
	public void setWillNotDraw(boolean willNotDraw) {
		this.willNotDraw = willNotDraw;
	}

	public boolean willNotDraw() {
		return willNotDraw;
	}

	/**
	 * 覆盖物是否使用地图的状态
	 */
	public void addStatesFromMap(boolean statesFromMap) {
		this.statesFromMap = statesFromMap;
	}

	/**
	 * 置顶的覆盖物最后绘制、最先收到事件
	 */
	public void setOnTop(boolean onTop) {
		this.onTop = onTop;
	}

	public boolean isOnTop() {
		return onTop;
	}

	/**
	 * 覆盖物是否锁定在地图中心
	 */
	public void setCenterLock(boolean centerLock) {
		this.centerLock = centerLock;
	}

	/**
	 * 覆盖物的范围，相对getAnchorPoint()的屏幕位置
	 */
	public Rect getBounds() {
		// By default an overlay reports no bounds, no anchor and no centre.
		return null;
	}

	public GeoPoint getAnchorPoint() {
		return null;
	}

	public GeoPoint getCenter() {
		return null;
	}
}
