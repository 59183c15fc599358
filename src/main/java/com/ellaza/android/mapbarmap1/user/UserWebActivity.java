/*
 * Shows the account login and registration web pages in a WebView that page scripts can call
 * through a JavaScript bridge, with a 45-second load timeout. When the network is up, onCreate
 * calls initWebView, which sets cache and storage options and loads one of three pages: a login
 * query built from the stored user, the registration page when opened from a comment, or the base
 * page. Each load starts doTimeTask; if cancelTimeTask is not called before the timer fires,
 * timeOutHandler shows a bundled error page. Back-key handling uses MyWebChromeClient.ISLOADING
 * and MapbarJavaScript.useAndroidGoBack to choose between the page's script, WebView history and
 * leaving. When offline, a dialog offers wireless settings and onResume retries after the user
 * returns from them.
 */
package com.ellaza.android.mapbarmap1.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.service.MyWebChromeClient;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在当前activity中显示webview，包含登录，注册页面。
 *
 */
public class UserWebActivity extends MapJumpActivity implements View.OnKeyListener, DialogUtil.DialogOnClickListener, Serializable {
	private static final long serialVersionUID = 1L;

	private TextView tv_loading_user;
	private ProgressBar pb_webview_user;
	protected WebView wv_myWebView_user;

	/**
	 * Key in this activity's preferences holding the time the WebView cache was last cleared.
	 */
	private final String LASTCLEARTIME = "lastcleartime";
	/**
	 * Two days in milliseconds: 1000 × 60 × 60 × 24 × 2 = 172,800,000.
	 */
	private final long clearTime = 1000l * 60 * 60 * 24 * 2;

	private String webkitUrl = "http://passport.navmap.example/mobile/1_0_1/";
	public boolean fromComment = false;

	private boolean goToSetting = false;
	// webView加载url的超时时间
	private final long timeOut = 45 * 1000;
	public Handler handler = new Handler();

	private static final int HANDLER_MSG_TIMEOUT = 1;
	private static final int HANDLER_MSG_TIME_RELAOD = 2;
	/**
	 * Created on the main thread, so messages from the timer thread are handled on the main
	 * thread, where the WebView may be touched.
	 */
	private Handler timeOutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_TIMEOUT:// 超时
				// Resetting useAndroidGoBack to 0 makes the back key use WebView history or leave,
				// instead of calling page script on the error page.
				MapbarJavaScript.useAndroidGoBack = 0;
				wv_myWebView_user.loadUrl("file:///android_asset/error.html");
				cancelTimeTask();
				break;

