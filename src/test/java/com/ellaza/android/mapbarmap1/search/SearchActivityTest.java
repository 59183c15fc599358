/*
 * Robolectric tests that drive the POI search screens end to end against a stub server: the
 * keyword screen, the nearby category screen, and the result list they start. setUp starts the
 * stub server and clears its record of requests, so a test's checks on received URIs see only its
 * own traffic. Helpers build each next screen from the intent the previous one started, then wait
 * on the list's progress bar until a page is in. Several tests also reach through static state
 * (map view type, result position, application intent data), which setUp and the After method
 * reset because statics outlive each test.
 */
package com.ellaza.android.mapbarmap1.search;

import static com.ellaza.android.mapbarmap1.CityActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.CityActivityTest;
import com.ellaza.android.mapbarmap1.MainMap;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.PoiViewController;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.renren.RenrenActivityList;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.widget.SuggestView;

import stubserver.StubServer;

/**
 * POI search: the keyword screen as the main map's search button opens it, the nearby screen as
 * the SEARCH key of a screen opens it, and the result list they start.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Shared application instance; locatedAt and the intent-data checks read and write it, so it
	 * must be set in setUp before any test body runs.
	 */
	private MapApplication app;

	@Before
	public void setUp() throws Exception {
		// Clearing right after starting means received() and the counts in the hot-keyword test
		// start from zero for every test.
		StubServer.start();
		StubServer.clearReceived();
		CityActivityTest.wifi();
		app = (MapApplication) RuntimeEnvironment.getApplication();
		// Both are static and survive between tests; a test that left the map in view type 1 or
		// the back-from-map flag set would change how the next search screen starts.
		MapViewActivity.setViewType(0);
		SearchActivity.setBackFromMapSelect(false);
	}

	@After
	public void leaveTheMapAsItWas() {
		MapViewActivity.setViewType(0);
		SearchActivity.setBackFromMapSelect(false);
		// mPoiListPosition is advanced by the map's next button in one test; resetting it keeps
		// the 0 expected at the start of that walk true for every later test.
		PoiViewController.mPoiListPosition = 0;
	}

	/** The keyword screen with a city chosen through its city button. */
	private static SearchActivity keywordSearchIn(String city) {
		// Drains one pending started intent after the picker result, so the next next() call sees
		// only what the test's own clicks start and not the city picker.
		SearchActivity search = CityActivityTest.keywordSearch();
		Intent picked = new Intent().putExtra("CITY_RETURN_VALUE", city);
		search.findViewById(R.id.et_search_keyword_city).performClick();
		// Feeds RESULT_OK with the city extra back as though the picker had returned, which sets
		// the city shown on the screen's city button.
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				picked);
		shadowOf(search).getNextStartedActivity();
		return search;
	}

	private static SuggestView keywordField(Activity search) {
		return (SuggestView) search.findViewById(R.id.sv_search_keyword_keyword);
	}

	/** The screen the last click started, built from the intent its caller made. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started screen can be fetched only
		// once; a second call returns the one after it or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the new screen through create, start and resume with the caller's own
		// intent, so the extras it reads are exactly the ones the caller built.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The result list once its page has come in: rows shown, or the no-result text. */
	private static ListView results(final SearchListResultActivity list) throws Exception {
		// The progress bar going GONE is the signal for both outcomes, rows shown or the no-result
		// text, so the anonymous-result test can reuse this wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.ll_progressbar_search_round_typelist).getVisibility() == View.GONE;
			}
		});
		return (ListView) list.findViewById(R.id.lv_search_result_list);
	}

	private static View row(ListView list, int position) {
		// A null convert view builds a fresh row each time; clicks on it still reach the row's own
		// listeners even though the row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Footers are subtracted but headers are not, so this count matches the data rows only
		// while the list has no header views.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void clickRow(AbsListView list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// Passes the adapter's item id along with the position, as a real tap would, so click
		// handlers that read either one see consistent values.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** The rows of a suggestion drop-down as texts. */
	private static String suggestions(SuggestView field) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			// Each suggestion item is a String array whose first element is the shown text; each
			// is followed by '|', so two hints give "A|B|" with a trailing bar.
			b.append(((String[]) field.getAdapter().getItem(i))[0]).append('|');
		}
		return b.toString();
	}

	@Test
	public void keywordSearchInTheChosenCityListsPagesAndHandsOn() throws Exception {
		final SearchActivity search = keywordSearchIn("北京");
		final SuggestView field = keywordField(search);
		field.setText("超市");
		// the two bus hints first, then the search host's suggestions for the typed word
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than two rows means the host's suggestions have arrived, because the two
				// bus hints are present before any reply.
				return field.getAdapter().getCount() > 2;
			}
		});
		assertTrue(suggestions(field), suggestions(field).startsWith(search.getString(R.string.keyword_hint_station) + "|"
				+ search.getString(R.string.keyword_hint_line) + "|"));
		assertTrue(suggestions(field), suggestions(field).contains("超市"));
		// the soft keyboard's action key (the field's Done)
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);

		SearchListResultActivity list = next(search, SearchListResultActivity.class);
		final ListView lv = results(list);
		assertEquals(10, rows(lv));
		for (int i = 0; i < 10; i++) {
			View row = row(lv, i);
			assertTrue(text(row, R.id.tv_search_result_poi_name).contains("超市"));
			assertTrue(text(row, R.id.tv_search_result_poi_address).length() > 0);
		}
		// scrolled to the bottom: the next page comes in below
		lv.setSelection(lv.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) > 10;
			}
		});
		String firstName = text(row(lv, 0), R.id.tv_search_result_poi_name);
		// Row 10 is the first row of the second page; a name different from row 0 shows the new
		// page was appended rather than the first page repeated.
		assertFalse(firstName.equals(text(row(lv, 10), R.id.tv_search_result_poi_name)));

		// all on the map: the main map in view type 1 with the shown page
		list.findViewById(R.id.btn_show_map).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, MapViewActivity.getViewType());
		// Slot 0 of the application's intent data holds the POIs handed to the map; at most ten
		// shows only one page goes, even though twenty rows are loaded.
		List<?> onMap = (List<?>) ((Object[]) app.getIntentData())[0];
		assertTrue(onMap.size() > 0 && onMap.size() <= 10);
		assertEquals("北京", ((POIObject) onMap.get(0)).getRegionName());

		// a row tapped: the map with that row's page, the row in focus
		clickRow(lv, 12);
		assertEquals(MapViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent()
				.getClassName());
		Object[] page = (Object[]) app.getIntentData();
		assertEquals(10, page[1]);
		assertEquals(12, page[3]);

		// the detail arrow of a row opens the POI's detail screen with it
		row(lv, 0).findViewById(R.id.iv_search_result_go_detail).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
		POIObject poi = (POIObject) detail.getSerializableExtra("poi");
		assertEquals(firstName, poi.getName());
		assertEquals("北京", poi.getRegionName());
		// Positive coordinates rule out a POI passed on with unset (zero) position fields.
		assertTrue(poi.getLon() > 0 && poi.getLat() > 0);
	}

	@Test
	public void anEmptyKeywordAsksForInputAndAKeywordWithoutResultSaysSo() throws Exception {
		SearchActivity search = keywordSearchIn("北京");
		keywordField(search).setText("");
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		// An empty keyword is refused before any screen starts: the toast appears and the
		// started-activity queue stays empty.
		assertEquals(search.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		keywordField(search).setText("无此地名");
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		SearchListResultActivity list = next(search, SearchListResultActivity.class);
		results(list);
		// With no rows, the no-info text replaces the list and the show-map button is disabled, so
		// there is nothing to hand to the map.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_search_result_no_info).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.lv_search_result_list).getVisibility());
		assertFalse(list.findViewById(R.id.btn_show_map).isEnabled());
	}

	@Test
	public void hotKeywordsOfTheCityShowAndSearch() throws Exception {
		SearchActivity search = keywordSearchIn("北京");
		final ListView hot = (ListView) search.findViewById(R.id.lv_search_keyword_typelist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && hot.getAdapter().getCount() > 0;
			}
		});
		// The first request sent to the search host must carry the tp=1_10 parameter; the list is
		// in arrival order, so index 0 is that first request.
		assertTrue(StubServer.received("src.wireless.maps.example").get(0).uri.contains("tp=1_10"));
		String keyword = (String) hot.getAdapter().getItem(0);
		clickRow(hot, 0);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchListResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(keyword, started.getStringExtra("keyword"));
		assertEquals("北京", started.getStringExtra("city"));
		// A hot keyword starts the list with specificSearchType 6, which differs from the
		// typed-keyword path.
		assertEquals(6, started.getIntExtra("specificSearchType", 0));
		SearchListResultActivity list = Robolectric.buildActivity(SearchListResultActivity.class, started).setup().get();
		assertTrue(rows(results(list)) > 0);

		// the next search screen shows them without asking the host again
		int asked = StubServer.received("src.wireless.maps.example").size();
		ListView again = (ListView) keywordSearchIn("北京").findViewById(R.id.lv_search_keyword_typelist);
		// Read without waiting: the keywords must already be there when the screen is set up,
		// which only holds if they were kept from the first fetch.
		assertEquals(keyword, again.getAdapter().getItem(0));
		for (StubServer.Received r : StubServer.received("src.wireless.maps.example").subList(asked,
				StubServer.received("src.wireless.maps.example").size())) {
			assertFalse(r.uri.contains("tp=1_10"));
		}
	}

	/** The map's search button, then a word searched: the hot kinds each once, the rows by distance. */
	private static void searchFromTheMap(MapViewActivity map, String city) throws Exception {
		map.findViewById(R.id.btn_search).performClick();
		SearchActivity search = next(map, SearchActivity.class);
		// The city button must show the city the map was fixed to, so the map hands its city on to
		// the keyword screen.
		assertEquals(city, ((Button) search.findViewById(R.id.et_search_keyword_city)).getText().toString());
		final ListView hot = (ListView) search.findViewById(R.id.lv_search_keyword_typelist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && hot.getAdapter().getCount() > 0;
			}
		});
		java.util.Set<Object> kinds = new java.util.HashSet<Object>();
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			// HashSet.add returns false for an item already present, so a hot kind listed twice
			// fails here.
			assertTrue(kinds.add(hot.getAdapter().getItem(i)));
		}
		keywordField(search).setText("超市");
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		ListView lv = results(next(search, SearchListResultActivity.class));
		assertTrue(rows(lv) > 1);
		for (int i = 1; i < rows(lv); i++) {
			// Adjacent pairs compared with <= allow equal distances but no step back; a hidden
			// distance counts as 0 and so may only appear at the top.
			assertTrue(metres(row(lv, i - 1)) <= metres(row(lv, i)));
		}
		// The last row must show a real distance, so the rows are measured from the map's centre
		// and not all hidden.
		assertTrue(metres(row(lv, rows(lv) - 1)) > 0);
		row(lv, 0).findViewById(R.id.iv_search_result_go_detail).performClick();
		// The list's context is its own activity, which is where the detail click's started intent
		// is queued.
		Intent detail = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(city, ((POIObject) detail.getSerializableExtra("poi")).getRegionName());
	}

	@Test
	public void keywordSearchFromTheMapGoesWithItsCityAndCentre() throws Exception {
		MainMap.reset();
		MapViewActivity map = MainMap.start();
		MainMap.fix(map, 39.905, 116.33, "北京");
		// Run once per city with a move in between; the second run shows the city and centre
		// follow the map rather than the first value being kept.
		searchFromTheMap(map, "北京");
		MainMap.fix(map, 31.2304, 121.4737, "上海");
		searchFromTheMap(map, "上海");
		// the map's moves end while its screen is still set up
		idle(1500);
	}

	@Test
	public void theSearchHistoryOffersTheLastFiveSearchesAgain() throws Exception {
		SearchActivity search = keywordSearchIn("北京");
		SuggestView field = keywordField(search);
		for (int i = 1; i <= 6; i++) {
			field.setText("酒家" + i);
			search.findViewById(R.id.btn_search_keyword_name_go).performClick();
			// Each search's started intent is consumed here so the queue is empty when the picked
			// history entry is checked later.
			assertEquals("酒家" + i, shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
		}
		field.setText("酒");
		// the two bus hints, then the five latest searches, newest first; the oldest is cleared
		assertEquals(search.getString(R.string.keyword_hint_station) + "|" + search.getString(R.string.keyword_hint_line)
				+ "|酒家6|酒家5|酒家4|酒家3|酒家2|", suggestions(field).substring(0,
				suggestions(field).indexOf("酒家2|") + 4));
		// The provider itself holds exactly five entries, so the oldest was removed from storage
		// and not only hidden from the drop-down.
		assertEquals(5, SuggestionProviderUtil.getAlls(search, null, 9).size());

		// picking a searched word puts it back in the field, and it is searched again
		assertTrue(field.isPopupShowing());
		((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(3);
		assertEquals("酒家5", field.getText().toString());
		// Picking a suggestion only fills the field; the search starts only when the go button is
		// pressed after it.
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		assertEquals("酒家5", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
	}

	/** The words typed into the speech dialog stand-in, as if heard. */
	private static void say(String words) {
		// Relies on the voice button having just opened a dialog; the latest one is taken, so
		// another dialog opened in between would be filled instead.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView();
		((EditText) find(root, EditText.class, null)).setText(words);
		// The button is matched by its exact label text, so a changed label makes find return null
		// and this call throw.
		find(root, Button.class, "确定").performClick();
	}

	private static View find(View v, Class<?> type, String text) {
		// Pre-order and depth-first: a parent is tested before its children and the first match
		// wins; a null text matches any view of the type, and a non-null text is compared through
		// TextView, which Button and EditText both are.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void voiceInputHandsItsWordsToTheKeywordSearch() throws Exception {
		SearchActivity search = keywordSearchIn("上海");
		search.findViewById(R.id.ib_search_keyword_voice).performClick();
		// The words are typed into the dialog's text field and confirmed, and must arrive in the
		// keyword field unchanged before the search is started with them.
		say("超市");
		assertEquals("超市", keywordField(search).getText().toString());
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		SearchListResultActivity list = next(search, SearchListResultActivity.class);
		assertTrue(text(row(results(list), 0), R.id.tv_search_result_poi_name).contains("超市"));
	}

	/** The SEARCH key pressed on a screen of the app (a result list) opens the nearby search. */
	private static SearchActivity nearbyBySearchKey() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListResultActivity.class)
				.putExtra("searchType", 2).putExtra("specificSearchType", 3).putExtra("city", "北京")
				.putExtra("keyword", "超市");
		SearchListResultActivity list = Robolectric.buildActivity(SearchListResultActivity.class, intent).setup().get();
		// The SEARCH key is sent to the list screen directly rather than through the window,
		// testing that screen's own key handling.
		list.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		// The started search must be the nearby kind (TYPE_ROUND), not the keyword kind, whatever
		// search the list was showing.
		assertEquals(SearchActivity.TYPE_ROUND, started.getIntExtra(SearchActivity.BUNDLE_KEY_SEARCH_TYPE, 0));
		return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
	}

	/** The category tree once the host has sent it. */
	private static ExpandableListView categories(final Activity search) throws Exception {
		final ExpandableListView tree = (ExpandableListView) search.findViewById(R.id.lv_search_round_typelist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set only once the host replies, so both null and an empty tree
				// count as not ready.
				return tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		return tree;
	}

	/** Opens a group of the category tree and taps one of its categories. */
	private static void pickCategory(ExpandableListView tree, String group, String name) {
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			if (!group.equals(adapter.getGroup(g))) {
				continue;
			}
			// A click on a group header toggles it, so an open group is left alone to avoid
			// closing it.
			if (!tree.isGroupExpanded(g)) {
				tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
			}
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(adapter.getChild(g, c))) {
					// The child's flat position is computed only after expansion, because a
					// collapsed group's children have no flat position in the list.
					tree.performItemClick(null,
							tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return;
				}
			}
		}
		// Reached when the group or the child is missing, so a renamed category fails with its
		// name rather than with a wrong-screen assertion later.
		throw new AssertionError("no category " + group + "/" + name);
	}

	private static String centre(Activity search) {
		return ((TextView) search.findViewById(R.id.tv_search_round_center)).getText().toString();
	}

	/** Distances of the rows in metres ("东南120m", "1.2km"); none shown at the centre itself. */
	private static int metres(View row) {
		// A row at the centre itself hides its distance; counting it as 0 keeps it first in an
		// ascending check.
		if (row.findViewById(R.id.tv_search_result_poi_distance).getVisibility() != View.VISIBLE) {
			return 0;
		}
		// Strips any leading non-digit, non-dot text: "东南120m" becomes "120m" and parses to 120,
		// while "1.2km" parses to 1.2 * 1000 = 1200; the double is cast to int, so fractions of a
		// metre are dropped.
		String d = text(row, R.id.tv_search_result_poi_distance).replaceAll("^[^0-9.]*", "");
		return d.endsWith("km") ? (int) (Double.parseDouble(d.substring(0, d.length() - 2)) * 1000) : Integer
				.parseInt(d.substring(0, d.length() - 1));
	}

	private void locatedAt(String city, String where, int lonE6, int latE6) {
		app.setMyCity(city);
		app.setMyLocation(where);
		// GeoPoint takes latitude first while this method takes longitude first; the arguments are
		// swapped here on purpose to match.
		app.setMyPosition(new GeoPoint(latE6, lonE6));
	}

	@Test
	public void aCategoryAroundMyPositionListsTheNearestPlacesFirst() throws Exception {
		locatedAt("北京", "朝阳区永和街", 116338470, 39874480);
		SearchActivity search = nearbyBySearchKey();
		// The centre shows the location text followed by the city in parentheses.
		assertEquals("朝阳区永和街(北京)", centre(search));
		ExpandableListView tree = categories(search);
		// The category tree's request carries tp=2_1; all received URIs are joined, so any request
		// may match.
		assertTrue(received().contains("tp=2_1"));
		pickCategory(tree, "餐饮", "中餐馆");

		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchListResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("110", started.getStringExtra("categoryCode"));
		// The position set in locatedAt comes back in the extras at a tenth: 116338470 becomes
		// 11633847 and 39874480 becomes 3987448.
		assertEquals(11633847, started.getIntExtra("longitude", 0));
		assertEquals(3987448, started.getIntExtra("latitude", 0));
		SearchListResultActivity list = Robolectric.buildActivity(SearchListResultActivity.class, started).setup().get();
		ListView lv = results(list);
		assertEquals("长乐酒家", text(row(lv, 0), R.id.tv_search_result_poi_name));
		int last = -1;
		assertTrue(rows(lv) > 1);
		// Starting last at -1 lets the first row's distance, possibly 0, pass, after which each
		// row must be at least as far as the one before.
		for (int i = 0; i < rows(lv); i++) {
			int d = metres(row(lv, i));
			assertTrue(d >= last);
			last = d;
		}
	}

	private static String received() {
		StringBuilder b = new StringBuilder();
		for (StubServer.Received r : StubServer.received("src.wireless.maps.example")) {
			// One URI per line, so contains checks can match a parameter in any request the host
			// received.
			b.append(r.uri).append('\n');
		}
		return b.toString();
	}

	@Test
	public void aPointPickedOnTheMapBecomesTheCentre() throws Exception {
		final List<Throwable> thrown = new java.util.ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on other threads would otherwise go unseen by JUnit; they are
		// collected and asserted empty at the end, after the old handler is restored.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				thrown.add(e);
			}
		});
		MainMap.reset();
		ActivityController<MapViewActivity> controller = MainMap.start(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER));
		MapViewActivity map = controller.get();
		MainMap.fix(map, 31.2304, 121.4737, "上海");
		map.findViewById(R.id.iv_nearby_search).performClick();
		SearchActivity search = next(map, SearchActivity.class);
		search.findViewById(R.id.tv_search_round_center).performClick();
		// Item 1 of the centre dialog's list is the choice that opens the map for picking a point.
		clickRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
		POIObject picked = MainMap.pick(controller, shadowOf(search).getNextStartedActivity());

		// the tap on the pick goes back to the search screen, which searches around that point
		final SearchActivity again = next(map, SearchActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the centre to show the map's city; the text arrives after setup, so
				// reading it at once could still see an older centre.
				return centre(again).endsWith("(上海)");
			}
		});
		pickCategory(categories(again), "购物", "超市");
		Intent started = shadowOf(again).getNextStartedActivity();
		// Here the extras equal the picked POI's own coordinates, with no tenfold scaling.
		assertEquals(picked.getLon(), started.getIntExtra("longitude", 0));
		assertEquals(picked.getLat(), started.getIntExtra("latitude", 0));
		assertEquals("2001", started.getStringExtra("categoryCode"));
		ListView lv = results(Robolectric.buildActivity(SearchListResultActivity.class, started).setup().get());
		assertTrue(rows(lv) > 0);
		// Lets the map's delayed work run so any exception it throws reaches the collecting
		// handler before the check.
		idle(1500);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertTrue(thrown.toString(), thrown.isEmpty());
	}

	@Test
	public void theRenrenCategoriesOpenTheRenrenScreens() throws Exception {
		locatedAt("北京", "西城区", 116315000, 39905000);
		final SearchActivity search = nearbyBySearchKey();
		ExpandableListView tree = categories(search);
		pickCategory(tree, "人人网", "人人活动（优惠团购）");
		Intent events = shadowOf(search).getNextStartedActivity();
		assertEquals(RenrenActivityList.class.getName(), events.getComponent().getClassName());
		assertEquals("北京", events.getStringExtra("city"));
		// locatedAt's 116315000 and 39905000 come through at a tenth, as with the other
		// categories.
		assertEquals(11631500, events.getIntExtra("longitude", 0));
		assertEquals(3990500, events.getIntExtra("latitude", 0));
		assertEquals("9002", events.getStringExtra("categoryCode"));
		assertEquals("人人活动（优惠团购）", events.getStringExtra("categoryName"));

		// friends' positions need a Renren login first; once in, the friend list opens
		pickCategory(tree, "人人网", "好友位置");
		final Intent[] friends = new Intent[1];
		// The friend list opens only after the login step, so the queue is polled until an intent
		// appears; the array holds it because the anonymous class can only write to a final
		// reference.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				friends[0] = shadowOf(search).getNextStartedActivity();
				return friends[0] != null;
			}
		});
		assertEquals(com.ellaza.android.mapbarmap1.renren.RenrenFriendListActivity.class.getName(), friends[0]
				.getComponent().getClassName());
		assertEquals("9001", friends[0].getStringExtra("categoryCode"));
		assertEquals(11631500, friends[0].getIntExtra("longitude", 0));
	}

	@Test
	public void busStationAndLineKeywordsListThemAndHandARowOn() throws Exception {
		SearchActivity search = keywordSearchIn("北京");
		keywordField(search).setText("兴业大街口");
		// The same keyword field feeds three go buttons; the bus-station button searches stations
		// instead of places.
		search.findViewById(R.id.btn_search_keyword_bus_point_go).performClick();
		SearchListResultActivity stations = next(search, SearchListResultActivity.class);
		ListView lv = results(stations);
		assertTrue(rows(lv) > 0);
		View first = row(lv, 0);
		String name = text(first, R.id.tv_search_result_poi_name);
		// Station rows are numbered, so the first name begins with "1." before the station name.
		assertTrue(name, name.startsWith("1.") && name.contains("兴业大街口"));
		first.findViewById(R.id.iv_search_result_go_detail).performClick();
		// A station row's detail arrow opens the station detail screen, not the POI detail screen
		// used by place rows.
		Intent station = shadowOf(stations).getNextStartedActivity();
		assertEquals(StationDetailActivity.class.getName(), station.getComponent().getClassName());
		POIObject poi = (POIObject) station.getSerializableExtra("poi");
		assertTrue(poi.getName().contains("兴业大街口"));
		assertEquals("北京", poi.getRegionName());

		keywordField(search).setText("1路");
		search.findViewById(R.id.btn_search_keyword_line_go).performClick();
		SearchListResultActivity lines = next(search, SearchListResultActivity.class);
		lv = results(lines);
		assertTrue(rows(lv) > 0);
		assertTrue(text(row(lv, 0), R.id.tv_search_result_poi_name).contains("1路"));
		// Lines have no single point, so the show-map button is hidden but still takes up its
		// space.
		assertEquals(View.INVISIBLE, lines.findViewById(R.id.btn_show_map).getVisibility());
		clickRow(lv, 0);
		Intent line = shadowOf(lines).getNextStartedActivity();
		assertEquals(LineDetailActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("北京", line.getStringExtra("city"));
		// The line is handed over through a static getter on LineDetailActivity rather than an
		// intent extra.
		assertTrue(LineDetailActivity.getBusLineObj().getDetail().contains("1路"));
	}

	/** The main map as the launcher starts it, terms accepted, past its splash. */
	private static ActivityController<MapViewActivity> mainMap() throws Exception {
		MapViewActivity.setOnClickable(true);
		// Setting these preferences before setup makes the map skip its startup tip and
		// new-features screens on launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("STARTUP_SHOW_TIP", 0).putBoolean("SHOW_NEWFEATURES_59", true).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class, launcher).setup();
		// 5500 ms covers the splash: 110 steps of 50 ms of looper time, with 20 ms of real sleep
		// each for background threads.
		idle(5500);
		return map;
	}

	private static void idle(int ms) throws InterruptedException {
		// ms / 50 rounds down, so anything under 50 ms runs no step at all; each step advances the
		// main looper 50 ms after a 20 ms real sleep.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void nearbyFromTheMapSearchesAroundItsCentreAndShowsTheResultsOnIt() throws Exception {
		ActivityController<MapViewActivity> controller = mainMap();
		MapViewActivity map = controller.get();
		// GeoPoint(39905000, 116315000) is latitude then longitude; the search extras below are
		// these values at a tenth.
		map.getMapController().setCenter(new GeoPoint(39905000, 116315000));
		idle(600);
		map.findViewById(R.id.iv_nearby_search).performClick();
		final SearchActivity search = next(map, SearchActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return centre(search).endsWith("(北京)");
			}
		});
		pickCategory(categories(search), "购物", "超市");
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(11631500, started.getIntExtra("longitude", 0));
		assertEquals(3990500, started.getIntExtra("latitude", 0));
		SearchListResultActivity list = Robolectric.buildActivity(SearchListResultActivity.class, started).setup().get();
		int found = rows(results(list));
		assertTrue(found > 1);

		// all on the map: the map shows the page's places and steps through them
		list.findViewById(R.id.btn_show_map).performClick();
		Intent toMap = shadowOf(list).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), toMap.getComponent().getClassName());
		// newIntent delivers the intent to the map already running instead of building a second
		// map.
		controller.newIntent(toMap);
		idle(600);
		// the rows on screen, up to a page
		List<?> shown = (List<?>) ((Object[]) app.getIntentData())[0];
		assertTrue(shown.size() > 1 && shown.size() <= Math.min(found, 10));
		// The map's POI view must hold exactly the list handed over, in the same order, because it
		// steps through it by position.
		assertEquals(shown, map.getPoiView().getPois());
		assertEquals(0, PoiViewController.mPoiListPosition);
		map.findViewById(R.id.btn_maps_next).performClick();
		idle(600);
		// The next button moves both the static position and slot 3 of the intent data, so the two
		// must stay in step.
		assertEquals(1, PoiViewController.mPoiListPosition);
		assertEquals(1, ((Object[]) app.getIntentData())[3]);
		map.findViewById(R.id.btn_maps_back).performClick();
		// The longer wait lets the map finish moving back before the position is read.
		idle(1500);
		assertEquals(0, PoiViewController.mPoiListPosition);
	}

	private static double price(View row) {
		// Drops the first character of the price text before parsing, so the text must begin with
		// one non-numeric character followed by a plain number.
		return Double.parseDouble(text(row, R.id.tv_search_result_poi_price).substring(1));
	}

	@Test
	public void gasPricesListCheapestFirstAndSortByDistanceOnRequest() throws Exception {
		locatedAt("北京", "朝阳区永和街", 116338470, 39874480);
		SearchActivity search = nearbyBySearchKey();
		pickCategory(categories(search), "交通设施", "实时油价(油老婆)");
		SearchListResultActivity list = next(search, SearchListResultActivity.class);
		final ListView lv = results(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.gas_tab).getVisibility());
		// Gas results open sorted by price, with the price tab checked.
		assertTrue(((android.widget.RadioButton) list.findViewById(R.id.btn_price_order)).isChecked());
		assertTrue(rows(lv) > 1);
		for (int i = 1; i < rows(lv); i++) {
			assertTrue(price(row(lv, i - 1)) <= price(row(lv, i)));
		}
		final String cheapest = text(row(lv, 0), R.id.tv_search_result_poi_name);

		list.findViewById(R.id.btn_distance_order).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The distance order is taken as loaded when the first row changes; this holds
				// only while the cheapest station is not also the nearest.
				return rows(lv) > 0 && !cheapest.equals(text(row(lv, 0), R.id.tv_search_result_poi_name));
			}
		});
		for (int i = 1; i < rows(lv); i++) {
			assertTrue(metres(row(lv, i - 1)) <= metres(row(lv, i)));
		}
		// The distance order must have sent a request with sbp=0 to the host, rather than
		// reordering the rows already shown.
		assertTrue(received().contains("sbp=0"));
	}
}
