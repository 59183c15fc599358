/*
 * Checks the person centre's function list: its rows, the screen each row opens, sharing the app,
 * switching the save-traffic mode and the traffic dialog. Rows are found by the text in their
 * text1 view. The helpers build each row view through the adapter and compare its trimmed text to
 * a string resource. A tap goes through ListView.performItemClick, with the row's position used as
 * both position and id. Tests read started intents from the activity's shadow, and the mode test
 * reopens the screen to see the stored setting.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;

/** The person centre, started as the main map's person-centre button and menu item start it. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterActivityTest {

	@Before
	public void online() throws Exception {
		Screens.online();
	}

	private static PersonCenterActivity open() {
		return Robolectric.buildActivity(PersonCenterActivity.class, Screens.goTo(PersonCenterActivity.class)).setup()
				.get();
	}

	private static ListView list(PersonCenterActivity pc) {
		return (ListView) pc.findViewById(R.id.lv_function_list);
	}

	private static String rowText(ListView lv, int position) {
		// getView with a null convert view builds a fresh row, so the text is what the adapter
		// gives now, not what a recycled view held.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.text1)).getText().toString().trim();
	}

	/** Taps the row that shows the title. */
	private static void tap(PersonCenterActivity pc, int title) {
		ListView lv = list(pc);
		String text = pc.getString(title);
		// The first row whose text matches is tapped. A title missing from the list fails the test
		// with that text.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (text.equals(rowText(lv, i))) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void listsItsItemsAndOpensTheirScreens() throws Exception {
		PersonCenterActivity pc = open();
		ListAdapter rows = list(pc).getAdapter();
		// The list has 12 rows, section headers among them: row 0 is the user_function header and
		// row 1 the first item.
		assertEquals(12, rows.getCount());
		assertEquals(pc.getString(R.string.user_function), rowText(list(pc), 0));
		assertEquals(pc.getString(R.string.my_data_manage_title), rowText(list(pc), 1));

		int[] titles = { R.string.my_data_manage_title, R.string.my_favorites_list_title, R.string.my_account_title,
				R.string.my_feedback_title, R.string.my_version_list_title };
		Class<?>[] screens = { RsfManageActivity.class, MyFavoritesListActivity.class, UserWebActivity.class,
				FeedbackActivity.class, VersionActivity.class };
		// Titles and screens are paired by index, so both arrays must keep the same order; each
		// tap must start exactly its paired screen.
		for (int i = 0; i < titles.length; i++) {
			tap(pc, titles[i]);
			assertEquals(screens[i].getName(), Screens.started(pc).getComponent().getClassName());
		}
		// a section header starts nothing
		list(pc).performItemClick(null, 0, 0);
		// null means the header click queued no activity.
		assertEquals(null, shadowOf(pc).getNextStartedActivity());
	}

	@Test
	public void sharingTheAppHandsTheTextAndTheImageToTheShareDialog() throws Exception {
		PersonCenterActivity pc = open();
		File image = new File(pc.getFilesDir(), "softshare.jpg");
		// The image file is filled after the screen opens, so the test waits up to 30 seconds for
		// it to be non-empty before tapping share.
		for (long end = System.currentTimeMillis() + 30000; image.length() == 0 && System.currentTimeMillis() < end;) {
			Screens.idle(50);
		}
		assertTrue("the asset is copied for the share dialog", image.length() > 0);
		tap(pc, R.string.my_softshare_title);
		Intent share = Screens.started(pc);
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(pc.getString(R.string.softshare_text), share.getStringExtra(Configs.EXTRA_CONTENT));
		assertEquals(image.getPath(), share.getStringExtra(Configs.EXTRA_FILE_PATH));
		// The share-type extra must be 22. Since 0 is the default when the extra is missing, an
		// absent extra fails here.
		assertEquals(22, share.getIntExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 0));
	}

	@Test
	public void theSaveTrafficModeSwitchesAndIsKept() throws Exception {
		PersonCenterActivity pc = open();
		// Row 3 shows the current mode's name, which is normal before any switch.
		assertEquals(pc.getString(R.string.user_mode_normal), rowText(list(pc), 3));
		tap(pc, R.string.user_mode_normal);
		String save = pc.getString(R.string.user_mode_save);
		// The toast formats toast_user_mode_switch with the new mode's name.
		assertEquals(pc.getString(R.string.toast_user_mode_switch, save), ShadowToast.getTextOfLatestToast());
		assertEquals(save, rowText(list(pc), 3));
		// The mode is kept as save_mode in the default shared preferences, and a freshly opened
		// screen reads it back from there.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(
				"save_mode", false));
		// the next visit starts in the kept mode
		assertEquals(save, rowText(list(open()), 3));
	}

	@Test
	public void theTrafficStatisticsDialogShowsTotalDownloadAndSend() throws Exception {
		PersonCenterActivity pc = open();
		tap(pc, R.string.my_traffic_title);
		// The latest dialog is the one the traffic tap just showed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(pc.getString(R.string.my_traffic_title),
				((TextView) dialog.findViewById(R.id.dialog_citychange_title)).getText().toString());
		ListView figures = (ListView) dialog.findViewById(R.id.scollview);
		int[] labels = { R.string.traffic_total, R.string.traffic_download, R.string.traffic_send };
		assertEquals(3, figures.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			TextView row = (TextView) figures.getAdapter().getView(i, null, figures).findViewById(R.id.itemcontent);
			// The three rows must begin with total, download and send, in that order; the figures
			// after each label are not checked.
			assertTrue(row.getText().toString().startsWith(pc.getString(labels[i])));
		}
		dialog.findViewById(R.id.btn_image_reader_cancel).performClick();
		// The cancel button must dismiss the dialog.
		assertTrue(!dialog.isShowing());
	}
}
