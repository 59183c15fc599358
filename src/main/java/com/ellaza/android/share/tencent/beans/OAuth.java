/*
 * Mutable state shared across the whole authorization flow. The caller sets the callback and the
 * consumer credentials. OAuthClient.requestToken then fills in the request token, and the caller
 * adds the verifier. OAuthClient.accessToken replaces the token pair with the access token and
 * sets the account, and T_API later reads the credentials and token to sign posts. Each step
 * overwrites the token fields, so the object must pass through the steps in exactly this order.
 */
package com.ellaza.android.share.tencent.beans;

/**
 * 腾讯微博 OAuth 1.0a 的状态：应用 key 与密钥、当前令牌、verifier、回调地址与帐号。
 * status 为 2 表示上一次请求失败。
 */
public class OAuth {
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAIL = 2;

	private String oauth_callback;
	private String oauth_consumer_key;
	private String oauth_consumer_secret;
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	/**
	 * 0 until a client call runs, then STATUS_OK or STATUS_FAIL.
	 */
	private int status;
	private Account account;

	public OAuth(String callbackUrl) {
		this.oauth_callback = callbackUrl;
	}

	public String getOauth_callback() {
		return oauth_callback;
	}

	public String getOauth_consumer_key() {
		return oauth_consumer_key;
	}

	public void setOauth_consumer_key(String key) {
		this.oauth_consumer_key = key;
	}

	public String getOauth_consumer_secret() {
		return oauth_consumer_secret;
	}

	public void setOauth_consumer_secret(String secret) {
		this.oauth_consumer_secret = secret;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String token) {
		this.oauth_token = token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String secret) {
		this.oauth_token_secret = secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String verifier) {
		this.oauth_verifier = verifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
}
