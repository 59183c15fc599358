/*
 * Result of the token exchange, set once by the constructor and read-only afterwards: the token
 * and secret that sign later calls, plus the screen name and numeric user id that came with them.
 */
package com.ellaza.android.share.sina.http;

/**
 * 新浪微博的访问令牌及其用户
 */
public class AccessToken {
	private String token;
	private String tokenSecret;
	private String screenName;
	private long userId;

	public AccessToken(String token, String tokenSecret, String screenName, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.screenName = screenName;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getScreenName() {
		return screenName;
	}

	public long getUserId() {
		return userId;
	}
}
