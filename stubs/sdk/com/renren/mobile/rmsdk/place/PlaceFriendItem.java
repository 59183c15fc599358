/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

/** 好友最近一次签到；经纬度以百万分之一度计，addTime 为毫秒时间 */
public class PlaceFriendItem {
	private long addTime;
	private int dataType;
	private int distance;
	private String headUrl;
	private long latitudeGps;
	private long latitudePoi;
	private long locateType;
	private long longitudeGps;
	private long longitudePoi;
	private String mainUrl;
	private String userName;
	private String pid;
	private String poiAddress;
	private String poiName;
	private String poiPhone;
	private int privacy;
	private String statusText;
	private String tinyUrl;
	private int userId;
	private long lbsId;
	private long sourceId;

	public PlaceFriendItem(long addTime, int dataType, int distance, String headUrl, long latitudeGps,
			long latitudePoi, long locateType, long longitudeGps, long longitudePoi, String mainUrl,
			String userName, String pid, String poiAddress, String poiName, String poiPhone, int privacy,
			String statusText, String tinyUrl, int userId, long lbsId, long sourceId) {
		this.addTime = addTime;
		this.dataType = dataType;
		this.distance = distance;
		this.headUrl = headUrl;
		this.latitudeGps = latitudeGps;
		this.latitudePoi = latitudePoi;
		this.locateType = locateType;
		this.longitudeGps = longitudeGps;
		this.longitudePoi = longitudePoi;
		this.mainUrl = mainUrl;
		this.userName = userName;
		this.pid = pid;
		this.poiAddress = poiAddress;
		this.poiName = poiName;
		this.poiPhone = poiPhone;
		this.privacy = privacy;
		this.statusText = statusText;
		this.tinyUrl = tinyUrl;
		this.userId = userId;
		this.lbsId = lbsId;
		this.sourceId = sourceId;
	}

	public long getAddTime() {
		return addTime;
	}

	public int getDataType() {
		return dataType;
	}

	public int getDistance() {
		return distance;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public long getLatitudeGps() {
		return latitudeGps;
	}

	public long getLatitudePoi() {
		return latitudePoi;
	}

	public long getLocateType() {
		return locateType;
	}

	public long getLongitudeGps() {
		return longitudeGps;
	}

	public long getLongitudePoi() {
		return longitudePoi;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getPid() {
		return pid;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getPoiPhone() {
		return poiPhone;
	}

	public int getPrivacy() {
		return privacy;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getTinyUrl() {
		return tinyUrl;
	}

	public int getUserId() {
		return userId;
	}

	public long getLbsId() {
		return lbsId;
	}

	public long getSourceId() {
		return sourceId;
	}
}
