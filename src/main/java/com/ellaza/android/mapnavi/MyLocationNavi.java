/*
 * Listens for GPS location updates and forwards filtered fixes to a map overlay host.
 * enableMyLocation registers this object with the system LocationManager, and disableMyLocation
 * unregisters it. Each fix passes through onLocationChanged. There it records the city carried in
 * the fix's extras and rewrites GPS coordinates through a GeoPoint built from a MapPoint. Only
 * fixes with positive latitude and longitude reach the host. The city is kept in a field that
 * callers can read or overwrite.
 */
package com.ellaza.android.mapnavi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ellaza.android.gps.GPSDebug;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.overlay.MOverlayInterface;
import com.ellaza.map.MapPoint;

/**
 * 我的位置-导航模块
 * 
 */

public class MyLocationNavi implements LocationListener {

	private LocationManager manager;
	
	private MOverlayInterface mMapActivity;
	
	private Context mContext;
	private GPSDebug mGPSDebug;
	private String mLocationCity = null;

	public MyLocationNavi(Context context, MOverlayInterface mapViewActivity) {
		mMapActivity = mapViewActivity;
		mContext = context;
	}
	
	public void enableMyLocation() {
		if (mContext != null) {
			manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				// Zero minimum time and zero minimum distance ask for every GPS update, and only
				// the GPS provider is used; manager stays null if the service is unavailable.
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		}
	}

	public void disableMyLocation() {
		if (manager != null) {
			manager.removeUpdates(this);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (location == null)
		{
			mLocationCity = null;
		}	
		else
		{
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// A fix with either coordinate exactly 0 returns early, so the host's location tip is
			// not hidden for it.
			if (latitude == 0 || longitude == 0) {
				return;
			}
			Bundle cityBundle = location.getExtras();
			// The city is read from the "city" extra and becomes null when the fix has no extras.
			mLocationCity = (cityBundle==null)?null:cityBundle.getString("city");
			if(LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider())) {
				// For GPS fixes the coordinates are replaced by the GeoPoint's micro-degree values
				// divided by 1e6, for example 39908000 becomes 39.908.
				GeoPoint point = new GeoPoint(new MapPoint(latitude, longitude, PendingIntent.getBroadcast(mContext, 0,  new Intent(), 0)));
				
				location.setLatitude(point.getLatitudeE6()/1e6);
				location.setLongitude(point.getLongitudeE6()/1e6);
			}

			// Only fixes with both coordinates positive are forwarded, so a fix with a negative
			// latitude or longitude updates the city but never reaches the host.
			if(location.getLatitude() > 0 && location.getLongitude() > 0)
			{	
				mMapActivity.onLocationChanged(location);																					
			} 
		}			
		
		// Reached for a null location as well, which clears the city and hides the tip without
		// forwarding anything.
		mMapActivity.hideLocationTip();
	}
	public String getLocationCity() {
		return mLocationCity;
	}
	public void setLocationCity(String city) {
		mLocationCity = city;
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
