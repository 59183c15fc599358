/*
 * Saves, loads and removes login state for three weibo platforms in one private SharedPreferences
 * file named token_store. Token keys join a platform id with a suffix; for example "SINA_WEIBO" +
 * "_oauth_token" gives "SINA_WEIBO_oauth_token". Profile fields use fixed keys. Each store method
 * writes through one Editor and commit(). Each fetch method reads with null or 0 defaults and
 * wraps the values in a bean. Each clear method removes that platform's keys.
 */
package com.ellaza.android.share.constant;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ellaza.android.share.beans.SinaUserInfo;
import com.ellaza.android.share.beans.TencentUser;
import com.ellaza.android.share.beans.TencentUserInfo;
import com.ellaza.android.share.beans.WangyiUserInfo;
import com.ellaza.android.share.sina.User;
import com.ellaza.android.share.sina.http.AccessToken;
import com.ellaza.android.share.tencent.beans.OAuth;

/**
 * 功能: 本地token保存管理
 */
public class TokenStore {
	
	/**
	 * Every method opens this same file; renaming it would leave tokens saved under the old name
	 * unreadable.
	 */
	public static final String fileName = "token_store";
	public static final String TOKEN_KEY = "_oauth_token";
	public static final String TOKEN_SECRET_KEY = "_token_secret";

	public static final String TOKEN_ID_SINA_WEIBO = "SINA_WEIBO";
	public static final String TOKEN_ID_RENREN_SNS =  "RENREN_SNS";
	public static final String TOKEN_ID_QQ_WEIBO =  "QQ_WEIBO";
	public static final String TOKEN_ID_WANGYI_WEIBO =  "WANGYI_WEIBO";
	
	public static final String SINA_USER_SCREEN_NAME = "SINA_USER_SCREEN_NAME";
	public static final String SINA_USER_ID = "SINA_USER_ID";
	public static final String SINA_USER_HEAD = "SINA_USER_HEAD";
	
    public static final String TENCENT_USER_NAME = "TENCENT_USER_NAME";
    public static final String TENCENT_USER_HEAD = "TENCENT_USER_HEAD";
    
    public static final String WANGYI_USER_SCREEN_NAME = "WANGYI_USER_SCREEN_NAME";
    public static final String WANGYI_USER_ID = "WANGYI_USER_ID";
    public static final String WANGYI_USER_HEAD = "WANGYI_USER_HEAD";
    
	/**
	 * Writes the token, the secret, the screen name and the user id, but not the head URL.
	 * fetchSinaWeibo returns a head URL only after flushSinaUserInfo has stored one.
	 */
	public static void storeSinaWeibo(Activity activity, AccessToken token) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(TOKEN_ID_SINA_WEIBO + TOKEN_KEY, token.getToken());
		editor.putString(TOKEN_ID_SINA_WEIBO + TOKEN_SECRET_KEY, token
				.getTokenSecret());
		
