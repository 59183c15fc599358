/*
 * Shared store for the authorization steps, using the t4j token types. The single instance is
 * created on the first getInstance call, which is synchronized so concurrent first calls get the
 * same object. It holds the request token until exchange, then the access token's strings; the
 * setters themselves are not synchronized.
 */
package com.ellaza.android.share.constant;

import com.ellaza.android.share.t4j.http.AccessToken;
import com.ellaza.android.share.t4j.http.RequestToken;

/**
 * 功能: 网易微博授权过程中的令牌保存.
 */
public class WangyiOAuthConstant {

	private RequestToken requestToken;
	private String token;
	private String tokenSecret;

	private static WangyiOAuthConstant instance = null;

	public static synchronized WangyiOAuthConstant getInstance() {
		if (instance == null)
			instance = new WangyiOAuthConstant();
		return instance;
	}

	private WangyiOAuthConstant() {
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
		// Only the two strings are kept, not the AccessToken, so later setToken and setTokenSecret
		// calls can replace them one at a time. Passing null throws NullPointerException.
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
