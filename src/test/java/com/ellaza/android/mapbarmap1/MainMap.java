package com.ellaza.android.mapbarmap1;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

	/** Robolectric has no GL thread: the test draws the map's frames with a GL (1.1, as a device's) that does nothing. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL11.class },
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
