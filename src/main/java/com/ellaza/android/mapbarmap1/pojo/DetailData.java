/*
 * Bundles what a detail view works with for one point of interest: the POI, the name of the
 * current location and three boolean flags, all held through plain accessors with no logic of
 * their own.
 */
package com.ellaza.android.mapbarmap1.pojo;

/**
 * 详细信息
 */
public class DetailData {
	/** 是否需要创建(二维列表List)评论框 */
	private boolean createCommentTab = true;
	/** 是否需要查询一次 */
	private boolean need_search = false;
	/** 是否需要根据经纬度算地址(逆地址解析) */
	private boolean need_InverseGeocodeSearcher = false;
	/** 信息 */
	private POIObject poi;
	/** 当前定位地信息 */
	private String myLoationName;

	/**
	 * Defaults to true, while need_search and need_InverseGeocodeSearcher default to false, so a
	 * freshly built instance asks only for the comment tab.
	 */
	public boolean isCreateCommentTab() {
		return createCommentTab;
	}

	public void setCreateCommentTab(boolean createCommentTab) {
		this.createCommentTab = createCommentTab;
	}

	public boolean isNeed_search() {
		return need_search;
	}

	public void setNeed_search(boolean need_search) {
		this.need_search = need_search;
	}

	public POIObject getPoi() {
		return poi;
	}

	public void setPoi(POIObject poi) {
		this.poi = poi;
	}

	public boolean isNeed_InverseGeocodeSearcher() {
		return need_InverseGeocodeSearcher;
	}

	public void setNeed_InverseGeocodeSearcher(
			boolean need_InverseGeocodeSearcher) {
		this.need_InverseGeocodeSearcher = need_InverseGeocodeSearcher;
	}

	public String getMyLoationName() {
		return myLoationName;
	}

	public void setMyLoationName(String myLoationName) {
		this.myLoationName = myLoationName;
	}

}
