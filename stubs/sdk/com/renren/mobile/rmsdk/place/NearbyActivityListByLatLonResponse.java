/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

import java.util.List;

/** 附近活动的一页；count 为全部活动数 */
public class NearbyActivityListByLatLonResponse {
	private int count;
	private List<ActivityPoiItem> poiList;

	public int getCount() {
		return count;
	}

	public List<ActivityPoiItem> getPoiList() {
		return poiList;
	}
}
