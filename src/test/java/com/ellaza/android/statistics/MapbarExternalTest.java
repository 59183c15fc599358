/*
 * Checks the session reports that MapbarExternal sends to the statistics host. onResume sends a
 * launch report whose header carries the app key, channel and MD5 digests. onPause stores the
 * session's end time in the MapbarStatistic_state_<package> preferences. A later onResume, after a
 * gap of more than 30 s, sends a terminate report for the old session with the same sid and its
 * visited activities. Received bodies are zlib-deflated JSON, so the helper inflates them before
 * parsing.
 */
package com.ellaza.android.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.Inflater;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ellaza.android.statistics.data.Prosess;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapbarExternalTest {
	private static final String HOST = "stat.maps.example";

	/** Waits for the next report the stand-in receives after the first `seen` and returns it inflated. */
	private static JSONObject nextReport(int seen) throws Exception {
		// Up to 400 rounds of 50 ms (20 s) for a report at index seen; the inflate loop gathers
		// output in 4 KB pieces until the stream ends.
		for (int i = 0; i < 400; i++) {
			List<StubServer.Received> got = StubServer.received(HOST);
			if (got.size() > seen) {
				Inflater inflater = new Inflater();
				inflater.setInput(got.get(seen).body);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				while (!inflater.finished()) {
					out.write(buf, 0, inflater.inflate(buf));
				}
				return new JSONObject(out.toString("UTF-8"));
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no report");
	}

	/** Lets the delivery of the report reach MapbarStatistic, which then drops it from its cache. */
	private static void awaitDelivered(Context context) throws Exception {
		// A non-null cache means the report has not yet been delivered; waits up to 10 s, idling
		// the main looper so the delivery callback can run.
		for (int i = 0; i < 200 && Prosess.getJsonCache(context) != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resumeSendsNewSessionAndLaterResumeSendsTheEndedOne() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Reports received before this test are counted so they are not mistaken for this test's
		// reports.
		int seen = StubServer.received(HOST).size();

		MapbarExternal.onResume(activity);
		// seen++ passes the current index and then moves past it, so the next nextReport waits for
		// the following report.
		JSONObject launch = nextReport(seen++);
		assertEquals("10001", launch.getJSONObject("header").getString("appkey"));
		assertEquals("1 ellaza", launch.getJSONObject("header").getString("channel"));
		// the device's digests in full MD5 hex, two digits a byte
		assertTrue(launch.getJSONObject("header").getString("idmd5").matches("[0-9a-f]{32}"));
		assertTrue(launch.getJSONObject("header").getString("phone_md5").matches("[0-9a-f]{32}"));
		String sid = launch.getJSONObject("body").getJSONArray("launch").getJSONObject(0).getString("sid");
		awaitDelivered(activity);

		MapbarExternal.onPause(activity);
		SharedPreferences state = activity.getSharedPreferences("MapbarStatistic_state_" + activity.getPackageName(),
				Context.MODE_PRIVATE);
		// The default of -1 means onPause has not stored end_millis yet; waits up to 10 s.
		for (int i = 0; i < 200 && state.getLong("end_millis", -1) == -1; i++) {
			Thread.sleep(50);
		}
		// back after more than 30 s: the paused session ends and a new one starts
		state.edit().putLong("end_millis", state.getLong("end_millis", 0) - 31000).commit();
		MapbarExternal.onResume(activity);
		// The terminate entry carries the sid of the launch report read above.
		JSONObject end = nextReport(seen).getJSONObject("body").getJSONArray("terminate").getJSONObject(0);
		assertEquals(sid, end.getString("sid"));
		// atvs lists the visited activities, starting with the test's Activity class name.
		assertTrue(end.getString("atvs"), end.getString("atvs").startsWith("[android.app.Activity,"));
	}
}
