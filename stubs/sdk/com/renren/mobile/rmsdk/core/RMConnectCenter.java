/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 * Sign-in is a plain stand-in: login asks the stand-in server for a token, which any login gets.
 */
package com.renren.mobile.rmsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.renren.mobile.rmsdk.async.ResponseListener;
import com.renren.mobile.rmsdk.core.base.RequestBase;
import com.renren.mobile.rmsdk.core.base.UserInfo;
import com.renren.mobile.rmsdk.core.exception.RRException;

/** 人人连接中心：登录状态与异步请求 */
public class RMConnectCenter {
	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	private static final String PREFS = "rmsdk_session";
	private static RMConnectCenter instance;

	private Context context;
	private String apiKey;
	private String scope;
	private LoginListener loginListener;

	/** 登录状态存在所给应用的设置里 */
	public static synchronized RMConnectCenter getInstance(Context context) {
		if (instance == null) {
			instance = new RMConnectCenter();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setClientInfo(String apiKey, String secret, String appId) {
		this.apiKey = apiKey;
	}

	/** scope: 逗号分隔的授权范围 */
	public void initOAuthRequest(String scope, boolean forceLogin, boolean showDialog) {
		this.scope = scope;
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	/** 在后台线程登录，结果交给 LoginListener */
	public void login(Activity activity) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JsonObject rsp = new RequestBase<Object>("oauth.token", Object.class).param("client_id", apiKey)
							.param("scope", scope).call(null);
					JsonObject user = rsp.getAsJsonObject("user");
					prefs().edit().putString("token", rsp.get("access_token").getAsString())
							.putLong("uid", user.get("uid").getAsLong())
							.putString("name", user.get("name").getAsString()).commit();
					if (loginListener != null) {
						loginListener.onLoginSuccess();
					}
				} catch (RRException e) {
					if (loginListener != null) {
						loginListener.onLoginCanceled();
					}
				}
			}
		}).start();
	}

	public void logout() {
		prefs().edit().clear().commit();
	}

	public boolean hasLogin() {
		return prefs().getString("token", null) != null;
	}

	public UserInfo getUserInfo() {
		return hasLogin() ? new UserInfo(prefs().getLong("uid", 0), prefs().getString("name", null)) : null;
	}

	/** 在后台线程发出请求（带上登录令牌），结果交给 listener */
	public <T> void request(final RequestBase<T> request, final ResponseListener<T> listener) {
		final String token = prefs().getString("token", null);
		new Thread(new Runnable() {
			public void run() {
				T response;
				try {
					response = request.execute(token);
				} catch (RRException e) {
					listener.onRRException(e);
					return;
				}
				listener.onComplete(response);
			}
		}).start();
	}

	/** 登录不经过其他界面，这里没有要处理的结果 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
