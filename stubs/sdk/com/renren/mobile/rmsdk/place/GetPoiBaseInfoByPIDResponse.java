/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

/** 地点的基本信息；经纬度以百万分之一度计 */
public class GetPoiBaseInfoByPIDResponse {
	private String pid;
	private String poiName;
	private String poiAddress;
	private String mapUrl;
	private int visitCount;
	private int avCount;
	private String avContents;
	private int nearAvCount;
	private long lat;
	private long lon;
	private String detailAddress;
	private String avUrl;

	public GetPoiBaseInfoByPIDResponse(String pid, String poiName, String poiAddress, String mapUrl,
			int visitCount, int avCount, String avContents, int nearAvCount, long lat, long lon,
			String detailAddress, String avUrl) {
		this.pid = pid;
		this.poiName = poiName;
		this.poiAddress = poiAddress;
		this.mapUrl = mapUrl;
		this.visitCount = visitCount;
		this.avCount = avCount;
		this.avContents = avContents;
		this.nearAvCount = nearAvCount;
		this.lat = lat;
		this.lon = lon;
		this.detailAddress = detailAddress;
		this.avUrl = avUrl;
	}

	public String getPid() {
		return pid;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public long getLat() {
		return lat;
	}

	public long getLon() {
		return lon;
	}

	public String getDetailAddress() {
		return detailAddress;
	}
}
