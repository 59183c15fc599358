/*
 * Records detail-screen state: the city name, a tab index, the current POI, a list of bus line
 * rows kept as string maps, and one bus line's detail object, all through plain accessors.
 */
package com.ellaza.android.mapbarmap1.pojo;

import com.ellaza.android.search.bus.BusLineObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailHistoryData {

	private String cityName;// 城市名称
	private int currentTab = 0;// 默认标签0，LIST标签1，详细标签2
	private POIObject currentPOI = null;
	private ArrayList<HashMap<String, String>> listLine = null;// 公交信息二维列表
	private BusLineObject lineDetail;

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * There is no range check: the field's comment names tabs 0 to 2, but any int is stored
	 * exactly as given.
	 */
	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public POIObject getCurrentPOI() {
		return currentPOI;
	}

	public void setCurrentPOI(POIObject currentPOI) {
		this.currentPOI = currentPOI;
	}

	public ArrayList<HashMap<String, String>> getListLine() {
		return listLine;
	}

	public void setListLine(ArrayList<HashMap<String, String>> listLine) {
		this.listLine = listLine;
	}

	public BusLineObject getLineDetail() {
		return lineDetail;
	}

	public void setLineDetail(BusLineObject lineDetail) {
		this.lineDetail = lineDetail;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
