/*
 * Sends an update addressed to a provider's ComponentName to every widget id that Robolectric
 * holds for that provider.
 */
package com.ellaza.android.mapbarmap1.appwidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

/**
 * The home screen's part that Robolectric's AppWidgetManager leaves out: an update addressed to a
 * provider by name reaches every widget of that provider, as the launcher does.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Looks up the provider's widget ids and hands them to the id-array overload, which
		// applies the views to each.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
