/*
 * Runs one nearby search for a widget after a category tap. onStartCommand clears that widget's
 * stored results, draws a "searching" state with the chosen category highlighted, and starts GPS
 * and cell location. It then queues a handler message that becomes a 5-second failure timeout.
 * Each usable fix from onLocationChanged starts a POI search with the category keyword. onResult
 * renders the first hit, stores the result list and position in the application's per-widget maps,
 * schedules a 20-minute stale marker, and stops the service. onDestroy then removes both location
 * listeners. LCOAITON_LISTENER_VALID is the shared flag between onResult and the timeout.
 */
package com.ellaza.android.mapbarmap1.appwidget.search;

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
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.tools.Utils;
import com.ellaza.map.MapPoint;
import com.ellaza.android.search.util.Tools;

import java.util.List;

public class WidgetSearchService extends Service implements SearcherListener, LocationListener {

	String TAG = "Widget";
	private LocationManager locMgr;
	List<String> providerList;

	private POISearcher poiSearcher;
	boolean GPS_STATUS = false;
	/**
	 * Set only by onResult and never cleared. Once set in a service instance, neither timeout
	 * branch acts for later searches in that instance.
	 */
	boolean LCOAITON_LISTENER_VALID = false;

	int appWidgetId;
	int searchID;
	GeoPoint gp;
	RemoteViews views;
	Location mLocation;
	CellLocationProvider mCellLocationProvider;
	Location location;

	private Context mContext;
	MapApplication app;
	AppWidgetManager appWidgetManager;
	ComponentName componentName;
	double lati, longti;
	/**
	 * Private and never assigned here, so it stays 0 and onResult always shows and stores the
	 * first hit.
	 */
	private static int searchPosition = 0;

	/**
	 * Indexed by searchID. For example, a fast-food tap sends 7, so the search keyword is "快餐". A
	 * missing extra gives 0 and the placeholder keyword.
	 */
	String[] keyWords = { "无效", "公交站", "地铁站", "停车场", "加油站", "ATM", "网吧", "快餐", "公厕" };
	/**
	 * The three arrays are parallel to keyWords; setCategoryImage reads only slots 1 to 8.
	 */
	int[] imgPressedId = { 0, R.drawable.widget_bustation_pressed, R.drawable.widget_subway_pressed,
			R.drawable.widget_parking_lot_pressed, R.drawable.widget_gastation_pressed, R.drawable.widget_atm_pressed,
			R.drawable.widget_netbar_pressed, R.drawable.widget_fastfood_pressed, R.drawable.widget_washroom_pressed };
	int[] imgNormalId = { 0, R.drawable.widget_bustation_normal, R.drawable.widget_subway_normal,
			R.drawable.widget_parking_lot_normal, R.drawable.widget_gastation_normal, R.drawable.widget_atm_normal,
			R.drawable.widget_netbar_normal, R.drawable.widget_fastfood_normal, R.drawable.widget_washroom_normal };
	int[] categoryId = { 0, R.id.widget_search_bus_station, R.id.widget_search_subway_station,
			R.id.widget_search_parking_lot, R.id.widget_search_gas_station, R.id.widget_search_ATM,
			R.id.widget_search_netbar, R.id.widget_search_FastFood, R.id.widget_search_washroom };

	POIObject poi = null;
	List<Object> resultPoiList;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		app = (MapApplication) getApplication();
		this.mContext = getApplicationContext();
		locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The enabled-provider list is read once per service instance, so GPS turned on later is
		// not used until the service is created again.
		providerList = locMgr.getProviders(true);

		poiSearcher = new POISearcherImpl(mContext);
		poiSearcher.setOnResultListener(this);

