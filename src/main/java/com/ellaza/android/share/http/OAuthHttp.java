/*
 * request is the only method that touches the network; encode, form and multipart are its helpers,
 * and parseForm reads token replies. Caller parameters are split into a protocol set and the rest,
 * both are merged in sorted order to build the signature base string, and the signature then joins
 * the protocol set in the header. One HttpClient, created on first use, is shared by all calls.
 */
package com.ellaza.android.share.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * 功能: OAuth 1.0 签名（HMAC-SHA1）的 HTTP 请求，新浪、网易、腾讯微博的客户端共用。
 * 以 oauth_ 开头的参数放进 Authorization 头；其余参数 GET 时放在地址上，POST 时放在表单里，
 * 带图片时以 multipart 发送（签名只含文字参数）。
 */
public class OAuthHttp {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static HttpClient client;

	/**
	 * Synchronized so that concurrent first requests create only one client, which every later
	 * call reuses.
	 */
	private static synchronized HttpClient client() {
		if (client == null) {
			client = HttpClientFactory.newInstance(10000);
		}
		return client;
	}

	/**
	 * 发出签名请求，返回应答正文；应答码不是 200 时抛出 IOException（消息含应答正文）。
	 * tokenSecret 为 null 时以空串签名；file 为 null 时不带图片。
	 */
	public static String request(String method, String url, String consumerKey, String consumerSecret,
			String token, String tokenSecret, Map<String, String> params, String fileField, byte[] file)
			throws IOException {
		// oauth is a TreeMap, so the header lists its entries in key order. plain keeps the
		// caller's order, which becomes the order of the query string or form body.
		Map<String, String> oauth = new TreeMap<String, String>();
		Map<String, String> plain = new LinkedHashMap<String, String>();
		// A caller parameter whose name starts with oauth_, such as oauth_callback or
		// oauth_verifier, goes only into the header, never into the URL or body.
		for (Map.Entry<String, String> e : params.entrySet()) {
			(e.getKey().startsWith("oauth_") ? oauth : plain).put(e.getKey(), e.getValue());
		}
		// These entries are put after the caller's, so a caller value with the same name is
		// overwritten.
		oauth.put("oauth_consumer_key", consumerKey);
		oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		// The timestamp is in whole seconds; for example, 12345678 ms becomes 12345.
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");
		if (token != null) {
			oauth.put("oauth_token", token);
		}
		Map<String, String> signed = new TreeMap<String, String>(oauth);
		signed.putAll(plain);
		// url is used unchanged here and in the request, so query values belong in params.
		// Example: for a=1 and b=2 the base ends in &a%3D1%26b%3D2, because the parameter string
		// is encoded a second time.
		String base = method + "&" + encode(url) + "&" + encode(form(signed));
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key is the encoded consumer secret and the encoded token secret joined by &, so
			// with no token secret it ends in a bare &.
			String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// The signature is added to oauth only after signing, so it is never part of its own
			// base string. NO_WRAP keeps it on one line, which a header value needs.
			oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}
		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			// Once the header is longer than the 6 characters of the prefix, every entry gets a
			// leading comma, so only the first entry has none.
			header.append(header.length() > 6 ? ", " : "").append(e.getKey()).append("=\"")
					.append(encode(e.getValue())).append('"');
		}

		HttpRequestBase req;
		if ("GET".equals(method)) {
			req = new HttpGet(plain.isEmpty() ? url : url + "?" + form(plain));
		} else {
			HttpPost post = new HttpPost(url);
			ByteArrayEntity entity;
			if (file == null) {
				entity = new ByteArrayEntity(form(plain).getBytes("UTF-8"));
				entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				String boundary = "----share" + Long.toHexString(RANDOM.nextLong());
				entity = new ByteArrayEntity(multipart(boundary, plain, fileField, file));
				entity.setContentType("multipart/form-data; boundary=" + boundary);
			}
			post.setEntity(entity);
			req = post;
		}
		req.setHeader("Authorization", header.toString());
		HttpResponse rsp = client().execute(req);
		// The body is read before the status check so that an error message can include the
		// server's reply.
		String text = EntityUtils.toString(rsp.getEntity(), "UTF-8");
		int code = rsp.getStatusLine().getStatusCode();
		if (code != 200) {
			throw new IOException("HTTP " + code + ": " + text);
		}
		return text;
	}

	/** 解析 a=1&b=2 形式的应答 */
	public static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		// Pairs with no = or with an empty name are skipped. For example, oauth_token=a%20b&x
		// gives {oauth_token=a b}.
		for (String kv : text.trim().split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return out;
	}

	/** RFC 3986 百分号编码 */
	public static String encode(String s) {
		try {
			// URLEncoder produces form encoding, so + becomes %20, * becomes %2A and %7E goes back
			// to ~. For example, a b*~ becomes a%20b%2A~.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String form(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static byte[] multipart(String boundary, Map<String, String> params, String fileField, byte[] file)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// Only the first two bytes are checked: 0x89 then P marks a PNG. Anything else, including
		// a file of 0 or 1 bytes, is labeled JPEG.
		boolean png = file.length > 1 && file[0] == (byte) 0x89 && file[1] == 'P';
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileField + (png ? ".png\"\r\nContent-Type: image/png" : ".jpg\"\r\nContent-Type: image/jpeg")
				+ "\r\n\r\n").getBytes("UTF-8"));
		out.write(file);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
