/*
 * Holds a route's start and end places, each given a placeholder name when it has none.
 */
package com.ellaza.android.navi;

import android.text.TextUtils;

import com.ellaza.android.MPoiObject;

/**
 * 路径点（起点、终点坐标）和地名信息
 */
public class MRoutePoisInfo {
    private MPoiObject startPoi; // 起点信息
    private MPoiObject endPoi; // 终点信息
    
	/**
	 * 设置路线起点信息
	 * @param startPoi
	 */
	public void setStartPoi(MPoiObject startPoi) {
		this.startPoi = startPoi;
		// A null or empty name is replaced with "暂无地名" on the object passed in, so the caller's
		// instance changes too. A null place is stored as is.
		if (this.startPoi != null && TextUtils.isEmpty(this.startPoi.getName())) {
			this.startPoi.setName("暂无地名");
		}
	}
	/**
	 * 获取路线起点信息
	 * @return
	 */
	public MPoiObject getStartPoi() {
		return startPoi;
	}
	/**
	 * 设置路线终点信息
	 * @param endPoi
	 */
	public void setEndPoi(MPoiObject endPoi) {
		this.endPoi = endPoi;
		if (this.endPoi != null && TextUtils.isEmpty(this.endPoi.getName())) {
			this.endPoi.setName("暂无地名");
		}
	}
	/**
	 * 获取路线终点信息
	 * @return
	 */
	public MPoiObject getEndPoi() {
		return endPoi;
	}
	
}
