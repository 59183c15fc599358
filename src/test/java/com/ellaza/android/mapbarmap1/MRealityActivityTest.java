/*
 * Runs the camera radar under Robolectric: each test starts the main map, gives it a fix, clicks
 * its radar button and builds the radar from the intent that click recorded, with an orientation
 * sensor added beforehand. The preview surface's callbacks are driven by hand. Headings are then
 * sent through the shadow SensorManager, and the rows the list shows at each heading are read
 * back. The radar's searches are found among the requests StubServer received. The radar's
 * category, indexes and result list are statics that outlive a test, so each test first puts them
 * back.
 */
package com.ellaza.android.mapbarmap1;

import static com.ellaza.android.mapbarmap1.MainMap.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.search.SearchListResultActivity;

import stubserver.StubServer;

/**
 * The camera radar, opened from the main map's radar button with a GPS fix and orientation
 * readings given through Robolectric's LocationManager and SensorManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MRealityActivityTest {
	/** The category a new process starts the radar with; a pick in one test lasts in the statics. */
	private static final String[] FIRST = { MRealityActivity.scanner_type, MRealityActivity.scanner_name };
	/**
	 * The main map the radar was opened from; a test can give it a later fix to move the radar's
	 * search.
	 */
	private MapViewActivity map;
	/**
	 * The orientation sensor added to the radar's SensorManager in openRadar; turn() sends its
	 * readings, so openRadar must run before any turn.
	 */
	private Sensor orientation;
	/**
	 * Kept so a test can pause, stop and restart the radar it built.
	 */
	private ActivityController<MRealityActivity> controller;

	@Before
	public void reset() throws Exception {
		MainMap.reset();
		// FIRST is read when the class loads, before any test picks a category, so copying it back
		// here starts every test from the same category and indexes.
		MRealityActivity.scanner_type = FIRST[0];
		MRealityActivity.scanner_name = FIRST[1];
		MRealityActivity.typeNO = 0;
		MRealityActivity.subtypeNO = 0;
	}

	@After
	public void settle() throws InterruptedException {
		// A second of idle time after each test, so work the radar started does not spill into the
		// next test's reset.
		idle(1000);
	}

	/** The map with a fix at (lat, lon), then its radar button. */
	private MRealityActivity openRadar(double lat, double lon) throws Exception {
		map = MainMap.start();
		MainMap.fix(map, lat, lon, "北京");
		// Cleared after the map's own fix and before the radar opens, so searched() finds only
		// requests the radar makes.
		StubServer.clearReceived();
		map.findViewById(R.id.iv_reality).performClick();
		// The click only records the intent; the test builds the radar from it so it can add the
		// sensor first and keep the controller.
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(MRealityActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(MRealityActivity.class, intent);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before setup() runs the radar's create and resume, so it is already
		// listed when the radar asks the SensorManager for it.
		shadowOf(sensors).addSensor(orientation);
		MRealityActivity radar = controller.setup().get();
		// the camera preview's surface comes up
		SurfaceView preview = (SurfaceView) radar.findViewById(R.id.scanner_preview);
		SurfaceHolder holder = preview.getHolder();
		// Robolectric does not bring a surface up by itself, so every callback registered on the
		// fake holder gets surfaceCreated, then a 640x480 surfaceChanged.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		return radar;
	}

	private void turn(MRealityActivity radar, float azimuth) throws InterruptedException {
		ShadowSensorManager sensors = shadowOf((SensorManager) radar.getSystemService(Context.SENSOR_SERVICE));
		// The azimuth goes in values[0] with pitch and roll zero; the 100 ms idle afterwards lets
		// the radar rebuild its list for the new heading.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { azimuth, 0, 0 }).setTimestamp(System.nanoTime()).build());
		idle(100);
	}

	/**
	 * Takes the first text of each row by asking the adapter for a fresh view per position; with
	 * no adapter set yet the list is empty.
	 */
	private static List<String> rows(MRealityActivity radar) {
		ListView list = (ListView) radar.findViewById(R.id.lv_scanner_result_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView text1 = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1);
			rows.add(text1.getText().toString());
		}
		return rows;
	}

	/**
	 * Turns until the list holds at least n rows; the readings go round the compass, again while
	 * the search's answer may still come.
	 */
	private List<String> turnUntil(MRealityActivity radar, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		do {
			// One pass steps the azimuth 0, 30, ... 330; if no heading shows n rows, passes repeat
			// until 30 s have gone, as the search's answer may arrive in the middle of a pass.
			for (int a = 0; a < 360; a += 30) {
				turn(radar, a);
				if (rows(radar).size() >= n) {
					return rows(radar);
				}
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no heading shows " + n + " rows");
	}

	/** Waits for the stand-in search host's answer to the radar's search. */
	private static String searched() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle(100);
			for (StubServer.Received r : StubServer.received("src.wireless.maps.example")) {
				// Polls every 100 ms for a request whose URI holds "tp=2&", then idles 300 ms more
				// so the answer is handled before the URI is returned.
				if (r.uri.contains("tp=2&")) {
					idle(300);
					return r.uri;
				}
			}
		}
		throw new AssertionError("no search");
	}

	@Test
	public void radarSearchesAroundTheFixAndTurnsWithThePhone() throws Exception {
		MRealityActivity radar = openRadar(39.905, 116.315);
		// A non-null camera field shows Camera.open succeeded; the NoCamera test checks the
		// opposite.
		assertNotNull(ReflectionHelpers.getField(radar, "camera"));
		String uri = searched();
		// The first search uses the category from FIRST: its code is in the URI and its name on
		// the category button.
		assertTrue(uri.contains("type=110&"));
		assertEquals("中餐馆", ((TextView) radar.findViewById(R.id.btn_scanner_type)).getText().toString());

		List<String> ahead = turnUntil(radar, 2);
		assertTrue(ahead.get(0).startsWith("1.") && ahead.get(0).contains("酒家"));
		assertTrue(ahead.get(1).startsWith("2."));
		ListView list = (ListView) radar.findViewById(R.id.lv_scanner_result_list);
		TextView where = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text3);
		// The third text of a row must hold a compass letter followed somewhere by a digit.
		assertTrue(where.getText().toString().matches(".*[东南西北].*\\d.*"));
		// turning the phone round turns the radar: other places lie ahead
		float heading = 360 - (Integer) ReflectionHelpers.getField(findTriangle(radar), "heading");
		turn(radar, (heading + 180) % 360);
		assertFalse(ahead.equals(rows(radar)));
	}

	@Test
	public void backOnTheRadarItFollowsTheFixAgain() throws Exception {
		openRadar(39.905, 116.315);
		searched();
		// Stopped for 2.5 s and restarted, the radar must search again when the map's fix moves
		// about 0.02 degrees north and east.
		controller.pause().stop();
		idle(2500);
		controller.restart().start().resume();
		StubServer.clearReceived();
		MainMap.fix(map, 39.925, 116.335, "北京");
		searched();
	}

	@Test
	public void theFarthestPlaceStaysOnTheRadar() throws Exception {
		// here all thirteen places lie well inside the widest scale, so the radar zooms in
		MRealityActivity radar = openRadar(39.8945, 116.3245);
		searched();
		turnUntil(radar, 2);
		List<String> shown = new ArrayList<String>();
		// Rows from every heading of one full turn are gathered, so the check does not depend on
		// which heading faces the farthest place.
		for (int a = 0; a < 360; a += 30) {
			turn(radar, a);
			shown.addAll(rows(radar));
		}
		assertTrue(shown.toString(), shown.contains("1.瑞祥酒家"));// the farthest
	}

	private static Object findTriangle(MRealityActivity radar) {
		// The triangle is looked up by tag from the window's decor view, as the test holds no
		// reference to it.
		return radar.getWindow().getDecorView().findViewWithTag("MAPVAR_SCANNER_ANGLE_VIEW");
	}

	@Test
	public void theCategoryDialogChangesWhatIsSearched() throws Exception {
		MRealityActivity radar = openRadar(39.905, 116.315);
		searched();
		StubServer.clearReceived();
		radar.findViewById(R.id.btn_scanner_type).performClick();
		MRotateDialog types = (MRotateDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) types.findViewById(R.id.dialog_list);
		assertEquals("餐饮", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// Position 1 of the top list opens the subtype dialog and closes the first dialog.
		list.performItemClick(null, 1, 1); // 购物
		MRotateDialog subtypes = (MRotateDialog) ShadowDialog.getLatestDialog();
		assertFalse(types.isShowing());
		list = (ListView) subtypes.findViewById(R.id.dialog_list);
		assertEquals("超市", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// Picking the first subtype closes its dialog, sets the button's text, starts a search
		// with the new code and leaves typeNO at 1, the top category picked.
		list.performItemClick(null, 0, 0);
		assertFalse(subtypes.isShowing());
		assertEquals("超市", ((TextView) radar.findViewById(R.id.btn_scanner_type)).getText().toString());
		assertTrue(searched().contains("type=2001"));
		assertEquals(1, MRealityActivity.typeNO);
		// a dialog built with its own content view shows as well
		assertTrue(new MRotateDialog.Builder(radar).setContentView(new TextView(radar)).show().isShowing());
	}

	@Test
	public void aPlaceOpensItsDetailAndMoreOpensTheList() throws Exception {
		MRealityActivity radar = openRadar(39.905, 116.315);
		searched();
		turnUntil(radar, 3);
		ListView list = (ListView) radar.findViewById(R.id.lv_scanner_result_list);
		// The first row opens the detail with the POIObject as the "poi" extra; that name ends the
		// row's text after its number.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(radar).getNextStartedActivity();
		assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
		String name = ((POIObject) detail.getSerializableExtra("poi")).getName();
		assertTrue(rows(radar).get(0).endsWith(name));

		// With three rows, position 2 opens the full result list, not a detail, and the static
		// result list must already be filled for it.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent more = shadowOf(radar).getNextStartedActivity();
		assertEquals(SearchListResultActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("realityactivity", more.getStringExtra("from"));
		assertEquals("中餐馆", more.getStringExtra("type"));
		assertEquals("北京", more.getStringExtra("cityName"));
		assertFalse(MRealityActivity.search_result_vPois.isEmpty());
	}

	@Test
	public void withoutNetworkTheCategoryButtonSaysSo() throws Exception {
		MRealityActivity radar = openRadar(39.905, 116.315);
		searched();
		// With no active network the category button only toasts; the latest dialog may be an
		// older one, so the check is that it is not an MRotateDialog.
		shadowOf((ConnectivityManager) radar.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		radar.findViewById(R.id.btn_scanner_type).performClick();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals("网络不可用，请检查网络连接", toast.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog() instanceof MRotateDialog);
	}

	/** A device whose camera cannot be opened, as Camera.open fails there. */
	@Implements(Camera.class)
	public static class NoCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void withoutACameraTheRadarStillShowsThePlaces() throws Exception {
		MRealityActivity radar = openRadar(39.905, 116.315);
		// The camera field stays null, and the search and rows must still work without it.
		assertNull(ReflectionHelpers.getField(radar, "camera"));
		searched();
		assertFalse(turnUntil(radar, 1).isEmpty());
	}
}
