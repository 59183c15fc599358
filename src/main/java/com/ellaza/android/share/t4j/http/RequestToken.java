/*
 * Holds a request token pair and builds the address of the authorization page from it.
 */
package com.ellaza.android.share.t4j.http;

import com.ellaza.android.share.http.OAuthHttp;
import com.ellaza.android.share.t4j.TBlog;

/**
 * 网易微博的请求令牌
 */
public class RequestToken {
	private String token;
	private String tokenSecret;

	public RequestToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	/** 用户登录并授权的页面；授权后转到 TBlog.CALLBACK_URL */
	public String getAuthenticationURL() {
		// The token is appended as it is, while the callback is passed through OAuthHttp.encode
		// because it is a full address placed inside a query value.
		return TBlog.BASE_URL + "oauth/authenticate?oauth_token=" + token + "&oauth_callback="
				+ OAuthHttp.encode(TBlog.CALLBACK_URL);
	}
}
