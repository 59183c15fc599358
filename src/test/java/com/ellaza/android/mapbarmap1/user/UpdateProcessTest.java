/*
 * Drives the manual update check from PersonCenterActivity: each test opens the person centre,
 * taps the update row found by its title, then answers the AlertDialogs that follow, found by
 * polling for the latest dialog with a given message. Setup points the static
 * UpdateProcess.MAPBAR_DATA_PATH at a temporary folder and teardown puts the saved value back, so
 * the download lands in a per-test directory and other tests keep the original path. Download
 * progress is judged from outside by the final install intent and the written file. Cancellation
 * is judged by looking for UpdateProcess inner-class run frames on live thread stacks.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.UpdateProcess;

import stubserver.StubServer;

/**
 * The manual update check, started from the person centre's software update row, against the
 * stand-in updates.example (which offers version 1.1.0; the manifest says 1.0).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateProcessTest {
	/**
	 * JUnit creates a fresh root for each test, so a temp.apk or update file written by one test
	 * cannot be seen by the next.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	/** The program's own /sdcard/mapbar/, given back after the test. */
	private String dataPath;

	@Before
	public void online() throws Exception {
		// Saved before it is overwritten below because the field is static and outlives the test;
		// dataPathBack writes this value back.
		dataPath = UpdateProcess.MAPBAR_DATA_PATH;
		Screens.online();
		// Clears the record of earlier dialogs so that dialog() cannot match one left over from a
		// previous test.
		ShadowDialog.reset();
		// External storage is reported as mounted before any check runs, so the download has
		// somewhere to go under the redirected path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the phone's /sdcard/mapbar/
		UpdateProcess.MAPBAR_DATA_PATH = sdcard.getRoot().getPath() + "/mapbar/";
	}

	@After
	public void dataPathBack() {
		UpdateProcess.MAPBAR_DATA_PATH = dataPath;
	}

	/** Opens the person centre and taps its software update row. */
	private static PersonCenterActivity checkFromThePersonCentre() {
		// Screens.goTo supplies the launch intent; setup() runs the activity through create, start
		// and resume before its views are read.
		PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class,
				Screens.goTo(PersonCenterActivity.class)).setup().get();
		ListView lv = (ListView) pc.findViewById(R.id.lv_function_list);
		String title = pc.getString(R.string.my_soft_update_title);
		// The row is matched by its text1 title rather than by a fixed position, so the test still
		// works if the list order changes; getView with a null convert view builds a fresh row
		// each time.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView text = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.text1);
			if (title.equals(text.getText().toString())) {
				// Position and id are both the row index; no view is passed.
				lv.performItemClick(null, i, i);
				return pc;
			}
		}
		throw new AssertionError("no update row");
	}

	/** Waits (up to 30 s) for a dialog with the message. */
	private static AlertDialog dialog(int message) throws InterruptedException {
		String text = RuntimeEnvironment.getApplication().getString(message);
		// Polls until the deadline because the dialog appears only after background work posts
		// back; the latest dialog may be an older one, such as the progress dialog, so its message
		// must match too.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// getMessage is null for dialogs without a message, so it is checked before toString.
			if (d != null && d.isShowing() && shadowOf(d).getMessage() != null
					&& text.equals(shadowOf(d).getMessage().toString())) {
				return d;
			}
			Screens.idle(50);
		}
		throw new AssertionError("no dialog " + text);
	}

	/** The update's download thread is still running. */
	private static boolean downloading() {
		// Any thread whose stack holds a run frame of a nested or anonymous class of UpdateProcess
		// (a name such as UpdateProcess$1) counts as the download still running.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(UpdateProcess.class.getName() + "$") && "run".equals(frame.getMethodName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper lets work posted by the click handler run before the caller looks
		// at the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		PersonCenterActivity pc = checkFromThePersonCentre();
		press(dialog(R.string.alert_update_latest_version), DialogInterface.BUTTON_POSITIVE);
		// Read right after the positive press, when the latest dialog is the progress dialog
		// (cancelStopsTheDownload checks its title).
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Waits up to 30 s; this prompt appears once the download has completed.
		AlertDialog finished = dialog(R.string.alert_finishload_install_version);
		// the progress dialog has closed, the install prompt shows
		assertFalse(progress.isShowing());
		press(finished, DialogInterface.BUTTON_POSITIVE);
		// The progress dialog's percent view is left at the final value, 100%.
		assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_percent)).getText().toString());

		Intent install = Screens.started(pc);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The installer is pointed at temp.apk under the redirected data path, and its bytes must
		// equal the file StubServer serves.
		assertEquals(new File(UpdateProcess.MAPBAR_DATA_PATH, "temp.apk"), apk);
		assertArrayEquals(Files.readAllBytes(StubServer.dataFile("update/map-update.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		// The person centre finishes itself once it has launched the installer.
		assertTrue(pc.isFinishing());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		PersonCenterActivity pc = checkFromThePersonCentre();
		press(dialog(R.string.alert_update_latest_version), DialogInterface.BUTTON_POSITIVE);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pc.getString(R.string.alert_downloading_software), shadowOf(progress).getTitle().toString());
		press(progress, DialogInterface.BUTTON_NEGATIVE);
		// the download's thread stops (it may not have opened the file yet when cancel came)
		for (long end = System.currentTimeMillis() + 30000; downloading() && System.currentTimeMillis() < end;) {
			Screens.idle(50);
		}
		assertFalse(downloading());
		// After cancellation no update file is left in the data path, whether it was deleted or
		// never created.
		assertFalse(new File(UpdateProcess.MAPBAR_DATA_PATH, UpdateProcess.MAPBAR_UPDATE_FILE).exists());
		// Cancel opens no further dialog: the latest one is still the progress dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == progress);
		assertNull(shadowOf(pc).getNextStartedActivity());
	}

	@Test
	public void theSameVersionSaysThereIsNone() throws Exception {
		// the update is installed already
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				"com.ellaza.android.mapbarmap1").versionName = "1.1.0";
		PersonCenterActivity pc = checkFromThePersonCentre();
		press(dialog(R.string.alert_is_latest_version), DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(pc).getNextStartedActivity());
	}

	@Test
	public void anUnreachableHostShowsTheMessage() throws Exception {
		// With no active network the check only shows the connect_service_fail toast and starts
		// nothing.
		Screens.connectivity().setActiveNetworkInfo(null);
		PersonCenterActivity pc = checkFromThePersonCentre();
		assertEquals(pc.getString(R.string.connect_service_fail), Screens.toast());
		assertNull(shadowOf(pc).getNextStartedActivity());
	}
}
