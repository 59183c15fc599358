/*
 * Process-wide holder for the authorization flow. One lazily created instance keeps the request
 * token between fetching it and exchanging it, then the access token's two strings. getInstance is
 * synchronized, so concurrent first calls still share one instance, but the setters are not, so
 * writes from several threads are not coordinated.
 */
package com.ellaza.android.share.constant;

import com.ellaza.android.share.sina.http.AccessToken;
import com.ellaza.android.share.sina.http.RequestToken;

/**
 * 功能: 新浪微博授权过程中的令牌保存.
 */
public class SinaOAuthConstant {

	private RequestToken requestToken;
	private String token;
	private String tokenSecret;

	private static SinaOAuthConstant instance = null;

	public static synchronized SinaOAuthConstant getInstance() {
		if (instance == null)
			instance = new SinaOAuthConstant();
		return instance;
	}

	private SinaOAuthConstant() {
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	/**
	 * Also caches the token and secret of the given access token, so getToken and getTokenSecret
	 * match it.
	 */
	public void setAccessToken(AccessToken accessToken) {
		// The strings are copied out rather than the AccessToken kept, so setToken or
		// setTokenSecret can later change one without the other. A null accessToken throws
		// NullPointerException here.
		this.token = accessToken.getToken();
		this.tokenSecret = accessToken.getTokenSecret();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
