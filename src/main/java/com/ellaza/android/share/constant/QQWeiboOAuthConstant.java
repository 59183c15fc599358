/*
 * Lazily created singleton that holds two independent OAuthClient and OAuth pairs for QQ Weibo.
 * Both pairs start with the same callback URI and the same consumer key and secret. The main pair
 * can be replaced through its setters. The "Setting" pair is only reachable through its own
 * getters and has no setter. Token strings are cached in separate fields and may be filled from an
 * OAuth or set directly.
 */
package com.ellaza.android.share.constant;

import com.ellaza.android.share.tencent.beans.OAuth;
import com.ellaza.android.share.tencent.utils.OAuthClient;

/**
 * 功能: QQ微博APIkey和密钥保存.
 */
public class QQWeiboOAuthConstant {
	
	private OAuthClient auth;
	private OAuth oauth;
	private String token;
	private String tokenSecret;
	
	private static QQWeiboOAuthConstant instance = null;
	/**
	 * Synchronized, so when several threads call it first at the same moment, only one instance is
	 * created.
	 */
	public static  synchronized QQWeiboOAuthConstant getInstance(){
		
		if (instance == null)
			instance = new QQWeiboOAuthConstant();
		
		return instance;
	}
	
	private OAuthClient authSetting;
	private OAuth oauthSetting;
	
	private QQWeiboOAuthConstant(){
		this.auth = new OAuthClient();
		this.oauth = new OAuth("qqweibo4android://CallBackActivity");
		oauth.setOauth_consumer_key("YOUR_QQ_WEIBO_CONSUMER_KEY");
		oauth.setOauth_consumer_secret("YOUR_QQ_WEIBO_CONSUMER_SECRET");
		
		this.authSetting = new OAuthClient();
		this.oauthSetting = new OAuth("qqweibo4android://CallBackActivity");
		oauthSetting.setOauth_consumer_key("YOUR_QQ_WEIBO_CONSUMER_KEY");
		oauthSetting.setOauth_consumer_secret("YOUR_QQ_WEIBO_CONSUMER_SECRET");
	}
	
	public OAuth getAccessToken() {
		return oauth;
	}
	
	public OAuth getAccessTokenSetting() {
		return oauthSetting;
	}

	/**
	 * Copies the token and the secret out of the given OAuth at call time, so a later change
	 * inside that OAuth does not reach getToken. Passing null throws a NullPointerException.
	 */
	public void setAccessToken(OAuth oauth) {
		this.oauth = oauth;
		this.token = oauth.getOauth_token();
		this.tokenSecret = oauth.getOauth_token_secret();
	}

	public OAuthClient getRequestToken() {
		return auth;
	}
	
	public OAuthClient getRequestTokenSetting() {
		return authSetting;
	}

	/**
	 * Replaces only the main client; authSetting keeps the one made in the constructor.
	 */
	public void setRequestToken(OAuthClient auth) {
		this.auth = auth;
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
