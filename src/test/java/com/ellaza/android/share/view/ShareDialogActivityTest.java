/*
 * Opens ShareDialogActivity with some content, clicks the Sina row, and checks that the editor
 * intent carries the choice and the content and that the dialog finishes. row finds a row by the
 * exact text of its label; ShareEditActivityTest reuses it.
 */
package com.ellaza.android.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.share.constant.Configs;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {

	/**
	 * Depth-first search from v for a TextView whose text equals label. Returns that TextView's
	 * parent, the view that takes the click, or null if no such text exists.
	 */
	static View row(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return (View) v.getParent();
		}
		// The instanceof test in the loop condition skips the loop for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = row(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void choosingSinaOpensTheEditorWithTheContent() {
		Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class);
		share.putExtra(Configs.EXTRA_CONTENT, "王府井");
		ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, share).setup().get();
		// If no row had this label, row returns null and performClick throws NullPointerException.
		row(dialog.getWindow().getDecorView(), "分享到新浪微博").performClick();
		Intent edit = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Configs.FROM_SINA_WEIBO, edit.getIntExtra("SHARE_CONFIGS", -1));
		assertEquals("王府井", edit.getStringExtra(Configs.EXTRA_CONTENT));
		// Choosing a row both starts the editor and finishes the dialog.
		assertTrue(dialog.isFinishing());
	}
}
