/*
 * Pairs the two possible answers of a geocoding lookup. Both lists are stored and returned by
 * reference, not copied, so the caller shares them, and either may be null if never set.
 */
package com.ellaza.android.search.geocode;

import java.util.List;

import com.ellaza.android.search.poi.POIObject;

/**
 * 地理编码结果：匹配的POI，无结果时为候选城市
 */
public class GeocodeObject {
	private List<POIObject> objectList;
	private List<String> cityList;

	public List<POIObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<POIObject> objectList) {
		this.objectList = objectList;
	}

	public List<String> getCityList() {
		return cityList;
	}

	public void setCityList(List<String> cityList) {
		this.cityList = cityList;
	}
}
