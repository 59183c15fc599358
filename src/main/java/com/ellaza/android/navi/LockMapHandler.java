/*
 * Android Handler bound to one NaviMapView: message code 100001 calls doLockMap(true) on it, and
 * every other message code is ignored.
 */
package com.ellaza.android.navi;

import android.os.Handler;
import android.os.Message;

/**
 *地图锁定用的Handler
 */
 class LockMapHandler extends Handler {
	private NaviMapView mapView;
	 LockMapHandler(NaviMapView map) {
		 mapView = map;
	 }

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100001: // 锁定地图
			mapView.doLockMap(true);
			break;
		default:
			break;
		}
	}
}
