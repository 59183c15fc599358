/*
 * Plain mutable bean that snapshots the favorite-edit page: the typed name, address, phone and
 * detail text, a code for the page that opened the editor, and the POI being edited. It has no
 * constructor arguments, so every field stays null or 0 until its setter runs, and a restoring
 * page must cope with missing values.
 */
package com.ellaza.android.mapbarmap1.pojo;

/**
 * 收藏编辑页的状态, 返回该页时恢复。
 */
public class FavoriteHistoryData {
	private String name;
	private String address;
	private String phone;
	private String detail;
	private int form;// 从哪个页面进入编辑
	private POIObject mPOIObject;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getForm() {
		return form;
	}

	public void setForm(int form) {
		this.form = form;
	}

	public POIObject getmPOIObject() {
		return mPOIObject;
	}

	public void setmPOIObject(POIObject mPOIObject) {
		this.mPOIObject = mPOIObject;
	}
}
