/*
 * Fills the home-screen widget with the current place name and address. Each start shows a
 * locating message, listens to GPS when enabled and to a cell-based provider, and posts message 0
 * to mHandler, which sets a five second timeout. A usable fix starts an inverse geocoding request;
 * onResult writes the name and address into the RemoteViews, pushes them to the provider's widgets
 * and stops the service. If no location callback arrives in time, the timeout shows failure texts
 * and stops it. onDestroy removes both listeners.
 */
package com.ellaza.android.mapbarmap1.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.ellaza.android.gps.GPSDebug;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.PoiAddress;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.map.MapPoint;

import java.util.List;

public class WidgetLocationService extends Service implements SearcherListener, LocationListener {
	private InverseGeocodeSearcher inverseGeocodeSearcher;
	GeoPoint gp;
	double lati;
	double longti;
	private LocationManager locMgr;
	List<String> providerList;
	RemoteViews views;
	private Context mContext;
	AppWidgetManager appWidgetManager;
	ComponentName componentName;

	CellLocationProvider mCellLocationProvider;
	Location location;
	Location mLocation;

	boolean GPS_STATUS = false;
	boolean LCOAITON_LISTENER_VALID = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = this.getApplicationContext();
		locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only providers enabled at creation are kept; GPS is requested later only if it is among
		// them.
		providerList = locMgr.getProviders(true);

		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(mContext);
		inverseGeocodeSearcher.setOnResultListener(this);

		// One RemoteViews is built here and reused for every widget update while this service
		// lives.
		views = new RemoteViews(getPackageName(), R.layout.layout_widget_info_mapbar);
		appWidgetManager = AppWidgetManager.getInstance(this);
		componentName = new ComponentName(this, WidgetProvider.class);
		
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		initLocationInfo();
		initGPSProvider();
		initCellProvider();
		
