/*
 * Drives StationDetailActivity under Robolectric with a POIObject built in the test, and checks
 * which screens its controls start and with what extras. Every test relies on the helpers
 * statically imported from Screens: setUp takes the application from online() and tearDown calls
 * leave(), so both run around each test. The first test walks one station page through its line
 * list, route, nearby search, navigation, share and map buttons, in that order. The second
 * rebuilds the page from only is_back_pressed after going offline, and the third uses a name for
 * which no lines come back.
 */
package com.ellaza.android.mapbarmap1.search;

import static com.ellaza.android.mapbarmap1.route.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.route.Screens.Check;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;

/** A bus station's detail, as a station row of the search results opens it. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailActivityTest {
	/**
	 * The application as online() returns it; station() uses it as the intent's context, and the
	 * tests read services, strings and intent data from it.
	 */
	private MapApplication app;

	@Before
	public void setUp() throws Exception {
		app = online();
	}

	@After
	public void tearDown() throws Exception {
		leave();
	}

	private StationDetailActivity open(String name, int lat, int lon) {
		return start(StationDetailActivity.class, station(name, lat, lon));
	}

	/**
	 * Builds the page's starting intent: a POIObject under the "poi" extra whose address is 朝阳区
	 * plus the name and whose region is fixed to 北京, which is the city the later assertions expect
	 * from the line, navigation and share screens.
	 */
	private Intent station(String name, int lat, int lon) {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setAddress("朝阳区" + name);
		poi.setRegionName("北京");
		poi.setLat(lat);
		poi.setLon(lon);
		return new Intent().setClass(app, StationDetailActivity.class).putExtra("poi", poi);
	}

	@Test
	public void aStationListsItsLinesAndHandsItselfOn() throws Exception {
		StationDetailActivity station = open("光华路长青路口", 3989000, 11636000);
		ListView lines = (ListView) station.findViewById(R.id.lv_search_station_detail_route);
		// The tap comes before the count check; position 2 is the last of the three rows the
		// assertion below expects.
		tap(lines, 2);
		assertEquals(3, lines.getAdapter().getCount());
		assertEquals("光华路长青路口", ((TextView) station.findViewById(R.id.tv_search_station_detail_name)).getText().toString());
		// a line opens its detail
		Intent line = started(station, LineDetailActivity.class);
		assertEquals("北京", line.getStringExtra("city"));
		// The tapped line reaches the detail screen through a static on LineDetailActivity rather
		// than through the intent, so it is read from there.
		assertEquals("地铁1号线", LineDetailActivity.getBusLineObj().getDetail());

		// route to the station
		station.findViewById(R.id.iv_route_assign).performClick();
		Intent route = started(station, RouteActivity.class);
		// Only the station is handed on, as the end point; no start point is passed.
		assertNull(route.getSerializableExtra(RouteActivity.BUNDLE_KEY_START_POI));
		assertEquals("光华路长青路口", ((POIObject) route.getSerializableExtra(RouteActivity.BUNDLE_KEY_END_POI)).getName());
		// search around it
		station.findViewById(R.id.bt_search_station_detail_nearby).performClick();
		Intent around = started(station, SearchActivity.class);
		// A nearby search is search type 1, centred on the station's own POIObject, so its
		// latitude 3989000 comes through unchanged.
		assertEquals(1, around.getIntExtra(SearchActivity.BUNDLE_KEY_SEARCH_TYPE, 0));
		assertEquals(3989000, ((POIObject) around.getSerializableExtra(SearchActivity.BUNDLE_KEY_CENTER_POI)).getLat());
		// navigate to it
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(
				LocationManager.GPS_PROVIDER, true);
		station.findViewById(R.id.bt_search_station_detail_navigate).performClick();
		Intent navi = started(station, MapNaviActivity.class);
		assertEquals("光华路长青路口", navi.getStringExtra("name"));
		// lonlat puts longitude first: lat 3989000 and lon 11636000 given to station() become
		// "11636000,3989000".
		assertEquals("11636000,3989000", navi.getStringExtra("lonlat"));
		assertEquals("北京", navi.getStringExtra("city"));
		// share it
		station.findViewById(R.id.bt_search_station_detail_sms).performClick();
		Intent share = started(station, ShareDialogActivity.class);
		assertTrue(share.getStringExtra(Configs.EXTRA_CONTENT).startsWith(app.getString(R.string.share_preface) + "\n光华路长青路口\n"));
		// The share text gives the coordinates divided by 100000, latitude first: 3989000 becomes
		// 39.89 and 11636000 becomes 116.36.
		assertTrue(share.getStringExtra(Configs.EXTRA_CONTENT).contains("q=39.89,116.36("));
		// show it on the map
		station.findViewById(R.id.btn_show_map).performClick();
		started(station, MapViewActivity.class);
		// The map takes view type 11 from a static on MapViewActivity and the station list from
		// the application's intent data, not from the intent.
		assertEquals(11, MapViewActivity.getViewType());
		assertEquals("光华路长青路口", ((List<POIObject>) ((Object[]) app.getIntentData())[0]).get(0).getName());
	}

	@Test
	public void backFromTheMapOfflineTheStationShowsTheLinesItKept() throws Exception {
		// Built with a controller rather than start() so that the test can pause, stop and destroy
		// this first instance itself.
		ActivityController<StationDetailActivity> first = Robolectric.buildActivity(StationDetailActivity.class,
				station("光华路长青路口", 3989000, 11636000)).setup();
		final ListView found = (ListView) first.get().findViewById(R.id.lv_search_station_detail_route);
		// The lines load asynchronously; the test waits for all three rows so that there is
		// something to keep before the map opens.
		waitFor(new Check() {
			public boolean done() {
				return found.getAdapter() != null && found.getAdapter().getCount() == 3;
			}
		});
		first.get().findViewById(R.id.btn_show_map).performClick();
		started(first.get(), MapViewActivity.class);
		// The first page is destroyed and the app goes offline, so three rows on the new page can
		// only come from what the first page kept.
		first.pause().stop().destroy();
		offline();
		// the map's back opens the page again with is_back_pressed
		StationDetailActivity again = start(StationDetailActivity.class,
				new Intent().setClass(app, StationDetailActivity.class).putExtra("is_back_pressed", true));
		ListView lines = (ListView) again.findViewById(R.id.lv_search_station_detail_route);
		assertEquals(View.VISIBLE, lines.getVisibility());
		assertEquals(3, lines.getAdapter().getCount());
	}

	@Test
	public void aStationTheHostDoesNotKnowShowsNoInformation() throws Exception {
		final StationDetailActivity station = open("无名站", 3989000, 11636000);
		// The lookup answers asynchronously, so the test polls until the no-information text shows
		// before checking the other views.
		waitFor(new Check() {
			public boolean done() {
				return station.findViewById(R.id.tv_station_detail_route_no_info).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, station.findViewById(R.id.lv_search_station_detail_route).getVisibility());
		// With no lines found, the list is hidden and the route button is disabled.
		assertTrue(!station.findViewById(R.id.iv_route_assign).isEnabled());
	}
}
