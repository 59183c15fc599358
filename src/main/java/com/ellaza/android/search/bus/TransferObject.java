/*
 * Plain bean for one transfer option; its link is what searchTransferDetail takes to fetch the
 * detail.
 */
package com.ellaza.android.search.bus;

/**
 * 公交换乘方案（link 原样用于查询详情）
 */
public class TransferObject {
	private String name;
	private String link;
	private float distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
}
