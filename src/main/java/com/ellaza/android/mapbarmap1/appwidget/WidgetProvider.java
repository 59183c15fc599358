/*
 * Home-screen widget provider. It declares the intent actions and the static clickable flag shared
 * with WidgetJumpService and WidgetLocationService. Its addListener attaches the click
 * PendingIntents that start those services. onUpdate builds the widget layout and attaches the
 * listeners for each widget id, and the services call addListener again before each of their own
 * updates.
 */
package com.ellaza.android.mapbarmap1.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ellaza.android.mapbarmap1.R;

public class WidgetProvider extends AppWidgetProvider {
	public static String ACTION_LOCATION = "com.ellaza.action.LOCATION_UPDATE";
	public static String ACTION_ROUTE = "com.ellaza.action.MAPVIEW_ROUTE";
	public static String ACTION_MY_lOCATION = "com.ellaza.action.MAPVIEW_LOCATION";
	/**
	 * Static, so it is shared only within the app process and starts as true whenever the process
	 * starts.
	 */
	public static boolean LOCATION_CONTENT_CLICKABLE = true;
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// With an empty id array nothing is updated.
		final int N = appWidgetIds.length;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_info_mapbar);
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			addListener(context,views);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	public static void addListener(Context mContext,RemoteViews views) {
		Intent locationIntent = new Intent();
		locationIntent.setClass(mContext, WidgetLocationService.class);
		// All three PendingIntents use request code 0; they stay distinct because their intents
		// differ in target class or action.
		PendingIntent locationPending = PendingIntent.getService(mContext, 0, locationIntent, 0);
		
		Intent routeIntent = new Intent(mContext, WidgetJumpService.class);
		routeIntent.setAction(ACTION_ROUTE);
		PendingIntent routePending = PendingIntent.getService(mContext, 0, routeIntent, 0);
		
		Intent locationContentIntent = new Intent(mContext, WidgetJumpService.class);
		locationContentIntent.setAction(ACTION_MY_lOCATION);
		PendingIntent locationContentPending = PendingIntent.getService(mContext, 0, locationContentIntent, 0);
		
		// The location button starts a new lookup, while the route button and the location content
		// area open the map through WidgetJumpService.
		views.setOnClickPendingIntent(R.id.widget_location, locationPending);
		views.setOnClickPendingIntent(R.id.widget_route, routePending);
		views.setOnClickPendingIntent(R.id.ll_widget_location_content, locationContentPending);
	}

}
