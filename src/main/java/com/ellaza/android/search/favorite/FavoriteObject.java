/*
 * Holds one favorite entry as returned by the server, entirely as strings. Every setter stores its
 * argument as given and every getter returns it, with no parsing or checks, so any field reads
 * null until it is set.
 */
package com.ellaza.android.search.favorite;

/**
 * 服务器收藏
 */
public class FavoriteObject {
	private String fid;
	/**
	 * result is stored next to the entry's own data and is never interpreted by this class.
	 */
	private String result;
	private String type;
	private String name;
	/**
	 * latlon stays one unparsed string, unlike the int coordinates of the search objects, so
	 * whoever reads it must split and convert it.
	 */
	private String latlon;
	private String address;
	private String phone;
	private String dec;
	private String pid;
	private String city;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatlon() {
		return latlon;
	}

	public void setLatlon(String latlon) {
		this.latlon = latlon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
