/*
 * Exercises RouteActivity as the main map, a detail screen and a map pick open it, and checks the
 * intents it sends to the bus-plan and drive screens. Each test runs with the network up through
 * Screens.online() and ends with Screens.leave(), which drains the looper and resets the map's
 * static view type. Typed places go through the host's station lists, shown as dialogs whose list
 * is found with dialogList and tapped with tap. Every step that depends on a host answer waits on
 * the main looper instead of asserting at once.
 */
package com.ellaza.android.mapbarmap1.route;

import static com.ellaza.android.mapbarmap1.route.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.ellaza.android.mapbarmap1.CityActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.util.Tools;
import com.ellaza.android.widget.SuggestView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MainMap;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;

/** Route planning, opened by the main map's route button (an intent with no extras). */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {
	private MapApplication app;

	@Before
	public void setUp() throws Exception {
		// online() also clears earlier dialogs and toasts, so each test reads only what it
		// produced itself.
		app = online();
	}

	@After
	public void tearDown() throws Exception {
		// Runs even when a test fails, so the static view type never leaks into the next test.
		leave();
	}

	private RouteActivity open() {
		return start(RouteActivity.class, new Intent().setClass(app, RouteActivity.class));
	}

	private static String text(RouteActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void typedStartAndEndArePickedFromTheHostAndOpenTheBusPlans() throws Exception {
		RouteActivity route = open();
		assertEquals("北京", text(route, R.id.btn_start_city));
		// the host suggests what the typed words may be
		final SuggestView startField = (SuggestView) route.findViewById(R.id.sv_start);
		startField.setText("长乐");
		waitFor(new Check() {
			public boolean done() {
				return startField.getAdapter().getCount() > 0;
			}
		});
		// Each adapter item is a String array whose first element is the suggested name.
		String suggestion = ((String[]) startField.getAdapter().getItem(0))[0];
		assertEquals("长乐酒家", suggestion);
		// a first start picked and the end's list closed; the start typed anew is looked up alone
		((TextView) route.findViewById(R.id.sv_end)).setText("明德街和平路口");
		route.findViewById(R.id.ib_bus).performClick();
		tap(dialogList(R.id.scollview), 1);
		// The returned list isn't used; the call only waits for the end's dialog to show, so that
		// its cancel button can be pressed and no plan screen starts.
		dialogList(R.id.scollview);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_reader_cancel).performClick();
		startField.setText(suggestion);
		((TextView) route.findViewById(R.id.sv_end)).setText("明德街和平路口");
		route.findViewById(R.id.ib_bus).performClick();
		// the start first, then the end: each from a list of the host's stations
		tap(dialogList(R.id.scollview), 0);
		assertEquals("明德街和平路口", text(route, R.id.sv_end));
		tap(dialogList(R.id.scollview), 0);
		Intent plans = started(route, BusLineActivity.class);
		POIObject start = (POIObject) plans.getSerializableExtra(RouteActivity.BUNDLE_KEY_START_POI);
		POIObject end = (POIObject) plans.getSerializableExtra(RouteActivity.BUNDLE_KEY_END_POI);
		assertEquals("长乐酒家", start.getName());
		assertEquals("明德街和平路口", end.getName());
		assertEquals("北京", end.getRegionName());
		// The end's longitude comes from the station the host returned, not from the typed text.
		assertEquals(11634500, end.getLon());
	}

	/**
	 * Builds a POI with a fixed district and city, so that only the name and coordinates vary
	 * between tests.
	 */
	static POIObject poi(String name, int lat, int lon) {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setAddress("东城区");
		poi.setRegionName("北京");
		poi.setLat(lat);
		poi.setLon(lon);
		return poi;
	}

	@Test
	public void routeToFromADetailScreenStartsAtMyPositionAndDrives() throws Exception {
		app.setMyPosition(new GeoPoint(39890000, 116310000));
		app.setMyLocation("光华路附近");
		Bundle extras = new Bundle();
		// Only the end POI is given; with no start extra, the screen fills the start with the
		// user's own position.
		extras.putSerializable(RouteActivity.BUNDLE_KEY_END_POI, poi("长乐酒家", 3987448, 11633847));
		RouteActivity route = start(RouteActivity.class, new Intent().setClass(app, RouteActivity.class).putExtras(extras));
		assertEquals("我的位置", text(route, R.id.sv_start));
		assertEquals("长乐酒家", text(route, R.id.sv_end));
		route.findViewById(R.id.ib_driver).performClick();
		Intent drive = started(route, DriveOrWalkActivity.class);
		// The default is true, so reading false proves the intent set iswalk to false explicitly.
		assertFalse(drive.getBooleanExtra("iswalk", true));
		POIObject me = (POIObject) drive.getSerializableExtra(RouteActivity.BUNDLE_KEY_START_POI);
		// The position 39890000 / 116310000 arrives as 3989000 / 11631000: the start POI holds the
		// GeoPoint values divided by ten.
		assertEquals(3989000, me.getLat());
		assertEquals(11631000, me.getLon());
		assertEquals("长乐酒家", ((POIObject) drive.getSerializableExtra(RouteActivity.BUNDLE_KEY_END_POI)).getName());
	}

	@Test
	public void aFavouriteBecomesTheEndThenTheFieldsSwapAndTheStartCityChanges() throws Exception {
		FavoriteProviderUtil.insertSuggestion(app, poi("悦来酒家", 3990556, 11630245), 1,
				FavoriteProviderConfigs.FAVORITE_FLAG);
		RouteActivity route = open();
		((TextView) route.findViewById(R.id.sv_start)).setText("光华路文昌路口");
		route.findViewById(R.id.ib_end_chose).performClick();
		ListView sources = dialogList(R.id.scollview);
		// The end's chooser offers three sources; row 2 opens the favourites, whose list then
		// shows the inserted place at row 0.
		assertEquals(3, sources.getAdapter().getCount());
		tap(sources, 2);
		tap(dialogList(R.id.scollview), 0);
		assertEquals("悦来酒家", text(route, R.id.sv_end));

		// The swap button exchanges the start and end texts.
		route.findViewById(R.id.ib_replac_city).performClick();
		assertEquals("悦来酒家", text(route, R.id.sv_start));
		assertEquals("光华路文昌路口", text(route, R.id.sv_end));

		route.findViewById(R.id.btn_start_city).performClick();
		ShadowActivity.IntentForResult city = shadowOf(route).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), city.intent.getComponent().getClassName());
		// The result carries the city name and a comma-joined pair made with Tools.getEncryptNum,
		// delivered as if CityActivity had returned it.
		shadowOf(route).receiveResult(city.intent, Activity.RESULT_OK, new Intent()
				.putExtra(CityActivity.BUNDLE_KEY_CITY_RETURN_VALUE, "上海")
				.putExtra(CityActivity.BUNDLE_KEY_CITY_LATLON, Tools.getEncryptNum(12145000) + "," + Tools.getEncryptNum(3122000)));
		assertEquals("上海", text(route, R.id.btn_start_city));
		// Changing the start city clears the start field and leaves the end city unchanged.
		assertEquals("", text(route, R.id.sv_start));
		assertEquals("北京", text(route, R.id.btn_end_city));
	}

	@Test
	public void aPointPickedOnTheMapBecomesTheStartOfTheDrive() throws Exception {
		MainMap.reset();
		// The map is started as the launcher starts it and fixed at a position in 北京 before its
		// route button is pressed.
		ActivityController<MapViewActivity> controller = MainMap.start(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER));
		MapViewActivity map = controller.get();
		MainMap.fix(map, 39.905, 116.33, "北京");
		map.findViewById(R.id.iv_btn_route).performClick();
		RouteActivity route = start(RouteActivity.class, started(map, RouteActivity.class));
		route.findViewById(R.id.ib_start_chose).performClick();
		tap(dialogList(R.id.scollview), 1);
		// Row 1 of the start chooser leaves for the map, and the pick there is made through the
		// controller with the intent the route screen started.
		POIObject picked = MainMap.pick(controller, shadowOf(route).getNextStartedActivity());

		// the tap on the pick goes back to the route screen, which names the place there
		final RouteActivity back = start(RouteActivity.class, started(map, RouteActivity.class));
		waitFor(new Check() {
			public boolean done() {
				return text(back, R.id.sv_start).length() > 0;
			}
		});
		back.findViewById(R.id.ib_end_chose).performClick();
		// Row 0 of the end chooser supplies the user's own position, which the drive intent then
		// carries as the end.
		tap(dialogList(R.id.scollview), 0);
		back.findViewById(R.id.ib_driver).performClick();
		Intent drive = started(back, DriveOrWalkActivity.class);
		POIObject start = (POIObject) drive.getSerializableExtra(RouteActivity.BUNDLE_KEY_START_POI);
		assertEquals(text(back, R.id.sv_start), start.getName());
		// the host's nearest place to the picked point, a few hundred metres at most
		assertTrue(Math.abs(start.getLat() - picked.getLat()) + Math.abs(start.getLon() - picked.getLon()) < 500);
		assertEquals("我的位置", ((POIObject) drive.getSerializableExtra(RouteActivity.BUNDLE_KEY_END_POI)).getName());
	}

	@Test
	public void noNetworkAMissingEndOrTheSameStartAndEndIsRefused() throws Exception {
		RouteActivity route = open();
		// The network is cut only after the screen is set up, so the refusal comes from the bus
		// button's own check.
		offline();
		route.findViewById(R.id.ib_bus).performClick();
		assertEquals(app.getString(R.string.alert_net_failed_checkout_mobile), toast());
		// online() resets the toasts, so the next toast() reads only the missing-end message.
		online();
		((TextView) route.findViewById(R.id.sv_start)).setText("光华路文昌路口");
		route.findViewById(R.id.ib_bus).performClick();
		assertEquals("请输入终点", toast());
		((TextView) route.findViewById(R.id.sv_end)).setText("光华路文昌路口");
		route.findViewById(R.id.ib_bus).performClick();
		// Identical texts still go through both station lists; the refusal comes only after both
		// picks.
		tap(dialogList(R.id.scollview), 0);
		tap(dialogList(R.id.scollview), 0);
		assertEquals("起点和终点相同，请重新输入", toast());
		// A null next intent proves that no plan screen was started.
		assertEquals(null, shadowOf(route).getNextStartedActivity());
	}
}
