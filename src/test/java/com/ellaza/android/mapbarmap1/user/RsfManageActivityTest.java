/*
 * Exercises the offline map data screen against a local data host: listing provinces with their
 * state, downloading, resuming, fetching and unzipping the whole country, deleting, and upgrading
 * old files. Setup mounts a storage card and points RsfManager's static data paths at mapbar/cn
 * and mapbar/local/china on it. It also clears the manager's static state, so each test starts
 * from the files it writes itself. Tests open the screen by intent, wait for the list, find rows
 * by title, read each row button's tag as its action, and poll file lengths until downloads
 * finish. After each test, settle waits for download work to end, so no thread writes into the
 * next test's folders.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.DownloadThread;
import com.ellaza.android.mapbarmap1.util.RsfManager;

import stubserver.StubServer;

/**
 * Offline map data: the package list opened from the person centre (an intent naming the screen)
 * or from the start's old-data prompt, downloads from the data host's stand-in into the data
 * folder on the storage card Robolectric gives.
 */
@RunWith(RobolectricTestRunner.class)
public class RsfManageActivityTest {
	private static final String HOST = "datamobile.example";
	private Application app;
	private File served;
	private File cn;
	private File old;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.clearReceived();
		app = RuntimeEnvironment.getApplication();
		served = StubServer.dataFile("datamobile");
		// Marked as mounted so the storage checks pass; the last test sets it to removed to see
		// the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		// Registers a block count plus free and available block counts for the card's path, which
		// StatFs queries on that path then return.
		ShadowStatFs.registerStats(sd, 400000, 300000, 300000);
		// the program's data folders, /sdcard/mapbar/..., on this storage card
		RsfManager.rsf_path = new File(sd, "mapbar/cn").getPath() + "/";
		RsfManager.rsf_path_old = new File(sd, "mapbar/local/china").getPath() + "/";
		cn = new File(RsfManager.rsf_path);
		old = new File(RsfManager.rsf_path_old);
		cn.mkdirs();
		old.mkdirs();
		// These static fields would otherwise keep the lists and map reference an earlier test
		// left in this JVM.
		RsfManager.destory();
		RsfManager.CHINA_RSFOBJECT_DATA_LOCAL = null;
		RsfManager.CHINA_RSFOBJECT_DATA_SERVER = null;
		RsfManager.setMapViewActivity(null);
		// Forgetting earlier dialogs makes getLatestAlertDialog see only this test's dialogs.
		ShadowDialog.reset();
	}

	/** Lets downloads still running (the base package) end before the next test. */
	@After
	public void settle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Download work counts as running while any DownloadThread is alive, a thread is
				// named LocalDataThread, or any stack shows an RsfManageActivity inner class. The
				// wait ends once none remains.
				for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					if (t.getKey() instanceof DownloadThread || "LocalDataThread".equals(t.getKey().getName())
							|| java.util.Arrays.toString(t.getValue()).contains("RsfManageActivity$")) {
						return false;
					}
				}
				return true;
			}
		});
		// A further 300 of looper time lets callbacks those threads posted run before the activity
		// reference is cleared.
		idle(300);
		RsfManager.setRsfActivity(null);
	}

	private static void idle(int ms) throws InterruptedException {
		// Each step sleeps 20 ms of real time so worker threads can progress, then advances the
		// paused main looper by 50 ms. Values under 50 do nothing, and idle(300) runs six steps.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 300 checks with one idle step between them, about 6 seconds of sleeping and 15
		// seconds of looper time, before failing as timed out.
		for (int i = 0; i < 300; i++) {
			if (done.call()) {
				return;
			}
			idle(50);
		}
		throw new AssertionError("timed out");
	}

	private byte[] served(String name) throws IOException {
		return Files.readAllBytes(new File(served, name).toPath());
	}

	private static void write(File f, byte[] data, int len) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		// Writing only len bytes lets a test leave a partial download, or an old file cut from the
		// served data.
		out.write(data, 0, len);
		out.close();
	}

	/** The screen as the person centre's offline-data item starts it, its list loaded. */
	private RsfManageActivity open(Intent intent) throws Exception {
		final RsfManageActivity activity = Robolectric.buildActivity(RsfManageActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(R.id.lv_rsf_list);
				// The list counts as loaded when it has an adapter or the no-info hint is showing,
				// which also covers the offline case.
				return list.getAdapter() != null
						|| activity.findViewById(R.id.tv_no_info).getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	private RsfManageActivity openFromPersonCentre() throws Exception {
		return open(new Intent().setClass(app, RsfManageActivity.class));
	}

	/** The list's row views, as the list shows them. */
	private static List<View> rows(RsfManageActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lv_rsf_list);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convert view, so it reflects the adapter's current
			// data.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** The package's row, once the list (filled from the host's answer) holds it. */
	private static View row(final RsfManageActivity activity, final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(activity, title) != null;
			}
		});
		return find(activity, title);
	}

	/** The package's row, or null while the list lacks it. */
	private static View find(RsfManageActivity activity, String title) {
		View found = null;
		ListView list = (ListView) activity.findViewById(R.id.lv_rsf_list);
		if (list.getAdapter() == null) {
			return null;
		}
		for (View row : rows(activity)) {
			// Rows without an action button, such as headers, are skipped. If two rows share a
			// title, the last one is returned.
			if (row.findViewById(R.id.btn_action) != null
					&& title.equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
				found = row;
			}
		}
		return found;
	}

	/** Waits until the package's row shows the action: the list is built again as answers come. */
	private static void waitForAction(final RsfManageActivity activity, final String title, final String action)
			throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = find(activity, title);
				// The row is looked up again on every check because the list is rebuilt, so a View
				// found earlier would be stale.
				return row != null && action.equals(action(row));
			}
		});
	}

	private static String size(View row) {
		return ((TextView) row.findViewById(R.id.text2)).getText().toString();
	}

	private static Object action(View row) {
		// The tag holds the action: "del" for a finished package, "update" for an old file, and
		// null for a download.
		return row.findViewById(R.id.btn_action).getTag();
	}

	private static void click(View row) {
		((Button) row.findViewById(R.id.btn_action)).performClick();
		// Idling runs what the click posted to the main looper before the test reads dialogs or
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Presses one button of the most recent alert dialog, which must be showing.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForFile(final String name, final int length) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A download is done when the final file has the exact byte count; a missing file
				// has length 0 and keeps the wait going.
				return new File(cn, name).length() == length;
			}
		});
	}

	/** The map started by the launcher (terms accepted), which the downloads ask to reload. */
	private MapViewActivity startMap() throws Exception {
		// Preset before the launcher start; the 5500 of idling that follows lets the map's startup
		// run, including the old-data prompt one test expects.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("STARTUP_SHOW_TIP", 0)
				.putBoolean("SHOW_NEWFEATURES_59", true).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class, launcher).setup();
		idle(5500);
		return map.get();
	}

	private boolean mapAskedToReload() {
		Intent in;
		// Drains the started-service queue, so each call sees only services started since the
		// previous call. It returns true on the first SmsAttentionService intent that has
		// reloadMap set.
		while ((in = shadowOf(app).getNextStartedService()) != null) {
			if ("com.ellaza.android.map.sms.SmsAttentionService".equals(in.getAction())
					&& in.getBooleanExtra("reloadMap", false)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listShowsEveryProvinceWithItsSizeAndState() throws Exception {
		byte[] tianjin = served("tianjin.mvf");
		byte[] shanghai = served("shanghai.mvf");
		// Four states are set up on disk: tianjin complete as .pvf, shanghai's first 1024 bytes as
		// .down, hainan cut to 2000 bytes in the old folder, and beijing absent.
		write(new File(cn, "tianjin.pvf"), tianjin, tianjin.length);
		write(new File(cn, "shanghai.down"), shanghai, 1024);
		write(new File(old, "hainan.mvf"), served("hainan.mvf"), 2000);

		RsfManageActivity activity = openFromPersonCentre();
		// done: its size and a delete button
		assertEquals("del", action(row(activity, "天津市")));
		assertEquals("(3.8KB)", size(row(activity, "天津市")));
		// an unfinished download: what is on disk of the size the list gives
		View paused = row(activity, "上海市");
		// The 1024 bytes on disk show as 1.0KB, against the list's total for the package.
		assertEquals("(1.0KB / 4.5KB)", size(paused));
		assertEquals(View.VISIBLE, paused.findViewById(R.id.progress_horizontal).getVisibility());
		// the old version on disk: upgradable
		assertEquals("update", action(row(activity, "海南省")));
		// not downloaded: the size and a download button
		View beijing = row(activity, "北京市");
		// The beijing package ends at 5300 bytes, and 5300 / 1024 = 5.18 shows as 5.1KB. Likewise
		// shanghai's 4700 bytes (4.59) show as 4.5KB, so the decimal is cut, not rounded.
		assertEquals("(5.1KB)", size(beijing));
		assertNull(action(beijing));
		assertTrue(beijing.findViewById(R.id.btn_action).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_chinadata).getVisibility());
	}

	@Test
	public void twoProvincesDownloadAtOnceWithTheListsSizesAndTheMapReloads() throws Exception {
		startMap();
		// Services the map started during startup are dropped, so mapAskedToReload sees only those
		// started after the downloads.
		shadowOf(app).clearStartedServices();
		RsfManageActivity activity = openFromPersonCentre();
		click(row(activity, "北京市"));
		// Both clicks come before either download ends, so the two downloads run at the same time.
		click(row(activity, "上海市"));

		waitForFile("beijing.pvf", 5300);
		waitForFile("shanghai.pvf", 4700);
		assertArrayEquals(served("beijing.mvf"), Files.readAllBytes(new File(cn, "beijing.pvf").toPath()));
		assertArrayEquals(served("shanghai.mvf"), Files.readAllBytes(new File(cn, "shanghai.pvf").toPath()));
		// the base package comes along with the first province
		waitForFile("base.pvf", 2600);
		waitForAction(activity, "北京市", "del");
		waitForAction(activity, "上海市", "del");
		assertEquals("del", action(row(activity, "北京市")));
		assertEquals("(5.1KB)", size(row(activity, "北京市")));
		assertEquals("del", action(row(activity, "上海市")));
		// the map is told once a package is in place
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mapAskedToReload();
			}
		});
	}

	@Test
	public void aPausedDownloadGoesOnFromWhereItStopped() throws Exception {
		byte[] beijing = served("beijing.mvf");
		// The first 2048 bytes saved as .down make the package look paused partway.
		write(new File(cn, "beijing.down"), beijing, 2048);
		RsfManageActivity activity = openFromPersonCentre();
		View paused = row(activity, "北京市");
		assertEquals("(2.0KB / 5.1KB)", size(paused));

		click(paused);
		waitForFile("beijing.pvf", 5300);
		assertArrayEquals(beijing, Files.readAllBytes(new File(cn, "beijing.pvf").toPath()));
		// Once finished, the .down file is gone and its content lives under .pvf.
		assertFalse(new File(cn, "beijing.down").exists());
		boolean ranged = false;
		for (StubServer.Received r : StubServer.received(HOST)) {
			if (r.uri.endsWith("/beijing.mvf")) {
				// The resume request must carry Range bytes=2048-, the length already on disk, so
				// only the rest is fetched.
				assertEquals("bytes=2048-", r.headers.get("Range").get(0));
				ranged = true;
			}
		}
		assertTrue(ranged);
	}

	@Test
	public void theWholeCountryIsFetchedUnzippedAndListedAsDone() throws Exception {
		RsfManageActivity activity = openFromPersonCentre();
		activity.findViewById(R.id.down_global).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.getButton(AlertDialog.BUTTON_POSITIVE) != null
						&& app.getString(R.string.btn_download_upzip).equals(d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			}
		});
		// The country archive is saved as all.zip before the unzip button appears.
		assertTrue(new File(cn, "all.zip").exists());
		// "unzip" sends the com.ellaza.rsf.upzip broadcast to the screen's receiver
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test takes the appearance of _all.zip as the sign that unzipping has
				// finished.
				return new File(cn, "_all.zip").exists();
			}
		});
		for (String name : new String[] { "beijing", "hainan", "shanghai", "tianjin" }) {
			assertArrayEquals(served(name + ".mvf"), Files.readAllBytes(new File(cn, name + ".pvf").toPath()));
		}
		for (String title : new String[] { "北京市", "海南省", "上海市", "天津市" }) {
			waitForAction(activity, title, "del");
			assertEquals(title, "del", action(row(activity, title)));
		}
	}

	@Test
	public void aDeletedPackageGoesAndShowsAsNotDownloaded() throws Exception {
		startMap();
		byte[] tianjin = served("tianjin.mvf");
		write(new File(cn, "tianjin.pvf"), tianjin, tianjin.length);
		shadowOf(app).clearStartedServices();
		RsfManageActivity activity = openFromPersonCentre();
		click(row(activity, "天津市"));
		// The delete button asks for confirmation, and the positive button confirms it.
		press(AlertDialog.BUTTON_POSITIVE);

		assertFalse(new File(cn, "tianjin.pvf").exists());
		// Idling lets the list rebuild before the row is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(action(row(activity, "天津市")));
		assertEquals("(3.8KB)", size(row(activity, "天津市")));
		// A deletion also asks the map to reload.
		assertTrue(mapAskedToReload());
	}

	@Test
	public void theOldDataPromptOpensTheListAndUpgradingReplacesTheOldFile() throws Exception {
		write(new File(old, "hainan.mvf"), served("hainan.mvf"), 2000);
		MapViewActivity map = startMap();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Because an old file sits in the old folder, the map shows this prompt at start; its
		// positive button opens the data screen.
		assertEquals("数据更新重要提示", shadowOf(prompt).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(new ComponentName(map, RsfManageActivity.class), started.getComponent());

		RsfManageActivity activity = open(started);
		click(row(activity, "海南省"));
		// The upgrade fetches the full 3400 bytes into hainan.pvf and then removes the old mvf.
		waitForFile("hainan.pvf", 3400);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !new File(old, "hainan.mvf").exists();
			}
		});
		assertArrayEquals(served("hainan.mvf"), Files.readAllBytes(new File(cn, "hainan.pvf").toPath()));
		waitForAction(activity, "海南省", "del");
		assertEquals("del", action(row(activity, "海南省")));
	}

	@Test
	public void noStorageCardAndAnUnreachableHostShowTheirMessages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		RsfManageActivity activity = openFromPersonCentre();
		click(row(activity, "北京市"));
		assertEquals(app.getString(R.string.sd_unavailable_fail), ShadowToast.getTextOfLatestToast());
		// With no card present, the click writes no partial file.
		assertFalse(new File(cn, "beijing.down").exists());
		activity.findViewById(R.id.down_global).performClick();
		assertEquals(app.getString(R.string.sd_unavailable_fail), ShadowToast.getTextOfLatestToast());

		// the device cannot reach the data host: no list, the code's hint
		RsfManager.destory();
		// A null active network leaves the device offline, so the list cannot load and tv_no_info
		// shows rsf_checkout_net.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RsfManageActivity offline = openFromPersonCentre();
		TextView hint = (TextView) offline.findViewById(R.id.tv_no_info);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(app.getString(R.string.rsf_checkout_net), hint.getText().toString());
	}
}
