/*
 * Describes one place from a server search as a plain holder with one setter and one getter per
 * field and no logic. Strings start as null and numbers start at 0 until set, so a 0 coordinate or
 * count may only mean the server sent none.
 */
package com.ellaza.android.search.poi;

import java.util.List;

/**
 * 服务器搜索返回的POI（坐标为1e-5度）
 */
public class POIObject {
	private String name;
	private String type;
	private String address;
	/**
	 * telephone and phone are separate fields. Setting one leaves the other untouched, so code
	 * looking for a number may have to check both.
	 */
	private String telephone;
	private String phone;
	private String city;
	private String region;
	private String detail;
	private String direction;
	private String link;
	private String nid;
	private String otherInfo;
	private String date;
	/**
	 * Example: lat 3990000 with lon 11640000 is 39.9 and 116.4 degrees; divide by 100000.0 to get
	 * a double. The largest value, 180 degrees, is 18000000, well inside int range.
	 */
	private int lat;
	private int lon;
	private int zoom;
	/**
	 * isStation is stored as an int rather than a boolean, so whatever number is set is returned
	 * unchanged.
	 */
	private int isStation;
	private int lineCount;
	private int totalCount;
	private int commentCount;
	/**
	 * commentCent and distance are floats and may carry fractions, unlike the int counts above.
	 */
	private float commentCent;
	private float distance;
	/**
	 * list is stored and returned by reference, never copied, and is null until set.
	 */
	private List<String> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getIsStation() {
		return isStation;
	}

	public void setIsStation(int isStation) {
		this.isStation = isStation;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public float getCommentCent() {
		return commentCent;
	}

	public void setCommentCent(float commentCent) {
		this.commentCent = commentCent;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
