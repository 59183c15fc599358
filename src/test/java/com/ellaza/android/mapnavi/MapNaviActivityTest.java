/*
 * Runs MapNaviActivity under Robolectric. Each test starts it with the intent a POI detail builds,
 * feeds GPS fixes through the shadow LocationManager and steps the main looper until
 * NaviController holds a route. It then checks the views, the sounds counted through
 * ShadowMediaPlayer and the requests StubServer recorded. fix() and drive() share the static clock
 * and bearing, so fix times keep rising across tests; countPlays() sets the bearing back and
 * zeroes the play count. Every started controller is kept and taken down in settle().
 */
package com.ellaza.android.mapnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.route.Screens;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.maps.CoordinateShift;
import com.ellaza.android.navi.MRouteInfo;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.navi.NaviMapView;

import stubserver.StubServer;

/**
 * Turn-by-turn navigation, started as a POI detail's "navigate" starts it, with GPS fixes given
 * through Robolectric's LocationManager and the navigation host's routes from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class MapNaviActivityTest {

	/**
	 * Order matters here. The stub server runs and its log is emptied before any activity asks it,
	 * and the GPS shadow's static listeners and status from an earlier test are dropped.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.clearReceived();
		GpsStatusShadow.reset();
		// The app sees an active Wi-Fi connection, with the type name "WIFI" written straight into
		// the NetworkInfo field.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS starts on; the GPS-off test turns it off itself.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Every controller start() made, so settle() can take each one down, including a second
	 * activity started in the same test.
	 */
	private final List<ActivityController<MapNaviActivity>> started = new java.util.ArrayList<ActivityController<MapNaviActivity>>();

	/** Leaves each navigation as the system would, which ends the navigation controller. */
	@After
	public void settle() throws InterruptedException {
		// Posted work finishes before the teardown, and the idle after it lets work posted by
		// onDestroy run within this test.
		idle(500);
		for (ActivityController<MapNaviActivity> c : started) {
			c.pause().stop().destroy();
		}
		idle(500);
	}

	/**
	 * setup() takes the activity through create, start and resume; the controller is recorded for
	 * the teardown.
	 */
	private MapNaviActivity start(Intent intent) {
		ActivityController<MapNaviActivity> c = Robolectric.buildActivity(MapNaviActivity.class, intent).setup();
		started.add(c);
		return c.get();
	}

	/**
	 * Runs ms/50 rounds. Each round sleeps 20 ms of real time so other threads, such as the stub
	 * server's, can answer, then moves the looper on 50 ms. idle(100) is two rounds: 100 ms of
	 * looper time for 40 ms of real time. Anything under 50 does nothing.
	 */
	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** A GPS fix that the app's map shift puts at lon/lat (1e-5 degrees). */
	private static long clock = System.currentTimeMillis();
	/**
	 * The heading, in degrees, that fix() gives every fix. drive() sets it from its direction, and
	 * countPlays() puts it back at 90, the value an eastward drive gives.
	 */
	private static float bearing = 90;

	static void fix(Context ctx, int lon, int lat) {
		// Starts at the target in degrees (11630600 gives 116.306). Six times it moves the raw
		// point by how far its shifted image misses the target, so the fix handed to the app
		// shifts onto lon/lat. shift takes latitude first and returns longitude first.
		double x = lon / 1e5, y = lat / 1e5;
		for (int i = 0; i < 6; i++) {
			double[] shifted = CoordinateShift.shift(y, x);
			x += lon / 1e5 - shifted[0];
			y += lat / 1e5 - shifted[1];
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(x);
		fix.setLatitude(y);
		fix.setAccuracy(10);
		fix.setSpeed(5);
		fix.setBearing(bearing);
		// a fix every 6 s: each one moves the guidance at once (the car's animation between
		// fixes runs only as the map is drawn, which Robolectric does not do)
		clock += 6000;
		// The clock is static, so fix times keep rising across all tests in one run.
		fix.setTime(clock);
		Bundle extras = new Bundle();
		extras.putInt("satellites", 7);
		fix.setExtras(extras);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Drives from (lon0,lat0) to (lon1,lat1) at 5 m/s: a fix every 35 units (30 m). */
	static void drive(Context ctx, int lon0, int lat0, int lon1, int lat1) throws InterruptedException {
		// The bearing is 450 minus the math angle, mod 360. Going east (lat unchanged, lon
		// rising), atan2 gives 0 and 450 % 360 = 90. Going north, atan2 gives 90 and 360 % 360 =
		// 0. The lon difference is scaled by 0.77 before the angle is taken.
		bearing = (float) ((450 - Math.toDegrees(Math.atan2(lat1 - lat0, (lon1 - lon0) * 0.77))) % 360);
		// Example: 11630600 to 11632700 is 2100 units, so n = 60 and there are 61 fixes 35 units
		// apart, both ends included. A move under 35 units gives n = 0 and a single fix at the
		// start; Math.max(n, 1) keeps the division off zero.
		int n = Math.max(Math.abs(lon1 - lon0), Math.abs(lat1 - lat0)) / 35;
		for (int i = 0; i <= n; i++) {
			fix(ctx, lon0 + (lon1 - lon0) * i / Math.max(n, 1), lat0 + (lat1 - lat0) * i / Math.max(n, 1));
			// Two looper rounds after each fix, so the app handles it before the next one arrives.
			idle(100);
		}
	}

	/** The intent POIDetailActivity's "navigate" builds (lonlat in 1e-5 degrees, loc the user's position). */
	static Intent fromPoiDetail(String name, int lon, int lat, int myLon, int myLat) {
		// lonlat is "lon,lat" text in 1e-5 degrees, while loc is a Location in degrees (3986000
		// gives 39.86). referer names the detail screen's class, and intent is an intent for
		// POIDetailActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapNaviActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("address", "北京市");
		intent.putExtra("city", "北京");
		intent.putExtra("lonlat", lon + "," + lat);
		Location myloc = new Location("");
		myloc.setLatitude(myLat / 1e5);
		myloc.setLongitude(myLon / 1e5);
		intent.putExtra("loc", myloc);
		intent.putExtra("referer", POIDetailActivity.class.getName());
		intent.putExtra("intent", new Intent(RuntimeEnvironment.getApplication(), POIDetailActivity.class));
		return intent;
	}

	/**
	 * Sounds started since the last countPlays(). The info provider counts each data source a
	 * MediaPlayer is given once.
	 */
	private static int plays;

	/** Navigation towards 和平路 by 兴业大街, from a fix on 京华快速路 (Beijing's stand-in roads). */
	private MapNaviActivity navigate() throws InterruptedException {
		// Counting starts before the activity, so the sounds of the start count too.
		countPlays();
		MapNaviActivity a = start(fromPoiDetail("和平路口", 11634500, 3989000, 11630600, 3986000));
		// A fix at the same spot as loc, given before waiting for the route.
		fix(a, 11630600, 3986000);
		waitForRoute(a);
		return a;
	}

	/** Counts the sounds played (each 200 ms long). */
	private static void countPlays() {
		plays = 0;
		bearing = 90;
		// MediaInfo(200, 0) is a 200 ms duration with no preparation delay. The provider is asked
		// once per data source, which is what makes plays a count of sounds.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				plays++;
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
	}

	/** Runs the looper until the navigation host's route has come (up to 30 s). */
	private static void waitForRoute(final MapNaviActivity a) throws InterruptedException {
		Screens.waitFor(new Screens.Check() {
			public boolean done() {
				// Null until NaviController holds a route, and again after the route is cleared.
				return route(a) != null;
			}
		});
	}

	private static String text(MapNaviActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MRouteInfo route(MapNaviActivity a) {
		return NaviController.getInstance(a).getRouteInfo();
	}

	private static void menu(MapNaviActivity a, int id) {
		// Performs the options item as if it were chosen from the menu.
		shadowOf(a).clickMenuItem(id);
	}

	/** Runs what is due on the main looper (the simulation keeps posting frames, so never to the end). */
	private static void idle0() {
		// Only 10 ms of looper time, enough for a dialog click to take effect. Idling until the
		// queue is empty would never end.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
	}

	@Test
	public void navigationBeginsWithTheRouteFromTheHostAndItsFirstInstruction() throws Exception {
		MapNaviActivity a = navigate();
		// received() keeps only the requests made to that host.
		List<StubServer.Received> asked = StubServer.received("navi-server.example");
		assertEquals(1, asked.size());
		// from the user's position to the destination, in the protocol's letters
		assertTrue(asked.get(0).uri, asked.get(0).uri.contains("tp=6_7&st=0&")
				&& asked.get(0).uri.contains("q=bbkfakaa,afhgkaaa;bbkfnmaa,afhghaaa"));
		MRouteInfo route = route(a);
		assertNotNull(route);
		assertEquals("京华快速路", route.getSegInfos().get(0).getCurRoadName());
		assertEquals("兴业大街", route.getSegInfos().get(0).getNextRoadName());
		// first instruction: turn left into 兴业大街, 2.4 km ahead on 京华快速路
		assertEquals("兴业大街", text(a, R.id.btn_navi_title_text));
		assertEquals("京华快速路", text(a, R.id.btn_navi_bottom_curRoad));
		// The distance view holds only the whole number; the unit sits in its own view.
		assertEquals("2", text(a, R.id.btn_navi_bottom_dis));
		assertEquals("km", text(a, R.id.btn_navi_bottom_dis_me));
		// The turn picture is the view's background drawable, and getCreatedFromResId names the
		// resource it was made from.
		assertEquals(R.drawable.navi_turn_icons8, shadowOf(((TextView) a.findViewById(R.id.btn_navi_title_pic))
				.getBackground()).getCreatedFromResId());
	}

	@Test
	public void fixesAlongTheRouteChangeTheInstructionAndPlayTheVoice() throws Exception {
		MapNaviActivity a = navigate();
		// A second of looper time lets the start prompts play before the count is taken.
		idle(1000);
		int started = plays;
		drive(a, 11630600, 3986000, 11632700, 3986000);
		assertEquals("京华快速路", text(a, R.id.btn_navi_bottom_curRoad));
		assertEquals("m", text(a, R.id.btn_navi_bottom_dis_me));
		// the prompts before the turn, after those of the start
		assertTrue(plays > started);
		int beforeTurn = plays;
		// round the corner into 兴业大街: the next road is 和平路's crossing street
		drive(a, 11632700, 3986000, 11633000, 3986000);
		// Two legs: 300 units east to the corner, then 1400 north; each drive sets its own
		// bearing.
		drive(a, 11633000, 3986000, 11633000, 3987400);
		assertEquals("兴业大街", text(a, R.id.btn_navi_bottom_curRoad));
		assertEquals("光华路", text(a, R.id.btn_navi_title_text));
		// Still one route request: following the route never asks for another.
		assertEquals(1, StubServer.received("navi-server.example").size());
		// and the prompt at the turn
		assertTrue(plays > beforeTurn);
		// prompts: the bundled clips through MSoundManager, road names from the speech host
		assertTrue(plays > 0);
		assertTrue(StubServer.received("tts.navi.example").size() > 0);
	}

	@Test
	public void promptsGoOnAfterARouteAskedWhileOneWasPlaying() throws Exception {
		countPlays();
		// the user's position is not known yet: the route is asked at the first fix, while the
		// prompt that navigation begins is playing
		Intent intent = fromPoiDetail("和平路口", 11634500, 3989000, 11630600, 3986000);
		// Without loc the activity has no start position until the fix arrives.
		intent.removeExtra("loc");
		MapNaviActivity a = start(intent);
		fix(a, 11630600, 3986000);
		// Up to 300 rounds of idle(100), 30 s of looper time, stopping once a route is held.
		for (int i = 0; i < 300 && route(a) == null; i++) {
			idle(100);
		}
		assertNotNull(route(a));
		idle(1000);
		int started = plays;
		drive(a, 11630600, 3986000, 11632700, 3986000);
		assertTrue(plays > started);
	}

	@Test
	public void leavingTheRouteAsksTheHostAgainAndCarriesOn() throws Exception {
		final MapNaviActivity a = navigate();
		// off to the west along 永和街, away from the route
		drive(a, 11630600, 3986000, 11630600, 3986600);
		drive(a, 11630600, 3986600, 11630600, 3987500);
		// the new route starts where the car now is, north of the old start
		Screens.waitFor(new Screens.Check() {
			public boolean done() {
				// The first point must lie above 3986300, north of the old start at 3986000, so a
				// route held from before the detour does not pass.
				return route(a) != null && route(a).getSegInfos().get(0).getPath().get(0).y > 3986300;
			}
		});
		List<StubServer.Received> asked = StubServer.received("navi-server.example");
		assertTrue(asked.size() >= 2);
		String q = asked.get(asked.size() - 1).uri;
		// The destination's pair ends the new request as it ended the first.
		assertTrue(q, q.contains(";bbkfnmaa,afhghaaa"));
		// the new route's prompts along 永和街
		int rerouted = plays;
		drive(a, 11630600, 3987500, 11632700, 3987500);
		assertTrue(plays > rerouted);
	}

	@Test
	public void simulationDrivesTheCarAlongTheRouteAndStops() throws Exception {
		MapNaviActivity a = navigate();
		NaviController nc = NaviController.getInstance(a);
		NaviMapView map = (NaviMapView) a.findViewById(R.id.navi_mapview);
		// Robolectric moves its clock at each vsync, so the compass animation that each step of
		// the car restarts would keep the looper busy for ever: frames wait for its time instead
		ShadowChoreographer.setPaused(true);
		menu(a, R.id.navi_menu_simulation);
		assertTrue(nc.isSimulating());
		// the map follows the car east along 京华快速路, and zooms at each press meanwhile
		int lon = map.getMapCenter().getLongitudeE6(), zoom = map.getZoomLevel();
		a.findViewById(R.id.btn_maps_up).performClick();
		idle(1500);
		assertEquals(zoom + 1, map.getZoomLevel());
		a.findViewById(R.id.btn_maps_down).performClick();
		idle(1500);
		assertEquals(zoom, map.getZoomLevel());
		assertTrue(map.getMapCenter().getLongitudeE6() > lon);
		assertEquals("兴业大街", text(a, R.id.btn_navi_title_text));
		// round the turn into 兴业大街 the next instruction is 光华路, and the drive stops at the end
		boolean turned = false;
		com.ellaza.android.maps.GeoPoint car = null;
		// Up to 1800 one-second looper steps, until the simulation stops by itself. car keeps the
		// center from before each step, so it ends as the place a second before the end.
		for (int i = 0; i < 1800 && nc.isSimulating(); i++) {
			car = map.getMapCenter();
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			turned |= "光华路".equals(text(a, R.id.btn_navi_title_text));
		}
		assertTrue(turned);
		assertTrue(!nc.isSimulating());
		// its last place, a second before the end, is on 光华路 short of the destination
		assertTrue(car.toString(), car.getLongitudeE6() > 116338000 && car.getLongitudeE6() <= 116345000
				&& Math.abs(car.getLatitudeE6() - 39890000) < 300);
		// The item toggles: a second press starts a new simulation, and a third stops it.
		menu(a, R.id.navi_menu_simulation);
		assertTrue(nc.isSimulating());
		menu(a, R.id.navi_menu_simulation);
		assertTrue(!nc.isSimulating());
	}

	@Test
	public void routeListShowsEverySegmentAndBackReturnsToTheMap() throws Exception {
		MapNaviActivity a = navigate();
		menu(a, R.id.navi_menu_info);
		ViewAnimator animator = (ViewAnimator) a.findViewById(R.id.animator);
		assertEquals(1, animator.getDisplayedChild());
		ListView list = (ListView) a.findViewById(R.id.navi_result_list);
		// the start, a row for each segment, the last stretch and the destination
		assertEquals(route(a).getSegInfos().size() + 3, list.getAdapter().getCount());
		// Back from the list returns to the map's child 0 rather than leaving the activity.
		a.onBackPressed();
		assertEquals(0, animator.getDisplayedChild());
		// traffic on and off
		a.findViewById(R.id.btn_traffic).performClick();
		assertTrue(((NaviMapView) a.findViewById(R.id.navi_mapview)).isTraffic());
		a.findViewById(R.id.btn_traffic).performClick();
		assertTrue(!((NaviMapView) a.findViewById(R.id.navi_mapview)).isTraffic());
		// the menu's tmc item clears the route
		menu(a, R.id.navi_menu_tmc);
		assertEquals(null, route(a));
		// With no route, the show-all button is off.
		assertTrue(!a.findViewById(R.id.btn_navi_showall).isEnabled());
	}

	@Test
	public void exitAsksAndLeaves() throws Exception {
		MapNaviActivity a = navigate();
		menu(a, R.id.navi_menu_exit);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The positive button confirms the exit, and the short idle lets the finish take effect.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle0();
		assertTrue(a.isFinishing());
	}

	@Test
	public void gpsStateScreenListsTheSatellites() throws Exception {
		MapNaviActivity a = navigate();
		a.findViewById(R.id.iv_gps).performClick();
		// The click only records the intent; the GPS screen is built from it below.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(GpsStateInfoExActivity.class.getName(), started.getComponent().getClassName());
		// Reported before the GPS screen exists, so that screen has no listener yet; the latest
		// status stays in GpsStatusShadow for getGpsStatus.
		GpsStatusShadow.satellites(new int[] { 5, 40 }, new int[] { 12, 30 }, new int[] { 23, 20 });
		idle(500);
		GpsStateInfoExActivity gps = Robolectric.buildActivity(GpsStateInfoExActivity.class, started).setup().get();
		idle(1500);
		ViewGroup sky = (ViewGroup) gps.findViewById(R.id.rl_gps_stateinfo_satellite_main);
		// One child view for each of the three satellites.
		assertEquals(3, sky.getChildCount());
		assertEquals("3", ((TextView) gps.findViewById(R.id.tv_gps_stateinfo_numsatellite)).getText().toString());
		gps.finish();
	}

	@Test
	public void gpsOffPromptsForTheSettingsAndAnUnknownPlaceHasNoRoute() throws Exception {
		MapNaviActivity a = navigate();
		// GPS is turned off after the route is held, so choosing simulation shows the GPS dialog
		// instead.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		menu(a, R.id.navi_menu_simulation);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.navi_gps_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle0();
		// The dialog's positive button opens the system's location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// a destination far from any road: the host finds no route
		final MapNaviActivity b = start(fromPoiDetail("荒野", 11800000, 4100000, 11630600, 3986000));
		Screens.waitFor(new Screens.Check() {
			public boolean done() {
				return b.getString(R.string.route_faield).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void searchInNavigationFindsAPlaceAndNavigatesThere() throws Exception {
		MapNaviActivity a = navigate();
		menu(a, R.id.navi_menu_search);
		assertEquals(View.VISIBLE, a.findViewById(R.id.navi_title_input).getVisibility());
		((TextView) a.findViewById(R.id.navi_title_edit)).setText("大酒店");
		a.findViewById(R.id.btn_navi_search).performClick();
		final ListView list = (ListView) a.findViewById(R.id.lv_navi_result);
		Screens.waitFor(new Screens.Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		// Choosing the first result makes the second route request.
		shadowOf(list).performItemClick(0);
		Screens.waitFor(new Screens.Check() {
			public boolean done() {
				return StubServer.received("navi-server.example").size() >= 2;
			}
		});
		List<StubServer.Received> asked = StubServer.received("navi-server.example");
		// Exactly two: the first route and the one to the chosen place.
		assertEquals(2, asked.size());
		// to the hotel, not to the first destination
		assertTrue(!asked.get(1).uri.contains(";bbkfnmaa,afhghaaa"));
	}

	@Test
	public void arrivingEndsTheGuidance() throws Exception {
		// Start and destination lie 500 units apart on one latitude.
		MapNaviActivity a = start(fromPoiDetail("和平路口", 11634500, 3989000, 11634000, 3989000));
		fix(a, 11634000, 3989000);
		waitForRoute(a);
		// 500 units at 35 a fix gives n = 14, so there are 15 fixes and the last is at the
		// destination.
		drive(a, 11634000, 3989000, 11634500, 3989000);
		// within 20 m of the end: the route and the map's lock to the car are gone, the last
		// distance shown stays, and no new route is asked for
		assertEquals(null, route(a));
		assertEquals("m", text(a, R.id.btn_navi_remadis_me));
		assertTrue(Integer.parseInt(text(a, R.id.btn_navi_remadis)) < 20);
		assertTrue(!com.ellaza.android.navi.NaviConfigs.mIsMapLock);
		// One more fix at the destination after arriving.
		fix(a, 11634500, 3989000);
		idle(500);
		// Still one request: standing at the end after arriving does not count as leaving the
		// route.
		assertEquals(1, StubServer.received("navi-server.example").size());
	}

	@Test
	public void zoomShowAllAnd3DButtonsActOnTheMap() throws Exception {
		MapNaviActivity a = navigate();
		NaviMapView map = (NaviMapView) a.findViewById(R.id.navi_mapview);
		View in = a.findViewById(R.id.btn_maps_up), out = a.findViewById(R.id.btn_maps_down);
		int zoom = map.getZoomLevel();
		// locked to the car, each step zooms about the car
		assertTrue(com.ellaza.android.navi.NaviConfigs.mIsMapLock);
		// Type 1 while locked; the second compass press below changes it to 0.
		assertEquals(1, NaviController.getInstance(a).getNaviType());
		in.performClick();
		idle(1500);
		assertEquals(zoom + 1, map.getZoomLevel());
		out.performClick();
		idle(1500);
		out.performClick();
		idle(1500);
		assertEquals(zoom - 1, map.getZoomLevel());
		assertTrue(in.isEnabled() && out.isEnabled());
		// locked to the car the map is front-up 3D (tilted); the compass steps front-up 2D,
		// north-up 2D, and front-up 3D again
		assertEquals(30, map.getCamera().getElevation());
		View compass = a.findViewById(R.id.iv_compass);
		compass.performClick();
		// The first press keeps type 1 and sets the camera elevation to 90.
		assertEquals(90, map.getCamera().getElevation());
		assertEquals(1, NaviController.getInstance(a).getNaviType());
		compass.performClick();
		assertEquals(0, NaviController.getInstance(a).getNaviType());
		compass.performClick();
		assertEquals(30, map.getCamera().getElevation());
		assertEquals(1, NaviController.getInstance(a).getNaviType());
		// AR: the camera's preview over the map, with the AR turn picture, and back
		a.findViewById(R.id.btn_navi_ar).performClick();
		android.view.SurfaceView camera = (android.view.SurfaceView) a.findViewById(R.id.surface_camera);
		assertEquals(View.VISIBLE, camera.getVisibility());
		// The callbacks the activity registered are called by hand, as a real surface's creation
		// would call them.
		for (android.view.SurfaceHolder.Callback cb : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(camera.getHolder());
		}
		// The activity's private camera field, read by reflection.
		android.hardware.Camera device = ReflectionHelpers.getField(a, "camera");
		assertTrue(shadowOf(device).isPreviewing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_navi_title_pic_ar).getVisibility());
		// The AR close button stops the preview, hides the camera view and shows the AR button
		// again.
		a.findViewById(R.id.btn_navi_arsj).performClick();
		assertEquals(View.GONE, camera.getVisibility());
		assertTrue(!shadowOf(device).isPreviewing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_navi_ar).getVisibility());
		// show-all: the route's list
		a.findViewById(R.id.btn_navi_showall).performClick();
		assertEquals(1, ((ViewAnimator) a.findViewById(R.id.animator)).getDisplayedChild());
	}
}
