/*
 * Starts the app's launcher activity under Robolectric the way a device would, then reports what
 * it shows. start() brings up StubServer, gives the active network a type name, resolves the
 * MAIN/LAUNCHER activity, builds the intent from system properties and creates the activity. It
 * then advances the main looper with run(), which also feeds fix() a GPS and a network location
 * once a second when start.fix is set. Last, print() dumps the visible view tree, and the map
 * state, any activities started since and a PNG of the window are written out, followed by the top
 * dialog if one still shows.
 */
package com.ellaza.android.mapbarmap1;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.pojo.MMarker;

import stubserver.StubServer;

/**
 * The program's start, done the way its host does it: the stand-in servers run, the activity that
 * the manifest marks MAIN/LAUNCHER is created with the given intent (or the launcher's), the main
 * looper runs past the splash, then what the screen shows is printed and the window saved as
 * target/start.png. Run: mvn -B -q test -Dtest=Start [-Dstart.action=A] [-Dstart.data=URI]
 * [-Dstart.extras=key=value,...] [-Dstart.accept=true (accepts the first-run dialogs)]
 * [-Dstart.fix=lat,lon (the device's GPS and network fixes there)]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started before the activity is built, so it is already up for whatever the activity does
		// during setup() and the looper runs.
		StubServer.start();
		// the device's network has a type name ("MOBILE" or "WIFI"), which Robolectric's lacks
		NetworkInfo net = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// mTypeName is set by reflection because NetworkInfo offers no setter for it; any type
		// other than TYPE_WIFI is named MOBILE.
		ReflectionHelpers.setField(net, "mTypeName", net.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(
				RuntimeEnvironment.getApplication().getPackageName());
		// The resolved launcher activity both addresses the intent and supplies the class to
		// build, so the run always starts that activity whatever action or data the properties
		// give.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		Intent intent = launcher;
		// Either property replaces the launcher intent with a new one; with only start.data set,
		// the action defaults to ACTION_VIEW and the launcher category is gone.
		if (System.getProperty("start.action") != null || System.getProperty("start.data") != null) {
			intent = new Intent(System.getProperty("start.action", Intent.ACTION_VIEW));
			if (System.getProperty("start.data") != null) {
				intent.setData(Uri.parse(System.getProperty("start.data")));
			}
		}
		// Pairs are split at their first '=', so "q=a=b" gives key q and value "a=b", always put
		// as a String. A pair with no '=' or starting with one is skipped, which also covers the
		// empty default, whose split yields one empty string.
		String extras = System.getProperty("start.extras", "");
		for (String kv : extras.split(",")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				intent.putExtra(kv.substring(0, i), kv.substring(i + 1));
			}
		}
		// An explicit component, so a custom action or data never changes which activity starts.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() takes the activity through create, start and resume and makes its window
		// visible; run(70) then gives 7 s of looper time for the splash.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		run(70);
		// -Dstart.accept=true: the user accepts the first-run dialogs (terms, new features)
		for (int n = 0; Boolean.getBoolean("start.accept") && n < 5; n++) {
			Dialog top = ShadowDialog.getLatestDialog();
			// The loop ends at the first top dialog that is not a showing AlertDialog with a
			// visible positive button, and accepts at most five dialogs, each followed by 3 s of
			// looper time.
			if (!(top instanceof AlertDialog) || !top.isShowing()
					|| ((AlertDialog) top).getButton(AlertDialog.BUTTON_POSITIVE) == null
					|| ((AlertDialog) top).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() != View.VISIBLE) {
				break;
			}
			System.out.println("Accepted: " + Shadows.shadowOf((AlertDialog) top).getTitle());
			((AlertDialog) top).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			run(30);
		}
		// an outside call's wait ("正在获取地址…") ends with its answer
		for (int n = 0; n < 300 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing(); n++) {
			// Each pass is 100 ms of looper time, so the wait gives up after 30 s and the run goes
			// on with the dialog still up.
			run(1);
		}
		System.out.println("Started " + info.activityInfo.name + " with " + intent);
		View root = activity.getWindow().getDecorView();
		print(root, "");
		if (activity instanceof MapBaseActivity) {
			// what the map itself draws: its centre and zoom, and the bubble of the place shown
			MapBaseActivity map = (MapBaseActivity) activity;
			// No bubble shown gives a null marker, and the line then prints only centre and zoom.
			MMarker tip = map.getTipItemizedOverlay().getCurrentMarker();
			System.out.println("Map centre " + map.getMapView().getMapCenter() + ", zoom "
					+ map.getMapView().getZoomLevel() + (tip != null ? ", bubble \"" + tip.mPoi.getName() + "\"" : ""));
		}
		// the screen or action that an outside call started, with its data and extras
		for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("Then started " + (next.getComponent() != null ? next.getComponent().getClassName()
					: next.getAction()) + (next.getData() != null ? " data " + next.getDataString() : ""));
			Bundle bundle = next.getExtras();
			// getExtras() is null for an intent without extras; an empty Bundle's key set keeps
			// the loop from reaching bundle.get in that case.
			for (String key : bundle != null ? bundle.keySet() : new Bundle().keySet()) {
				System.out.println("  extra " + key + " = " + bundle.get(key));
			}
		}
		// Math.max(1, ...) keeps createBitmap from throwing when the window was never laid out;
		// the image is then one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Resolved against the working directory; FileOutputStream does not create target/, so it
		// must already exist.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window saved as " + png.getAbsolutePath());
		// Only the latest dialog is checked; an older one still showing beneath it is not printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	/** Lets the main looper run for n tenths of a second, with time for threads and the stand-ins. */
	private static void run(int n) throws InterruptedException {
		// Each step gives 100 ms of looper time and 20 ms of real sleep for other threads; with
		// start.fix set, a fix comes every tenth step, so run(70) sends fixes at steps 0, 10, ...,
		// 60, seven in all.
		for (int i = 0; i < n; i++) {
			if (i % 10 == 0 && System.getProperty("start.fix") != null) {
				fix(System.getProperty("start.fix").split(","));
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** A device's fixes at lat,lon, each second: a GPS one and a network one, with their extras. */
	private static void fix(String[] latLon) {
		// The property is parsed again on every call; a value without a comma throws
		// ArrayIndexOutOfBoundsException at latLon[1].
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(Double.parseDouble(latLon[0].trim()));
			fix.setLongitude(Double.parseDouble(latLon[1].trim()));
			fix.setTime(System.currentTimeMillis());
			// Under Robolectric SystemClock follows the main looper's clock, so each fix is
			// stamped with the time that run() has advanced to.
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			Bundle extras = new Bundle();
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				fix.setAccuracy(10);
				extras.putInt("satellites", 7);
			} else {
				fix.setAccuracy(500);
				extras.putString("networkLocationType", "cell");
			}
			fix.setExtras(extras);
			// Both providers get the same point, GPS at 10 m accuracy and network at 500 m.
			Shadows.shadowOf(lm).simulateLocation(fix);
		}
	}

	/**
	 * Depth-first dump: one line per visible view with its class's simple name, its resource entry
	 * name if it has an id, and its text if it is a TextView, children two spaces deeper. A view
	 * that is not VISIBLE is skipped with its whole subtree.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				id = "";
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
