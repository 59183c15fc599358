/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

/** 地点上的一条新鲜事；dataType 2 为带照片 */
public class PlaceFeedResponse {
	private String userName;
	private String headUrl;
	private String poiName;
	private long latitudePoi;
	private long longitudePoi;
	private int dataType;
	private String statusText;
	private String feedImageUrl;
	private long addTime;

	public String getUserName() {
		return userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getPoiName() {
		return poiName;
	}

	public long getLatitudePoi() {
		return latitudePoi;
	}

	public long getLongitudePoi() {
		return longitudePoi;
	}

	public int getDataType() {
		return dataType;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getFeedImageUrl() {
		return feedImageUrl;
	}

	public long getAddTime() {
		return addTime;
	}
}