			case HANDLER_MSG_TIME_RELAOD:// 有跳转，重新加载
				MapbarJavaScript.useAndroidGoBack = 0;
				try {
					// A message with what 2 must carry the URL in obj; a null obj throws, which is
					// caught, and the timeout is then cancelled.
					wv_myWebView_user.loadUrl(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
					cancelTimeTask();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return Integer.parseInt(Build.VERSION.SDK)>=11?false:super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layar_loginreg_webview);
		pb_webview_user = (ProgressBar) findViewById(R.id.pb_webview_user);
		tv_loading_user = (TextView) findViewById(R.id.tv_loading_user);
		wv_myWebView_user = (WebView) findViewById(R.id.wv_myWebView_user);
		if (super.checkNetState()) {
			initWebView();
		} else {
			// The loading indicator is swapped for the network-failure text only while it is still
			// visible.
			if (pb_webview_user.getVisibility() == View.VISIBLE) {
				pb_webview_user.setVisibility(View.GONE);
				tv_loading_user.setText(R.string.network_failed);
				UserWebActivity.this.setTitle(R.string.network_failed);
			}
			DialogUtil.dialogList(this,
					getString(R.string.mapbar_alert_location_nonet_title),
					new String[] { getString(R.string.mapbar_alert_location_nonet) },
					getString(R.string.net_setting), getString(R.string.cmd_cancel), null,
					new DialogUtil.DialogOnClickListener() {
						@Override
						public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
							switch (whichButton) {
							case
							DialogInterface.BUTTON_POSITIVE:
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));// 进入网络连接设置界面
								// The flag makes onResume retry loading once the user comes back
								// from settings.
								goToSetting = true;
								break;
							}
						}
					});
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is handled on ACTION_DOWN; because the else-if belongs to the action test, the menu
		// key is handled on other actions, such as key up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				cancelTimeTask();
				// When opened from a comment, back finishes directly instead of stepping through
				// page history.
				if (fromComment) {
					finish();
					return true;
				}
				if (checkNetState()) {
					// 如果正在加载，返回到前一页
					if (MyWebChromeClient.ISLOADING) {
						if (wv_myWebView_user.canGoBack()) {
							wv_myWebView_user.goBack();
							return true;
						}
						goBack(this);
						return true;
					} else {
						// A value of 1 lets the page handle back through its KEYCODE_GOBACK
						// function, 2 leaves at once, and any other value falls through to
						// history.
						if (MapbarJavaScript.useAndroidGoBack == 1) {
							wv_myWebView_user.loadUrl("javascript:KEYCODE_GOBACK()");
							return true;
						} else if (MapbarJavaScript.useAndroidGoBack == 2) {
							goBack(this);
							return true;
						}
						if (wv_myWebView_user.canGoBack()) {
							wv_myWebView_user.goBack();
							return true;
						}
						goBack(this);
						return true;
					}
				}
				// Without a network, back always leaves the activity.
				goBack(this);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			wv_myWebView_user.loadUrl("javascript:KEYCODE_MENU()");
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (goToSetting) {
			goToSetting = false;
			String tv_string = tv_loading_user.getText().toString();
			if (super.checkNetState()) {
				// The page is reloaded only if the label still shows the network-failure text, so
				// a page that has already loaded is not loaded again.
				if (getString(R.string.network_failed).equals(tv_string)) {
					UserWebActivity.this.setTitle(R.string.string_loading);
					tv_loading_user.setText(R.string.string_loading);
					pb_webview_user.setVisibility(View.VISIBLE);
					initWebView();
				}
			}
		}
		// Paired with disablePlatformNotifications in onPause.
		WebView.enablePlatformNotifications();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
		switch (whichButton) {
		case
		DialogInterface.BUTTON_POSITIVE:
			startActivity(new Intent(
					Settings.ACTION_WIRELESS_SETTINGS));// 进入网络连接设置界面
			goToSetting = true;
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped first so that no timeout message reaches a WebView that is being
		// destroyed.
		cancelTimeTask();
		super.onDestroy();
	}

	/**
	 * 初始化webView布局，并加载一个Url。
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		long time = System.currentTimeMillis();
		SharedPreferences mPreferences = getPreferences(Activity.MODE_PRIVATE);
		// 得到上次清除的时间，默认为0
		long lastClearTime = mPreferences.getLong(LASTCLEARTIME, 0);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		// 如果离上次清除的时间大于clearTime
		if ((time - lastClearTime) > clearTime) {
			wv_myWebView_user.clearCache(true); // 清除cache
			mEditor.putLong(LASTCLEARTIME, time);
			mEditor.commit();
		}

		// 使用默认缓存模式
		wv_myWebView_user.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置数据库
		wv_myWebView_user.getSettings().setDomStorageEnabled(true);
		// 设置缓存路径
		String dir = this.getApplicationContext().getDir("cache",  Context.MODE_PRIVATE).getPath();
		// The app cache lives in the app-private "cache" directory, limited to 8 × 1024 × 1024
		// bytes.
		wv_myWebView_user.getSettings().setAppCachePath(dir);
		// 设置缓存空间大小(8M)
		wv_myWebView_user.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		// 开启 Application Caches 功能
		wv_myWebView_user.getSettings().setAppCacheEnabled(true);
		wv_myWebView_user.getSettings().setJavaScriptEnabled(true);
		wv_myWebView_user.getSettings().setSaveFormData(true);
		wv_myWebView_user.getSettings().setSavePassword(false);
		wv_myWebView_user.getSettings().setSupportZoom(true);
		wv_myWebView_user.setHorizontalScrollBarEnabled(false);
		wv_myWebView_user.setVerticalScrollBarEnabled(true);
		wv_myWebView_user.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Page scripts reach the MapbarJavaScript object under the name "mapbar".
		wv_myWebView_user.addJavascriptInterface(new MapbarJavaScript(this), "mapbar");
		wv_myWebView_user.setOnKeyListener(this);
		wv_myWebView_user.setWebViewClient(new MyWebViewClient(UserWebActivity.this));
		wv_myWebView_user.setWebChromeClient(new MyWebChromeClient(UserWebActivity.this));

		wv_myWebView_user.getSettings().setDatabaseEnabled(true);
		wv_myWebView_user.getSettings().setDatabasePath("/data/data/com.ellaza.android.mapbar/databases");
		// webkitUrl is a field, so the login query appended here stays part of it.
		if (UserInfo.getUserInfo().getState() == 1
				&& !StringUtil.isNull(UserInfo.getUserInfo().getPassword())) {
			webkitUrl += ("ajax/?a=login&password=" + UserInfo.getUserInfo()
					.getPassword()
					+ "&username="
					+ UserInfo.getUserInfo().getUserName()
					+ "&cookietime=0");
			wv_myWebView_user.loadUrl(webkitUrl);
			isLogined = true;
		} else {
			// The default for getIntExtra is BUNDLE_FROM_Logon, so an absent extra loads the base
			// page; the contains check stops repeated calls from appending "reg.html" twice.
			if(getIntent() != null && getIntent().getIntExtra(RegisterActivity.BUNDLE_KEY_FROM, RegisterActivity.BUNDLE_FROM_Logon) == RegisterActivity.BUNDLE_FROM_COMMENT){
				if(!webkitUrl.contains("reg.html"))
					webkitUrl += "reg.html";
				wv_myWebView_user.loadUrl(webkitUrl);
				fromComment = true;
			} else {
				wv_myWebView_user.loadUrl(webkitUrl);
			}
		}
		// The timeout starts for whichever URL was chosen above.
		doTimeTask(webkitUrl);
	}

	TimerTask task;
	Timer timeOutTimer;

	/**
	 * 开始超时计时
	 * 
	 * @param urlString
	 */
	public void doTimeTask(final String urlString) {
		// Any earlier task and timer are cancelled and cleared first, so at most one timeout is
		// pending and a fresh Timer is always created.
		cancelTimeTask();
		if (timeOutTimer == null) {
			// A daemon timer does not keep the process alive on its own.
			timeOutTimer = new Timer(true);
		}
		task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread and only posts a message; the error page is loaded in
				// timeOutHandler.
				timeOutHandler.sendEmptyMessage(HANDLER_MSG_TIMEOUT);
			}
		};
		// 计时
		timeOutTimer.schedule(task, timeOut);
	}

	/** 停止timer计时 */
	public void cancelTimeTask() {
		if (task != null) {
			task.cancel();
		}
		if (timeOutTimer != null) {
			// A cancelled java.util.Timer cannot schedule again, which is why the field is nulled
			// and doTimeTask makes a new one.
			timeOutTimer.cancel();
		}
		task = null;
		timeOutTimer = null;
	}

	/**
	 * 获取进度条对象
	 * 
	 * @return
	 */
	public ProgressBar getPb_webview() {
		return pb_webview_user;
	}

	/**
	 * 获取 textview对象
	 * 
	 * @return
	 */
	public TextView getTv_loading() {
		return tv_loading_user;
	}
	
	protected final int REQUESTCODE = 1;
	public boolean isLogined = false;

	@Override
	protected void onPause() {
		// Platform notifications and statistics are paused here and resumed in onResume.
		WebView.disablePlatformNotifications();
		super.onPause();
		MapbarExternal.onPause(this);
	}
}
