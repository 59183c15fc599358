/*
 * Moves a widget's result pointer to the next or previous POI and redraws the result card. The
 * results list and the current position are read from MapApplication maps keyed by the widget id
 * in the intent. ACTION_NEXT_POI and ACTION_LAST_POI differ only in how the new index is computed.
 * The new index is written back before the card is filled, so the counter shows the new position.
 * Paging is capped at the first 20 results. When no list is stored, the card shows the welcome
 * area with a location-failure message.
 */
package com.ellaza.android.mapbarmap1.appwidget.search;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.search.util.Tools;

import java.util.List;

public class WidgetLoadPOIInfoService extends Service {
	RemoteViews views;
	int appWidgetId;
	AppWidgetManager appWidgetManager;
	ComponentName componentName;
	public Context mContext;
	public String TAG = "Widget";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		views = new RemoteViews(getPackageName(),
				R.layout.layout_widget_search_info);
		appWidgetManager = AppWidgetManager.getInstance(this);
		componentName = new ComponentName(this,
				WidgetNearbySearchProvider.class);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		MapApplication app = (MapApplication) getApplication();
		// Without the "AppWidgetID" extra the id defaults to 0, and both maps are read under key
		// 0.
		appWidgetId = intent.getIntExtra("AppWidgetID", 0);
		if (intent.getAction().equals(
				WidgetNearbySearchProvider.ACTION_NEXT_POI)) {
			
			// The stored list is taken as a raw List. Each element is cast to POIObject only when
			// it is displayed.
			List<Object> list = (List) app.getWidget_poi_hashMap().get(appWidgetId);
			if (list != null) {
				int size = list.size();
				int index;
				// The step wraps within the smaller of size and 20. With 5 results, position 4
				// goes to 0. With 30 results, position 19 goes to 0, so results past the 20th are
				// never reached.
				if (size < 20) {
					index = (app.getWidget_searchPosition_hashMap().get(
							appWidgetId) + 1)
							% size;
				} else {
					index = (app.getWidget_searchPosition_hashMap().get(
							appWidgetId) + 1)
							% 20;
				}
				// Stored before the card is filled, so the counter below reads the new index.
				app.getWidget_searchPosition_hashMap().put(appWidgetId, index);
				POIObject poi = (POIObject) list.get(index);
				String poi_NAME = Utils.formatStr(poi.getName());
				String poi_ADDR = Utils.formatStr(poi.getAddress());
				// The distance is truncated to int before formatKM. It is appended after the
				// direction text.
				String poi_distance = poi.getDirection()
						+ Tools.formatKM((int) poi.getDistance());
				views.setViewVisibility(R.id.widget_search_welcome, View.GONE);
				views.setViewVisibility(R.id.ll_widget_search_content,
						View.VISIBLE);
				views.setViewVisibility(R.id.widget_search_poi_distance,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_search_poi_number,
						View.VISIBLE);

				// When formatStr returns a single space, the name is treated as empty and the
				// widget_search_poi_addrees_null string is shown instead. The address gets the
				// same check next.
				if (poi_NAME.equals(" ")) {
					views.setTextViewText(R.id.widget_search_poi_name,
							getResources().getString(
									R.string.widget_search_poi_addrees_null));
				} else {
					views.setTextViewText(R.id.widget_search_poi_name, poi_NAME);
				}
				if (poi_ADDR.equals(" ")) {
					views.setTextViewText(R.id.widget_search_poi_address,
							getResources().getString(
									R.string.widget_search_poi_addrees_null));
				} else {
					views.setTextViewText(R.id.widget_search_poi_address,
							poi_ADDR);
				}
				views.setTextViewText(R.id.widget_search_poi_distance,
						poi_distance);
				// The counter is one-based: index 0 displays "1".
				views.setTextViewText(
						R.id.widget_search_poi_currNumber,
						""
								+ (app.getWidget_searchPosition_hashMap().get(
										appWidgetId) + 1));
				// The total shown is the smaller of size and 20, matching the paging bound.
				if (size > 0 && size < 20) {
					views.setTextViewText(R.id.widget_search_poi_totalNumber,
							"" + size);
				} else {
					views.setTextViewText(R.id.widget_search_poi_totalNumber,
							"20");
				}
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} else {
				// This branch is reached when the widget has no stored list, for example after a
				// nearby-search jump put null for it.
				views.setViewVisibility(R.id.widget_search_welcome,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_search_content,
						View.GONE);
				views.setTextViewText(
						R.id.widget_search_welcome,
						getResources()
								.getString(
										R.string.widget_search_location_address_fail));
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
			// Runs after either branch, so each command ends with the service stopping once the
			// widget is updated.
			stopSelf();
		} else if (intent.getAction().equals(
				WidgetNearbySearchProvider.ACTION_LAST_POI)) {
			List<Object> list = (List) app.getWidget_poi_hashMap().get(appWidgetId);
			if (list != null) {
				int size = list.size();
				int index;
				// Adding size - 1 instead of subtracting 1 keeps the dividend non-negative,
				// because Java's % keeps the sign of its left operand. With 5 results, position 0
				// goes to 4. With 20 or more, (0 + 19) % 20 gives 19.
				if (size < 20) {
					index = (app.getWidget_searchPosition_hashMap().get(
							appWidgetId)
							+ size - 1)
							% size;
				} else {
					index = (app.getWidget_searchPosition_hashMap().get(
							appWidgetId) + 19)
							% 20;
				}
				app.getWidget_searchPosition_hashMap().put(appWidgetId, index);
				POIObject poi = (POIObject) list.get(index);
				String poi_NAME = Utils.formatStr(poi.getName());
				String poi_ADDR = Utils.formatStr(poi.getAddress());
				String poi_distance = poi.getDirection()
						+ Tools.formatKM((int) poi.getDistance());
				views.setViewVisibility(R.id.widget_search_welcome,
						View.GONE);
				views.setViewVisibility(R.id.ll_widget_search_content,
						View.VISIBLE);
				views.setViewVisibility(R.id.widget_search_poi_distance,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_search_poi_number,
						View.VISIBLE);

				if (poi_NAME.equals(" ")) {
					views.setTextViewText(R.id.widget_search_poi_name,
							getResources().getString(
									R.string.widget_search_poi_addrees_null));
				} else {
					views.setTextViewText(R.id.widget_search_poi_name, poi_NAME);
				}
				if (poi_ADDR.equals(" ")) {
					views.setTextViewText(R.id.widget_search_poi_address,
							getResources().getString(
									R.string.widget_search_poi_addrees_null));
				} else {
					views.setTextViewText(R.id.widget_search_poi_address,
							poi_ADDR);
				}
				views.setTextViewText(R.id.widget_search_poi_distance,
						poi_distance);
				views.setTextViewText(
						R.id.widget_search_poi_currNumber,
						""
								+ (app.getWidget_searchPosition_hashMap().get(
										appWidgetId) + 1));
				// The total is the smaller of size and 20, as in the next branch.
				if (size < 20) {
					views.setTextViewText(R.id.widget_search_poi_totalNumber,
							"" + size);
				} else {
					views.setTextViewText(R.id.widget_search_poi_totalNumber,
							"20");
				}

				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} else {
				views.setViewVisibility(R.id.widget_search_welcome,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_search_content,
						View.GONE);
				views.setTextViewText(
						R.id.widget_search_welcome,
						getResources()
								.getString(
										R.string.widget_search_location_address_fail));
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
			stopSelf();
		}

		// 1 is the value of Service.START_STICKY.
		return 1;
	}

}
