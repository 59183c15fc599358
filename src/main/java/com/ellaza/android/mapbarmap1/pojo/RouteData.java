/*
 * Stores the state of a route planning page. It holds the chosen start and end POIs, the text on
 * their buttons and edit boxes, a chosen flag for each end, a map-selection flag, an int named
 * which, and a GeoPoint for each end's city. The class has no logic, so keeping a POI and its
 * isStartChose or isEndChose flag consistent is up to callers.
 */
package com.ellaza.android.mapbarmap1.pojo;

import com.ellaza.android.maps.GeoPoint;

/**
 * 线路导航页面需要的数据信息
 * 
 */
public class RouteData {
	/** 选择的起点POI */
	private POIObject start_poi;
	/** 选择的终点POI */
	private POIObject end_poi;
	/** 起点按钮的文字 */
	private String start_btn_text;
	/** 终点按钮的文字 */
	private String end_btn_text;
	/** 起点控件编辑框按钮 */
	private String start_edit_text;
	/** 终点控件编辑框按钮 */
	private String end_edit_text;
	/** 从不同的地图选点选择的地点 */
	private boolean isSelectMapPoi;
	/** 起点是否已经选择了 */
	private boolean isStartChose = false;
	/** 终点是否已经选择了 */
	private boolean isEndChose = false;
	/** 从哪里设置起终点的值 */
	private int which;
	/**
	 * Both city points have no initializer and stay null until set. They are stored apart from the
	 * POIs, so nothing here keeps a city point in step with its POI.
	 */
	private GeoPoint point_start_city;
	private GeoPoint point_end_city;

	public POIObject getStart_poi() {
		return start_poi;
	}

	public void setStart_poi(POIObject start_poi) {
		this.start_poi = start_poi;
	}

	public POIObject getEnd_poi() {
		return end_poi;
	}

	public void setEnd_poi(POIObject end_poi) {
		this.end_poi = end_poi;
	}

	public String getStart_btn_text() {
		return start_btn_text;
	}

	public void setStart_btn_text(String start_btn_text) {
		this.start_btn_text = start_btn_text;
	}

	public String getEnd_btn_text() {
		return end_btn_text;
	}

	public void setEnd_btn_text(String end_btn_text) {
		this.end_btn_text = end_btn_text;
	}

	public String getStart_edit_text() {
		return start_edit_text;
	}

	public void setStart_edit_text(String start_edit_text) {
		this.start_edit_text = start_edit_text;
	}

	public String getEnd_edit_text() {
		return end_edit_text;
	}

	public void setEnd_edit_text(String end_edit_text) {
		this.end_edit_text = end_edit_text;
	}

	public boolean isSelectMapPoi() {
		return isSelectMapPoi;
	}

	/**
	 * The setter is named setSelectMapPoi and the getter isSelectMapPoi, so bean-style reflection
	 * sees this as a property called selectMapPoi.
	 */
	public void setSelectMapPoi(boolean isSelectMapPoi) {
		this.isSelectMapPoi = isSelectMapPoi;
	}

	public boolean isStartChose() {
		return isStartChose;
	}

	public void setStartChose(boolean isStartChose) {
		this.isStartChose = isStartChose;
	}

	public boolean isEndChose() {
		return isEndChose;
	}

	public void setEndChose(boolean isEndChose) {
		this.isEndChose = isEndChose;
	}

	public int getWhich() {
		return which;
	}

	public void setWhich(int which) {
		this.which = which;
	}

	public GeoPoint getPoint_start_city() {
		return point_start_city;
	}

	public void setPoint_start_city(GeoPoint point_start_city) {
		this.point_start_city = point_start_city;
	}

	public GeoPoint getPoint_end_city() {
		return point_end_city;
	}

	public void setPoint_end_city(GeoPoint point_end_city) {
		this.point_end_city = point_end_city;
	}

}
