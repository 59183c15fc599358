/*
 * Declares the callbacks that overlays use to drive the screen hosting the map. In these files, a
 * tap on the POI overlay calls setListPosition and animateTo, and a tap on the line overlay calls
 * setRoutePosition and animateTo.
 */
package com.ellaza.android.overlay;

import android.location.Location;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.maps.GeoPoint;

public interface MOverlayInterface {
	void setListPosition(int i);
	void setRoutePosition(int i);
	void animateTo(GeoPoint point);
	void callPhone(MMarker marker);
	void showDetail(MPoiObject Poi);
	void showLocationTip(boolean isCenter);
	void hideLocationTip();
	void notifyRoute(MMarker marker);
	void returnCurPoint(GeoPoint point);
	void onLocationChanged(Location location);
	void getGeoCoding(int x,int y);
	void getPointName(int x,int y,MMarker marker);
}
