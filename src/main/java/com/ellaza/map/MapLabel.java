/*
 * A MapPoint that also carries label text, id, extra info and a numeric type; assign sets only
 * text and type, leaving strId and strInfo untouched.
 */
package com.ellaza.map;

/**
 * 地图上的标签（POI名称、公交站点等），位置以十万分之一度为单位
 */
public class MapLabel extends MapPoint {
	/** 标签文字；type 60 的站点标签为 "名称(id,信息)" */
	public String strLabel;
	public String strId;
	public String strInfo;
	public int type;

	/**
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public MapLabel(int latitude, int longitude) {
		super(latitude, longitude);
	}

	public void assign(String name, int type) {
		this.strLabel = name;
		this.type = type;
	}
}
