/*
 * Holds the list of items the subclass builds, and draws, hit-tests and focuses them on the map.
 * populate() asks size() and createItem(i) for every index and then swaps in the new list. A draw
 * or tap that is already running keeps the list reference it read at its start. Items with a GL
 * annotation are skipped by draw, but onTap still tests them by their marker. The focused index
 * comes from setFocus, setLastFocusedIndex or a hit in onTap, and draw uses it to pick which item
 * is shown in the focused state.
 */
package com.ellaza.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * 由多个OverlayItem组成的覆盖物。子类提供createItem和size，内容改变后调用populate。
 * 带GL标注的条目由引擎绘制，其余条目在画布上绘制自己的marker，没有marker时用默认marker。
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * -1 means no item is focused. The value is an index into items, and populate leaves it
	 * unchanged.
	 */
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * 按size()和createItem()重新读取全部条目
	 */
	protected final void populate() {
		int size = size();
		ArrayList<Item> list = new ArrayList<Item>(size);
		for (int i = 0; i < size; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	/**
	 * 设置焦点条目，null或不在本覆盖物中的条目清除焦点
	 */
	public void setFocus(Item item) {
		// indexOf compares with equals and returns -1 for null or for an item that is not in the
		// list, which clears the focus.
		lastFocusedIndex = items.indexOf(item);
	}

	/**
	 * 点击了第index个条目
	 * 
	 * @return true if the tap was handled
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * The tap goes to the top-most item whose marker, placed at the item's screen point, contains
	 * the tapped point.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point itemPoint = new Point();
		ArrayList<Item> list = items;
		// Walks from the last item down because later items are drawn over earlier ones, so the
		// top-most hit wins.
		for (int i = list.size() - 1; i >= 0; i--) {
			Item item = list.get(i);
			Drawable marker = markerOf(item, 0);
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), itemPoint);
			Rect bounds = marker.getBounds();
			// Marker bounds are relative to the item's point, so the tap is moved into the
			// marker's frame. For a 20x30 marker set by boundCenterBottom, the bounds are
			// (-10,-30,10,0). A tap 5 px right of the point and 12 px above it becomes (5,-12),
			// which is inside.
			if (bounds.contains(tap.x - itemPoint.x, tap.y - itemPoint.y)) {
				// Focus is recorded before onTap(i), so the subclass already sees the tapped item
				// as focused.
				lastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point point = new Point();
		ArrayList<Item> list = items;
		for (int i = 0; i < list.size(); i++) {
			Item item = list.get(i);
			if (item.mAnnot == null) {
				projection.toPixels(item.getPoint(), point);
				// The focused item's marker is drawn in its focused state.
				int state = i == lastFocusedIndex ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0;
				drawAt(canvas, markerOf(item, state), point.x, point.y, shadow);
			}
		}
	}

	/**
	 * The item's own marker wins. Otherwise the shared default marker gets this state, so its
	 * state is whatever the most recent call set.
	 */
	private Drawable markerOf(Item item, int state) {
		Drawable marker = item.getMarker(state);
		if (marker == null && defaultMarker != null) {
			OverlayItem.setState(defaultMarker, state);
			marker = defaultMarker;
		}
		return marker;
	}

	/**
	 * 设置边界，使drawable的底边中点对准条目位置
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		if (drawable != null) {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			// Java division truncates, so for w=21 and h=30 the bounds are (-10,-30,11,0). The odd
			// pixel goes to the right, and the bottom edge lies on y=0, the item's point.
			drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return drawable;
	}
}
