package com.ellaza.android.ads;

import android.graphics.Bitmap;

/**
 * 一条广告: 名称、图标、链接、与当前位置的距离(米, 0表示未知)和显示时长(毫秒)。
 */
public class MAdObject {
	private String name;
	private Bitmap icon;
	private String url;
	private int dis;
	private int time;

	public MAdObject(String name, Bitmap icon, String url, int dis, int time) {
		this.name = name;
		this.icon = icon;
		this.url = url;
		this.dis = dis;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public int getDis() {
		return dis;
	}

	public int getTime() {
		return time;
	}
}
