/*
 * Describes one place to be reviewed. Every field is set once in the constructor and has no
 * setter. It implements Serializable with a fixed serialVersionUID, so serialized copies stay
 * compatible as long as the fields do not change.
 */
package com.ellaza.android.share.beans;

import java.io.Serializable;

/**
 * 功能: 人人网点评地点的参数（地点编号、坐标、名称、类型、地址）
 */
public class RenrenShareParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pid;
	private int lat;
	private int lon;
	private String poiName;
	private String poiType;
	private String poiAddress;

	public RenrenShareParameter(String pid, int lat, int lon, String poiName, String poiType, String poiAddress) {
		this.pid = pid;
		this.lat = lat;
		this.lon = lon;
		this.poiName = poiName;
		this.poiType = poiType;
		this.poiAddress = poiAddress;
	}

	public String getPid() {
		return pid;
	}

	public int getLat() {
		return lat;
	}

	public int getLon() {
		return lon;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getPoiType() {
		return poiType;
	}

	public String getPoiAddress() {
		return poiAddress;
	}
}
