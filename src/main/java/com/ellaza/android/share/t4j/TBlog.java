/*
 * Drives an OAuth 1.0 client against one fixed base address. getOAuthRequestToken fetches a
 * request token, and getOAuthAccessToken signs with that token to exchange it. updateStatus and
 * updateImage post with whatever token pair setToken last stored. Every request goes through call,
 * which POSTs through OAuthHttp.request using consumer credentials read from system properties,
 * each defaulting to an empty string. The token pair is shared mutable state, so callers must
 * store the access token with setToken before posting.
 */
package com.ellaza.android.share.t4j;

import com.ellaza.android.share.http.OAuthHttp;
import com.ellaza.android.share.t4j.data.Status;
import com.ellaza.android.share.t4j.http.AccessToken;
import com.ellaza.android.share.t4j.http.RequestToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 网易微博客户端（OAuth 1.0）：请求令牌、授权页地址、换取访问令牌、发微博。
 * 应用的 key 与密钥从系统属性 tblog4j.oauth.consumerKey/consumerSecret 读取。
 */
public class TBlog {
	public static final String BASE_URL = "http://t.163.com/";
	/** 授权完成后网页转到的地址，由授权界面交回分享界面 */
	public static final String CALLBACK_URL = "wangyiweibo4android://CallBackActivity";

	/**
	 * Null until setToken or getOAuthAccessToken runs; getOAuthRequestToken signs with whatever
	 * pair is held here.
	 */
	private String token;
	private String tokenSecret;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public RequestToken getOAuthRequestToken() throws TBlogException {
		Map<String, String> rsp = form(call("oauth/request_token", new HashMap<String, String>(), null));
		return new RequestToken(rsp.get("oauth_token"), rsp.get("oauth_token_secret"));
	}

	/** 用户在授权页同意后，把请求令牌换成访问令牌 */
	public AccessToken getOAuthAccessToken(RequestToken requestToken) throws TBlogException {
		// The exchange must be signed with the request token, so it is stored first; it stays
		// stored afterwards, so callers who go on to post must set the access token themselves.
		setToken(requestToken.getToken(), requestToken.getTokenSecret());
		Map<String, String> rsp = form(call("oauth/access_token", new HashMap<String, String>(), null));
		// A missing or non-numeric user_id fails parseLong and is reported as a TBlogException.
		try {
			return new AccessToken(rsp.get("oauth_token"), rsp.get("oauth_token_secret"), rsp.get("screen_name"),
					Long.parseLong(rsp.get("user_id")));
		} catch (NumberFormatException e) {
			throw new TBlogException("bad access token reply");
		}
	}

	public Status updateStatus(String status) throws TBlogException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", status);
		return new Status(call("statuses/update.json", params, null));
	}

	/** 发带图片的微博 */
	public Status updateImage(String status, File image) throws TBlogException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", status);
		try {
			InputStream in = new FileInputStream(image);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				// Copies the whole file into memory in 4 KB chunks before the request is signed
				// and sent.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return new Status(call("statuses/upload.json", params, out.toByteArray()));
		} catch (IOException e) {
			throw new TBlogException(e.toString());
		}
	}

	private String call(String path, Map<String, String> params, byte[] pic) throws TBlogException {
		try {
			return OAuthHttp.request("POST", BASE_URL + path, System.getProperty("tblog4j.oauth.consumerKey", ""),
					System.getProperty("tblog4j.oauth.consumerSecret", ""), token, tokenSecret, params, "pic", pic);
		} catch (IOException e) {
			throw new TBlogException(e.getMessage());
		}
	}

	/**
	 * Turns a form-encoded reply into a map and rejects any reply that lacks either token field,
	 * so callers read both without null checks.
	 */
	private static Map<String, String> form(String text) throws TBlogException {
		try {
			Map<String, String> rsp = OAuthHttp.parseForm(text);
			if (rsp.get("oauth_token") == null || rsp.get("oauth_token_secret") == null) {
				throw new TBlogException("no token in reply: " + text);
			}
			return rsp;
		} catch (IOException e) {
			throw new TBlogException(e.toString());
		}
	}
}
