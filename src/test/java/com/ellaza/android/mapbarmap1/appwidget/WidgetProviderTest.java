/*
 * Places the home-screen location widget with the shadow AppWidgetManager after checking that the
 * manifest lists WidgetProvider for widget updates. Each tap clicks a view of the placed widget,
 * takes the service its PendingIntent started and runs that service by hand. A network fix sent
 * through the shadow LocationManager lets the location service ask the search host, and tests poll
 * the main looper until the widget's views change. fix() is public and static, so other tests can
 * send the same cell fix.
 */
package com.ellaza.android.mapbarmap1.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MainMap;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.route.RouteActivity;

import stubserver.StubServer;

/**
 * The "where am I" widget as a launcher hosts it: placed through Robolectric's AppWidgetManager,
 * tapped through the PendingIntents its views carry, located by a fix of Robolectric's
 * LocationManager and answered by the search host's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetProviderTest {
	/**
	 * Cast to MapApplication so tests can read the widget flags it keeps.
	 */
	private MapApplication app;
	private ShadowAppWidgetManager widgets;
	/**
	 * The id createWidget returned; every view lookup of the placed widget goes through it.
	 */
	private int id;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = (MapApplication) RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// the launcher finds the widget through the manifest
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		boolean listed = false;
		// listed stays false unless a receiver for the update action in this package is
		// WidgetProvider, so a missing manifest entry fails before any widget is placed.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
			listed |= WidgetProvider.class.getName().equals(r.activityInfo.name);
		}
		assertTrue(listed);
		id = widgets.createWidget(WidgetProvider.class, R.layout.layout_widget_info_mapbar);
		// The static outlives a test, so it is set back to true before each one.
		WidgetProvider.LOCATION_CONTENT_CLICKABLE = true;
	}

	static void idle(int ms) throws InterruptedException {
		// ms/50 steps, each sleeping 20 ms of real time for background threads and moving the main
		// looper 50 ms; idle(5500) is 110 steps, 5.5 s of looper time but about 2.2 s of sleep.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Checks first, then idles one 50 ms step, until the check holds or 30 s of wall time
			// pass.
			if (done.call()) {
				return;
			}
			idle(50);
		}
		throw new AssertionError("timed out");
	}

	private String text(int viewId) {
		return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
	}

	/** Taps a view of the widget; the system starts the service its PendingIntent names. */
	private <T extends Service> T tap(int viewId, Class<T> service) {
		// Cleared first so getNextStartedService returns the service this click started and not an
		// older one.
		shadowOf(app).clearStartedServices();
		// performClick returns true only if the view had a click handler, here the PendingIntent
		// the widget set on it.
		assertTrue(widgets.getViewFor(id).findViewById(viewId).performClick());
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(new ComponentName(app, service), started.getComponent());
		// Builds the service from the started intent and runs onCreate, then onStartCommand with
		// flags 0 and start id 1.
		return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
	}

	/** A network (cell) fix at the given point, with the city the network names. */
	public static void fix(Context context, double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// An accuracy of 300 m with the city in the extras; simulateLocation hands the fix to the
		// listeners registered on the LocationManager.
		fix.setAccuracy(300);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", "北京市");
		fix.setExtras(extras);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private void located() throws Exception {
		tap(R.id.widget_location, WidgetLocationService.class);
		// Before any fix the welcome text reads as locating; the wait ends once the name view
		// becomes visible.
		assertEquals(app.getString(R.string.widget_locationing), text(R.id.widget_welcome));
		fix(app, 39.87448, 116.33847);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return widgets.getViewFor(id).findViewById(R.id.location_name).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void whereAmILocatesAndShowsTheAddressOfTheFix() throws Exception {
		located();
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_welcome).getVisibility());
		// the nearest place and the address the search host gives for the fix
		assertEquals("长乐酒家", text(R.id.location_name));
		assertTrue(text(R.id.location_address), text(R.id.location_address).contains("永和街"));
		assertTrue(text(R.id.location_address).endsWith(app.getString(R.string.map_layout_search_autoruntextview_near)));
	}

	@Test
	public void theLocationTapOpensTheMainMapOnTheFix() throws Exception {
		located();
		tap(R.id.ll_widget_location_content, WidgetJumpService.class);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, MapViewActivity.class), map.getComponent());
		assertEquals("OutCall", map.getAction());
		// The start comes from a service, not an activity, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(app.isWidgetMyLocation());
		assertFalse(app.isWidgetRoute());
		assertFalse(MapViewActivity.isOnClickable());
	}

	@Test
	public void theRouteTapGoesThroughTheMapToRoutePlanning() throws Exception {
		MainMap.reset();
		tap(R.id.widget_route, WidgetJumpService.class);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, MapViewActivity.class), map.getComponent());
		assertEquals("OutCall", map.getAction());
		// Started with the widget's intent, the map passes straight on to route planning.
		ActivityController<MapViewActivity> running = MainMap.start(map);
		Intent route = shadowOf(running.get()).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		// route planning takes the widget's flag: the map's buttons work again
		Robolectric.buildActivity(RouteActivity.class, route).setup();
		// Building RouteActivity clears the widget's route flag and makes the map's buttons
		// clickable again.
		assertFalse(app.isWidgetRoute());
		assertTrue(MapViewActivity.isOnClickable());
		MainMap.idle(1500);

		// the tap again, the map behind route planning and with no fix yet: once the fix comes, the
		// map's location button finds it
		running.pause();
		tap(R.id.widget_route, WidgetJumpService.class);
		running.newIntent(shadowOf(app).getNextStartedActivity()).resume();
		MainMap.idle(500);
		fix(app, 39.87448, 116.33847);
		MainMap.idle(1500);
		ShadowToast.reset();
		running.get().findViewById(R.id.iv_mylocation).performClick();
		MainMap.idle(1500);
		// No toast means the location button found the fix that came after the map resumed.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The map centre must be the fix: 39.87448 degrees is 39874480 in E6, and dividing by 10
		// gives 3987448.
		assertEquals(3987448, app.getMapView().getMapCenter().getLatitudeE6() / 10);
	}

	@Test
	public void noFixAndAnUnreachableHostShowTheWidgetsTexts() throws Exception {
		// no fix within 5 s: the failure text, and the content does not open the map
		tap(R.id.widget_location, WidgetLocationService.class);
		// 5.5 s of looper time passes the 5 s the service waits for a fix.
		idle(5500);
		assertEquals(app.getString(R.string.widget_location_name_fail), text(R.id.location_name));
		assertEquals(app.getString(R.string.widget_location_address_fail), text(R.id.location_address));
		tap(R.id.ll_widget_location_content, WidgetJumpService.class);
		// After the failure texts, the content tap starts no activity.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// a fix, but the search host cannot be reached
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(R.id.widget_location, WidgetLocationService.class);
		fix(app, 39.90556, 116.30245);
		final Context context = app;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.widget_location_name).equals(text(R.id.location_name));
			}
		});
		assertEquals(app.getString(R.string.widget_location_name), text(R.id.location_name));
		assertEquals(app.getString(R.string.widget_location_address), text(R.id.location_address));
	}
}
