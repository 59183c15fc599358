/*
 * Hosts a WebView for a service page whose HTML is fetched through WebViewNetUtil rather than
 * loaded directly by the WebView. initWebView configures the view, registers the "mapbar"
 * JavaScript interface and the clients, and starts a POST request. onResponse hides the loading UI
 * and loads the returned HTML with the URL as base. Native code and the page talk through
 * javascript: calls such as setposition, KEYCODE_GOBACK and KEYCODE_MENU, and through messages to
 * mHander. The static cityName makes the next onResume reload the current url with a c= parameter.
 * When offline, the page shows a failure label and a settings dialog, and onResume retries once
 * the network returns.
 */
package com.ellaza.android.mapbarmap1.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.ads.AdView;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.util.Tools;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 接口页面
 */
public class ServiceWebActivity extends MapJumpActivity implements
		View.OnKeyListener, SearcherListener, DialogUtil.DialogOnClickListener,
		Serializable, View.OnClickListener,HttpHandler.HttpHandlerListener {
	/**
	 * Created anew in each initWebView with this activity as listener; reverse-geocode results
	 * come back through onResult type 201.
	 */
	protected InverseGeocodeSearcher inverseGeocodeSearcher;
	/**
	 * Updated only from non-blank reverse-geocode cities, so a blank result keeps the previous
	 * value in setposition.
	 */
	public String cCity;
	/**
	 * Static and shared by all instances; the next onResume consumes it once and then clears it.
	 */
	private static String cityName;
	private int itemPosition;
	public ProgressBar getPb_webview() {
		return pb_webview;
	}

	public TextView getTv_loading() {
		return tv_loading;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Preferences key holding the millisecond time of the last WebView cache clear.
	 */
	private final String LASTCLEARTIME = "lastcleartime";
	/**
	 * 172800000 ms is 48 hours; initWebView clears the cache when more time than this has passed
	 * since the last clear.
	 */
	private final long clearTime = 172800000;
	protected WebView wv_myWebView;
	private ProgressBar pb_webview;// 进度条
	private TextView tv_loading;// 正在加载
	protected String url;
	/**
	 * Default page used when the intent carries no serviceUrl; onCreate appends its query
	 * parameters once per instance.
	 */
	private String webkitUrl = "http://life.example/2_1_1/0_0";
	public static int webHigth = 0;
	public final static int MSG_HIDE_LOADING = 1;
	public static final String KEL_BUNDLE_TITLE = "title";
	public static final String KEY_BUNDLE_WEBACTIVITY = "web_key";
	public static final String KEY_BUNDLE_URL = "serviceUrl";
	public static final int Value_BUNDLE_WEBACTIVITY = 0;
	// 广告
	private AdView adView;
	private String appUrl;

	private ImageView iv_close;// 关闭按钮
	private RelativeLayout layout_add;// 广告内容布局
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layar_function_webview);

		// 获取屏幕高度
		MapApplication app = (MapApplication) this.getApplication();
		webHigth = app.getScreenHeight();

		pb_webview = (ProgressBar) this.findViewById(R.id.pb_webview);
		tv_loading = (TextView) this.findViewById(R.id.tv_loading);
		wv_myWebView = (WebView) this.findViewById(R.id.wv_myWebView);
		adView = (AdView) findViewById(R.id.ad);// 广告
		iv_close = (ImageView) findViewById(R.id.img_close_pic);// 关闭广告
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);

		appUrl = getIntent().getStringExtra(KEY_BUNDLE_URL);

		// With no URL supplied, the default URL gets at=<MMddHH time> and then imei=<device id>.
		// The default has no '?', so it becomes ".../0_0?at=<time>&imei=<id>".
		if (StringUtil.isNull(appUrl)) {
			if (webkitUrl.contains("?")) {
				webkitUrl = webkitUrl + "&at="
						+ StringUtil.format("MMddHH", new Date());
			} else {
				webkitUrl = webkitUrl + "?at="
						+ StringUtil.format("MMddHH", new Date());
			}
			webkitUrl = webkitUrl
					+ "&imei="
					+ ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
			appUrl = webkitUrl;
		}
		// Only when the parent's network check passes is the WebView set up and loaded.
		if (super.checkNetState()) {
			this.initWebView();
			
		} else {
			// The failure text set here is what onResume compares against to decide on a retry.
			if (pb_webview.getVisibility() == View.VISIBLE) {
				pb_webview.setVisibility(View.GONE);
				tv_loading.setText(R.string.network_failed);
				this.setTitle(R.string.network_failed);
			}
			// The positive button opens the wireless settings; the negative button only dismisses.
			DialogUtil.dialogList(this,
					getString(R.string.mapbar_alert_location_nonet_title),
					new String[] { getString(R.string.mapbar_alert_location_nonet) },
					getString(R.string.net_setting),
					getString(R.string.cmd_cancel), null,
					new DialogUtil.DialogOnClickListener() {

						@Override
						public void onDialogClick(DialogInterface dialog,
								int whichButton, int id) {
							switch (whichButton) {
							case DialogInterface.BUTTON_POSITIVE:
								startActivity(new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
							}

						}

					});
		}
	}

	/*
	 * 物理按键的监听(含返回)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean v = false;
		// Back cancels any running fetch first. Offline, it leaves the page. While loading, it
		// steps back in WebView history or leaves. Once loaded, a page that set useAndroidGoBack
		// to 1 handles Back itself through KEYCODE_GOBACK.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				WebViewNetUtil.sotpHttp();
				if (super.checkNetState()) {
					/*
					 * 当网页还在加载，点击按钮执行的事件
					 */
					if (MyWebChromeClient.ISLOADING) {
						if (this.wv_myWebView.canGoBack()) {
							this.wv_myWebView.goBack();
							v = true;
						} else {
							super.goBack(this);
							v = true;
						}
					} else {
						/*
						 * 当网页加载完成之后再执行的事件
						 */
						if (MapbarJavaScript.useAndroidGoBack == 1) {
							wv_myWebView.loadUrl("javascript:KEYCODE_GOBACK()");
							v = true;
						} else {
							if (this.wv_myWebView.canGoBack()) {
								this.wv_myWebView.goBack();
								v = true;
							} else {
								super.goBack(this);
								v = true;
							}

						}

					}
				} else {
					super.goBack(this);
					v = true;
				}

			} else {
				v = super.onKeyDown(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				wv_myWebView.loadUrl("javascript:KEYCODE_MENU()");
				v = true;
			} else {
				v = super.onKeyDown(keyCode, event);
			}
		}
		return v;
	}

	/**
	 * Returning false lets the WebView's key events continue to normal handling; this listener is
	 * installed in initWebView.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/*
	 * 从其他页面返回到webview视图的时候会调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current page for a new city. The fetch is cancelled, any c= parameter is
		// stripped, and a trailing ? or & is trimmed before appending c=<encoded city>. For
		// example, "a?x=1&c=old&y=2" becomes "a?x=1&y=2&c=…" and "a?c=old" becomes "a?c=…".
		if (!StringUtil.isNull(cityName) && !StringUtil.isNull(url)) { 
			WebViewNetUtil.sotpHttp();
			String reg = "(?<=[\\?&])c=[^&]*&?";
			url = url.replaceAll(reg, "");
			url = url.replaceAll("(\\?|&+)$", "");
			url = url + (url.contains("?") ? "&c=" : "?c=") + StringUtil.encodeUTF8(cityName);
			WebViewNetUtil.loadServiceUrl(url, this, this);
			// Cleared so the reload happens only once per city change.
			cityName = null;
		}
		String tv_string = tv_loading.getText().toString(); 
		// Retry after the network comes back: this runs only if onCreate left the failure text and
		// there is a URL to load.
		if (super.checkNetState()
				&& this.getString(R.string.network_failed).equals(tv_string)&&!StringUtil.isNull(appUrl)) {
			this.setTitle(R.string.string_loading);
			this.tv_loading.setText(R.string.string_loading);
			pb_webview.setVisibility(View.VISIBLE);
			 
			initWebView();

		}
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int whichButton, int id) {
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case DialogInterface.BUTTON_NEGATIVE:

			break;
		}

	}

	// 用于把操作投递到ui线程
	public Handler handler=new Handler();

	// 处理页面消息：将地图页面的位置发送到javascript、隐藏加载提示、显示关闭按钮
	public Handler mHander = new Handler() {

		// Message 0 reads the application's city and position and posts a setposition call. Before
		// the two coordinates are passed to Tools.getEncryptNum, their E6 values are divided by 10
		// with integer division, so 116397000 becomes 11639700. It also sets cityName, so the next
		// onResume reloads with that city. MSG_HIDE_LOADING swaps the progress UI for the WebView
		// only once, and 999 shows the ad close button.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final MapApplication app = (MapApplication) getApplicationContext();

				handler.post(new Runnable() {

					@Override
					public void run() {
						cityName = app.getMyCity();
						String strPosition = Tools.getEncryptNum(app
								.getMyPosition().getLongitudeE6() / 10)
								+ ","
								+ Tools.getEncryptNum(app.getMyPosition()
										.getLatitudeE6() / 10);
						wv_myWebView.loadUrl("javascript:setposition('"
								+ app.getMyLocation() + "','" + strPosition
								+ "','" + app.getMyCity() + "')");
					}
				});

				break;
			case MSG_HIDE_LOADING:
				if (pb_webview != null) {
					if (pb_webview.getVisibility() != View.GONE) {
						pb_webview.setVisibility(View.GONE);
						tv_loading.setVisibility(View.GONE);
						wv_myWebView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 999:
				iv_close.setVisibility(View.VISIBLE);
				break;
			}

		};
	};
	protected final int REQUESTCODE = 1;
	
	

	/*
	 * 关闭页面时停止网络请求
	 */
	@Override
	protected void onDestroy() {
		  
		// Cancels the shared static request so no response reaches this activity after it is
		// destroyed.
		WebViewNetUtil.sotpHttp();
		super.onDestroy();
	}

	/**
	 * 返回结果
	 */
	@Override
	public void onResult(Object result, int type, int errCode) {
		switch (type) {
		case 1: {
			List<POIObject> poiList = (List<POIObject>) result;
			if (poiList != null && poiList.size() > 0) {
				MapApplication app = (MapApplication) getApplicationContext();
				// 地图显示的是 pojo.POIObject，与 viewMap 相同按单点显示
				List<com.ellaza.android.mapbarmap1.pojo.POIObject> ours = new ArrayList<com.ellaza.android.mapbarmap1.pojo.POIObject>();
				for (POIObject poi : poiList) {
					ours.add(PoiTransferUtil.transferToOur(poi));
				}
				Object[] objs = { ours, 0, 1, 0, 0 };
				MapViewActivity.setViewType(11);
				app.setIntentData(objs);
				this.goTo(this, MapViewActivity.class, null);
			}

			break;
		}
		case 201: {
			// Built as name + direction + direction suffix + distance "m" + "near" suffix. For
			// example, name "A" with no direction and 120 gives "A120m" followed by the near
			// string.
			final StringBuffer centerText = new StringBuffer();
			final InverseGecodeObject inverseDetail = (InverseGecodeObject) result;
			centerText.append(inverseDetail.getPoiName());
			if (inverseDetail.getPoiDirection() != null
					&& inverseDetail.getPoiDirection().trim().length() > 0) {
				centerText
						.append(inverseDetail.getPoiDirection())
						.append(getString(R.string.map_layout_search_autoruntextview_direction));
			}
			// A zero distance is left out of the text entirely.
			if (inverseDetail.getDistance() != 0) {
				centerText.append(inverseDetail.getDistance()).append("m");
			}
			centerText
					.append(getString(R.string.map_layout_search_autoruntextview_near));
			if (inverseDetail.getPoiCity() != null
					&& inverseDetail.getPoiCity().trim().length() > 0) {
				cCity = inverseDetail.getPoiCity();

			}
			final String address = centerText.toString();
			// Posted through handler so the WebView call runs on that handler's thread rather than
			// the one delivering the result.
			handler.post(new Runnable() {

				@Override
				public void run() {

					String strPosition = Tools.getEncryptNum(inverseDetail
							.getLon())
							+ ","
							+ Tools.getEncryptNum(inverseDetail.getLat());

					wv_myWebView.loadUrl("javascript:setposition('" + address
							+ "','" + strPosition + "','" + cCity + "')");
				}
			});

			break;
		}
		default:
			break;
		}
	}
	

	// 初始化WebView并加载页面
	private void initWebView() {
		// On first run lastClearTime is 0, so the cache is cleared at once and the current time is
		// stored.
		long time = System.currentTimeMillis();

		SharedPreferences mPreferences = getPreferences(Context.MODE_PRIVATE);
		long lastClearTime = mPreferences.getLong(LASTCLEARTIME, 0);
		SharedPreferences.Editor mEditor = mPreferences.edit();

		if (time - lastClearTime > clearTime) {
			wv_myWebView.clearCache(true);
			mEditor.putLong(LASTCLEARTIME, time);
			mEditor.commit();
		}
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(this);
		inverseGeocodeSearcher.setOnResultListener(this);
		/**
		 * 设置缓存 支持缓存
		 */
		wv_myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv_myWebView.getSettings().setDomStorageEnabled(true);
		// 开启应用程序的缓存

		String dir = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();

		wv_myWebView.getSettings().setAppCachePath(dir);
		// 8 * 1024 * 1024 = 8388608 bytes of application cache.
		wv_myWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

		// 开启应用程序缓存
		wv_myWebView.getSettings().setAppCacheEnabled(true);

		// 开启Java脚本支持
		wv_myWebView.getSettings().setJavaScriptEnabled(true);
		wv_myWebView.getSettings().setSaveFormData(false);
		wv_myWebView.getSettings().setSavePassword(false);
		wv_myWebView.getSettings().setSupportZoom(true);
		wv_myWebView.setHorizontalScrollBarEnabled(false);// 左右滚动条，默认都是显示的，此时是不显示的
		wv_myWebView.setVerticalScrollBarEnabled(true);// 上下滚动条，默认都是显示的，此时是显示的。
		// 滚动条覆盖在内容之上
		wv_myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// 将MapbarJavaScript中映射到一个名mapbar的对象，在网页中可以通过这个对象调用方法和得参数
		wv_myWebView.addJavascriptInterface(new MapbarJavaScript(this),
				"mapbar");
		/*
		 * onKey事件监听
		 */
		wv_myWebView.setOnKeyListener(this);

		/**
		 * 设置WebView客户端
		 */
		wv_myWebView.setWebViewClient(new MyWebViewClient(this));
		// This client's static ISLOADING flag decides which Back branch onKeyDown takes.
		wv_myWebView.setWebChromeClient(new MyWebChromeClient(this));
		// 启动数据库
		wv_myWebView.getSettings().setDatabaseEnabled(true);
		String dbPath = "/data/data/com.ellaza.android.mapbar/databases";

		wv_myWebView.getSettings().setDatabasePath(dbPath);

		// Downloads are not handled in the WebView; the URL is handed to any app that accepts
		// ACTION_VIEW.
		wv_myWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// url records the requested page so onResponse can use it as the base URL and onResume can
		// rewrite it for a new city.
		url = appUrl;
		// Dropped if another request is already running, since WebViewNetUtil keeps a single
		// static flag.
		WebViewNetUtil.loadServiceUrl(appUrl, this, this);

	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public static String getCityName() {
		return cityName;
	}

	public static void setCityName(String cityName) {
		ServiceWebActivity.cityName = cityName;
	}

	@Override
	public void onResponse(int returnCode, String headInfo, byte[] rspData) {

		// The loading UI is hidden on every response, success or failure.
		mHander.sendEmptyMessage(MSG_HIDE_LOADING);
		if (returnCode == 200) {
			String data = "";
			try {
				// If decoding fails, data stays "" and an empty page is loaded.
				data = new String(rspData, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			wv_myWebView.loadDataWithBaseURL(url, data, "text/html",
					"UTF-8", url);
			// Cleared after use, so onResume's city reload runs only after a new url is set.
			url = "";
		} else {
			// Reset so Back uses WebView history on the bundled error page instead of calling into
			// the page.
			MapbarJavaScript.useAndroidGoBack = 0;
			wv_myWebView.loadUrl("file:///android_asset/error.html");
		} 
		// Clears the running flag so the next loadServiceUrl call is accepted.
		WebViewNetUtil.sotpHttp(); 
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_close_pic:
			 
			// Closing the ad makes the WebView fill the parent and hides the ad layout, the ad and
			// the close button.
			wv_myWebView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.layout_add);
			rl.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			iv_close.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void finish() { 
		super.finish();
	}
}
