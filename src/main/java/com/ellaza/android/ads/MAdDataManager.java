package com.ellaza.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ellaza.android.ads.net.AdsHttpHandler;
import com.ellaza.android.net.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * 广告数据管理(单例): 从广告服务器 ADSERVER 获取广告列表及显示参数, 下载图标后通知各广告条。
 * 普通广告与关键字广告分开保存; 打开定位后请求带上当前位置, 服务器据此给出距离。
 */
public class MAdDataManager {
	/** 广告服务器地址(带渠道参数), MapBaseActivity 启动时按渠道重设 */
	public static String ADSERVER = "http://ad.example/ad/?source=&user=&tp=38_1";

	private static MAdDataManager instance;

	private final Context mContext;
	private final Vector<MAdDataListener> mListeners = new Vector<MAdDataListener>();
	private final AdData mAllData = new AdData();
	private final AdData mKeyData = new AdData();
	private String mKeyWord;
	private String mType = "all";
	private Location mLocation;
	private boolean mLocationEnabled = false;

	// 服务器下发的显示参数, -1 表示未设置
	private int mAdBgColor = -1;
	private int mAdPressedColor = Color.rgb(255, 136, 0);
	private int mFontColor = Color.WHITE;
	private int mFontSize = 16;
	private int mAnimationType = -1;
	private int mAdHideTime = 0;

	/** 一类广告的数据 */
	private static class AdData {
		Vector<MAdObject> ads = new Vector<MAdObject>();
		Drawable background;
		boolean loading;
	}

	private final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			MAdDataManager.this.onLocationChanged(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private MAdDataManager(Context context) {
		mContext = context;
	}

	public static synchronized MAdDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new MAdDataManager(context.getApplicationContext());
		}
		return instance;
	}

	public void addListener(MAdDataListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(MAdDataListener listener) {
		mListeners.remove(listener);
	}

	/** 开始定位, 之后的请求带上当前位置 */
	public void enableLocation() {
		if (mLocationEnabled) {
			return;
		}
		mLocationEnabled = true;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			try {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && mLocation == null) {
					mLocation = last;
				}
				lm.requestLocationUpdates(provider, 60000, 200, mLocationListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public void disableLocation() {
		if (mLocationEnabled) {
			mLocationEnabled = false;
			mLocation = null;
			((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
		}
	}

	public void onLocationChanged(Location location) {
		if (mLocationEnabled) {
			mLocation = location;
		}
	}

	/** 重新获取广告: isAll 为true取普通广告, false取关键字广告 */
	public void refreshAd(boolean isAll) {
		if (isAll || mKeyWord == null) {
			request(mAllData, null);
		} else {
			request(mKeyData, mKeyWord);
		}
	}

	/** 已有普通广告时返回true; 否则开始获取并返回false, 取到后通知监听者 */
	public boolean startGetData() {
		if (!mAllData.ads.isEmpty()) {
			return true;
		}
		refreshAd(true);
		return false;
	}

	private void request(final AdData data, String keyword) {
		synchronized (data) {
			if (data.loading) {
				return;
			}
			data.loading = true;
		}
		for (MAdDataListener l : new Vector<MAdDataListener>(mListeners)) {
			l.startFreshData();
		}
		StringBuilder url = new StringBuilder(ADSERVER).append("&type=").append(encode(mType));
		if (keyword != null) {
			url.append("&kw=").append(encode(keyword));
		}
		Location loc = mLocation;
		if (loc != null) {
			url.append("&lat=").append(loc.getLatitude()).append("&lon=").append(loc.getLongitude());
		}
		HttpHandler http = new AdsHttpHandler(mContext);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.GET);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(true);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String status, byte[] body) {
				try {
					if (responseCode == 200 && body != null) {
						parse(data, new String(body, "UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					data.loading = false;
				}
				for (MAdDataListener l : new Vector<MAdDataListener>(mListeners)) {
					if (l.isAdViewVisible()) {
						l.finishFreshData();
					} else {
						l.stopAnimation();
					}
				}
			}
		});
		http.execute();
	}

	/** 解析应答并下载图标(在请求线程中执行) */
	private void parse(AdData data, String json) throws Exception {
		JSONObject o = new JSONObject(json);
		mAdBgColor = o.has("bgcolor") ? Color.parseColor(o.getString("bgcolor")) : -1;
		mAdPressedColor = o.has("pressedcolor") ? Color.parseColor(o.getString("pressedcolor")) : mAdPressedColor;
		mFontColor = o.has("fontcolor") ? Color.parseColor(o.getString("fontcolor")) : mFontColor;
		mFontSize = o.optInt("fontsize", mFontSize);
		mAnimationType = o.optInt("animation", -1);
		mAdHideTime = o.optInt("hidetime", 0);
		Bitmap bg = o.has("bgimg") ? loadBitmap(o.getString("bgimg")) : null;
		data.background = bg == null ? null : new BitmapDrawable(mContext.getResources(), bg);
		JSONArray arr = o.getJSONArray("ads");
		Vector<MAdObject> ads = new Vector<MAdObject>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject ad = arr.getJSONObject(i);
			ads.add(new MAdObject(ad.getString("name"), loadBitmap(ad.optString("icon", null)), ad.getString("url"),
					ad.optInt("dis", 0), ad.optInt("time", 5000)));
		}
		data.ads = ads;
	}

	private static Bitmap loadBitmap(String url) {
		if (url == null) {
			return null;
		}
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public String getKeyWord() {
		return mKeyWord;
	}

	public void setKeyWord(String keyWord) {
		this.mKeyWord = keyWord;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public int getAdBgColor() {
		return mAdBgColor;
	}

	public int getAdPressedColor() {
		return mAdPressedColor;
	}

	public int getAdCount(boolean isKeyType) {
		return getMAdmobs(isKeyType).size();
	}

	/** 毫秒; 大于30000时广告条定时隐藏/显示 */
	public int getAdHideTime() {
		return mAdHideTime;
	}

	/** 1~7, 见 MAnimation; -1 为默认 */
	public int getAnimationType() {
		return mAnimationType;
	}

	public Drawable getBackGroundImg(boolean isKeyType) {
		return (isKeyType ? mKeyData : mAllData).background;
	}

	public int getFontColor() {
		return mFontColor;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public Vector<MAdObject> getMAdmobs(boolean isKeyType) {
		return (isKeyType ? mKeyData : mAllData).ads;
	}
}
