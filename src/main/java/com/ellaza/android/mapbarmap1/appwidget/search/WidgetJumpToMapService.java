/*
 * Handles the widget's two jump actions, then stops the service. For ACTION_JUMP_TO_MAP, if
 * MapApplication holds results for the widget id, it sets the application's widget mode flags and
 * MapViewActivity's static state, packs the results with getData and opens MapViewActivity.
 * Otherwise it resets the widget to its welcome text. For ACTION_JUMP_TO_NEARBY_SEARCH it switches
 * the flags to nearby search, drops the stored results, opens the map and resets the widget. State
 * reaches the activity only through the application object and the static setters, so all of it is
 * set before startActivity.
 */
package com.ellaza.android.mapbarmap1.appwidget.search;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetJumpToMapService extends Service {
	RemoteViews views;
	int appWidgetId;
	AppWidgetManager appWidgetManager;
	ComponentName componentName;
	MapApplication app;
	String TAG = "Widget";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MapApplication) getApplication();
		views = new RemoteViews(getPackageName(),
				R.layout.layout_widget_search_info);
		appWidgetManager = AppWidgetManager.getInstance(this);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The id comes from the "AppWidgetID" extra. If the extra is absent, 0 is used, so every
		// map lookup below uses key 0.
		appWidgetId = intent.getIntExtra("AppWidgetID", 0);
		if (intent.getAction().equals(
				WidgetNearbySearchProvider.ACTION_JUMP_TO_MAP)) {

			// A null entry means no results are stored for this widget. The nearby-search branch
			// below leaves exactly this state by putting null.
			if(app.getWidget_poi_hashMap().get(appWidgetId)!=null){
			app.setHome(false);
			app.setWidgetPOISearch(true);
			app.setWidgetMyLocation(false);
			app.setWidgetNearbySearch(false);
			app.setWidgetRoute(false);
			// These settings and getData's intent data are all set before startActivity, so they
			// are already in place when the activity is launched.
			MapViewActivity.setOnClickable(false);
			MapViewActivity.setViewType(12);
			getData();
			Intent i = new Intent();
			i.setAction("OutCall");
			// A service is not an activity context, so starting an activity from it requires the
			// new-task flag.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(getApplicationContext(), MapViewActivity.class);
			startActivity(i);
			stopSelf();
			}
			else{
				views.setViewVisibility(R.id.widget_search_welcome, View.VISIBLE);
	            views.setViewVisibility(R.id.ll_widget_search_content,
	                      View.GONE);
	            views.setTextViewText(R.id.widget_search_welcome, getResources().getString(R.string.widget_search_welcome));
	            WidgetNearbySearchProvider.addListener(this, views, appWidgetId);
			    appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();
			
			}
		}
		if(intent.getAction().equals(WidgetNearbySearchProvider.ACTION_JUMP_TO_NEARBY_SEARCH)){
			app.setHome(false);
			app.setWidgetNearbySearch(true);
			app.setWidgetMyLocation(true);
			app.setWidgetPOISearch(false);
			app.setWidgetRoute(false);
			// Storing null makes a later ACTION_JUMP_TO_MAP, or a paging action in
			// WidgetLoadPOIInfoService, fall back to the welcome text instead of reusing old
			// results.
			app.getWidget_poi_hashMap().put(appWidgetId, null);
			MapViewActivity.setOnClickable(false);
			MapViewActivity.setViewType(0);
			Intent i = new Intent();
			i.setAction("OutCall");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(getApplicationContext(), MapViewActivity.class);
			startActivity(i);
			
			 views.setViewVisibility(R.id.widget_search_welcome, View.VISIBLE);
	            views.setViewVisibility(R.id.ll_widget_search_content,
	                      View.GONE);
	            views.setTextViewText(R.id.widget_search_welcome, getResources().getString(R.string.widget_search_welcome));
	            WidgetNearbySearchProvider.addListener(this, views, appWidgetId);
			    appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();
		}
       // 1 is the value of Service.START_STICKY.
       return 1;
	}

	/**
	 * Converts each stored widget result with PoiTransferUtil and tags it with the application's
	 * current city. The converted list is then handed over through setIntentData. Call it only
	 * after the map entry for appWidgetId is known to be non-null.
	 */
	void getData() {
		// 将小部件的搜索结果转换为地图使用的POI列表
		List<POIObject> listPojoPoi = new ArrayList<POIObject>();
		int size = app.getWidget_poi_hashMap().get(appWidgetId).size();
		for (int i = 0; i < size; i++) {
			POIObject pojoPOIObject = PoiTransferUtil
					.transferToOur(app.getWidget_poi_hashMap().get(appWidgetId)
							.get(i));
			pojoPOIObject.setRegionName(app.getMyCity());
			listPojoPoi.add(pojoPOIObject);
		}

		// For 5 results the array holds the list, 0, 4, the widget's saved search position, and 1.
		Object[] poiData = new Object[] {
				listPojoPoi,
				0,
				listPojoPoi.size() - 1,
				app.getWidget_searchPosition_hashMap().get(appWidgetId), 1 };
		app.setIntentData(poiData);
	}
}
