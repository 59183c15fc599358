/*
 * Carries the answer of a reverse lookup: the administrative names around a point, the nearest
 * place, the nearest road and the point itself. Text fields stay null until set, while the four
 * int fields start at 0, so a reader cannot tell an unset distance from a true zero.
 */
package com.ellaza.android.search.geocode;

/**
 * 逆地理编码结果：行政区、最近的POI和道路
 */
public class InverseGecodeObject {
	private String province;
	private String city;
	private String area;
	private String type;
	private String poiName;
	private String poiAddress;
	private String poiArea;
	private String poiCity;
	/**
	 * Directions are kept as text rather than angles, so they can be shown as given but not
	 * computed with.
	 */
	private String poiDirection;
	private String roadName;
	private String roadDirection;
	private String roadLevel;
	/**
	 * distance goes with the poi fields and roadDistance with the road fields. Both are whole
	 * numbers, and their unit is not fixed by this class.
	 */
	private int distance;
	private int roadDistance;
	/**
	 * lat and lon are ints, unlike the string latlon of a favorite entry, so a fractional degree
	 * must already be scaled to an integer before it is set.
	 */
	private int lat;
	private int lon;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}

	public String getPoiArea() {
		return poiArea;
	}

	public void setPoiArea(String poiArea) {
		this.poiArea = poiArea;
	}

	public String getPoiCity() {
		return poiCity;
	}

	public void setPoiCity(String poiCity) {
		this.poiCity = poiCity;
	}

	public String getPoiDirection() {
		return poiDirection;
	}

	public void setPoiDirection(String poiDirection) {
		this.poiDirection = poiDirection;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getRoadDirection() {
		return roadDirection;
	}

	public void setRoadDirection(String roadDirection) {
		this.roadDirection = roadDirection;
	}

	public String getRoadLevel() {
		return roadLevel;
	}

	public void setRoadLevel(String roadLevel) {
		this.roadLevel = roadLevel;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getRoadDistance() {
		return roadDistance;
	}

	public void setRoadDistance(int roadDistance) {
		this.roadDistance = roadDistance;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}
}
