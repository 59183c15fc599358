/*
 * Builds the nearby-search widget's views and wires every tappable area to a service through
 * PendingIntents. Each intent targets one of four services and carries the widget id in the
 * "AppWidgetID" extra, so the service knows which widget instance to redraw. onUpdate creates one
 * RemoteViews for the layout and, for each widget id, sets that id's click intents and pushes the
 * views. addListener and its helpers are public and static because the services build their own
 * RemoteViews and must rebind these clicks before each updateAppWidget, or the redrawn widget
 * would lose them.
 */
package com.ellaza.android.mapbarmap1.appwidget.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ellaza.android.mapbarmap1.R;

public class WidgetNearbySearchProvider extends AppWidgetProvider {
	public static String TAG = "Widget";
	// 附近搜索的类别
	public static final int SEARCH_BUS_STATION = 1;
	public static final int SEARCH_SUBWAY = 2;
	public static final int SEARCH_PARKING_LOT = 3;
	public static final int SEARCH_GAS_STATION = 4;
	public static final int SEARCH_ATM = 5;
	public static final int SEARCH_NET_BAR = 6;
	public static final int SEARCH_FAST_FOOD = 7;
	public static final int SEARCH_WASHING_ROOM = 8;

	// 点击事件的Action
	public static String ACTION_LEFT_IMAGE = "com.ellaza.action.LEFT_IMAGE";
	public static String ACTION_RIGHT_IMAGE = "com.ellaza.action.RIGHT_IMAGE";
	public static String ACTION_LAST_POI = "com.ellaza.action.LAST_POI";
	public static String ACTION_NEXT_POI = "com.ellaza.action.NEXT_POI";
	public static String ACTION_JUMP_TO_MAP = "com.ellaza.action.TO_MAP";
	public static String ACTION_JUMP_TO_NEARBY_SEARCH = "ACTION_JUMP_TO_NEARBY_SEARCH";
	
