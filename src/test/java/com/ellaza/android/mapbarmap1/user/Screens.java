/*
 * Gathers the setup that the account and update tests repeat. online() starts StubServer and gives
 * the shadow ConnectivityManager a connected Wi-Fi network; a test can later set that network to
 * null through connectivity() to go offline. idle() and toast() advance the main looper in small
 * steps while real time passes, so background threads and the callbacks they post both get to run.
 * goTo() and started() build and read the intents that screens are opened with.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import stubserver.StubServer;

/** What the account and update tests share: the stand-in server, Wi-Fi, the looper, the screens' intents. */
final class Screens {
	private Screens() {
	}

	/** The stand-ins run and the phone is on Wi-Fi (with the type name a real network has). */
	static void online() throws Exception {
		StubServer.start();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The factory takes no type name, so the private field is written through reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		connectivity().setActiveNetworkInfo(wifi);
	}

	static org.robolectric.shadows.ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE));
	}

	/** Runs the main looper for ms of its time, letting threads and the stand-in server answer. */
	static void idle(int ms) throws InterruptedException {
		// Runs ms / 50 rounds, each sleeping 20 ms of real time for worker threads and then
		// advancing the looper by 50 ms. For example, idle(120) gives two rounds, and any value
		// under 50 gives none.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The intent MapJumpActivity.goTo builds for a screen started without extras. */
	static Intent goTo(Class<?> screen) {
		return new Intent().setClass(RuntimeEnvironment.getApplication(), screen);
	}

	/** The next screen the activity started; fails when there is none. */
	static Intent started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return next;
	}

	/** Waits (up to 30 s) for a toast and gives its text. */
	static String toast() throws InterruptedException {
		// Any toast ends the wait, not only one shown after this call, so an earlier toast in the
		// same test also counts.
		long end = System.currentTimeMillis() + 30000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			idle(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
