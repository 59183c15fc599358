/*
 * Base Activity for screens that hold a MapView. It supplies the load listener that MapView picks
 * up when its context is this activity, and it runs destroy() before the framework's own
 * onDestroy.
 */
package com.ellaza.android.maps;

import android.app.Activity;

/**
 * 含有地图控件的Activity的基类。
 */
public abstract class MapActivity extends Activity {

	/**
	 * The MapView built in this activity hands the returned listener to its renderer. Null means
	 * the activity does not listen.
	 */
	public MapViewBase.OnLoadListener onLoadListener() {
		return null;
	}

	/**
	 * 释放地图相关资源，在onDestroy时调用
	 */
	public void destroy() {
	}

	@Override
	protected void onDestroy() {
		destroy();
		super.onDestroy();
	}
}