		views = new RemoteViews(getPackageName(), R.layout.layout_widget_search_info);
		appWidgetManager = AppWidgetManager.getInstance(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service can receive a null intent; with no widget or category to act
		// on, it stops.
		if (intent == null) {
			stopSelf();
			return Service.START_NOT_STICKY;
		}
		// A missing extra yields id 0.
		appWidgetId = intent.getIntExtra("AppWidgetID", 0);

		// 每次搜索从角标0开始
		app.getWidget_poi_hashMap().put(appWidgetId, null);
		app.getWidget_searchPosition_hashMap().put(appWidgetId, 0);

		searchID = intent.getIntExtra("NEARBY_SEARCH", 0);

		initLocationInfo();

		// 打开GPS定位
		initGPSProvider();
		// 打开基站定位
		initCellProvider();

		// Message 0 only schedules message 1 five seconds later, giving the location fix and
		// search that long to reach onResult.
		mHandler.sendEmptyMessage(0);
		return Service.START_STICKY;
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 5秒内没有得到搜索结果，则显示搜索失败
				if (!LCOAITON_LISTENER_VALID)
					mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
				break;
			case 1:
				// Timeout path: shows the failure text, rebinds the clicks, and stops the service,
				// which removes the location listeners.
				if (!LCOAITON_LISTENER_VALID) {
					views.setViewVisibility(R.id.widget_search_welcome, View.VISIBLE);
					views.setViewVisibility(R.id.ll_widget_search_content, View.GONE);
					views.setTextViewText(R.id.widget_search_welcome,
							getResources().getString(R.string.widget_search_result_fail));
					WidgetNearbySearchProvider.addListener(mContext, views, appWidgetId);
					appWidgetManager.updateAppWidget(appWidgetId, views);
					stopSelf();
				}
				break;
			case 2:
				// Sent 20 minutes after results are shown. It adds the expired label and binds the
				// click intents again so the widget stays usable. Skipped once a newer search owns
				// the widget.
				if (app.getWidget_poi_hashMap().get(appWidgetId) != resultPoiList)
					break;
				views.setViewVisibility(R.id.widget_search_out_of_time, View.VISIBLE);
				WidgetNearbySearchProvider.addListener(mContext, views, appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				break;
			}
		}
	};

	/**
	 * 初始化定位信息...
	 */
	void initLocationInfo() {
		// Highlights the tapped category and hides the result block behind the "searching" text.
		// Clicks are rebound because these views replace the widget's current ones.
		setCategoryImage();
		views.setViewVisibility(R.id.widget_search_welcome, View.VISIBLE);
		views.setViewVisibility(R.id.ll_widget_search_content, View.GONE);
		views.setTextViewText(R.id.widget_search_welcome, getResources().getString(R.string.widget_searching));
		WidgetNearbySearchProvider.addListener(mContext, views, appWidgetId);
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	/**
	 * 打开GPS定位
	 */
	private void initGPSProvider() {
		if (providerList != null && providerList.contains(LocationManager.GPS_PROVIDER)) {
			// 如果GPS存在且打开，则使用GPS定位
			locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0f, this);
		}
	}

	/**
	 * 打开基站定位
	 */
	private void initCellProvider() {
		// A repeated tap reaches onStartCommand on the same instance, so the old cell provider is
		// disabled first; otherwise two providers would report to this listener.
		if (mCellLocationProvider != null) {
			mCellLocationProvider.disableLocation();
			mCellLocationProvider.clearLocationListener();
		}
		mCellLocationProvider = new CellLocationProvider(mContext);
		mCellLocationProvider.addLocationListener(this);
		mCellLocationProvider.enableLocation();

	}

	/**
	 * 使用基站或GPS获取的信息，解析数据，得到所在的位置经纬度信息
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Receives both GPS and cell fixes; every accepted fix starts a new search until the first
		// result stops the service.
		if (location != null) {
			// 获取到定位的位置 更新城市信息
			app.setMyCity(location.getExtras().getString("city"));

			lati = location.getLatitude();
			longti = location.getLongitude();
			// A fix with either coordinate exactly 0 is ignored, so no search is started for it.
			if (lati == 0 || longti == 0) {
				return;
			}
			if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider())) {

				// 保存gps原始数据
				GPSDebug.writeGPSdata(location);

				MapPoint point2 = new MapPoint(lati, longti,
						PendingIntent.getBroadcast(mContext, 0, new Intent(), 0));
				GeoPoint geoPoint = new GeoPoint(point2);
				// 纠偏后的经纬度
				location.setLatitude(geoPoint.getLatitudeE6() / 1E06);
				location.setLongitude(geoPoint.getLongitudeE6() / 1E06);
				double latiNew = location.getLatitude();
				double longtiNew = location.getLongitude();
				// On the GPS path only fixes with both coordinates positive after conversion go on
				// to a search.
				if (latiNew <= 0 || longtiNew <= 0)
					return;

				gp = new GeoPoint((int) (latiNew * 1e6), (int) (longtiNew * 1e6));
				// The search takes coordinates in 1e5 units, the E6 value divided by 10: 39900000
				// becomes 3990000.
				poiSearcher.searchNearPoiByLatLon(keyWords[searchID], location.getExtras().getString("city"), "",
						geoPoint.getLatitudeE6() / 10, geoPoint.getLongitudeE6() / 10, 20, 1, "");
				GPS_STATUS = true;

			} else if ("cell".equalsIgnoreCase(location.getProvider())) {
				// Cell fixes skip the GeoPoint conversion and search from the raw coordinates.
				gp = new GeoPoint((int) (lati * 1e6), (int) (longti * 1e6));
				poiSearcher.searchNearPoiByLatLon(keyWords[searchID], location.getExtras().getString("city"), "",
						gp.getLatitudeE6() / 10, gp.getLongitudeE6() / 10, 20, 1, "");

			}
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
		// Set before anything else, so a pending timeout does nothing even when the result is null
		// or empty.
		LCOAITON_LISTENER_VALID = true;
		if (result != null) {
			resultPoiList = (List<Object>) result;
			int length = resultPoiList.size();
			if (length > 0) {
				// 20分钟没有刷新界面信息，则显示“数据“已过期”，请重新加载”
				mHandler.sendEmptyMessageDelayed(2, 20 * 60 * 1000);

				// Stores the list object itself; message 2 compares against this reference.
				app.getWidget_poi_hashMap().put(appWidgetId, resultPoiList);
				app.getWidget_searchPosition_hashMap().put(appWidgetId, searchPosition);
				poi = (POIObject) resultPoiList.get(searchPosition);
				// 小部件只显示名称，地址，距离，当前第几页，总页数
				String poi_name = Utils.formatStr(poi.getName());
				String address = Utils.formatStr(poi.getAddress());
				// The direction text is followed by the distance, truncated to an int and
				// formatted by Tools.formatKM.
				String distance = poi.getDirection() + Tools.formatKM((int) poi.getDistance());

				views.setViewVisibility(R.id.widget_search_welcome, View.GONE);
				views.setViewVisibility(R.id.ll_widget_search_content, View.VISIBLE);
				views.setViewVisibility(R.id.widget_search_poi_distance, View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_search_poi_number, View.VISIBLE);
				views.setViewVisibility(R.id.widget_search_out_of_time, View.GONE);

				// A single space is treated as no name and replaced by the placeholder resource,
				// the same one the address uses.
				if (poi_name.equals(" ")) {
					views.setTextViewText(R.id.widget_search_poi_name,
							getResources().getString(R.string.widget_search_poi_addrees_null));
				} else {
					views.setTextViewText(R.id.widget_search_poi_name, poi_name);
				}

				if (address.equals(" ")) {
					views.setTextViewText(R.id.widget_search_poi_address,
							getResources().getString(R.string.widget_search_poi_addrees_null));
				} else {
					views.setTextViewText(R.id.widget_search_poi_address, address);
				}

				views.setTextViewText(R.id.widget_search_poi_distance, distance);
				// The position always starts at 1. The total is capped at 20: 35 results show
				// "20", 7 results show "7".
				views.setTextViewText(R.id.widget_search_poi_currNumber, 1 + "");
				if (length < 20)
					views.setTextViewText(R.id.widget_search_poi_totalNumber, length + "");
				else
					views.setTextViewText(R.id.widget_search_poi_totalNumber, 20 + "");

			} else {
				// An empty list stores null, the same state onStartCommand set, so no results are
				// kept.
				app.getWidget_poi_hashMap().put(appWidgetId, null);
				views.setViewVisibility(R.id.widget_search_welcome, View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_search_content, View.GONE);
				views.setTextViewText(R.id.widget_search_welcome,
						getResources().getString(R.string.widget_search_result_null));
			}

		} else {
			views.setViewVisibility(R.id.widget_search_welcome, View.VISIBLE);
			views.setViewVisibility(R.id.ll_widget_search_content, View.GONE);
			views.setTextViewText(R.id.widget_search_welcome,
					getResources().getString(R.string.widget_search_result_null));
		}

		// Every outcome ends here: rebind the clicks, push the views, and stop.
		WidgetNearbySearchProvider.addListener(mContext, views, appWidgetId);
		appWidgetManager.updateAppWidget(appWidgetId, views);
		stopSelf();
	}

	void setCategoryImage() {
		// Only the tapped category uses the pressed image; with searchID 0 all eight show normal.
		for (int i = 1; i <= 8; i++) {
			if (i == searchID) {
				views.setImageViewResource(categoryId[i], imgPressedId[i]);
			} else {
				views.setImageViewResource(categoryId[i], imgNormalId[i]);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Called unconditionally, whether or not GPS updates were requested.
		locMgr.removeUpdates(this);
		if (mCellLocationProvider != null) {
			mCellLocationProvider.disableLocation();
			mCellLocationProvider.clearLocationListener();
		}
		super.onDestroy();
	}
}
