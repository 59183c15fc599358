package com.ellaza.android.mapbarmap1.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	/** Records (whichButton, source) of each click. */
	private static DialogUtil.DialogOnClickListener recorder(final List<int[]> clicks) {
		return new DialogUtil.DialogOnClickListener() {
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				clicks.add(new int[] { whichButton, source });
			}
		};
	}

	@Test
	public void buttonsReportTheirOrderAndListItemsTheirIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<int[]> clicks = new ArrayList<int[]>();

		// 第二个按钮是中立按钮(-6), 第三个是取消按钮(-7)
		DialogUtil.dialogMessage(activity, "t", "m", "a", "b", "c", recorder(clicks));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogUtil.dialogMessage(activity, "t", "m", "a", null, "c", recorder(clicks));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DialogUtil.dialogList(activity, "t", new String[] { "x", "y", "z" }, null, "clear", null, recorder(clicks));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		assertEquals(3, clicks.size());
		assertEquals(DialogInterface.BUTTON_NEUTRAL, clicks.get(0)[0]);
		assertEquals(-6, clicks.get(0)[1]);
		assertEquals(DialogInterface.BUTTON_NEGATIVE, clicks.get(1)[0]);
		assertEquals(-7, clicks.get(1)[1]);
		assertEquals(2, clicks.get(2)[0]);
	}
}
