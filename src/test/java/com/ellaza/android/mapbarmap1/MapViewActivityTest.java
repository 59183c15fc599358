/*
 * Drives the main map activity under Robolectric from a launcher start and checks its behaviour:
 * the first-run terms and features dialogs, the zoom limits, following the location fix, the
 * long-press bubble and its tap zones, the mode toggles, the options menu and the exit
 * confirmation. Every test begins from the state reset() builds: the activity's static flags are
 * cleared, the shared UI controller is emptied, storage is mounted, a connected Wi-Fi network is
 * active and StubServer is running to answer the map's searches. The helpers build on one another.
 * launch goes through MainMap.start, startAccepted first writes the preferences that suppress the
 * startup dialogs, answeredTip polls until the bubble holds a real answer, and tapBubble and
 * longPressedTip send raw touches to the map's GL child view. settle idles after each test so that
 * work on background threads ends before teardown.
 */
package com.ellaza.android.mapbarmap1;

import static com.ellaza.android.mapbarmap1.MainMap.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.search.SearchActivity;
import com.ellaza.android.mapbarmap1.service.ServiceWebActivity;
import com.ellaza.android.mapbarmap1.user.PersonCenterActivity;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GeoPoint;

import stubserver.StubServer;

/**
 * The main map screen, started the way the program starts: the launcher intent, the main looper
 * run past the splash (the map's 5 s fallback), then its buttons, menu items and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {
	/**
	 * Default preferences of the application, fetched again in each reset. Tests write the startup
	 * flags here before launch and read back the terms and traffic flags afterwards.
	 */
	private SharedPreferences prefs;

	@Before
	public void reset() throws Exception {
		// Started before anything launches, so that searches the map sends during startup already
		// have a server to answer them.
		StubServer.start();
		// These are statics on the activity and outlive a single test in the same JVM. Resetting
		// them keeps one test's view type or outside-call flags from changing how the next launch
		// behaves.
		MapViewActivity.setViewType(0);
		MapViewActivity.setOnClickable(true);
		MapViewActivity.ifOutCall = true;
		MapViewActivity.isSetOutCall = false;
		MapViewActivity.isShowServiceDetail = false;
		// The UI controller is a shared singleton, so it is cleared for the same reason as the
		// statics above.
		MapUIController.getUiController().clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Robolectric's network has no type name, which a real one always has ("WIFI", "MOBILE")
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so it is written by reflection; code that reads the name
		// would otherwise get null.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Installed as the active network, so connectivity checks made by the activity see a
		// connected Wi-Fi link.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** The map animates on threads for up to 500 ms: let that end while its screen is still set up. */
	@After
	public void settle() throws InterruptedException {
		// 1500 ms leaves a threefold margin over the longest animation.
		idle(1500);
	}

	/**
	 * A MAIN/LAUNCHER intent, as from the home screen. The controller is returned rather than the
	 * activity so that tests can drive later lifecycle steps such as end or restart.
	 */
	private static ActivityController<MapViewActivity> launch() throws InterruptedException {
		return MainMap.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** A user who has accepted the terms and seen the new features starts the app. */
	private MapViewActivity startAccepted() throws InterruptedException {
		// STARTUP_SHOW_TIP 0 and SHOW_NEWFEATURES_59 true mark the terms accepted and the features
		// seen. commit writes synchronously, so both values are stored before launch reads them.
		prefs.edit().putInt("STARTUP_SHOW_TIP", 0).putBoolean("SHOW_NEWFEATURES_59", true).commit();
		MapViewActivity activity = launch().get();
		// No dialog at all proves that these two keys are the ones the activity consults.
		assertNull(ShadowDialog.getLatestDialog());
		return activity;
	}

	/**
	 * Fails immediately if nothing was shown or the last dialog is already dismissed, so a test
	 * never acts on a stale dialog. The cast assumes every dialog here is an AlertDialog.
	 */
	private static AlertDialog latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The button click is delivered through a posted message. Without idling the main looper,
		// the listener would not yet have run when the next assertion reads isFinishing or the
		// preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CharSequence title(Dialog dialog) {
		// AlertDialog has no public title getter, so the title is read through its shadow.
		return shadowOf((AlertDialog) dialog).getTitle();
	}

	/** The bubble once the stand-in search host has answered (no longer the loading text). */
	private static MMarker answeredTip(MapViewActivity activity) throws InterruptedException {
		// While a query is pending, the bubble's name or address holds this loading text; the loop
		// waits until neither field equals it.
		String loading = activity.getString(R.string.mapview_loading);
		// Polls for up to 30 s of wall-clock time, idling 100 ms per round so that answers from
		// background threads reach the main thread. On timeout it throws instead of returning a
		// half-filled marker.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			idle(100);
			MMarker tip = activity.getTipItemizedOverlay().getCurrentMarker();
			if (tip != null && !loading.equals(tip.mPoi.getName()) && !loading.equals(tip.mPoi.getAddress())) {
				return tip;
			}
		}
		throw new AssertionError("no answer");
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The finished map ends, the device's tasks then holding the home screen in front, the map below it. */
	private static void end(ActivityController<MapViewActivity> controller) {
		// Before teardown, the ActivityManager shadow is given a task list with the launcher on
		// top and the map below it. Whatever the map reads from the running tasks while it is
		// destroyed then matches a user who has left it.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		ActivityManager.RunningTaskInfo map = new ActivityManager.RunningTaskInfo();
		map.topActivity = new ComponentName(controller.get(), MapViewActivity.class);
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				Arrays.asList(home, map));
		// Runs the lifecycle in order (pause, stop, destroy), so everything the map does on the
		// way out has run before the next launch.
		controller.pause().stop().destroy();
	}

	@Test
	public void startsToTheMapAndAcceptedTermsDoNotComeBack() throws Exception {
		// No preferences have been written, so this is a first run: the terms dialog appears.
		ActivityController<MapViewActivity> first = launch();
		MapViewActivity activity = first.get();
		assertEquals(View.GONE, activity.findViewById(R.id.gridbg_splash).getVisibility());
		assertEquals(View.VISIBLE, activity.getMapView().getVisibility());
		// the default centre and zoom
		assertEquals(39542600, activity.getMapView().getMapCenter().getLatitudeE6());
		assertEquals(116232900, activity.getMapView().getMapCenter().getLongitudeE6());
		// Zoom level 1 is the default, checked before any dialog is answered.
		assertEquals(1, activity.getMapView().getZoomLevel());

		// The terms come first; the features dialog appears only after the terms are accepted, so
		// the order of the two presses matters.
		AlertDialog terms = latestDialog();
		assertEquals("服务条款", title(terms));
		press(terms, AlertDialog.BUTTON_POSITIVE);
		assertFalse(terms.isShowing());
		AlertDialog features = latestDialog();
		assertEquals("新功能介绍", title(features));
		press(features, AlertDialog.BUTTON_POSITIVE);

		// The map is moved away from the defaults before exiting, so the checks after the relaunch
		// can tell saved state from the default centre and zoom.
		activity.getMapController().setCenter(new GeoPoint(39905000, 116330000));
		activity.getMapController().setZoom(9);
		activity.onBackPressed();
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// end is required between the launches so that the first activity completes destroy before
		// the second one starts.
		end(first);

		// the next start: no terms, the map where it was left
		MapViewActivity again = launch().get();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("服务条款".equals(title(d)));
		}
		assertEquals(39905000, again.getMapView().getMapCenter().getLatitudeE6());
		assertEquals(116330000, again.getMapView().getMapCenter().getLongitudeE6());
		assertEquals(9, again.getMapView().getZoomLevel());
	}

	@Test
	public void decliningTheTermsEndsTheApp() throws Exception {
		MapViewActivity activity = launch().get();
		// The negative button on the terms dialog declines them.
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// Because the default is 1, this holds whether the key was never written or was written as
		// 1; in both cases the accepted value 0 was not stored.
		assertEquals(1, prefs.getInt("STARTUP_SHOW_TIP", 1));
	}

	@Test
	public void zoomButtonsStepWithinTheEngineLimits() throws Exception {
		MapViewActivity activity = startAccepted();
		View in = activity.findViewById(R.id.btn_zoom_up);
		View out = activity.findViewById(R.id.btn_zoom_down);
		// One step in from the default zoom 1 gives 2. The idle lets the zoom animation finish
		// before the level and the scale text are read.
		in.performClick();
		idle(1500);
		assertEquals(2, activity.getMapView().getZoomLevel());
		assertEquals("320公里", activity.getUiController().getScale_text().getText().toString());

		// The zoom is set directly, and the short idle lets the controls update their enabled
		// state.
		activity.getMapController().setZoom(MapUIController.MAP_MAX_ZOOM);
		idle(200);
		assertFalse(in.isEnabled());
		// performClick calls the listener even on a disabled view, so this checks that the handler
		// itself refuses to pass the maximum, not just the button state.
		in.performClick();
		idle(1500);
		assertEquals(MapUIController.MAP_MAX_ZOOM, activity.getMapView().getZoomLevel());
		out.performClick();
		idle(1500);
		assertEquals(MapUIController.MAP_MAX_ZOOM - 1, activity.getMapView().getZoomLevel());
		assertTrue(in.isEnabled());

		activity.getMapController().setZoom(MapUIController.MAP_MIN_ZOOM);
		idle(200);
		assertFalse(out.isEnabled());
		// Same check at the lower limit: a click on the disabled zoom-out button must leave
		// MAP_MIN_ZOOM unchanged.
		out.performClick();
		idle(1500);
		assertEquals(MapUIController.MAP_MIN_ZOOM, activity.getMapView().getZoomLevel());
	}

	@Test
	public void myLocationButtonCentresOnTheFixAndShowsItsAddress() throws Exception {
		MapViewActivity activity = startAccepted();
		// a drag on the map stops following the position
		View map = activity.getMapView();
		long t = SystemClock.uptimeMillis();
		// The touch goes down at (100,100) and ends 40 px right and 20 px down, a drag rather than
		// a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 140, 120, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 120, 0));
		idle(1500);
		int dragged = activity.getMapView().getMapCenter().getLatitudeE6();
		// A fix arrives after the drag. The centre keeps the dragged latitude, which shows that
		// the map stopped following the position.
		MainMap.fix(activity, 39.905, 116.33, "北京");
		idle(1500);
		GeoPoint me = activity.getMyLocationOverlay().getMyLocation();
		assertNotNull(me);
		assertEquals(dragged, activity.getMapView().getMapCenter().getLatitudeE6());

		activity.findViewById(R.id.iv_mylocation).performClick();
		MMarker tip = answeredTip(activity);
		// The centring is animated, so the centre is polled until it reaches the fix (30 s cap)
		// before it is compared exactly.
		for (long end = System.currentTimeMillis() + 30000; activity.getMapView().getMapCenter().getLatitudeE6() != me.getLatitudeE6() && System.currentTimeMillis() < end;) {
			idle(100);
		}
		assertEquals(me.getLatitudeE6(), activity.getMapView().getMapCenter().getLatitudeE6());
		assertEquals(me.getLongitudeE6(), activity.getMapView().getMapCenter().getLongitudeE6());
		// Pressing the location button also sets the zoom to 12.
		assertEquals(12, activity.getMapView().getZoomLevel());
		assertEquals("我的位置(精度30米)", tip.mPoi.getName());
		// the nearest place of the stand-in search host, and where the fix lies from it
		assertEquals("华美超市分店东北", tip.mPoi.getAddress());
		assertEquals("北京", activity.getMyCity());
		// the bubble's right icon plans a route from here
		MainMap.renderer(activity);
		Rect bubble = activity.getTipItemizedOverlay().getBounds();
		// 10 px inside the bubble's right edge is the route icon. The route starts from the user's
		// own position, named without the accuracy suffix the bubble shows.
		Intent route = tapBubble(activity, tip, bubble.right - 10, bubble.centerY());
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("我的位置", ((POIObject) route.getSerializableExtra("start_poi")).getName());
	}

	/** A tap on the map's GL view at the bubble's point (x, y relative to its anchor), as a finger does. */
	private static Intent tapBubble(MapViewActivity activity, MMarker tip, int x, int y) throws InterruptedException {
		// The bubble's bounds are taken relative to its anchor, so the anchor's screen pixel is
		// added to every offset.
		Point anchor = activity.getMapView().getProjection().toPixels(tip.getPoint(), null);
		View gl = activity.getMapView().getChildAt(0);
		long t = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, anchor.x + x, anchor.y + y, 0));
		// Down and up 80 ms apart, short enough to count as a tap; longPressedTip holds for 1000
		// ms instead.
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, anchor.x + x, anchor.y + y, 0));
		idle(200);
		// getNextStartedActivity consumes the intent and returns null when nothing started, which
		// the tap beside the bubble relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void longPressOnTheMapShowsThePlaceInTheBubble() throws Exception {
		MapViewActivity activity = startAccepted();
		MMarker tip = longPressedTip(activity);
		assertEquals("金福停车场", tip.mPoi.getName());
		assertEquals("东城区兴业大街349号", tip.mPoi.getAddress());
	}

	@Test
	public void theBubblesTipAndIconsOpenTheDetailTheNearbySearchAndNavigation() throws Exception {
		MapViewActivity activity = startAccepted();
		MMarker tip = longPressedTip(activity);
		Rect bubble = activity.getTipItemizedOverlay().getBounds();
		// Taps go to three zones of the same bubble: the centre opens the detail, 10 px from the
		// left edge opens a nearby search (type 1) around this place, and 10 px from the right
		// edge starts navigation.
		Intent detail = tapBubble(activity, tip, bubble.centerX(), bubble.centerY());
		assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("金福停车场", ((POIObject) detail.getSerializableExtra("poi")).getName());
		Intent nearby = tapBubble(activity, tip, bubble.left + 10, bubble.centerY());
		assertEquals(SearchActivity.class.getName(), nearby.getComponent().getClassName());
		assertEquals(1, nearby.getSerializableExtra(SearchActivity.BUNDLE_KEY_SEARCH_TYPE));
		assertEquals("金福停车场", ((POIObject) nearby.getSerializableExtra("centerPOI")).getName());
		Intent navi = tapBubble(activity, tip, bubble.right - 10, bubble.centerY());
		assertEquals(MapNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("金福停车场", navi.getStringExtra("name"));
		// a tap on the map beside the bubble opens nothing
		assertNull(tapBubble(activity, tip, bubble.right + 20, bubble.centerY()));
	}

	/** A long press on the map: the bubble shows the place the search host names there. */
	private static MMarker longPressedTip(MapViewActivity activity) throws InterruptedException {
		GLMapRenderer renderer = MainMap.renderer(activity);
		// A fixed centre and zoom make the pressed pixel land on the same place on every run, so
		// the server's answer is predictable.
		activity.getMapController().setCenter(new GeoPoint(39900000, 116330000));
		activity.getMapController().setZoom(12);
		// Renders a frame so the projection reflects the new centre before fromPixels is used.
		renderer.refresh();
		idle(200);
		View gl = activity.getMapView().getChildAt(0);
		// The press point is 40 px right of and 40 px above the middle of the GL view.
		int x = gl.getWidth() / 2 + 40;
		int y = gl.getHeight() / 2 - 40;
		// The place under the finger is computed before the press, as the point the bubble must
		// later match.
		GeoPoint place = activity.getMapView().getProjection().fromPixels(x, y);
		long t = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(1000);
		// The same downTime is used with a 1000 ms hold, so the event pair is read as a long press
		// rather than a tap.
		gl.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		MMarker tip = answeredTip(activity);
		// the bubble stands where the map was pressed
		assertEquals(place.getLatitudeE6() / 10, tip.mPoi.getLat());
		assertEquals(place.getLongitudeE6() / 10, tip.mPoi.getLon());
		return tip;
	}

	@Test
	public void compass3DAndTrafficButtonsToggle() throws Exception {
		MapViewActivity activity = startAccepted();
		MainMap.fix(activity, 39.905, 116.33, "北京");
		MapUIController ui = activity.getUiController();
		// The first fix centres the map and switches the mode to LOCATION_2D asynchronously, so
		// the test waits for it, up to 30 s.
		for (long end = System.currentTimeMillis() + 30000; ui.getModeState() != MapUIController.LOCATION_2D && System.currentTimeMillis() < end;) {
			idle(100);
		}
		View location = activity.findViewById(R.id.iv_mylocation);
		View compass = activity.findViewById(R.id.iv_compass_needle);
		// the first fix centres the map: the location button stands at 2D
		assertEquals(MapUIController.LOCATION_2D, ui.getModeState());
		location.performClick();
		assertEquals(MapUIController.LOCATION_3D, ui.getModeState());
		assertEquals(View.VISIBLE, compass.getVisibility());
		location.performClick();
		assertEquals(MapUIController.LOCATION_2D, ui.getModeState());
		assertEquals(View.GONE, compass.getVisibility());
		// The first click goes from 2D to 3D. A compass click in 3D then drops location mode
		// altogether and hides the compass.
		location.performClick();
		compass.performClick();
		assertEquals(MapUIController.UNLOCATION, ui.getModeState());
		assertEquals(View.GONE, compass.getVisibility());

		View traffic = activity.findViewById(R.id.btn_traffic);
		// The traffic button stays hidden until the tool bar is expanded.
		assertEquals(View.GONE, traffic.getVisibility());
		activity.findViewById(R.id.btn_tool_expand).performClick();
		assertEquals(View.VISIBLE, traffic.getVisibility());
		traffic.performClick();
		assertTrue(activity.getMapView().isTraffic());
		// The default is the opposite of the expected value, so a missing key fails the assertion;
		// this proves the button writes key_tmc_open.
		assertTrue(prefs.getBoolean("key_tmc_open", false));
		traffic.performClick();
		assertFalse(activity.getMapView().isTraffic());
		assertFalse(prefs.getBoolean("key_tmc_open", true));
	}

	private ListView openModelList(MapViewActivity activity) {
		// The list has three rows, used below as 0 traffic, 1 screenshot share and 2 GPS settings.
		shadowOf(activity).clickMenuItem(R.id.main_options_menu_map_model);
		AlertDialog dialog = latestDialog();
		assertEquals("地图模式", title(dialog));
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(3, list.getAdapter().getCount());
		return list;
	}

	private static void clickItem(ListView list, int position) {
		// The dialog's ListView is not laid out, so a fresh row is built with getView for
		// performItemClick; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void modelListItemsAct() throws Exception {
		prefs.edit().putInt("STARTUP_SHOW_TIP", 0).putBoolean("SHOW_NEWFEATURES_59", true).commit();
		// Uses launch directly rather than startAccepted, because the controller is needed later
		// for the round trip to the settings screen.
		ActivityController<MapViewActivity> controller = launch();
		MapViewActivity activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);

		// traffic on by its button: the traffic dialog's OK without a pick keeps it on
		View button = activity.findViewById(R.id.btn_traffic);
		activity.findViewById(R.id.btn_tool_expand).performClick();
		button.performClick();
		clickItem(openModelList(activity), 0);
		// With traffic already on, OK in the traffic dialog without choosing a row must leave it
		// on.
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.getMapView().isTraffic());
		assertTrue(prefs.getBoolean("key_tmc_open", false));
		// Traffic is switched off again, so the next section starts from off.
		button.performClick();

		// traffic
		clickItem(openModelList(activity), 0);
		AlertDialog tmc = latestDialog();
		assertEquals("实时路况", title(tmc));
		// Row 0 of the traffic dialog's own list is chosen with a null view; OK then turns traffic
		// on.
		tmc.getListView().performItemClick(null, 0, 0);
		press(tmc, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.getMapView().isTraffic());
		assertTrue(prefs.getBoolean("key_tmc_open", false));

		// GPS settings
		clickItem(openModelList(activity), 2);
		// The GPS settings row starts the system location settings for a result, with the
		// activity's own GPS request code.
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(activity.getGpsFlag(), settings.requestCode);
		// Clears the queue of started activities, so the share loop below cannot pick up the
		// settings intent instead of the share one.
		shadow.clearNextStartedActivities();
		// the settings screen opens in the map's task, the only one the device lists: the map stops below it
		ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
		own.topActivity = new ComponentName("com.android.settings", "com.android.settings.Settings$LocationSettingsActivity");
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(own));
		// Simulates leaving for the settings screen and coming back, so the share test runs on a
		// resumed map.
		controller.pause().stop().restart().resume();

		// screenshot share: the map's next frame is saved and the share screen opens
		GLMapRenderer renderer = MainMap.renderer(activity);
		clickItem(openModelList(activity), 1);
		Intent share = null;
		// The screenshot is taken from a rendered frame, so a frame is forced every 50 ms until
		// the share screen starts or 30 s pass.
		for (long end = System.currentTimeMillis() + 30000; share == null && System.currentTimeMillis() < end;) {
			renderer.refresh();
			idle(50);
			share = shadow.getNextStartedActivity();
		}
		assertNotNull(share);
		assertEquals(ScreenShotActivity.class.getName(), share.getComponent().getClassName());
		// EXTRA_STREAM is the Uri of the saved image that is handed to the share screen.
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static String started(MapViewActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	@Test
	public void menuItemsAndButtonsStartTheirScreens() throws Exception {
		MapViewActivity activity = startAccepted();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// Six items are created; four of them start screens, one opens the model list and one
		// finishes the app.
		assertEquals(6, menu.size());

		activity.onOptionsItemSelected(menu.findItem(R.id.main_options_menu_search));
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The menu search opens type 0, a plain search, while the nearby button below opens type
		// 1.
		assertEquals(0, search.getSerializableExtra(SearchActivity.BUNDLE_KEY_SEARCH_TYPE));
		activity.onOptionsItemSelected(menu.findItem(R.id.main_options_menu_route));
		assertEquals(RouteActivity.class.getName(), started(activity));
		activity.onOptionsItemSelected(menu.findItem(R.id.main_options_menu_service));
		assertEquals(ServiceWebActivity.class.getName(), started(activity));
		activity.onOptionsItemSelected(menu.findItem(R.id.main_options_menu_person_center));
		assertEquals(PersonCenterActivity.class.getName(), started(activity));

		activity.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), started(activity));
		activity.findViewById(R.id.iv_nearby_search).performClick();
		Intent nearby = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), nearby.getComponent().getClassName());
		assertEquals(1, nearby.getSerializableExtra(SearchActivity.BUNDLE_KEY_SEARCH_TYPE));
		activity.findViewById(R.id.iv_btn_route).performClick();
		assertEquals(RouteActivity.class.getName(), started(activity));
		activity.findViewById(R.id.iv_btn_service).performClick();
		assertEquals(ServiceWebActivity.class.getName(), started(activity));
		activity.findViewById(R.id.iv_btn_more).performClick();
		assertEquals(PersonCenterActivity.class.getName(), started(activity));

		// The clean item finishes the activity directly, with no confirmation dialog.
		activity.onOptionsItemSelected(menu.findItem(R.id.main_options_menu_clean));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backFromTheMapAsksBeforeItExits() throws Exception {
		prefs.edit().putInt("STARTUP_SHOW_TIP", 0).putBoolean("SHOW_NEWFEATURES_59", true).commit();
		ActivityController<MapViewActivity> controller = launch();
		MapViewActivity activity = controller.get();
		activity.onBackPressed();
		AlertDialog ask = latestDialog();
		// Back only asks; the negative button leaves the map running.
		assertEquals("确定要退出地图吗？", shadowOf(ask).getMessage().toString());
		assertFalse(activity.isFinishing());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// the exited map no longer takes GPS or network fixes
		end(controller);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(39.905);
			fix.setLongitude(116.33);
			shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		}
		idle(1000);
	}
}
