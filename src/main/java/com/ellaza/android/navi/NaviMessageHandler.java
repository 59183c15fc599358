/*
 * Applies routing and guidance results to a NaviController on the Handler's thread, chosen by
 * msg.what. Codes 1 and 3 finish a reroute or a new route, and codes 2 and 4 report failures.
 * Codes 5 to 8 clear flags, step the path animation or schedule a refresh. Every path clears
 * routeRequestInFlight, and any exception from a case is swallowed.
 */
package com.ellaza.android.navi;

import android.os.Handler;
import android.os.Message;

import com.ellaza.android.MPoiObject;

/**
 * 导引消息处理器
 */
class NaviMessageHandler extends Handler {
	private NaviController naviController;

	NaviMessageHandler(NaviController naviController) {
		this.naviController = naviController;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			switch (msg.what) {
				case 1:
				case 3:
					naviController.refreshArrow(0);
					naviController.playRoadNames(0);
					naviController.updateMapView();
					if (naviController.mapView != null && naviController.mapView.getCenterHelper() != null) {
						if (NaviConfigs.mIsMapLock) {
							naviController.mapView.getCenterHelper().updateCarPosition();
						} else {
							naviController.mapView.getCenterHelper().updateCarState();
							naviController.mapView.getCenterHelper().updateRouteLine();
						}
					}
					// Code 1 is a reroute, so the first-tip flag is cleared; code 3 is a new route
					// and sets it.
					if (msg.what == 1) {
						naviController.firstPlayTip = false;
						naviController.onNaviProcessEvent(ProcessEvent.PROCESSCODE_REROUTE_COMPLETE);
					} else {
						naviController.firstPlayTip = true;
						naviController.onNaviProcessEvent(ProcessEvent.PROCESSCODE_ROUTE_COMPLETE);
					}
					naviController.routeRequestInFlight = false;
					return;
				case 2:
					naviController.onNaviProcessEvent(ProcessEvent.PROCESSCODE_REROUTE_FAILED);
					break;
				case 4:
					// 终点已改变时移除原路线
					if (naviController.routePois != null) {
						MPoiObject endPoi = naviController.routePois.getEndPoi();
						if (endPoi != null) {
							int _lon = endPoi.getLon();
							int _lat = endPoi.getLat();
							int destLon = naviController.destPoi.getLon();
							int destLat = naviController.destPoi.getLat();
							if (_lon != destLon || _lat != destLat) {
								naviController.removeRouteInfo();
							}
						}
					}
					naviController.onNaviProcessEvent(ProcessEvent.PROCESSCODE_ROUTE_FAILED);
					break;
				case 5:
					naviController.naviSilent = false;
					break;
				case 6:
					// Skips the step when there's no animation or it has stopped; the controller
					// is notified only when update reports a change.
					if (naviController.getPathAnimation() == null || naviController.getPathAnimation().isStopped()) {
						break;
					}
					PathAnimation.GuideAnimation result = new PathAnimation.GuideAnimation();
					if (naviController.getPathAnimation().update(System.currentTimeMillis(), result)) {
						naviController.onGuideUpdate(result);
					}
					break;
				case 7:
					naviController.routeRequestLocked = false;
					break;
				case 8:
					naviController.scheduleRefresh();
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
		// Reached for every code except 1 and 3, which clear the flag themselves before returning,
		// and also after a swallowed exception.
		naviController.routeRequestInFlight = false;
	}
}
