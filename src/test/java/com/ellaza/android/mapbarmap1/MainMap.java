package com.ellaza.android.mapbarmap1;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GLMapView;

import stubserver.StubServer;

/** Starts the main map as the launcher does, for a user who has accepted the terms (test helper). */
final class MainMap {
	private MainMap() {
	}

	static void reset() throws Exception {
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
	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	static ActivityController<MapViewActivity> start(Intent intent) throws InterruptedException {
		ShadowDialog.reset();
		ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class, intent)
				.setup();
		idle(5500);
		controller.get().getMapJumpActivity().getHistory().clear();
		return controller;
	}

	static MapViewActivity start() throws InterruptedException {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
	}

	/** The map's renderer, with a frame asked for: GLFrames draws it as the looper runs. */
	static GLMapRenderer renderer(MapViewActivity activity) {
		GLMapRenderer renderer = ((GLMapView) activity.getMapView().getChildAt(0)).getRenderer();
		renderer.refresh();
		return renderer;
	}
}
