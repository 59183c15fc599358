/*
 * Shared helpers for the map app's Robolectric tests. reset puts the StubServer, the map's static
 * view flags, a connected Wi-Fi network, mounted storage and two preferences into a known state,
 * and must run before start. start builds MapViewActivity through its lifecycle and then idles 5.5
 * s of looper time. fix delivers a GPS location and waits for the city lookup. renderer, tap and
 * pick drive the GL map view, whose frames GLFrames draws. idle is the common clock: it sleeps in
 * real time so that background threads and the server can answer while the looper advances.
 */
package com.ellaza.android.mapbarmap1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GLMapView;
import com.ellaza.android.maps.GeoPoint;

import stubserver.StubServer;

/** Starts the main map as the launcher does, for a user who has accepted the terms (test helper). */
public final class MainMap {
	private MainMap() {
	}

	public static void reset() throws Exception {
		StubServer.start();
		MapViewActivity.setViewType(0);
		MapViewActivity.setOnClickable(true);
		MapViewActivity.ifOutCall = true;
		MapViewActivity.isSetOutCall = false;
		MapUIController.getUiController().clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A connected Wi-Fi network is made the active one. The factory takes no type name, so
		// mTypeName is set by reflection.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// commit writes synchronously, so both values are in place before any activity reads the
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("STARTUP_SHOW_TIP", 0).putBoolean("SHOW_NEWFEATURES_59", true).commit();
	}

	/** Runs the main looper for ms of its time, letting threads and the stand-in server answer. */
	public static void idle(int ms) throws InterruptedException {
		// Each step sleeps 20 ms of real time and advances the looper 50 ms. So idle(1000) runs 20
		// steps: 1000 ms of looper time and about 400 ms of sleep. Any remainder below 50 is
		// dropped, and an ms under 50 does nothing.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	public static ActivityController<MapViewActivity> start(Intent intent) throws InterruptedException {
		// Resetting dialogs keeps one from a previous test out of getLatestDialog.
		ShadowDialog.reset();
		ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class, intent)
				.setup();
		// 5.5 s of looper time lets the start-up work finish before the caller proceeds.
		idle(5500);
		// The jump history is cleared so that a test sees only the jumps it makes itself.
		controller.get().getMapJumpActivity().getHistory().clear();
		return controller;
	}

	public static MapViewActivity start() throws InterruptedException {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
	}

	/**
	 * A GPS fix reaches the map, which looks up the city there (and moves to it while it follows
	 * the position); waits up to 30 s for both.
	 */
	public static void fix(MapViewActivity map, double lat, double lon, String city) throws InterruptedException {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The fix carries a 30 m accuracy, the current time and six satellites in its extras.
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putInt("satellites", 6);
		fix.setExtras(extras);
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		MapApplication app = (MapApplication) map.getApplication();
		// Outside track mode a matching city ends the wait. In track mode the map centre's
		// latitude must also equal the position's. The assert below fails if 30 s of wall time
		// pass first.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !(city.equals(map.getMyCity())
				&& (!app.isTrackMode() || app.getMapCenter().getLatitudeE6() == app.getMyPosition().getLatitudeE6()));) {
			idle(100);
		}
		assertEquals(city, map.getMyCity());
	}

	/** The map's renderer, once GLFrames has drawn the frame it asks for. */
	public static GLMapRenderer renderer(MapViewActivity activity) throws InterruptedException {
		// The GL view is the map view's first child. refresh asks for a frame, and 100 ms of
		// idling lets GLFrames draw it, since frames are 16 ms apart.
		GLMapRenderer renderer = ((GLMapView) activity.getMapView().getChildAt(0)).getRenderer();
		renderer.refresh();
		idle(100);
		return renderer;
	}

	/** A tap on the map at (x, y) of its GL view. */
	static void tap(View gl, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// Down and up share one down time and one point and come 50 ms apart, so the map sees a
		// tap rather than a drag; the idle after them lets it react.
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1000);
	}

	/**
	 * The map opened by a screen to pick a point (view type 3): a tap beside the centre puts the
	 * pick's tip there, a tap on the tip hands the point back. Returns the picked place.
	 */
	public static POIObject pick(ActivityController<MapViewActivity> controller, Intent intent) throws InterruptedException {
		assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
		controller.newIntent(intent);
		MapViewActivity map = controller.get();
		GLMapRenderer renderer = renderer(map);
		View gl = map.getMapView().getChildAt(0);
		// The first tap, 60 pixels right of and below the centre, places the tip, whose poi is
		// named with the get-point string.
		tap(gl, gl.getWidth() / 2 + 60, gl.getHeight() / 2 + 60);
		MMarker tip = map.getTipItemizedOverlay().getCurrentMarker();
		assertEquals(map.getString(R.string.mapview_get_point), tip.mPoi.getName());
		renderer.refresh();
		idle(100);
		// The tip's lat and lon are multiplied by 10 to give the GeoPoint's E6 values, so they are
		// held in units of 1e-5 degrees. The tap lands 20 pixels above the point, on the tip.
		Point at = map.getMapView().getProjection().toPixels(new GeoPoint(tip.mPoi.getLat() * 10, tip.mPoi.getLon() * 10), null);
		tap(gl, at.x, at.y - 20);
		// Handing the point back clears the current marker.
		assertEquals(null, map.getTipItemizedOverlay().getCurrentMarker());
		return tip.mPoi;
	}
}
