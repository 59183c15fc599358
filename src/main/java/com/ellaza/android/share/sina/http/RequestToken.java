/*
 * Holds the temporary token and secret from the first step. getAuthenticationURL puts the token
 * into the authorization page address. getAccessToken finishes the exchange on a fresh Weibo,
 * whose token state is not kept afterwards.
 */
package com.ellaza.android.share.sina.http;

import com.ellaza.android.share.sina.Weibo;
import com.ellaza.android.share.sina.WeiboException;

/**
 * 新浪微博的请求令牌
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

	/** 用户登录并授权的页面 */
	public String getAuthenticationURL() {
		return Weibo.getBaseURL() + "oauth/authorize?oauth_token=" + token;
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		return new Weibo().getOAuthAccessToken(this, oauthVerifier);
	}
}
