/*
 * Keeps a saved account as five strings set once in the constructor. Only the token, the secret
 * and uid can be read back, and the token and secret are the pair needed to sign requests for that
 * user.
 */
package com.ellaza.android.share.beans;

/**
 * 功能: 本地保存的新浪微博帐号（令牌、昵称、用户编号、头像地址）
 */
public class SinaUserInfo {
	private String token;
	private String tokenSecret;
	private String screenName;
	private String uid;
	private String headUrl;

	public SinaUserInfo(String token, String tokenSecret, String screenName, String uid, String headUrl) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.screenName = screenName;
		this.uid = uid;
		this.headUrl = headUrl;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getUid() {
		return uid;
	}
}
