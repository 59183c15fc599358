/*
 * Plain bean for one bus line: strings and ints set and read through matching accessors with no
 * checks or conversion, so a field holds whatever was set, null included.
 */
package com.ellaza.android.search.bus;

/**
 * 公交线路
 */
public class BusLineObject {
	private String detail;
	private String link;
	private String type;
	private String lineLatlon;
	private String turnDetail;
	/**
	 * Ints default to 0 until set, so 0 cannot tell an unset value from a real zero.
	 */
	private int stationCount;
	private int lineLength;
	private int totalCount;
	/**
	 * Stored as ints, like the latitudes and longitudes that BusSearcher methods take.
	 */
	private int centerLat;
	private int centerLon;
	private int level;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLineLatlon() {
		return lineLatlon;
	}

	public void setLineLatlon(String lineLatlon) {
		this.lineLatlon = lineLatlon;
	}

	public String getTurnDetail() {
		return turnDetail;
	}

	public void setTurnDetail(String turnDetail) {
		this.turnDetail = turnDetail;
	}

	public int getStationCount() {
		return stationCount;
	}

	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}

	public int getLineLength() {
		return lineLength;
	}

	public void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCenterLat() {
		return centerLat;
	}

	public void setCenterLat(int centerLat) {
		this.centerLat = centerLat;
	}

	public int getCenterLon() {
		return centerLon;
	}

	public void setCenterLon(int centerLon) {
		this.centerLon = centerLon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
