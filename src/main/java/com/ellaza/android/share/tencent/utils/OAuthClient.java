/*
 * Runs the two OAuth 1.0a exchanges with the service as signed GET requests and parses their
 * form-encoded replies with OAuthHttp.parseForm. Each method marks the OAuth as failed before it
 * calls out. A thrown exception or a reply without a token therefore leaves the status at
 * STATUS_FAIL; only full success sets STATUS_OK. requestToken must run before accessToken, which
 * signs with the request token and then overwrites it.
 */
package com.ellaza.android.share.tencent.utils;

import com.ellaza.android.share.http.OAuthHttp;
import com.ellaza.android.share.tencent.beans.Account;
import com.ellaza.android.share.tencent.beans.OAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯微博 OAuth 1.0a 客户端：请求令牌，以及用 verifier 换取访问令牌并读取帐号。
 * 结果写回所给的 OAuth；失败时其 status 为 2。
 */
public class OAuthClient {
	public static final String BASE_URL = "http://open.t.qq.com/";

	public OAuth requestToken(OAuth oauth) throws Exception {
		oauth.setStatus(OAuth.STATUS_FAIL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_callback", oauth.getOauth_callback());
		// There is no token yet, so the request is signed with the consumer pair alone;
		// oauth_callback travels as a signed parameter.
		Map<String, String> rsp = OAuthHttp.parseForm(OAuthHttp.request("GET", BASE_URL + "cgi-bin/request_token",
				oauth.getOauth_consumer_key(), oauth.getOauth_consumer_secret(), null, null, params, null, null));
		if (rsp.get("oauth_token") != null && rsp.get("oauth_token_secret") != null) {
			oauth.setOauth_token(rsp.get("oauth_token"));
			oauth.setOauth_token_secret(rsp.get("oauth_token_secret"));
			oauth.setStatus(OAuth.STATUS_OK);
		}
		return oauth;
	}

	/** oauth 须带着请求令牌（及其密钥）和 verifier */
	public OAuth accessToken(OAuth oauth) throws Exception {
		oauth.setStatus(OAuth.STATUS_FAIL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_verifier", oauth.getOauth_verifier());
		Map<String, String> rsp = OAuthHttp.parseForm(OAuthHttp.request("GET", BASE_URL + "cgi-bin/access_token",
				oauth.getOauth_consumer_key(), oauth.getOauth_consumer_secret(), oauth.getOauth_token(),
				oauth.getOauth_token_secret(), params, null, null));
		if (rsp.get("oauth_token") == null || rsp.get("oauth_token_secret") == null) {
			return oauth;
		}
		// From this point the request token is gone. If the user info call below throws, the OAuth
		// holds the access token but its status stays STATUS_FAIL.
		oauth.setOauth_token(rsp.get("oauth_token"));
		oauth.setOauth_token_secret(rsp.get("oauth_token_secret"));
		// The map is reused for the user info call, so the verifier is cleared first to keep it
		// out of that request.
		params.clear();
		params.put("format", "json");
		String info = OAuthHttp.request("GET", BASE_URL + "api/user/info", oauth.getOauth_consumer_key(),
				oauth.getOauth_consumer_secret(), oauth.getOauth_token(), oauth.getOauth_token_secret(), params, null,
				null);
		// Expects {"data":{"nick":..,"head":..}}; a missing object or field throws before the
		// account is set.
		JsonObject data = JsonParser.parseString(info).getAsJsonObject().getAsJsonObject("data");
		oauth.setAccount(new Account(data.get("nick").getAsString(), data.get("head").getAsString()));
		oauth.setStatus(OAuth.STATUS_OK);
		return oauth;
	}
}
