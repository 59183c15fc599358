package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 基站定位：向系统的网络定位源（基站/WiFi）要位置，标成 "cell" 后交给每个监听者。GPS 定位另由
 * MyLocationOverlay 取得，所以监听者按 provider 区分两者。
 */
public class CellLocationProvider implements LocationListener {
	public static final String PROVIDER = "cell";

	/** 两次基站定位的最短间隔（毫秒） */
	private static final long MIN_TIME = 10000;

	private LocationManager mLocationManager;

	private final ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();

	private boolean mEnabled = false;

	public CellLocationProvider(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addLocationListener(LocationListener listener) {
		synchronized (mListeners) {
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void clearLocationListener() {
		synchronized (mListeners) {
			mListeners.clear();
		}
	}

	public void enableLocation() {
		if (mEnabled) {
			return;
		}
		try {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, this,
					Looper.getMainLooper());
			mEnabled = true;
		} catch (Exception e) {
			// 没有网络定位源或没有定位权限：不定位
			e.printStackTrace();
		}
	}

	public void disableLocation() {
		mLocationManager.removeUpdates(this);
		mEnabled = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		LocationListener[] listeners;
		synchronized (mListeners) {
			listeners = mListeners.toArray(new LocationListener[mListeners.size()]);
		}
		for (LocationListener listener : listeners) {
			// 每个监听者一份副本，互不影响
			Location cell = new Location(location);
			cell.setProvider(PROVIDER);
			listener.onLocationChanged(cell);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
