/*
 * Reads only id and text from the JSON reply for a posted message. A missing key is rethrown as
 * WeiboException, so callers of Weibo see a single error type.
 */
package com.ellaza.android.share.sina;

import com.ellaza.android.share.sina.org.json.JSONException;
import com.ellaza.android.share.sina.org.json.JSONObject;

/**
 * 已发表的一条微博
 */
public class Status {
	private String id;
	private String text;

	Status(JSONObject json) throws WeiboException {
		try {
			id = json.getString("id");
			text = json.getString("text");
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "Status{id=" + id + ", text='" + text + "'}";
	}
}
