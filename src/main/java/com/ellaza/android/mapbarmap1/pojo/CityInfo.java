/*
 * Holder for one city record whose name and id are fixed at construction; only the location can
 * change afterwards, and toString returns the bare name so a list adapter shows it directly.
 */
package com.ellaza.android.mapbarmap1.pojo;

/**
 * 城市: 联想表中的一条省市记录。
 */
public class CityInfo {
	private String name;
	private int id;
	private String location;// 城市中心点编码

	public CityInfo(String name, int id, String location) {
		this.name = name;
		this.id = id;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/** 列表中显示城市名 */
	@Override
	public String toString() {
		return name;
	}
}
