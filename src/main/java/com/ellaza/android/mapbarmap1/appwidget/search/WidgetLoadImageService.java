/*
 * Steps a widget's image panel forward or back through three layouts and pushes the change to the
 * home screen. MapApplication's widget_load_image value (1, 2 or 3) records which of
 * ll_widget_image_first, second or third is visible. ACTION_RIGHT_IMAGE moves 1→2→3→1, and
 * ACTION_LEFT_IMAGE moves 1→3→2→1. Each step makes exactly one layout visible and stores the new
 * value. It then re-runs addListener on the views, calls updateAppWidget for the widget id from
 * the intent and stops the service. The stored value takes no widget id, so every widget shares
 * one image position.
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

public class WidgetLoadImageService extends Service {
	/**
	 * Built once in onCreate and reused for every command this instance handles, so visibilities
	 * set earlier stay in the object until overwritten.
	 */
	RemoteViews views;
	int appWidgetId;
	AppWidgetManager appWidgetManager;
	ComponentName componentName;
	Context mContext;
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
		// The image index is read from the application rather than from this service, so it
		// survives the service stopping between clicks.
		MapApplication app = (MapApplication) getApplication();
		appWidgetId = intent.getIntExtra("AppWidgetID", 0);
		if (intent.getAction()
				.equals(WidgetNearbySearchProvider.ACTION_RIGHT_IMAGE)) {
			// Right steps 1 to 2. Any stored value other than 1, 2 or 3 matches no branch: the
			// widget is left unchanged and stopSelf is not reached.
			if (app.getWidget_load_image() == 1) {
				app.setWidget_load_image(2);
				views.setViewVisibility(R.id.ll_widget_image_first,
						View.GONE);
				views.setViewVisibility(R.id.ll_widget_image_second,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_image_third,
						View.GONE);
				// updateAppWidget replaces the widget's whole layout with these views. That is why
				// addListener is applied to them before each push.
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();
			} else if (app.getWidget_load_image() == 2) {
				app.setWidget_load_image(3);
				views.setViewVisibility(R.id.ll_widget_image_second,
						View.GONE);
				views.setViewVisibility(R.id.ll_widget_image_third,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_image_first,
						View.GONE);
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();
			} else if (app.getWidget_load_image() == 3) {
				app.setWidget_load_image(1);
				views.setViewVisibility(R.id.ll_widget_image_third,
						View.GONE);
				views.setViewVisibility(R.id.ll_widget_image_first,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_image_second,
						View.GONE);
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();
			}
		} else if (intent.getAction().equals(
				WidgetNearbySearchProvider.ACTION_LEFT_IMAGE)) {
			// Left runs the cycle backward. 1 wraps to 3, 2 goes to 1 and 3 goes to 2. All three
			// visibilities are set each time, so the result does not depend on what the reused
			// views held before.
			if (app.getWidget_load_image() == 1) {
				views.setViewVisibility(R.id.ll_widget_image_first,
						View.GONE);
				views.setViewVisibility(R.id.ll_widget_image_third,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_image_second,
						View.GONE);
				app.setWidget_load_image(3);
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();
			} else if (app.getWidget_load_image() == 2) {
				views.setViewVisibility(R.id.ll_widget_image_second,
						View.GONE);
				views.setViewVisibility(R.id.ll_widget_image_first,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_image_third,
						View.GONE);
				app.setWidget_load_image(1);
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();

			} else if (app.getWidget_load_image() == 3) {
				views.setViewVisibility(R.id.ll_widget_image_third,
						View.GONE);
				views.setViewVisibility(R.id.ll_widget_image_second,
						View.VISIBLE);
				views.setViewVisibility(R.id.ll_widget_image_first,
						View.GONE);
				app.setWidget_load_image(2);
				WidgetNearbySearchProvider.addListener(mContext, views,
						appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
				stopSelf();
			}
		}

		// 1 is the value of Service.START_STICKY.
		return 1;
	}

}
