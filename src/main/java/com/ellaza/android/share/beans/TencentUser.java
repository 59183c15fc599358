/*
 * Holds a user's name and picture address, set once by the constructor.
 */
package com.ellaza.android.share.beans;

/**
 * 功能: 本地保存的腾讯微博用户（昵称、头像地址）
 */
public class TencentUser {
	private String name;
	private String headUrl;

	public TencentUser(String name, String headUrl) {
		this.name = name;
		this.headUrl = headUrl;
	}
}
