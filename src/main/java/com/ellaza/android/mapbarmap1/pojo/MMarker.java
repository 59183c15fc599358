/*
 * Wraps a POIObject as a map overlay item. Each constructor builds a GeoPoint from the POI's
 * latitude and longitude multiplied by ten and hands a title, text and optional icon to
 * OverlayItem. The constructors that take a GLAnnotIconInfo also copy its icon text and tip pivot
 * onto mAnnot when the superclass has created one, and the left and right icon setters act on that
 * same annotation.
 */
package com.ellaza.android.mapbarmap1.pojo;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLAnnotIconInfo;

/**
 * 书签类(Marker)
 * 
 */
public class MMarker extends OverlayItem {

	/**
	 * 地图数据的Poi
	 */
	public POIObject mPoi;
	
	/**
	 * 当位置服务时,标记点当前的状态 0 不在线 1 在线
	 */
	public int mFlag = -1;
	/**
	 * 指示信息的图标
	 */
	public GLAnnotIconInfo mIconInfo;
	/**
	 * 标志信息,主要存放查询的速度信息的委托的startPosition 和偏移量offsetX 和 提供MapView的标记序号
	 */
	public int offsetX;
	public int startPosition;
	public int mIndex;
	
	public int offsetY = -24;

	/**
	 * Detail显示的提示用户点击的TIP信息的标志位
	 */
	public boolean mIsDetailTip = true;
	public boolean mIsAvailPhone = false;

	/**
	 * 构造方法(Marker)
	 * 
	 * @param poi
	 *            poi
	 */
	public MMarker(POIObject poi) {
		// Scales the POI's int coordinates by 10 before building the GeoPoint, so a lat of 3990000
		// becomes 39900000. poi must be non-null, because its getters run inside the super call
		// before any check.
		super(new GeoPoint(poi.getLat() * 10, poi.getLon() * 10), poi.getName(),
				poi.getAddress(), 0, 0, null);
		this.mPoi = poi;
	}

	public MMarker(POIObject poi, GLAnnotIconInfo info) {
		super(new GeoPoint(poi.getLat() * 10, poi.getLon() * 10), poi.getName(),
				poi.getAddress(), 0, info.iconId, info.iconPvoit);
		this.mPoi = poi;
		mIconInfo = info;
		// mAnnot comes from OverlayItem and may be null, so the icon text and tip pivot are
		// applied only when it exists. info must be non-null, since its fields are already read in
		// the super call.
		if (this.mAnnot != null) {
			// 图标文字
			if (mIconInfo.iconText != null) {
				this.mAnnot.setIconText(this.mIconInfo.iconText,
						this.mIconInfo.iconTextColor, this.mIconInfo.iconTextPvoit);
			}
			// 气泡TipPivot
			if (mIconInfo.tipPvoit != null) {
				this.mAnnot.setTipPivot(this.mIconInfo.tipPvoit);
			}
		}
	}

	/**
	 * 构造方法(Marker)
	 * 
	 * @param poi
	 *            poi
	 * @param title
	 *            标题
	 * @param text
	 *            文本标签
	 */
	public MMarker(POIObject poi, String title, String text) {
		super(new GeoPoint(poi.getLat() * 10, poi.getLon() * 10), title, text,
				0, 0, null);
		this.mPoi = poi;
	}

	public MMarker(POIObject poi, String title, String text,
			GLAnnotIconInfo info) {
		super(new GeoPoint(poi.getLat() * 10, poi.getLon() * 10), title, text,
				0, info.iconId, info.iconPvoit);
		this.mPoi = poi;
		this.mIconInfo = info;
		if (this.mAnnot != null) {
			// 图标文字
			if (mIconInfo.iconText != null) {
				this.mAnnot.setIconText(this.mIconInfo.iconText,
						this.mIconInfo.iconTextColor, this.mIconInfo.iconTextPvoit);
			}
			// TipPivot
			if (mIconInfo.tipPvoit != null) {
				// 设定气泡框
				this.mAnnot.setTipPivot(this.mIconInfo.tipPvoit);
			}
		}
	}

	/**
	 * 设置左侧图标
	 * 
	 * @param iD
	 *            图标ID
	 * @return 是否设置成功
	 */
	public boolean setMMarkerIDLeft(int iD) {
		// Returns false and changes nothing when there is no POI or no annotation; returns true
		// once the icon has been handed to the annotation.
		if (this.mPoi == null || this.mAnnot == null) {
			return false;
		}

		this.mAnnot.setLeftIcon(iD);

		return true;
	}

	public boolean setMMarkerIDRight(int iD) {
		if (this.mPoi == null || this.mAnnot == null) {
			return false;
		}
		this.mAnnot.setRightIcon(iD);
		return true;
	}

	/**
	 * Yields 0 for markers built by the two constructors that take no GLAnnotIconInfo.
	 */
	public int getMMarkerId() {
		if (this.mIconInfo != null) {
			return this.mIconInfo.iconId;
		} else {
			return 0;
		}
	}

}
