/*
 * Bridges a user web page and UserWebActivity: it saves or clears login data sent from the page,
 * steps the web view back, and holds a class-wide back-handling mode (BACKBYANDROID or BACKBYJS)
 * in a static field.
 */
package com.ellaza.android.mapbarmap1.user;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.search.MyCommentActivity;

public class MapbarJavaScript {
	public static final int BACKBYANDROID = 0;
	public static final int BACKBYJS = 1;
	private UserWebActivity userWebActivity;
	/**
	 * Static, so every instance and both accessors share one value.
	 */
	public static int useAndroidGoBack;

	public MapbarJavaScript(UserWebActivity resultWebActivity) {
		this.userWebActivity = resultWebActivity;
	}

	public void saveUserInfo(String userName, String userId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(userWebActivity);
		SharedPreferences.Editor editor = sp.edit();
		// Both values must be non-empty to count as a login; anything else clears UserInfo and
		// removes all stored login keys.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
		    UserInfo.setUserInfo(UserInfo.getUserInfo());
			UserInfo.getUserInfo().setState(1);
			UserInfo.getUserInfo().setUid(userId);
			UserInfo.getUserInfo().setUserName(userName);
			editor.putBoolean("autoLogon", true);
			editor.putString("uid", userId);
			editor.putString("username", userName);
			// Only when opened from a comment screen that is still registered with the
			// application: it gets message 1 and the web activity closes; otherwise the web
			// activity stays open.
			if (userWebActivity.fromComment) {
				MapApplication app = (MapApplication) userWebActivity.getApplicationContext();
				if (app.getCommentActivity() != null) {
					MyCommentActivity commActicity = (MyCommentActivity) app.getCommentActivity();
					commActicity.mHandler.sendEmptyMessage(1);
					userWebActivity.finish();
				}
			}
		} else {
			UserInfo.setUserInfo(null);
			editor.remove("autoLogon");
			editor.remove("uid");
			editor.remove("username");
			editor.remove("pwd");
		}
		// One commit covers both the save branch and the clear branch.
		editor.commit();

	}

	public int getUseAndroidGoBack() {
		return useAndroidGoBack;
	}

	public void setUseAndroidGoBack(int useAndroidGoBack) {
		MapbarJavaScript.useAndroidGoBack = useAndroidGoBack;
	}

	public void goWebViewHis() {
		userWebActivity.wv_myWebView_user.goBack();
	}

}
