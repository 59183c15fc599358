/*
 * Drives the feedback screen through its form and checks what the search host recorded from it.
 * Before each test the shared setup goes online and the server's record of received requests is
 * emptied. Each test opens a fresh screen, types, taps send, and then either waits for the answer
 * dialog or checks the refusal toast. The sent helper joins every recorded phonelog/ request, so
 * an empty result means nothing was posted.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.ellaza.android.mapbarmap1.R;

import stubserver.StubServer;

/** Feedback, started as the person centre starts it; the search host takes it (phonelog/). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void online() throws Exception {
		Screens.online();
		// Clearing the record here means sent sees only this test's requests.
		StubServer.clearReceived();
	}

	private static FeedbackActivity open() {
		return Robolectric.buildActivity(FeedbackActivity.class, Screens.goTo(FeedbackActivity.class)).setup().get();
	}

	/** The feedback requests the search host received, decoded. */
	private static String sent() throws Exception {
		StringBuilder all = new StringBuilder();
		// A request counts if it reached either host name; requests to any other host are not
		// looked at.
		for (String host : new String[] { "wireless.maps.example", "src.wireless.maps.example" }) {
			for (StubServer.Received r : StubServer.received(host)) {
				if (r.uri.contains("phonelog/")) {
					// Decoding turns the percent-encoded text and number back into plain
					// characters, so contains can match them.
					all.append(URLDecoder.decode(r.uri, "UTF-8"));
				}
			}
		}
		return all.toString();
	}

	@Test
	public void theTextAndContactReachTheHost() throws Exception {
		FeedbackActivity feedback = open();
		((EditText) feedback.findViewById(R.id.edt_description)).setText("公交换乘结果很准确");
		((EditText) feedback.findViewById(R.id.edt_contact)).setText("13800138000");
		feedback.findViewById(R.id.btn_sendFeedback).performClick();
		// the "sending" wait dialog (a ProgressDialog) shows first; the answer's dialog follows it
		AlertDialog done = null;
		// Polls for up to 30 seconds of wall time and stops only on a dialog that is not the
		// progress dialog. If time runs out, done may still be null or the wait dialog, and the
		// assertion below fails.
		for (long end = System.currentTimeMillis() + 30000; (done == null || done instanceof ProgressDialog) && System.currentTimeMillis() < end;) {
			Screens.idle(50);
			done = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(feedback.getString(R.string.toast_feedback_sendsuccess),
				org.robolectric.Shadows.shadowOf(done).getMessage().toString());
		String sent = sent();
		assertTrue(sent, sent.contains("公交换乘结果很准确"));
		assertTrue(sent, sent.contains("13800138000"));
	}

	@Test
	public void anEmptyTextIsRefused() throws Exception {
		FeedbackActivity feedback = open();
		((EditText) feedback.findViewById(R.id.edt_contact)).setText("13800138000");
		feedback.findViewById(R.id.btn_sendFeedback).performClick();
		assertEquals(feedback.getString(R.string.toast_validatedata_feedback_descriptionisnull),
				ShadowToast.getTextOfLatestToast());
		Screens.idle(500);
		// An empty string means that, after 500 of idling, neither host holds a phonelog/ request.
		assertEquals("", sent());
	}
}
