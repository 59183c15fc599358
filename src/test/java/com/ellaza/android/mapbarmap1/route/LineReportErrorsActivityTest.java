/*
 * Drives the wrong-route report screen's send button three times: with no error text, with a
 * contact it rejects, and then with both fields accepted. The first two sends are checked by the
 * toast they leave. The last send is awaited with the shared waitFor loop until the thanks dialog
 * shows. The text StubServer stored is then read back to confirm that the route ends and the error
 * message arrived together in one line, along with the contact number.
 */
package com.ellaza.android.mapbarmap1.route;

import static com.ellaza.android.mapbarmap1.route.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;

import stubserver.SearchServer;

/** Reporting a wrong route, as a route's report button opens it. */
@RunWith(RobolectricTestRunner.class)
public class LineReportErrorsActivityTest {

	@Test
	public void theReportReachesTheHostOnceBothFieldsAreRight() throws Exception {
		MapApplication app = online();
		// The route's start and end travel as extras, and the sent line later shows them joined by
		// "--" ahead of the error message.
		LineReportErrorsActivity report = start(LineReportErrorsActivity.class, new Intent()
				.setClass(app, LineReportErrorsActivity.class).putExtra("ROUTE_START", "光华路文昌路口,东城区")
				.putExtra("ROUTE_END", "安定路长青路口,东城区").putExtra("requestType", "1"));
		TextView error = (TextView) report.findViewById(R.id.edit_error_info);
		TextView contact = (TextView) report.findViewById(R.id.edit_contact_info);
		report.findViewById(R.id.btn_line_error_info_send).performClick();
		assertEquals("请填写错误信息", toast());
		error.setText("长青路口不能左转");
		contact.setText("不是电话");
		report.findViewById(R.id.btn_line_error_info_send).performClick();
		// The expected toast comes from a string resource rather than a literal, so it follows
		// whatever that resource holds.
		assertEquals(app.getString(R.string.poi_report_error_contact_nocorrect), toast());

		contact.setText("13800138000");
		report.findViewById(R.id.btn_line_error_info_send).performClick();
		// The send completes on another thread, so the dialog is polled until it shows the thanks
		// message rather than checked right away.
		waitFor(new Check() {
			public boolean done() {
				AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
				return d.isShowing() && "感谢您的反馈，报错已发送成功".equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		// FEEDBACK is a static list read by reflection, and only its last entry is checked, so
		// entries left by earlier sends don't matter; if the list were empty, get(size - 1) would
		// throw.
		List<String> received = ReflectionHelpers.getStaticField(SearchServer.class, "FEEDBACK");
		String last = received.get(received.size() - 1);
		assertTrue(last, last.contains("路线名称:光华路文昌路口,东城区--安定路长青路口,东城区   报错信息:长青路口不能左转"));
		assertTrue(last, last.contains("13800138000"));
	}
}