		mHandler.sendEmptyMessage(0);
		return START_STICKY;
	}
	
	void initLocationInfo() {
		// Clearing the shared flag keeps taps on the location area from opening the map while
		// locating.
		WidgetProvider.LOCATION_CONTENT_CLICKABLE = false;
		views.setViewVisibility(R.id.widget_welcome, View.VISIBLE);
		views.setViewVisibility(R.id.location_name, View.GONE);
		views.setViewVisibility(R.id.location_address, View.GONE);
		views.setTextViewText(R.id.widget_welcome, getResources().getString(R.string.widget_locationing));
		// updateAppWidget pushes the whole RemoteViews, so the click intents are attached again
		// before each push.
		WidgetProvider.addListener(mContext,views);
		appWidgetManager.updateAppWidget(componentName, views);
	}
	
	@SuppressWarnings("deprecation")
	private void initGPSProvider() {
		if (providerList != null && providerList.contains("gps")) {
			// Asks for updates at most every 10000 ms, with no minimum distance.
			locMgr.requestLocationUpdates("gps", 10000, 0, this);
		}
	}
	
	private void initCellProvider(){
		// Any earlier cell provider is disabled and emptied before a new one is made, so repeated
		// starts do not stack listeners.
		if (mCellLocationProvider != null) {
			mCellLocationProvider.disableLocation();
			mCellLocationProvider.clearLocationListener();
		}
		mCellLocationProvider = new CellLocationProvider(mContext);
		mCellLocationProvider.addLocationListener(this);
		mCellLocationProvider.enableLocation();
	}

	@Override
	public void onLocationChanged(Location location) {
		// This is set even for a null or zero fix: any callback counts as a response, so the
		// timeout check in message 1 then does nothing.
		LCOAITON_LISTENER_VALID = true;
		if (location == null) {
			return;
		}
		lati = location.getLatitude();
		longti = location.getLongitude();
		// A latitude or longitude of exactly zero is treated as no fix.
		if (lati == 0 || longti == 0) {
			return;
		}

		if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider())) {
			GPSDebug.writeGPSdata(location);
			GeoPoint geoPoint = new GeoPoint(new MapPoint(lati, longti,
					PendingIntent.getBroadcast(mContext, 0, new Intent(), 0)));
			// The GPS fix is replaced by the coordinates of a GeoPoint built through MapPoint, and
			// only a positive result is used.
			location.setLatitude(geoPoint.getLatitudeE6() / 1E6);
			location.setLongitude(geoPoint.getLongitudeE6() / 1E6);
			double latiNew = location.getLatitude();
			double longtiNew = location.getLongitude();
			if (latiNew > 0 && longtiNew > 0) {
				
				// gp keeps the converted point in E6 units, while the geocoder gets E6 divided by
				// 10, e.g. 31230000 becomes 3123000.
				gp = new GeoPoint((int) (latiNew * 1E6), (int) (longtiNew * 1E6));
				
				// 逆地理编码
				inverseGeocodeSearcher.getInverseGeocding(geoPoint.getLatitudeE6() / 10, geoPoint.getLongitudeE6() / 10);
				GPS_STATUS = true;
			}

		} else if ("cell".equalsIgnoreCase(location.getProvider())) {
			
			// Cell fixes are used as reported, without the conversion applied to GPS fixes.
			gp = new GeoPoint((int) (lati * 1E6), (int) (longti * 1E6));
			
			// 逆地理编码
			inverseGeocodeSearcher.getInverseGeocding(gp.getLatitudeE6() / 10, gp.getLongitudeE6() / 10);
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

	@Override
	public void onResult(Object result, int type, int state) {
		// Any result, even null, makes the location area clickable and swaps the welcome text for
		// the name and address fields.
		WidgetProvider.LOCATION_CONTENT_CLICKABLE = true;
		views.setViewVisibility(R.id.widget_welcome, View.GONE);
		views.setViewVisibility(R.id.location_name, View.VISIBLE);
		views.setViewVisibility(R.id.location_address, View.VISIBLE);
		if(result != null){
			InverseGecodeObject inverseDetail=(InverseGecodeObject) result;
			String name = inverseDetail.getPoiName();
			String str=getResources().getString(R.string.map_layout_search_autoruntextview_near);
			// The address from PoiAddress gets a fixed resource suffix appended.
			String address = PoiAddress.getAddress(mContext, inverseDetail)+str;
			if (name != null && address != null) {
				views.setTextViewText(R.id.location_name,name);
				views.setTextViewText(R.id.location_address,address);
			} else {
				views.setTextViewText(R.id.location_name,getResources().getString(R.string.widget_location_name));
				views.setTextViewText(R.id.location_address,getResources().getString(R.string.widget_location_address));
			}
		}else{// 有些地方逆地理编码查找不到
			// A null reply shows the same fixed literal in both fields.
			views.setTextViewText(R.id.location_name,"暂无信息");
			views.setTextViewText(R.id.location_address,"暂无信息");
		}
		WidgetProvider.addListener(mContext, views);
		appWidgetManager.updateAppWidget(componentName, views);
		// Stopping after the first result runs onDestroy, which removes the GPS and cell
		// listeners.
		stopSelf();
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (!LCOAITON_LISTENER_VALID) {
					// Message 0 only schedules the check; the timeout is decided five seconds
					// later in message 1.
					mHandler.sendEmptyMessageDelayed(1, 5000L);
				}
				break;
				
			case 1:
				if (!LCOAITON_LISTENER_VALID) {
					// With no callback after five seconds, the failure texts are shown and the
					// location area stays non-clickable.
					WidgetProvider.LOCATION_CONTENT_CLICKABLE = false;
					views.setViewVisibility(R.id.widget_welcome, View.GONE);
					views.setViewVisibility(R.id.location_name, View.VISIBLE);
					views.setViewVisibility(R.id.location_address, View.VISIBLE);
					views.setTextViewText(R.id.location_name,
							mContext.getResources()
									.getString(
											R.string.widget_location_name_fail));
					views.setTextViewText(
							R.id.location_address,
							mContext.getResources().getString(
									R.string.widget_location_address_fail));
					WidgetProvider.addListener(mContext, views);
					appWidgetManager.updateAppWidget(componentName, views);
					stopSelf();
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// removeUpdates is called even when GPS was never requested.
		locMgr.removeUpdates(this);
		if(mCellLocationProvider != null){
			mCellLocationProvider.disableLocation();
			mCellLocationProvider.clearLocationListener();
		}
		super.onDestroy();
	}
}
