/*
 * Pairs a saved token and secret with a TencentUser. The constructor sets all three, and only the
 * token and secret have getters.
 */
package com.ellaza.android.share.beans;

/**
 * 功能: 本地保存的腾讯微博帐号（令牌与用户）
 */
public class TencentUserInfo {
	private String token;
	private String tokenSecret;
	private TencentUser user;

	public TencentUserInfo(String token, String tokenSecret, TencentUser user) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
