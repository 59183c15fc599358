/*
 * Gives the route and search screen tests a shared setup and looper-driving helpers. online()
 * starts StubServer, makes Wi-Fi the active network, sets the city to 北京 and clears the recorded
 * dialogs and toasts; offline() drops the network. Host answers come on other threads, so waitFor
 * alternates real sleeps with main-looper time until a Check holds, and tap and dialogList build
 * on it to wait for lists and dialogs. started() consumes the shadow's queue of started intents in
 * order. leave() and showMap() run the looper for fixed spans, and leave() also resets the static
 * map view type between tests.
 */
package com.ellaza.android.mapbarmap1.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;

import stubserver.StubServer;

/** What the route and bus screen tests share: a network, the stand-in host, the looper. */
public class Screens {
	public interface Check {
		boolean done();
	}

	/** The stand-in host runs and the phone is on Wi-Fi in 北京. */
	public static MapApplication online() throws Exception {
		StubServer.start();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name field is set directly by reflection, since newInstance takes no name
		// argument.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		MapApplication app = (MapApplication) RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		app.setMyCity("北京");
		// The recorded dialogs and toasts are static, so they are reset here for getLatestDialog
		// and toast() to see only the current test's.
		ShadowDialog.reset();
		ShadowToast.reset();
		return app;
	}

	public static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the check holds (the stand-in answers on another thread). */
	public static void waitFor(Check check) throws InterruptedException {
		// Polls for up to 30 seconds: each pass sleeps 20 ms of real time so other threads can
		// answer, then advances the main looper by 50 ms so posted and delayed tasks run.
		for (long end = System.currentTimeMillis() + 30000; !check.done() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		// A final idle runs tasks posted just before the check passed; the check is read once
		// more, so a timeout fails with "no answer".
		shadowOf(Looper.getMainLooper()).idle();
		if (!check.done()) {
			throw new AssertionError("no answer");
		}
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen the activity started, of the given class. */
	public static Intent started(Activity activity, Class<?> next) {
		// getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
		// return two different starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the list to fill and taps its row. */
	public static void tap(final ListView list, int row) throws InterruptedException {
		waitFor(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// The row's view is built fresh from the adapter and passed with the row as both position
		// and id; the idle then runs whatever the click posted.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the latest dialog (the app's own dialog layouts name it scollview). */
	public static ListView dialogList(final int id) throws InterruptedException {
		waitFor(new Check() {
			public boolean done() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The id check skips a dialog that is showing but lacks the list, such as a
				// waiting dialog.
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		return (ListView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The main map as a screen starts it to show something (the view type set first), the terms
	 * accepted earlier; the looper runs past its splash.
	 */
	public static MapViewActivity showMap(Intent intent) throws InterruptedException {
		// Written before the activity is built, so the values are already stored when it is
		// created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("STARTUP_SHOW_TIP", 0).putBoolean("SHOW_NEWFEATURES_59", true).commit();
		MapViewActivity map = start(MapViewActivity.class, intent);
		// A fixed 110 passes (about 2.2 s real and 5.5 s of looper time) rather than a condition.
		for (int i = 0; i < 110; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		return map;
	}

	/** Screens that show things on the main map set its view type; the next test starts at the map. */
	public static void leave() throws InterruptedException {
		// Thirty passes (600 ms real, 1.5 s of looper time) let work left by the test finish
		// before the view type is reset.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		// The view type is static on MapViewActivity and would otherwise carry into the next test.
		MapViewActivity.setViewType(0);
	}
}
