/*
 * Opens the map screen when part of the widget is tapped. onStartCommand reads the action set by
 * WidgetProvider.addListener, sets the application's widget flags for route or my-location mode,
 * and starts MapViewActivity with the action "OutCall". Every branch ends with stopSelf, so the
 * service lasts for one command only.
 */
package com.ellaza.android.mapbarmap1.appwidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;

public class WidgetJumpService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MapApplication app = (MapApplication) getApplication();
		// The view type is reset before the action is checked, so it applies to every action.
		MapViewActivity.setViewType(0);
		if (intent.getAction().equals(WidgetProvider.ACTION_ROUTE)) {
			
			app.setHome(false);
			
			app.setWidgetRoute(true);
			app.setWidgetMyLocation(true);
			app.setWidgetNearbySearch(false);
			app.setWidgetPOISearch(false);
			
			MapViewActivity.setOnClickable(false);
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("OutCall");
			// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			serviceIntent.setClass(getApplicationContext(), MapViewActivity.class);
			startActivity(serviceIntent);
			stopSelf();
			
		} else if (intent.getAction().equals(WidgetProvider.ACTION_MY_lOCATION)) {
			// The location area opens the map only after WidgetLocationService has marked its
			// content clickable, which it does on a geocoding result; while locating or after a
			// timeout the tap just stops the service.
			if (WidgetProvider.LOCATION_CONTENT_CLICKABLE == true) {
				app.setHome(false);
				
				app.setWidgetMyLocation(true);
				app.setWidgetNearbySearch(false);
				app.setWidgetPOISearch(false);
				app.setWidgetRoute(false);
				
				MapViewActivity.setOnClickable(false);
				Intent serviceIntent = new Intent();
				serviceIntent.setAction("OutCall");
				serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				serviceIntent.setClass(getApplicationContext(), MapViewActivity.class);
				startActivity(serviceIntent);
			} 
			stopSelf();
			
		} else {
			stopSelf();
		}
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
