/*
 * Binds the app to one of three microblog services chosen by an int type, then posts text or
 * images to it. Binding is a two-pass OAuth flow. initBinded either loads a token saved by
 * TokenStore into that service's singleton holder and posts message 11, or fetches a request
 * token, keeps it in the holder and opens OutsideRenrenAuthorizationAct on the authorization URL.
 * When the callback Intent returns, updateBindState exchanges it for an access token, saves it and
 * calls initBinded again. Posting methods run on new threads, read the token from the holder, and
 * report through the Handler passed to them.
 */
package com.ellaza.android.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellaza.android.share.beans.SinaUserInfo;
import com.ellaza.android.share.beans.TencentUserInfo;
import com.ellaza.android.share.beans.WangyiUserInfo;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.constant.QQWeiboOAuthConstant;
import com.ellaza.android.share.constant.SinaOAuthConstant;
import com.ellaza.android.share.constant.TokenStore;
import com.ellaza.android.share.constant.WangyiOAuthConstant;
import com.ellaza.android.share.sina.Status;
import com.ellaza.android.share.sina.Weibo;
import com.ellaza.android.share.sina.WeiboException;
import com.ellaza.android.share.sina.http.AccessToken;
import com.ellaza.android.share.sina.http.ImageItem;
import com.ellaza.android.share.sina.http.RequestToken;
import com.ellaza.android.share.t4j.TBlog;
import com.ellaza.android.share.t4j.TBlogException;
import com.ellaza.android.share.tencent.api.T_API;
import com.ellaza.android.share.tencent.beans.OAuth;
import com.ellaza.android.share.tencent.utils.OAuthClient;
import com.ellaza.android.share.view.OutsideRenrenAuthorizationAct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class Share4SinaOrTencentOrWangyi {
	/**
	 * Kept so updateBindState can rerun binding for the same service after the authorization
	 * callback.
	 */
	private int mType;
	private Handler mHandler;
	
	public Share4SinaOrTencentOrWangyi(Activity activity,int type,Handler handler) {
		mType = type;
		mHandler = handler;
		// Binding starts inside the constructor, so mHandler must already be assigned; the line
		// above does that.
		initBinded(activity, mType);
	}
    // type: 0 = Sina, 2 = Tencent, 3 = Wangyi
    private void initBinded(Activity activity,int type) {
    	// Any other type value does nothing: no message is posted and no authorization starts.
    	if (type == 0) {
    		initSinaWeiboBinded(activity);
    	}else if (type == 2) {
    		initTencelWeiboBinded(activity);
    	}else if (type == 3) {
    		initWangyiWeiboBinded(activity);
    	}
    }
	public static void unBindSinaWeibo(Activity activity) {
		TokenStore.clearSinaToken(activity);
	}
	public static void unBindWangyiWeibo(Activity activity) {
		TokenStore.clearWangyiToken(activity);
	}
	public static void unBindTencentWeibo(Activity activity) {
		TokenStore.clearTencelToken(activity);
	}
	private void initSinaWeiboBinded(Activity activity) {
		// The consumer key and secret are set as JVM-wide system properties before any Weibo
		// object is created. storeSinaWeiboAccessToken and getSinaUserInfo set them again because
		// they are static and can run without this method.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		SinaUserInfo weibo = TokenStore.fetchSinaWeibo(activity);
		// Both token and secret must be present. A half-saved pair counts as unbound and restarts
		// authorization. Message 11 with true tells the Handler the account is already bound.
		if (weibo.getToken() != null && weibo.getTokenSecret() != null) {
			SinaOAuthConstant.getInstance().setToken(weibo.getToken());
			SinaOAuthConstant.getInstance().setTokenSecret(weibo.getTokenSecret());
			mHandler.obtainMessage(11, true)
			.sendToTarget();
		}else {
			getSinaWeiboRequestToken(activity);
		}
	}
	private void initWangyiWeiboBinded(Activity activity) {
		System.setProperty("tblog4j.oauth.consumerKey", "YOUR_WANGYI_CONSUMER_KEY");
		System.setProperty("tblog4j.oauth.consumerSecret", "YOUR_WANGYI_CONSUMER_SECRET");
		WangyiUserInfo weibo = TokenStore.fetchWangyiWeibo(activity);
		if (weibo.getToken() != null && weibo.getTokenSecret() != null) {
			WangyiOAuthConstant.getInstance().setToken(weibo.getToken());
			WangyiOAuthConstant.getInstance().setTokenSecret(weibo.getTokenSecret());
			mHandler.obtainMessage(11, true)
			.sendToTarget();
		}else {
			getWangyiWeiboRequestToken(activity);
		}
	}
	private void initTencelWeiboBinded(Activity activity) {
		TencentUserInfo qqWeibo = TokenStore.fetchQQWeibo(activity);
		if (qqWeibo.getToken() != null && qqWeibo.getTokenSecret() != null) {
			// Changes the OAuth object already held by the singleton in place, then sets it back.
			OAuth access_token = QQWeiboOAuthConstant.getInstance().getAccessToken();
			access_token.setOauth_token(qqWeibo.getToken());
			access_token.setOauth_token_secret(qqWeibo.getTokenSecret());
			QQWeiboOAuthConstant.getInstance().setAccessToken(access_token);
			mHandler.obtainMessage(11, true)
			.sendToTarget();
		}else {
			getQQWeiboRequestToken(activity);
		}
	}

    
	private void getSinaWeiboRequestToken(Activity activity) {
		Weibo weibo = new Weibo();
		try {
			// The callback URI begins with "weibo4android:", the prefix updateBindState checks, so
			// the returning Intent is routed to the Sina exchange. The request token must stay in
			// SinaOAuthConstant until then, because storeSinaWeiboAccessToken reads it from there.
			// "&display=mobile" is appended to the authentication URL.
			RequestToken requestToken = weibo.getOAuthRequestToken("weibo4android://CallBackActivity");
			SinaOAuthConstant.getInstance().setRequestToken(requestToken);
			String url = requestToken.getAuthenticationURL() + "&display=mobile";
			Intent intent = new Intent(activity, OutsideRenrenAuthorizationAct.class);
			intent.putExtra("intentWebkit", url);
			activity.startActivity(intent);
		} catch (WeiboException e) {
			e.printStackTrace();
			// Message 12 with false reports that authorization could not be started.
			mHandler.obtainMessage(12, false)
			.sendToTarget();
		}
	}
	private void getWangyiWeiboRequestToken(Activity activity) {
		TBlog tblog = new TBlog();
		try {
			com.ellaza.android.share.t4j.http.RequestToken requestToken = tblog.getOAuthRequestToken();
			// Kept in the singleton for storeWangyiWeiboAccessToken, which exchanges this same
			// token after the callback.
			WangyiOAuthConstant.getInstance().setRequestToken(requestToken);
			String url = requestToken.getAuthenticationURL();
			Intent intent = new Intent(activity, OutsideRenrenAuthorizationAct.class);
			intent.putExtra("intentWebkit", url);
			activity.startActivity(intent);
		} catch (TBlogException e) {
			e.printStackTrace();
			mHandler.obtainMessage(12, false)
			.sendToTarget();
		}
	}
	
	private void getQQWeiboRequestToken(Activity activity) {
		OAuthClient oAuthClient = QQWeiboOAuthConstant.getInstance().getRequestTokenSetting();
        try {
            OAuth _oauth = oAuthClient.requestToken(QQWeiboOAuthConstant.getInstance().getAccessTokenSetting());
            // A status of 2 is handled as failure, the same as an exception: message 12, and no
            // page opens.
            if (_oauth.getStatus() == 2) {
				mHandler.obtainMessage(12, false)
				.sendToTarget();
            } else {
                String token = _oauth.getOauth_token();
                // This method does not keep the Tencent request token. storeQQWeiboAccessToken
                // reads oauth_token and oauth_verifier from the callback URI instead.
                String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + token;
				Intent intent = new Intent(activity, OutsideRenrenAuthorizationAct.class);
				intent.putExtra("intentWebkit", url);
				activity.startActivity(intent);
            }
        } catch (Exception e) {
        	e.printStackTrace();
			mHandler.obtainMessage(12, false)
			.sendToTarget();
        }
	}
	/**
	 * Takes the Intent that returns from authorization and routes it by URI prefix:
	 * "weibo4android:" goes to Sina, "qqweibo4android:" goes to Tencent, anything else goes to
	 * Wangyi. Each prefix must match at index 0, so the two similar prefixes don't collide. With a
	 * null Intent or no data it stores nothing and only reruns binding.
	 */
	public void updateBindState(Activity activity, Intent intent) {
		Uri uri = null;
		if (intent != null) {
			uri = intent.getData();
		}
		if (uri != null) {
			if (uri.toString().indexOf("weibo4android:") == 0) {
				storeSinaWeiboAccessToken(activity,uri);
			} else if (uri.toString().indexOf("qqweibo4android:") == 0) {
				storeQQWeiboAccessToken(activity,uri);
			}else {
				storeWangyiWeiboAccessToken(activity,uri);
			}
		}
		// Rerunning binding posts 11 if a token was just saved. If the exchange failed, it opens
		// the authorization page again.
		initBinded(activity, mType);
	}
	public static void storeSinaWeiboAccessToken(Activity activity,Uri uri) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		try {
			RequestToken requestToken = SinaOAuthConstant.getInstance().getRequestToken();
			// The oauth_verifier query parameter from the callback completes the exchange with the
			// request token kept in SinaOAuthConstant. Exceptions are only printed, so nothing
			// gets saved.
			AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
			SinaOAuthConstant.getInstance().setAccessToken(accessToken);
			TokenStore.storeSinaWeibo(activity, accessToken);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	public static void storeWangyiWeiboAccessToken(Activity activity,Uri uri) {
		System.setProperty("tblog4j.oauth.consumerKey", "YOUR_WANGYI_CONSUMER_KEY");
		System.setProperty("tblog4j.oauth.consumerSecret", "YOUR_WANGYI_CONSUMER_SECRET");
		TBlog tBlog = new TBlog();
		try {
			com.ellaza.android.share.t4j.http.RequestToken requestToken = WangyiOAuthConstant.getInstance().getRequestToken();
			com.ellaza.android.share.t4j.http.AccessToken accessToken = tBlog.getOAuthAccessToken(requestToken);
			WangyiOAuthConstant.getInstance().setAccessToken(accessToken);
			TokenStore.storeWangyiWeibo(activity, accessToken);
		} catch (TBlogException e) {
			e.printStackTrace();
		}
	}
	public static void storeQQWeiboAccessToken(Activity activity,Uri uri) {
		OAuthClient oAuthClient = QQWeiboOAuthConstant.getInstance().getRequestTokenSetting();
		OAuth _oauth = QQWeiboOAuthConstant.getInstance().getAccessTokenSetting();
		// Verifier and token both come from the callback URI. They are set on the shared
		// access-token settings object before the exchange.
		_oauth.setOauth_verifier(uri.getQueryParameter("oauth_verifier"));
		_oauth.setOauth_token(uri.getQueryParameter("oauth_token"));
		try{
			_oauth = oAuthClient.accessToken(_oauth);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// If accessToken throws, _oauth is still the settings object. The token is stored in the
		// holder and in TokenStore only when the status is not 2.
		if(_oauth.getStatus() != 2) {
			OAuth oAuth = QQWeiboOAuthConstant.getInstance().getAccessToken();
			oAuth.setOauth_token(_oauth.getOauth_token());
			oAuth.setOauth_token_secret(_oauth.getOauth_token_secret());
			QQWeiboOAuthConstant.getInstance().setAccessToken(oAuth);
			TokenStore.storeQQWeibo(activity, _oauth);
		}
	}
	/**
	 * Returns null when no token pair is stored. Otherwise it refreshes the profile through
	 * showUser with the saved uid, writes the result via flushSinaUserInfo and re-reads the store.
	 * If the refresh fails, the previously stored info is returned. The token comes from
	 * SinaOAuthConstant rather than the store, so binding must have loaded it first.
	 */
	public static SinaUserInfo getSinaUserInfo(Activity activity) {
		SinaUserInfo weibo4j = TokenStore
				.fetchSinaWeibo(activity);
		if (weibo4j.getToken() != null && weibo4j.getTokenSecret() != null) {
			String uid = weibo4j.getUid();
			System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret",
					Weibo.CONSUMER_SECRET);
			Weibo weibo = new Weibo();
			weibo.setToken(
					SinaOAuthConstant.getInstance().getToken(),
					SinaOAuthConstant.getInstance().getTokenSecret());
			try {
				TokenStore.flushSinaUserInfo(activity, weibo.showUser(uid));
			} catch (WeiboException e1) {
				e1.printStackTrace();
			}
			weibo4j = TokenStore.fetchSinaWeibo(activity);
		} else {
			weibo4j = null;
		}
		return weibo4j;
	}
	/**
	 * Only the three Configs source constants are handled; other types are ignored. Results go to
	 * the handler passed here, which may differ from the constructor's.
	 */
	public void releaseMessage(int type, String content, String file_path, Handler handler) {
		if (type == Configs.FROM_SINA_WEIBO) {
			releaseSinaWeibo(content, file_path, handler);
		}else if (type == Configs.FROM_TENCEL_WEIBO) {
			releaseTencelWeibo(content, file_path, handler);
		}else if (type == Configs.FROM_WANGYI_WEIBO) {
			releaseWangyiWeibo(content, file_path, handler);
		}
	}
	public void releaseSinaWeibo(final String content, final String picPath,final Handler hand) {
		Thread postThread = new Thread(new Runnable() {

			public void run() {
				// The message is bound to hand. Sending it from this worker thread delivers it on
				// hand's thread. obj is the Status, or null on failure.
				Message msg = hand.obtainMessage();
				Status sa = updateSinaWeibo(content, picPath);
				if (sa != null) {
					msg.what = Configs.SINA_SEND_MESSAGE_SUCCESS;
				}else {
					msg.what = Configs.SINA_SEND_MESSAGE_FAIL;
				}
				msg.obj = sa;
				hand.sendMessage(msg);
			}
		});
		postThread.start();
	}
	public void releaseWangyiWeibo(final String content, final String file_path,final Handler handler) {
		Thread postThread = new Thread(new Runnable() {

			public void run() {
				Message msg = handler.obtainMessage();
				com.ellaza.android.share.t4j.data.Status sa = updateWangyiWeibo(content,file_path);
				// Only a success carries obj. The fail message has a null obj.
				if (sa != null) {
					msg.what = Configs.WANGYI_SEND_MESSAGE_SUCCESS;
					msg.obj = sa;
				}else{
					msg.what = Configs.WANGYI_SEND_MESSAGE_FAIL;
				}
				handler.sendMessage(msg);
			}
		});
		postThread.start();
	}
	public void releaseTencelWeibo(final String content, final String picPath,final Handler hand) {
		Thread postThread = new Thread(new Runnable() {

			public void run() {
				Message msg = hand.obtainMessage();
				String rs = updateQQWeibo(content,picPath);
				// Success is detected by the substring "msg":"ok" in the JSON reply. When
				// updateQQWeibo catches an exception it returns "", which gives the fail code.
				if (rs.indexOf("\"msg\":\"ok\"") != -1) {
					msg.what = Configs.TENCENT_SEND_MESSAGE_SUCCESS;
				}else {
					msg.what = Configs.TENCENT_SEND_MESSAGE_FAIL;
				}
				msg.obj = rs;
				hand.sendMessage(msg);
			}
		});
		postThread.start();
	}
	private String updateQQWeibo(String content, String file_path) {
		// rs starts as "" so any failure returns an empty string. clientip is always sent empty.
		String rs = "";
		OAuth oAuth = QQWeiboOAuthConstant.getInstance().getAccessToken();
		String clientip = "";
		T_API t = new T_API();
		try{
			// With a picture but no text, a fixed default text is posted. A text-only post passes
			// empty strings for the last two arguments of add.
			if (!TextUtils.isEmpty(file_path)) {
				if (TextUtils.isEmpty(content)) {
					rs = t.add_pic(oAuth, "json", "#图吧地图#", clientip, file_path);
				}else{
					rs = t.add_pic(oAuth, "json", content, clientip, file_path);
				}
			}else{
				rs = t.add(oAuth, "json", content, clientip, "", "");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
	private Status updateSinaWeibo(String content, String file_path) {
		Status status = null;
		try {
			Weibo weibo = new Weibo();
			weibo.setToken(SinaOAuthConstant.getInstance().getToken(),
					SinaOAuthConstant.getInstance().getTokenSecret());
			try {
				if (null != file_path && file_path.length() > 0) {
					InputStream fis;
					fis = new FileInputStream(new File(file_path));
					// The whole image is read into memory and sent as a part named "pic". The
					// content is URL-encoded as UTF-8. A null content makes URLEncoder.encode
					// throw, which is caught, so the method returns null.
					ImageItem item = new ImageItem("pic", streamToBytes(fis));
					status = weibo.uploadStatus(
							URLEncoder.encode(content, "utf-8"), item);
				}else {
					status = weibo.updateStatus(URLEncoder.encode(content, "utf-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	private com.ellaza.android.share.t4j.data.Status updateWangyiWeibo(String content, String file_path) {
		TBlog tBlog = new TBlog();
		tBlog.setToken(WangyiOAuthConstant.getInstance().getToken(),
				WangyiOAuthConstant.getInstance().getTokenSecret());
		com.ellaza.android.share.t4j.data.Status status = null;
		try {
			// A null or empty path posts text only. Any exception returns null, so
			// releaseWangyiWeibo posts the fail code.
			if (!TextUtils.isEmpty(file_path)) {
				status = tBlog.updateImage(content, new File(file_path));
			}else {
				status = tBlog.updateStatus(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return status;
	}
	/**
	 * Copies the stream into a byte array in 1024-byte chunks until read returns -1 at end of
	 * stream.
	 */
	private static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// read errors are ignored; whatever was read so far is returned
		}
		return os.toByteArray();
	}
}