	/**
	 * Holds the views built by the last onUpdate; the static helpers take views as a parameter
	 * instead of reading this field.
	 */
	public RemoteViews views;
	/**
	 * Left holding the last id processed by the loop in onUpdate.
	 */
	int appWidgetId;
	public Context mContext;

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		this.mContext = context;
		// One RemoteViews is shared by all ids; the loop replaces its click intents with the
		// current id's before that id's update, so each widget sends its own id.
		views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_search_info);
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			appWidgetId = appWidgetIds[i];
			// Listeners must be set before updateAppWidget, because the update pushes whatever
			// click intents the views carry at that moment.
			addListener(mContext, views, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Binds all four groups of click targets; every service in this package calls it before
	 * pushing new views.
	 */
	public static void addListener(Context mContext, RemoteViews views, int appWidgetId) {
		addLoadImageListener(mContext, views, appWidgetId);
		addNearbySearchListener(mContext, views, appWidgetId);
		addLoadPOInfoListener(mContext, views, appWidgetId);
		addJumpToMapListener(mContext, views, appWidgetId);
	}

	/**
	 * 添加左右按钮的监听
	 * @param mContext
	 * @param views
	 * @param appWidgetId
	 */
	public static void addLoadImageListener(Context mContext, RemoteViews views, int appWidgetId) {
		// 左面图片的点击事件
		Intent leftIntent = new Intent();
		leftIntent.setAction(ACTION_LEFT_IMAGE);
		leftIntent.putExtra("AppWidgetID", appWidgetId);
		leftIntent.setClass(mContext, WidgetLoadImageService.class);

		// All PendingIntents here use appWidgetId as the request code, so different widgets get
		// separate PendingIntents. Within one widget the left and right intents still differ
		// because their actions differ, and Android compares actions when matching PendingIntents.
		// Extras are not compared, so with equal actions FLAG_UPDATE_CURRENT would merge both into
		// one PendingIntent carrying the last extras.
		PendingIntent leftPendingIntent = PendingIntent.getService(mContext, appWidgetId, leftIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_left_image, leftPendingIntent);

		// 右面图片的点击事件
		Intent rightIntent = new Intent();
		rightIntent.setAction(ACTION_RIGHT_IMAGE);
		rightIntent.putExtra("AppWidgetID", appWidgetId);
		rightIntent.setClass(mContext, WidgetLoadImageService.class);

		PendingIntent rightPendingIntent = PendingIntent.getService(mContext, appWidgetId, rightIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_right_image, rightPendingIntent);
	}

	/**
	 * 添加"附近搜索"图标的监听
	 * @param mContext
	 * @param views
	 * @param appWidgetId
	 */
	public static void addNearbySearchListener(Context mContext, RemoteViews views, int appWidgetId) {
		// 公交站
		Intent bus_station_Intent = new Intent();
		bus_station_Intent.putExtra("NEARBY_SEARCH", SEARCH_BUS_STATION);
		bus_station_Intent.putExtra("AppWidgetID", appWidgetId);
		// The distinct action per category is what keeps the eight PendingIntents apart. They
		// share the service and the request code, so the category extra alone would not separate
		// them; for example, the subway button would end up sending the washroom code 8.
		bus_station_Intent.setAction("BUS_STATION");
		bus_station_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent bus_station_PendingIntent = PendingIntent.getService(mContext, appWidgetId, bus_station_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_bus_station, bus_station_PendingIntent);

		// 地铁站
		Intent subway_Intent = new Intent();
		subway_Intent.putExtra("NEARBY_SEARCH", SEARCH_SUBWAY);
		subway_Intent.putExtra("AppWidgetID", appWidgetId);
		subway_Intent.setAction("SUBWAY");
		subway_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent subway_PendingIntent = PendingIntent.getService(mContext, appWidgetId, subway_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_subway_station, subway_PendingIntent);

		// 停车场
		Intent parking_lot_Intent = new Intent();
		parking_lot_Intent.putExtra("NEARBY_SEARCH", SEARCH_PARKING_LOT);
		parking_lot_Intent.putExtra("AppWidgetID", appWidgetId);
		parking_lot_Intent.setAction("PARKING_LOT");
		parking_lot_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent parking_lot_PendingIntent = PendingIntent.getService(mContext, appWidgetId, parking_lot_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_parking_lot, parking_lot_PendingIntent);

		// 加油站
		Intent gas_station_Intent = new Intent();
		gas_station_Intent.putExtra("NEARBY_SEARCH", SEARCH_GAS_STATION);
		gas_station_Intent.putExtra("AppWidgetID", appWidgetId);
		gas_station_Intent.setAction("SEARCH_GAS_STATION");
		gas_station_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent gas_station_PendingIntent = PendingIntent.getService(mContext, appWidgetId, gas_station_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_gas_station, gas_station_PendingIntent);

		// ATM
		Intent ATM_Intent = new Intent();
		ATM_Intent.putExtra("NEARBY_SEARCH", SEARCH_ATM);
		ATM_Intent.putExtra("AppWidgetID", appWidgetId);
		ATM_Intent.setAction("SEARCH_ATM");
		ATM_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent ATM_PendingIntent = PendingIntent.getService(mContext, appWidgetId, ATM_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_ATM, ATM_PendingIntent);

		// 快餐
		Intent MacDonald_Intent = new Intent();
		MacDonald_Intent.putExtra("NEARBY_SEARCH", SEARCH_FAST_FOOD);
		MacDonald_Intent.putExtra("AppWidgetID", appWidgetId);
		MacDonald_Intent.setAction("SEARCH_FastFood");
		MacDonald_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent MacDonald_PendingIntent = PendingIntent.getService(mContext, appWidgetId, MacDonald_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_FastFood, MacDonald_PendingIntent);

		// 网吧
		Intent NETBAR_Intent = new Intent();
		NETBAR_Intent.putExtra("NEARBY_SEARCH", SEARCH_NET_BAR);
		NETBAR_Intent.putExtra("AppWidgetID", appWidgetId);
		NETBAR_Intent.setAction("SEARCH_NET_BAR");
		NETBAR_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent NETBAR_PendingIntent = PendingIntent.getService(mContext, appWidgetId, NETBAR_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_netbar, NETBAR_PendingIntent);

		// 公厕（卫生间）
		Intent WASHING_ROOM_Intent = new Intent();
		WASHING_ROOM_Intent.putExtra("NEARBY_SEARCH", SEARCH_WASHING_ROOM);
		WASHING_ROOM_Intent.putExtra("AppWidgetID", appWidgetId);
		WASHING_ROOM_Intent.setAction("SEARCH_WASHING_ROOM");
		WASHING_ROOM_Intent.setClass(mContext, WidgetSearchService.class);
		PendingIntent WASHING_ROOM_PendingIntent = PendingIntent.getService(mContext, appWidgetId, WASHING_ROOM_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_washroom, WASHING_ROOM_PendingIntent);
	}

	/**
	 * The previous and next buttons go to WidgetLoadPOIInfoService with only an action and the
	 * widget id. Which result to show is left to that service.
	 */
	public static void addLoadPOInfoListener(Context mContext, RemoteViews views, int appWidgetId) {
		// 上一个按钮的点击响应
		Intent last_poi = new Intent();
		last_poi.setAction(ACTION_LAST_POI);
		last_poi.putExtra("AppWidgetID", appWidgetId);
		last_poi.setClass(mContext, WidgetLoadPOIInfoService.class);
		PendingIntent lastPendingIntent = PendingIntent.getService(mContext, appWidgetId, last_poi,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_poi_last, lastPendingIntent);

		// 下一个按钮的点击响应
		Intent next_poi = new Intent();
		next_poi.setAction(ACTION_NEXT_POI);
		next_poi.putExtra("AppWidgetID", appWidgetId);
		next_poi.setClass(mContext, WidgetLoadPOIInfoService.class);
		PendingIntent nextPendingIntent = PendingIntent.getService(mContext, appWidgetId, next_poi,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_poi_next, nextPendingIntent);
	}

	/**
	 * Two intents to WidgetJumpToMapService with the same widget id, distinguished only by action:
	 * one for the result content area, one for the nearby-search icon.
	 */
	public static void addJumpToMapListener(Context mContext, RemoteViews views, int appWidgetId) {
		Intent jumpIntent = new Intent();
		jumpIntent.putExtra("AppWidgetID", appWidgetId);
		jumpIntent.setAction(ACTION_JUMP_TO_MAP);
		jumpIntent.setClass(mContext, WidgetJumpToMapService.class);
		PendingIntent jumpPendingIntent = PendingIntent.getService(mContext, appWidgetId, jumpIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The target is the content block that WidgetSearchService shows or hides, so this click
		// only works while results are visible.
		views.setOnClickPendingIntent(R.id.ll_widget_search_content, jumpPendingIntent);
		
		
		Intent nearbySearch_Intent = new Intent();
		nearbySearch_Intent.putExtra("AppWidgetID", appWidgetId);
		nearbySearch_Intent.setAction(ACTION_JUMP_TO_NEARBY_SEARCH);
		nearbySearch_Intent.setClass(mContext, WidgetJumpToMapService.class);
		PendingIntent nearbySearch_PendingIntent = PendingIntent.getService(mContext, appWidgetId, nearbySearch_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_search_nearby, nearbySearch_PendingIntent);
		
	}
}
