/*
 * One point on an itemized overlay. It holds a position, two texts and an optional canvas marker,
 * whose drawable state is set from a three-bit mask each time it is fetched. When built with a
 * nonzero icon id, it also holds a GLAnnotation that the engine draws instead of the marker.
 * ItemizedOverlay reads getMarker and mAnnot to choose between the two.
 */
package com.ellaza.android.maps;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.vector.GLAnnotation;

/**
 * 覆盖物上的一个条目：位置、标题、摘要和marker。给了图标id的条目另有一个GL标注mAnnot，
 * 由持有它的覆盖物加到地图上。
 */
public class OverlayItem {
	/** getMarker的状态位 */
	public static final int ITEM_STATE_FOCUSED_MASK = 4;
	public static final int ITEM_STATE_SELECTED_MASK = 2;
	public static final int ITEM_STATE_PRESSED_MASK = 1;

	/** GL标注，没有图标时为null */
	public GLAnnotation mAnnot;
	protected Drawable mMarker;
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/**
	 * iconId 0 means no icon, and then no annotation is made.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet, int zLevel, int iconId, PointF pivot) {
		this(point, title, snippet);
		if (iconId != 0) {
			// The annotation is given the point in map units from getMapPoint, plus the caller's
			// pivot.
			mAnnot = new GLAnnotation(zLevel, point.getMapPoint(), iconId, pivot);
		}
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * 返回按状态位设置好状态的marker，没有设置marker时为null
	 */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null) {
			// The state is written onto the drawable itself on every call, so a marker shared by
			// several items shows the state from the most recent call.
			setState(mMarker, stateBitset);
		}
		return mMarker;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * 以"纬度, 经度"（度）表示的位置
	 */
	public String routableAddress() {
		// Float division: latitudeE6 1500000 and longitudeE6 -2500000 give "1.5, -2.5".
		return point.getLatitudeE6() / 1E6F + ", " + point.getLongitudeE6() / 1E6F;
	}

	/**
	 * Sets the drawable's state from the bits: focused 4, selected 2, pressed 1.
	 */
	protected static void setState(Drawable drawable, int stateBitset) {
		int[] states = new int[3];
		// A negative attribute id means that state is off. Every call sets all three states,
		// clearing any bit not in the mask; mask 5 gives focused and pressed on, selected off.
		states[0] = (stateBitset & ITEM_STATE_FOCUSED_MASK) != 0 ? android.R.attr.state_focused
				: -android.R.attr.state_focused;
		states[1] = (stateBitset & ITEM_STATE_SELECTED_MASK) != 0 ? android.R.attr.state_selected
				: -android.R.attr.state_selected;
		states[2] = (stateBitset & ITEM_STATE_PRESSED_MASK) != 0 ? android.R.attr.state_pressed
				: -android.R.attr.state_pressed;
		drawable.setState(states);
	}
}
