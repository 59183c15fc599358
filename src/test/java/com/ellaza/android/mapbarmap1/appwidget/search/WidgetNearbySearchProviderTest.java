/*
 * Tests the nearby-search widget from category tap to results. setUp starts StubServer, clears its
 * record of requests, creates one widget and sets the app's widget image value. searchFastFood()
 * taps a category, sends a fix through WidgetProviderTest.fix and polls until the result view
 * shows, then returns the results the app keeps for this widget id. The tests then step through
 * those results, switch the image rows, jump to the map, let the results expire and check the
 * failure texts, each tap running its service through tap().
 */
package com.ellaza.android.mapbarmap1.appwidget.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MainMap;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.appwidget.WidgetHost;
import com.ellaza.android.mapbarmap1.appwidget.WidgetProviderTest;
import com.ellaza.android.mapbarmap1.search.SearchActivity;
import com.ellaza.android.search.poi.POIObject;

import stubserver.StubServer;

/**
 * The nearby-search widget as a launcher hosts it: placed through Robolectric's AppWidgetManager,
 * tapped through its PendingIntents, searching around a fix of Robolectric's LocationManager on the
 * search host's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetNearbySearchProviderTest {
	private MapApplication app;
	private ShadowAppWidgetManager widgets;
	private int id;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Cleared so that received() sees only this test's requests, and get(0) is the first of
		// them.
		StubServer.clearReceived();
		app = (MapApplication) RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		id = widgets.createWidget(WidgetNearbySearchProvider.class, R.layout.layout_widget_search_info);
		// leftAndRightStepTheCategoriesImages expects the first image row visible right after
		// setUp with this value set.
		app.setWidget_load_image(1);
	}

	private static void idle(int ms) throws InterruptedException {
		// Same pacing as WidgetProviderTest.idle: ms / 50 steps of 50 ms looper time and 20 ms
		// real sleep.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	private View view(int viewId) {
		return widgets.getViewFor(id).findViewById(viewId);
	}

	private String text(int viewId) {
		return ((TextView) view(viewId)).getText().toString();
	}

	private <T extends Service> T tap(int viewId, Class<T> service) {
		shadowOf(app).clearStartedServices();
		assertTrue(view(viewId).performClick());
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(new ComponentName(app, service), started.getComponent());
		// Each service must also get this widget's id; the default -1 makes a missing extra fail
		// the assertion.
		assertEquals(id, started.getIntExtra("AppWidgetID", -1));
		return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
	}

	private void fix(double lat, double lon) {
		WidgetProviderTest.fix(app, lat, lon);
	}

	/** A tap on the fast-food image, a fix, and the first place shown. */
	private List<Object> searchFastFood() throws Exception {
		// A default point for tests whose checks do not depend on where the search is made.
		return searchFastFood(39.8900, 116.3300);
	}

	private List<Object> searchFastFood(double lat, double lon) throws Exception {
		tap(R.id.widget_search_FastFood, WidgetSearchService.class);
		assertEquals(app.getString(R.string.widget_searching), text(R.id.widget_search_welcome));
		fix(lat, lon);
		long end = System.currentTimeMillis() + 30000;
		// Polls for up to 30 s of real time; on a timeout the assertion below fails, not the loop.
		while (view(R.id.ll_widget_search_content).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			idle(50);
		}
		assertEquals(View.VISIBLE, view(R.id.ll_widget_search_content).getVisibility());
		// The results come from the app's per-widget map keyed by the widget id, not from the
		// views, so tests can compare names by index.
		return app.getWidget_poi_hashMap().get(id);
	}

	private String name(List<Object> results, int i) {
		return ((POIObject) results.get(i)).getName();
	}

	@Test
	public void aCategoryTapSearchesAroundTheFixAndShowsTheFirstPlace() throws Exception {
		List<Object> results = searchFastFood(39.8880, 116.3320);
		// the search around the fix asked for at most 20 places of the category
		String uri = StubServer.received("src.wireless.maps.example").get(0).uri;
		// Checks the first request for tp=2 and rn=20 in its URI, matching the at-most-20 limit.
		assertTrue(uri, uri.contains("tp=2") && uri.contains("rn=20"));
		// More than one result, so next and last show different places.
		assertTrue(results.size() > 1 && results.size() <= 20);
		for (Object poi : results) {
			assertEquals("快餐", ((POIObject) poi).getType());
		}
		assertEquals(name(results, 0), text(R.id.widget_search_poi_name));
		assertEquals("1", text(R.id.widget_search_poi_currNumber));
		assertEquals(String.valueOf(results.size()), text(R.id.widget_search_poi_totalNumber));
		assertEquals(View.VISIBLE, view(R.id.ll_widget_search_poi_number).getVisibility());
	}

	@Test
	public void nextAndLastStepThroughTheResults() throws Exception {
		List<Object> results = searchFastFood();
		tap(R.id.widget_search_poi_next, WidgetLoadPOIInfoService.class);
		assertEquals(name(results, 1), text(R.id.widget_search_poi_name));
		assertEquals("2", text(R.id.widget_search_poi_currNumber));
		tap(R.id.widget_search_poi_last, WidgetLoadPOIInfoService.class);
		// From the second result two lasts step 2 to 1 and then wrap to the last one, so the
		// current number equals results.size().
		tap(R.id.widget_search_poi_last, WidgetLoadPOIInfoService.class);
		// back before the first: the last one
		assertEquals(name(results, results.size() - 1), text(R.id.widget_search_poi_name));
		assertEquals(String.valueOf(results.size()), text(R.id.widget_search_poi_currNumber));
	}

	@Test
	public void leftAndRightStepTheCategoriesImages() throws Exception {
		assertEquals(View.VISIBLE, view(R.id.ll_widget_image_first).getVisibility());
		// Right from the first row shows the second.
		tap(R.id.widget_right_image, WidgetLoadImageService.class);
		assertEquals(View.GONE, view(R.id.ll_widget_image_first).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ll_widget_image_second).getVisibility());
		tap(R.id.widget_left_image, WidgetLoadImageService.class);
		// Left from the second row goes back to the first, and left again wraps to the third.
		tap(R.id.widget_left_image, WidgetLoadImageService.class);
		assertEquals(View.VISIBLE, view(R.id.ll_widget_image_third).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_widget_image_first).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_widget_image_second).getVisibility());
	}

	@Test
	public void toMapOpensTheMainMapWithTheResults() throws Exception {
		List<Object> results = searchFastFood();
		tap(R.id.widget_search_poi_next, WidgetLoadPOIInfoService.class);
		tap(R.id.ll_widget_search_content, WidgetJumpToMapService.class);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, MapViewActivity.class), map.getComponent());
		assertEquals("OutCall", map.getAction());
		// The map is opened with view type 12 and the application's widget POI-search flag set.
		assertEquals(12, MapViewActivity.getViewType());
		assertTrue(app.isWidgetPOISearch());
		Object[] data = (Object[]) app.getIntentData();
		assertEquals(results.size(), ((List<?>) data[0]).size());
		// The application's data holds its own POIObject type, so entries are compared with the
		// search results by name.
		assertEquals(name(results, 1), ((com.ellaza.android.mapbarmap1.pojo.POIObject) ((List<?>) data[0]).get(1)).getName());
		// After one next the shown result is index 1 (the number "2"), which is what data[3]
		// carries.
		assertEquals(1, data[3]);
	}

	@Test
	public void theNearbyTapGoesThroughTheMapToTheNearbySearch() throws Exception {
		MainMap.reset();
		searchFastFood();
		tap(R.id.widget_search_nearby, WidgetJumpToMapService.class);
		// the results are dropped, and the map opened goes on to the nearby search
		assertNull(app.getWidget_poi_hashMap().get(id));
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals("OutCall", map.getAction());
		Intent search = shadowOf(MainMap.start(map).get()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is started with search type 1.
		assertEquals(1, search.getSerializableExtra(SearchActivity.BUNDLE_KEY_SEARCH_TYPE));
		// the nearby search takes the widget's flag: the map's buttons work again
		Robolectric.buildActivity(SearchActivity.class, search).setup();
		assertTrue(MapViewActivity.isOnClickable());
		MainMap.idle(1500);
	}

	@Test
	public void resultsExpireAfterTwentyMinutesAndAreSearchedAgain() throws Exception {
		searchFastFood();
		// Looper time: 19 minutes leaves the results current, and one more minute, 20 in all,
		// shows the out-of-time view.
		shadowOf(Looper.getMainLooper()).idleFor(19, TimeUnit.MINUTES);
		assertEquals(View.GONE, view(R.id.widget_search_out_of_time).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
		assertEquals(View.VISIBLE, view(R.id.widget_search_out_of_time).getVisibility());

		searchFastFood();
		// A new search starts again at the first result and hides the out-of-time view.
		assertEquals("1", text(R.id.widget_search_poi_currNumber));
		assertEquals(View.GONE, view(R.id.widget_search_out_of_time).getVisibility());
	}

	@Test
	public void noFixAndAnUnreachableHostShowTheWidgetsTexts() throws Exception {
		// next before any search
		tap(R.id.widget_search_poi_next, WidgetLoadPOIInfoService.class);
		// Next with no results yet shows the address-fail text in the welcome view.
		assertEquals(app.getString(R.string.widget_search_location_address_fail), text(R.id.widget_search_welcome));
		// no fix within 5 s
		tap(R.id.widget_search_ATM, WidgetSearchService.class);
		idle(5500);
		// No fix within 5.5 s of looper time gives the result-fail text.
		assertEquals(app.getString(R.string.widget_search_result_fail), text(R.id.widget_search_welcome));
		// a fix, but the search host cannot be reached
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(R.id.widget_search_gas_station, WidgetSearchService.class);
		fix(39.9100, 116.3400);
		long end = System.currentTimeMillis() + 30000;
		// Polls for up to 30 s of real time until the welcome view shows the null-result text,
		// then the assertions check it and the hidden result view.
		while (!app.getString(R.string.widget_search_result_null).equals(text(R.id.widget_search_welcome))
				&& System.currentTimeMillis() < end) {
			idle(50);
		}
		assertEquals(app.getString(R.string.widget_search_result_null), text(R.id.widget_search_welcome));
		assertEquals(View.GONE, view(R.id.ll_widget_search_content).getVisibility());
	}
}
