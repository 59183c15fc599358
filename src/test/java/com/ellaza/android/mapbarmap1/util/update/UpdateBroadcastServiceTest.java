/*
 * Drives the daily update check through its broadcasts. A boot, or a replacement of this app's own
 * package, arms a repeating RTC_WAKEUP alarm, and the alarm's PendingIntent starts
 * UpdateBroadcastService. That service queries StubServer and posts a notification whose buttons
 * are broadcasts to DownApkBroadcast. Setup starts StubServer with an empty request log, goes
 * online on Wi-Fi, and points DownApkBroadcast.MAPBAR_DATA_PATH at a temporary folder.
 * bootAndAlarm() fires the alarm by hand and polls for the notification, tap() rebuilds a button's
 * PendingIntent to send it, and downloading() looks for a live DownloadAPKThread.
 */
package com.ellaza.android.mapbarmap1.util.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;

import com.ellaza.android.mapbarmap1.pojo.SoftUpdateInfo;

import stubserver.StubServer;

/**
 * The daily update check: the boot broadcast arms the alarm, the alarm's broadcast fetches
 * android_update.json from the stand-in wireless.update.example (versionCode 2; the manifest says
 * 1) and posts the notification, whose buttons download or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateBroadcastServiceTest {
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();
	private Application app;

	@Before
	public void online() throws Exception {
		StubServer.start();
		// Clears the hosts StubServer has recorded, so received() only shows this test's requests.
		StubServer.clearReceived();
		app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Writes the same reflective type name as Screens.online, which is package-private in
		// another package and cannot be called from here.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// the phone's /sdcard/mapbar/
		DownApkBroadcast.MAPBAR_DATA_PATH = sdcard.getRoot().getPath() + "/mapbar/";
	}

	private static void idle(int ms) throws InterruptedException {
		// Runs ms / 50 rounds of 20 ms real sleep plus 50 ms of looper time; for example,
		// idle(1500) is 30 rounds, about 0.6 s of sleep.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * The system boots; the alarm then goes off. Gives the update notification, or null. Waits up
	 * to 30 s for it when one is offered, else 3 s after the stand-in got the request.
	 */
	private Notification bootAndAlarm(boolean offered) throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// the first check (in 15 s) and the daily one share one PendingIntent: the daily one stays
		List<ShadowAlarmManager.ScheduledAlarm> armed = alarms().getScheduledAlarms();
		assertEquals(1, armed.size());
		assertEquals(AlarmManager.INTERVAL_DAY, armed.get(0).interval);
		// Sending the operation is what AlarmManager does when the alarm goes off, so the service
		// starts without waiting a day.
		armed.get(0).operation.send();
		long end = System.currentTimeMillis() + 30000;
		// The after counter counts polling rounds since StubServer logged a request to the update
		// host. When no offer is expected, the loop stops 60 rounds later, about 3 s of looper
		// time, instead of waiting the full 30 s.
		for (int after = 0; notifications().isEmpty() && System.currentTimeMillis() < end && (offered || after < 60);) {
			idle(50);
			after += StubServer.received("wireless.update.example").isEmpty() ? 0 : 1;
		}
		return notifications().isEmpty() ? null : notifications().get(0);
	}

	private static boolean downloading() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Identifies the download by its thread class, counting it only while the thread is
			// alive.
			if (t instanceof DownloadAPKThread && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Taps the notification's button: the broadcast its PendingIntent holds. */
	private void tap(String action) throws Exception {
		// FLAG_NO_CREATE returns the existing PendingIntent matching this component and action, or
		// null, so the null check proves that the notification registered that button.
		PendingIntent button = PendingIntent.getBroadcast(app, 0,
				new Intent(app, DownApkBroadcast.class).setAction(action), PendingIntent.FLAG_NO_CREATE);
		assertNotNull(button);
		button.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theAppsOwnReplacementArmsTheDailyCheckAndAnotherAppsDoesNot() throws Exception {
		// Robolectric matches only a manifest receiver's first intent-filter (BOOT_COMPLETED), so
		// the second one's broadcast is handed to the receiver as the system would hand it
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		// A replacement of another package leaves nothing scheduled.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The alarm's saved intent targets UpdateBroadcastService.
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(UpdateBroadcastService.class.getName(), fires.getComponent().getClassName());
	}

	@Test
	public void aNewerVersionIsNotifiedDownloadedAndInstalled() throws Exception {
		Notification offer = bootAndAlarm(true);
		assertNotNull(offer);
		assertEquals("图吧地图更新", offer.tickerText.toString());
		// The download button's saved intent carries the SoftUpdateInfo built from the server's
		// JSON, so its apk name can be checked here.
		SoftUpdateInfo info = (SoftUpdateInfo) shadowOf(PendingIntent.getBroadcast(app, 0,
				new Intent(app, DownApkBroadcast.class).setAction(DownApkBroadcast.ACTION_DOWNLAOD),
				PendingIntent.FLAG_NO_CREATE)).getSavedIntent().getSerializableExtra(
				UpdateBroadcastService.BANDLE_SOFTINFO_NAME);
		assertEquals("map-update.apk", info.getApkName());

		tap(DownApkBroadcast.ACTION_DOWNLAOD);
		// the download's thread puts its progress notification up at once
		Notification downloading = null;
		long until = System.currentTimeMillis() + 30000;
		// Polls in 2 ms steps without idling the looper, so the progress notification is caught
		// while it is still up; by the time the install starts it has been removed.
		while (downloading == null && System.currentTimeMillis() < until) {
			List<Notification> shown = notifications();
			if (!shown.isEmpty() && shown.get(0) != offer) {
				downloading = shown.get(0);
			}
			Thread.sleep(2);
		}
		assertNotNull(downloading);
		idle(50);
		// Inflates the notification's RemoteViews to read its views: during a download the
		// progress bar is shown and the download button is hidden.
		View progress = downloading.contentView.apply(app, null);
		assertEquals("易行下载", ((TextView) progress.findViewById(R.id.text1)).getText().toString());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.progress_horizontal).getVisibility());
		assertEquals(View.GONE, progress.findViewById(R.id.btn_down_apk).getVisibility());
		Intent install = null;
		long end = System.currentTimeMillis() + 30000;
		// The install intent is the sign that the thread has finished writing the file.
		while (install == null && System.currentTimeMillis() < end) {
			idle(50);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the install screen starts", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(DownApkBroadcast.MAPBAR_DATA_PATH, DownApkBroadcast.MAPBAR_UPDATE_FILE), apk);
		assertArrayEquals(Files.readAllBytes(StubServer.dataFile("update/map-update.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertTrue("the progress notification is gone", notifications().isEmpty());
		// Lets trailing callbacks run before the downloading flag is read; the default of true
		// makes a missing key fail the assertion.
		idle(200);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AlarmUtil.KEY_IS_DOWN_STUATE, true));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		assertNotNull(bootAndAlarm(true));
		// A cancel 100 ms into the download must end the thread, remove every notification, start
		// no install, and leave no file.
		tap(DownApkBroadcast.ACTION_DOWNLAOD);
		idle(100);
		tap(DownApkBroadcast.ACTION_CANCLE);
		idle(1500);
		// the download's thread ends
		long end = System.currentTimeMillis() + 30000;
		while (downloading() && System.currentTimeMillis() < end) {
			idle(50);
		}
		assertFalse(downloading());
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(DownApkBroadcast.MAPBAR_DATA_PATH, DownApkBroadcast.MAPBAR_UPDATE_FILE).exists());
	}

	@Test
	public void noNewerVersionPostsNothing() throws Exception {
		// the update is installed already
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertNull(bootAndAlarm(false));
		assertFalse(StubServer.received("wireless.update.example").isEmpty());
	}
}
