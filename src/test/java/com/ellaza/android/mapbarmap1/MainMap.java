package com.ellaza.android.mapbarmap1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GLMapView;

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
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("STARTUP_SHOW_TIP", 0).putBoolean("SHOW_NEWFEATURES_59", true).commit();
	}

	/** Runs the main looper for ms of its time, letting threads and the stand-in server answer. */
	public static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	public static ActivityController<MapViewActivity> start(Intent intent) throws InterruptedException {
		ShadowDialog.reset();
		ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class, intent)
				.setup();
		idle(5500);
		controller.get().getMapJumpActivity().getHistory().clear();
		return controller;
	}

	public static MapViewActivity start() throws InterruptedException {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
	}

	/** A GPS fix reaches the map, which looks up the city there; waits up to 30 s for that city. */
	public static void fix(MapViewActivity map, double lat, double lon, String city) throws InterruptedException {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putInt("satellites", 6);
		fix.setExtras(extras);
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		for (long end = System.currentTimeMillis() + 30000; !city.equals(map.getMyCity()) && System.currentTimeMillis() < end;) {
			idle(100);
		}
		assertEquals(city, map.getMyCity());
	}

	/** Robolectric has no GL thread: the test draws the map's frames with a GL that does nothing. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return null;
				}
			});

	static GLMapRenderer renderer(MapViewActivity activity) {
		GLMapView gl = (GLMapView) activity.getMapView().getChildAt(0);
		GLMapRenderer renderer = gl.getRenderer();
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, gl.getWidth(), gl.getHeight());
		renderer.onDrawFrame(GL);
		return renderer;
	}
}
