/*
 * Tests city choice end to end: SearchActivity is built as the main map opens it, its city button
 * opens CityActivity with the very intent it started, a city is picked from the province groups,
 * the history tab or the search tab, and the result is handed back to the search screen. The city
 * list comes from StubServer; setUp records the running threads, resets the server's request log
 * and CityActivity.searchCity and fakes a Wi-Fi network, while restoreHost waits for downloads
 * this test started and puts back the host handler and portal state. waitFor is the shared poll
 * that advances the main looper and lets background threads run.
 */
package com.ellaza.android.mapbarmap1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.search.SearchActivity;
import com.ellaza.android.mapbarmap1.service.ServiceWebActivity;
import com.ellaza.android.widget.SuggestView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubserver.CityListHandler;
import stubserver.StubServer;

/**
 * City choice, opened by the keyword search screen's city button the way the program opens it; the
 * picked city goes back to that screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class CityActivityTest {

	/** The threads that ran before the test. */
	private Set<Thread> before;

	@Before
	public void setUp() throws Exception {
		// Taken first, so restoreHost can tell threads this test started from those that ran
		// already.
		before = Thread.getAllStackTraces().keySet();
		StubServer.start();
		StubServer.clearReceived();
		// searchCity is static, so choices from an earlier test would otherwise remain.
		CityActivity.searchCity.clear();
		wifi();
	}

	/**
	 * A list download still running (its answer is written into the city table on the request's
	 * thread) would write into the next test's table: let it end first.
	 */
	@After
	public void restoreHost() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					for (StackTraceElement frame : t.getValue()) {
						// Only frames whose class is exactly com.ellaza.android.net.HttpHandler
						// count; a frame of a subclass or inner class reports its own name and
						// does not match.
						if (!before.contains(t.getKey()) && "com.ellaza.android.net.HttpHandler".equals(frame.getClassName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
		// withTheHostDownTheListCannotBeFetched replaces the host's handler, so the default
		// CityListHandler is registered again after every test.
		StubServer.register("service.example", new CityListHandler());
		// The portal city is static state that aCityChosenForTheWebPortalGoesToThePortal sets.
		ServiceWebActivity.setCityName(null);
	}

	/** Robolectric's network has no type name, which a real one always has. */
	public static void wifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// mTypeName is written by reflection because the shadow's factory takes no type name.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper (and lets the stand-in answer) until done, for at most 10 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 500 rounds of 50 ms looper time and 20 ms sleep: the main clock may move 25 s while real
		// waiting totals about 10 s, and the sleeps let the server and request threads progress.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The keyword search screen as the main map's search button opens it. */
	public static SearchActivity keywordSearch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra(SearchActivity.BUNDLE_KEY_SEARCH_TYPE, 0);
		// setup() runs the full create, start and resume sequence, so the screen is ready for
		// clicks.
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** Clicks the city button of the search screen and opens the screen it starts. */
	private static CityActivity openCities(SearchActivity search) {
		search.findViewById(R.id.et_search_keyword_city).performClick();
		// Only a start made through startActivityForResult is found here; reusing its intent gives
		// CityActivity exactly the extras the search screen sent.
		Intent started = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(CityActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(CityActivity.class, started).setup().get();
	}

	private static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The row view comes from the adapter, so the click does not depend on the list having
		// laid out children; performItemClick runs the list's item-click listener.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	private static void selectTab(CityActivity city, int tab) {
		TabHost tabs = (TabHost) city.findViewById(R.id.tabhost);
		// Clicking the tab's own view takes the same path as a user tap, and the assertion
		// confirms the switch took effect.
		tabs.getTabWidget().getChildTabViewAt(tab).performClick();
		assertEquals(tab, tabs.getCurrentTab());
	}

	/** Opens the "all" tab and picks the city from its province's group. */
	private static Intent pickFromProvinces(CityActivity city, String province, String name) throws Exception {
		selectTab(city, 1);
		final ExpandableListView list = (ExpandableListView) city.findViewById(R.id.city_alls_list);
		// The adapter is set and the list made visible only once the city list is available,
		// possibly after a download.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE;
			}
		});
		int group = -1;
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (province.equals(list.getExpandableListAdapter().getGroup(g))) {
				group = g;
			}
		}
		assertTrue(province, group >= 0);
		// Clicking the group expands it; a child's flat position exists only while its group is
		// expanded, so this must come before the child is searched for and clicked.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		assertTrue(list.isGroupExpanded(group));
		int child = -1;
		for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
			// Child rows are built straight from the adapter and matched by the text in
			// expandablelist_text.
			View row = list.getExpandableListAdapter().getChildView(group, c, false, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.expandablelist_text)).getText().toString())) {
				child = c;
			}
		}
		assertTrue(name, child >= 0);
		// The child click should finish the activity with the choice, which result() then checks.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		return result(city);
	}

	private static Intent result(Activity city) {
		// A choice must both finish the screen and set RESULT_OK; result() fails if either is
		// missing.
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		return shadowOf(city).getResultIntent();
	}

	/** The city as it comes back to the search screen. */
	private static void handBack(SearchActivity search, Intent result, String name) {
		// receiveResult finds the earlier start of CityActivity by this intent and delivers the
		// result to the search screen's onActivityResult; the button text then shows the city.
		shadowOf(search).receiveResult(new Intent(search, CityActivity.class), Activity.RESULT_OK, result);
		assertEquals(name, ((Button) search.findViewById(R.id.et_search_keyword_city)).getText().toString());
	}

	@Test
	public void firstUseFetchesTheListAndAProvincesCityGoesBackToTheSearch() throws Exception {
		SearchActivity search = keywordSearch();
		CityActivity city = openCities(search);
		Intent result = pickFromProvinces(city, "广东省", "广州");

		// Exactly one request means the list was downloaded once on first use, not again per tab
		// or click.
		assertEquals(1, StubServer.received("service.example").size());
		assertTrue(StubServer.received("service.example").get(0).uri.contains("tp=11_1"));
		assertEquals("广州", result.getStringExtra(CityActivity.BUNDLE_KEY_CITY_RETURN_VALUE));
		// the middle of the city's districts in the stand-in's table, in the protocol's encoding
		assertEquals("bbfelaaa,aefbfaaa", result.getStringExtra(CityActivity.BUNDLE_KEY_CITY_LATLON));
		handBack(search, result, "广州");
		// the next keyword search looks in that city
		((SuggestView) search.findViewById(R.id.sv_search_keyword_keyword)).setText("酒家");
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		// The chosen city is passed on in the "city" extra of the search that is started.
		assertEquals("广州", shadowOf(search).getNextStartedActivity().getStringExtra("city"));
	}

	@Test
	public void aChosenCityIsOfferedAgainInTheHistoryTab() throws Exception {
		SearchActivity search = keywordSearch();
		pickFromProvinces(openCities(search), "上海市", "上海");

		CityActivity again = openCities(search);
		ListView history = (ListView) again.findViewById(R.id.city_history_list);
		// After one choice, the history list's first row is that city, read back through the
		// adapter item's toString.
		assertEquals("上海", history.getAdapter().getItem(0).toString());
		clickRow(history, 0);
		Intent result = result(again);
		assertEquals("上海", result.getStringExtra(CityActivity.BUNDLE_KEY_CITY_RETURN_VALUE));
		// Picked from history, the city comes back with the same encoded coordinates as when
		// picked from the provinces.
		assertEquals("bebnmaaa,afbeeaaa", result.getStringExtra(CityActivity.BUNDLE_KEY_CITY_LATLON));
		handBack(search, result, "上海");
	}

	@Test
	public void aTypedNameIsSuggestedAndSearched() throws Exception {
		SearchActivity search = keywordSearch();
		final CityActivity city = openCities(search);
		selectTab(city, 2);
		// the first visit of the search tab fetches the list
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for both the hidden progress bar and the all-cities adapter means the
				// list the suggestions draw on is loaded.
				return city.findViewById(R.id.progressbar_city_list).getVisibility() == View.GONE
						&& ((ExpandableListView) city.findViewById(R.id.city_alls_list)).getExpandableListAdapter() != null;
			}
		});
		SuggestView key = (SuggestView) city.findViewById(R.id.city_search_key);
		key.setText("北");
		// Only local rows are offered here: "北" matches one city, and the popup opens because a
		// row exists.
		assertEquals(1, key.getAdapter().getCount());
		assertEquals("北京", ((String[]) key.getAdapter().getItem(0))[0]);
		assertTrue(key.isPopupShowing());
		// a tap on the first row of the drop-down
		((ListPopupWindow) ReflectionHelpers.getField(key, "mPopup")).performItemClick(0);
		assertEquals("北京", key.getText().toString());

		city.findViewById(R.id.city_search_go).performClick();
		ListView found = (ListView) city.findViewById(R.id.city_search_list);
		// The search tab lists a single match for the full name.
		assertEquals(1, found.getAdapter().getCount());
		clickRow(found, 0);
		Intent result = result(city);
		assertEquals("北京", result.getStringExtra(CityActivity.BUNDLE_KEY_CITY_RETURN_VALUE));
		handBack(search, result, "北京");
	}

	@Test
	public void anEmptySearchFieldAsksForInput() throws Exception {
		CityActivity city = openCities(keywordSearch());
		selectTab(city, 2);
		((SuggestView) city.findViewById(R.id.city_search_key)).setText("  ");
		// Whitespace-only input counts as empty: a toast appears and the screen stays open.
		city.findViewById(R.id.city_search_go).performClick();
		assertEquals(city.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
		assertTrue(!city.isFinishing());
	}

	@Test
	public void withTheHostDownTheListCannotBeFetched() throws Exception {
		// Throwing in the handler makes each request fail with no answer.
		StubServer.register("service.example", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				throw new IOException("host down");
			}
		});
		final CityActivity city = openCities(keywordSearch());
		selectTab(city, 1);
		final String failure = city.getString(R.string.connect_service_fail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failure.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure toast the progress bar must be hidden and the list view still present.
		assertEquals(View.GONE, city.findViewById(R.id.progressbar_city_list).getVisibility());
		assertNotNull(city.findViewById(R.id.city_alls_list));
	}

	@Test
	public void aCityChosenForTheWebPortalGoesToThePortal() throws Exception {
		// the portal's gatCityList marks the choice as its own and opens the screen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so the mark is in place before the activity is created.
		prefs.edit().putInt("web_key", 0).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class);
		// Started with a bare intent, not for a result from the search screen.
		CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		selectTab(city, 1);
		final ExpandableListView list = (ExpandableListView) city.findViewById(R.id.city_alls_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE;
			}
		});
		// Flat position 0 is the first province group, which this click expands; position 1 is
		// then that group's first child, expected to be 北京.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		assertTrue(city.isFinishing());
		assertEquals("北京", ServiceWebActivity.getCityName());
		// -1 is the getInt default, so the mark was removed or reset once used.
		assertEquals(-1, prefs.getInt("web_key", -1));
		// The portal gets the city through ServiceWebActivity, so no RESULT_OK result is set.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(city).getResultCode());
	}
}
