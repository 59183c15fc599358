/*
 * Every public call builds a parameter map, sends it through call, and turns the reply text into a
 * value, using form for the token steps and json for the data calls. The instance's token and
 * secret sign every request it makes. The order is: request token, user authorization, access
 * token, then setToken with the access token before reading or posting.
 */
package com.ellaza.android.share.sina;

import com.ellaza.android.share.http.OAuthHttp;
import com.ellaza.android.share.sina.http.AccessToken;
import com.ellaza.android.share.sina.http.ImageItem;
import com.ellaza.android.share.sina.http.RequestToken;
import com.ellaza.android.share.sina.org.json.JSONException;
import com.ellaza.android.share.sina.org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 新浪微博客户端（OAuth 1.0a）：请求令牌、授权页地址、换取访问令牌、读用户、发微博。
 * 应用的 key 与密钥从系统属性 weibo4j.oauth.consumerKey/consumerSecret 读取。
 */
public class Weibo {
	public static String CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_SINA_CONSUMER_SECRET";

	private String token;
	private String tokenSecret;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/** 接口地址 */
	public static String getBaseURL() {
		return Constants.WEI_BO_ADDRESS;
	}

	/**
	 * This request is signed without a token when the instance has none, and the reply must
	 * contain both oauth_token and oauth_token_secret or form throws.
	 */
	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_callback", callbackUrl);
		Map<String, String> rsp = form(call("POST", "oauth/request_token", params, null));
		return new RequestToken(rsp.get("oauth_token"), rsp.get("oauth_token_secret"));
	}

	/** 用授权后得到的 verifier 把请求令牌换成访问令牌 */
	public AccessToken getOAuthAccessToken(RequestToken requestToken, String verifier) throws WeiboException {
		// This replaces the instance's token with the request token, which the exchange must be
		// signed with. The new access token is returned, not stored.
		setToken(requestToken.getToken(), requestToken.getTokenSecret());
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_verifier", verifier);
		Map<String, String> rsp = form(call("POST", "oauth/access_token", params, null));
		try {
			// If user_id is missing or not a number, Long.parseLong throws NumberFormatException
			// and the reply is rejected.
			return new AccessToken(rsp.get("oauth_token"), rsp.get("oauth_token_secret"), rsp.get("screen_name"),
					Long.parseLong(rsp.get("user_id")));
		} catch (NumberFormatException e) {
			throw new WeiboException("bad access token reply");
		}
	}

	public User showUser(String uid) throws WeiboException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", uid);
		return new User(json(call("GET", "users/show.json", params, null)));
	}

	/** status 为已做 URL 编码的文字 */
	public Status updateStatus(String status) throws WeiboException {
		return new Status(json(call("POST", "statuses/update.json", statusParam(status), null)));
	}

	/** 发带图片的微博；status 为已做 URL 编码的文字 */
	public Status uploadStatus(String status, ImageItem item) throws WeiboException {
		return new Status(json(call("POST", "statuses/upload.json", statusParam(status), item)));
	}

	private static Map<String, String> statusParam(String status) throws WeiboException {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The status is decoded here because OAuthHttp encodes it again. For example, a%20b is
			// signed as a b.
			params.put("status", URLDecoder.decode(status, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new WeiboException(e.toString());
		}
		return params;
	}

	private String call(String method, String path, Map<String, String> params, ImageItem item)
			throws WeiboException {
		try {
			// When set, the system properties override the compiled-in key and secret on every
			// call. An ImageItem supplies the form field name and the bytes for a multipart
			// upload.
			return OAuthHttp.request(method, getBaseURL() + path,
					System.getProperty("weibo4j.oauth.consumerKey", CONSUMER_KEY),
					System.getProperty("weibo4j.oauth.consumerSecret", CONSUMER_SECRET), token, tokenSecret, params,
					item == null ? null : item.getName(), item == null ? null : item.getContent());
		} catch (IOException e) {
			throw new WeiboException(e.getMessage());
		}
	}

	private static Map<String, String> form(String text) throws WeiboException {
		try {
			Map<String, String> rsp = OAuthHttp.parseForm(text);
			// Both the token and the secret must be present, so a reply without them, even one
			// that came back with status 200, is rejected with its text.
			if (rsp.get("oauth_token") == null || rsp.get("oauth_token_secret") == null) {
				throw new WeiboException("no token in reply: " + text);
			}
			return rsp;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		}
	}

	private static JSONObject json(String text) throws WeiboException {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