		editor.putString(SINA_USER_SCREEN_NAME, token.getScreenName());
		// The id is stored as a long. fetchSinaWeibo turns it back into a string, and an id that
		// was never stored reads as "0".
		editor.putLong(SINA_USER_ID, token.getUserId());
		// commit() writes synchronously; the boolean it returns is not checked.
		editor.commit();
	}

	/**
	 * Uses the WangYi AccessToken type, not the Sina one, and writes to the WANGYI_ keys. No
	 * method in this class writes WANGYI_USER_HEAD, so it only ever reads back as null.
	 */
	public static void storeWangyiWeibo(Activity activity, com.ellaza.android.share.t4j.http.AccessToken token) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(TOKEN_ID_WANGYI_WEIBO + TOKEN_KEY, token.getToken());
		editor.putString(TOKEN_ID_WANGYI_WEIBO + TOKEN_SECRET_KEY, token.getTokenSecret());
		editor.putString(TOKEN_ID_WANGYI_WEIBO + TOKEN_SECRET_KEY, token.getTokenSecret());
		editor.putString(WANGYI_USER_SCREEN_NAME, token.getScreenName());
		editor.putLong(WANGYI_USER_ID, token.getUserId());
		Log.e("Goo", "wangyi:" + token.getScreenName() + "---" + token.getUserId());
		editor.commit();
	}

	/**
	 * Never returns null. When nothing is stored, the token, secret, name and head come back null
	 * and the id comes back as "0", so callers must check the token to know whether a login
	 * exists.
	 */
	public static SinaUserInfo fetchSinaWeibo(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		String token = settings.getString(TOKEN_ID_SINA_WEIBO + TOKEN_KEY, null);
		String tokenSecret = settings.getString(TOKEN_ID_SINA_WEIBO + TOKEN_SECRET_KEY,
				null);
		String name = settings.getString(SINA_USER_SCREEN_NAME, null);
		String userId	= String.valueOf(settings.getLong(SINA_USER_ID, 0));
		String headUrl	= settings.getString(SINA_USER_HEAD, null);
		
		SinaUserInfo userInfo = new SinaUserInfo(token,tokenSecret,name,userId, headUrl);
		
		return userInfo;
	}
	
	public static WangyiUserInfo fetchWangyiWeibo(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		String token = settings.getString(TOKEN_ID_WANGYI_WEIBO + TOKEN_KEY, null);
		String tokenSecret = settings.getString(TOKEN_ID_WANGYI_WEIBO + TOKEN_SECRET_KEY,
				null);
		String name = settings.getString(WANGYI_USER_SCREEN_NAME, null);
		String userId = String.valueOf(settings.getLong(WANGYI_USER_ID, 0));
		String headUrl = settings.getString(WANGYI_USER_HEAD, null);
		WangyiUserInfo userInfo = new WangyiUserInfo(token, tokenSecret, name, userId, headUrl);
		
		return userInfo;
	}
	
	/**
	 * Returns without writing anything when loginUser is null. Otherwise it overwrites the screen
	 * name saved by storeSinaWeibo and stores the head image URL through toString().
	 */
	public static void flushSinaUserInfo(Activity activity,
			User loginUser) {

		if(loginUser == null)
			return;
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(SINA_USER_SCREEN_NAME, loginUser.getScreenName());
		editor.putString(SINA_USER_HEAD, loginUser.getProfileImageURL().toString());
		editor.commit();
	}

	/**
	 * Calls oauth.getAccount() twice with no null check, so the account must already be filled in
	 * before this method is called.
	 */
	public static void storeQQWeibo(Activity activity, OAuth oauth) {
		
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(TOKEN_ID_QQ_WEIBO + TOKEN_KEY, oauth.getOauth_token());
		editor.putString(TOKEN_ID_QQ_WEIBO + TOKEN_SECRET_KEY, oauth.getOauth_token_secret());
		
		editor.putString(TENCENT_USER_NAME, oauth.getAccount().getNick());
		editor.putString(TENCENT_USER_HEAD, oauth.getAccount().getHead());
		editor.commit();
	}
	
	/**
	 * QQ Weibo keeps no user id. The stored name and head are wrapped in a TencentUser, and that
	 * user is placed inside the returned info.
	 */
	public static TencentUserInfo fetchQQWeibo(Activity activity) {

		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		String token = settings.getString(TOKEN_ID_QQ_WEIBO + TOKEN_KEY, null);
		String tokenSecret = settings.getString(TOKEN_ID_QQ_WEIBO + TOKEN_SECRET_KEY,
				null);
		String name = settings.getString(TENCENT_USER_NAME, null);
		String headUrl	= settings.getString(TENCENT_USER_HEAD, null);
		
		TencentUser user = new TencentUser(name, headUrl);
		TencentUserInfo userInfo = new TencentUserInfo(token,tokenSecret,user);
		
		return userInfo;
	}
	
	/**
	 * Removes only the five Sina keys; entries for the other platforms stay in the file.
	 */
	public static void clearSinaToken(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.remove(TOKEN_ID_SINA_WEIBO + TOKEN_KEY);
		editor.remove(TOKEN_ID_SINA_WEIBO + TOKEN_SECRET_KEY);
		editor.remove(SINA_USER_ID);
		editor.remove(SINA_USER_SCREEN_NAME);
		editor.remove(SINA_USER_HEAD);
		editor.commit();
	}
	
	public static void clearWangyiToken(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.remove(TOKEN_ID_WANGYI_WEIBO + TOKEN_KEY);
		editor.remove(TOKEN_ID_WANGYI_WEIBO + TOKEN_SECRET_KEY);
		editor.remove(WANGYI_USER_ID);
		editor.remove(WANGYI_USER_SCREEN_NAME);
		editor.remove(WANGYI_USER_HEAD);
		editor.commit();
	}
	
	/**
	 * Removes the same four QQ keys that storeQQWeibo writes.
	 */
	public static void clearTencelToken(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.remove(TOKEN_ID_QQ_WEIBO + TOKEN_KEY);
		editor.remove(TOKEN_ID_QQ_WEIBO + TOKEN_SECRET_KEY);
		editor.remove(TENCENT_USER_HEAD);
		editor.remove(TENCENT_USER_NAME);
		editor.commit();
	}
	
	/**
	 * Wipes the whole token_store file at once, for every platform, including keys that no method
	 * above writes.
	 */
	public static void clear(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(fileName,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

}
