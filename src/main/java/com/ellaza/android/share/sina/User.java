/*
 * Reads the screen name and picture address from a user reply. A missing key, or a value that is
 * not a valid URL, becomes a WeiboException with the cause's message, so a User that gets built
 * always has both fields set.
 */
package com.ellaza.android.share.sina;

import com.ellaza.android.share.sina.org.json.JSONException;
import com.ellaza.android.share.sina.org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 新浪微博用户（昵称、头像）
 */
public class User {
	private String screenName;
	private URL profileImageURL;

	User(JSONObject json) throws WeiboException {
		try {
			screenName = json.getString("screen_name");
			profileImageURL = new URL(json.getString("profile_image_url"));
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		} catch (MalformedURLException e) {
			throw new WeiboException(e.getMessage());
		}
	}

	public String getScreenName() {
		return screenName;
	}

	public URL getProfileImageURL() {
		return profileImageURL;
	}
}
