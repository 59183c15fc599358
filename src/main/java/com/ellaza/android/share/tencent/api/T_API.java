/*
 * Posts a text update, or a text update with a picture, to the service's API. Each request is
 * signed with the consumer key, the consumer secret and the access token held in the given OAuth.
 * Both methods build form parameters in insertion order and hand them to post. post sends them
 * through OAuthHttp.request under OAuthClient.BASE_URL, with any picture as the "pic" part. The
 * OAuth must already hold the access token that OAuthClient.accessToken sets.
 */
package com.ellaza.android.share.tencent.api;

import com.ellaza.android.share.http.OAuthHttp;
import com.ellaza.android.share.tencent.beans.OAuth;
import com.ellaza.android.share.tencent.utils.OAuthClient;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 腾讯微博接口：发表一条微博，或带图片的微博。返回接口的应答文字（成功时含 "msg":"ok"）。
 */
public class T_API {

	/** jing、wei：发表位置的经度、纬度，可为空串 */
	public String add(OAuth oauth, String format, String content, String clientip, String jing, String wei)
			throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", format);
		params.put("content", content);
		params.put("clientip", clientip);
		params.put("jing", jing);
		params.put("wei", wei);
		return post(oauth, "api/t/add", params, null);
	}

	public String add_pic(OAuth oauth, String format, String content, String clientip, String picPath)
			throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", format);
		params.put("content", content);
		params.put("clientip", clientip);
		// The whole picture file is read into memory. A missing file throws FileNotFoundException
		// straight to the caller.
		InputStream in = new FileInputStream(picPath);
		ByteArrayOutputStream pic = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				pic.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return post(oauth, "api/t/add_pic", params, pic.toByteArray());
	}

	private static String post(OAuth oauth, String path, Map<String, String> params, byte[] pic) throws Exception {
		return OAuthHttp.request("POST", OAuthClient.BASE_URL + path, oauth.getOauth_consumer_key(),
				oauth.getOauth_consumer_secret(), oauth.getOauth_token(), oauth.getOauth_token_secret(), params,
				"pic", pic);
	}
}
