/*
 * Immutable row for the personal-center list: all four values are fixed by the constructor and
 * only getters exist.
 */
package com.ellaza.android.mapbarmap1.user;

/**
 * 个人中心的一行: type 0 为分组标题, 1 为功能项; position 为功能编号。
 */
public class UserItemBean {
	private int position;
	private int type;
	private String name;
	private String descrption;

	public UserItemBean(int position, int type, String name, String descrption) {
		this.position = position;
		this.type = type;
		this.name = name;
		this.descrption = descrption;
	}

	public int getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescrption() {
		return descrption;
	}
}
