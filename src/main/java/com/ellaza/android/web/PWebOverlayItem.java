/*
 * Map overlay item for web-loaded points. It keeps its own copies of position, title, snippet and
 * id and returns them from the overridden getters, alongside an info string and a marker drawable.
 * It also holds screen-space geometry as mutable Points (left-top, area and their offsets). The
 * package-level getters return these live objects for callers to update in place, and
 * getCenterPoint derives a center from them into a reused PointF.
 */
package com.ellaza.android.web;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.OverlayItem;

public class PWebOverlayItem extends OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected String info;
	protected String mPId;
	protected final String mSnippet;
	/**
	 * These Points are allocated once and returned by reference, so callers change the item's
	 * geometry in place.
	 */
	protected Point mLTPoint = new Point();
	protected Point mArea = new Point();
	protected Point mLTPointOffset = new Point();
	protected Point mAreaOffset = new Point();
	protected PointF mCenterPoint = new PointF();

	public PWebOverlayItem(GeoPoint point, String pid, String mTitle,
			String mSnippet) {
		super(point, mTitle, mSnippet);
		this.mPoint = point;
		this.mTitle = mTitle;
		mPId = pid;
		this.mSnippet = mSnippet;
	}

	@Override
	public void setMarker(Drawable marker) {
		// Stores directly into the inherited mMarker field rather than calling the superclass's
		// setMarker.
		this.mMarker = marker;
	}

	/**
	 * Returns the same drawable as getMarker, but without applying a state bitset.
	 */
	public Drawable getInfoDrawable() {
		return mMarker;
	}

	@Override
	public Drawable getMarker(int stateBitset) {
		// The state is applied only when a marker is set; a null marker is returned as is.
		if (null != mMarker) {
			setState(mMarker, stateBitset);
		}
		return mMarker;
	}

	PointF getCenterPoint() {
		// Center x = left-top x + left-top offset x + half of (area offset x − left-top offset x);
		// mArea is not used. For example, 100, −10 and 30 give 100 − 10 + 20 = 110. The same
		// PointF is returned on every call, so a reference kept from an earlier call changes too.
		mCenterPoint.x = (float) (mLTPoint.x + mLTPointOffset.x + (float) (mAreaOffset.x - mLTPointOffset.x) / 2.0);
		mCenterPoint.y = (float) (mLTPoint.y + mLTPointOffset.y + (float) (mAreaOffset.y - mLTPointOffset.y) / 2.0);
		return mCenterPoint;
	}

	Point getLTPoint() {
		return mLTPoint;
	}

	Point getArea() {
		return mArea;
	}

	Point getLTPointOffset() {
		return mLTPointOffset;
	}

	Point getAreaOffset() {
		return mAreaOffset;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	public String getPid() {
		return mPId;
	}

	@Override
	public String getSnippet() {
		return mSnippet;
	}

	@Override
	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getKey() {
		// Joins the microdegree integers with "_", for example "39900000_116400000", so equal
		// coordinates always produce equal keys.
		return mPoint.getLatitudeE6() + "_" + mPoint.getLongitudeE6();
	}

	/**
	 * Returns the item's latitude and longitude in degrees.
	 */
	@Override
	public String routableAddress() {
		// Dividing by the float 1E6 turns 39900000 into about 39.9, within float precision.
		return mPoint.getLatitudeE6() / 1E6F + ", "
				+ mPoint.getLongitudeE6() / 1E6F;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
