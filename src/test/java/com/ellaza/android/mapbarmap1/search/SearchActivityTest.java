package com.ellaza.android.mapbarmap1.search;

import static com.ellaza.android.mapbarmap1.CityActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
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
	private MapApplication app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.clearReceived();
		CityActivityTest.wifi();
		app = (MapApplication) RuntimeEnvironment.getApplication();
		MapViewActivity.setViewType(0);
		SearchActivity.setBackFromMapSelect(false);
	}

	/** The keyword screen with a city chosen through its city button. */
	private static SearchActivity keywordSearchIn(String city) {
		SearchActivity search = CityActivityTest.keywordSearch();
		Intent picked = new Intent().putExtra("CITY_RETURN_VALUE", city);
		search.findViewById(R.id.et_search_keyword_city).performClick();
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The result list once its page has come in: rows shown, or the no-result text. */
	private static ListView results(final SearchListResultActivity list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.ll_progressbar_search_round_typelist).getVisibility() == View.GONE;
			}
		});
		return (ListView) list.findViewById(R.id.lv_search_result_list);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void clickRow(AbsListView list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** The rows of a suggestion drop-down as texts. */
	private static String suggestions(SuggestView field) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			b.append(((String[]) field.getAdapter().getItem(i))[0]).append('|');
		}
		return b.toString();
	}

	@Test
	public void keywordSearchInTheChosenCityListsPagesAndHandsOn() throws Exception {
		final SearchActivity search = keywordSearchIn("北京市");
		final SuggestView field = keywordField(search);
		field.setText("超市");
		// the two bus hints first, then the search host's suggestions for the typed word
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return field.getAdapter().getCount() > 2;
			}
		});
		assertTrue(suggestions(field), suggestions(field).startsWith(search.getString(R.string.keyword_hint_station) + "|"
				+ search.getString(R.string.keyword_hint_line) + "|"));
		assertTrue(suggestions(field), suggestions(field).contains("超市"));
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();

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
		assertFalse(firstName.equals(text(row(lv, 10), R.id.tv_search_result_poi_name)));

		// all on the map: the main map in view type 1 with the shown page
		list.findViewById(R.id.btn_show_map).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, MapViewActivity.getViewType());
		List<?> onMap = (List<?>) ((Object[]) app.getIntentData())[0];
		assertTrue(onMap.size() > 0 && onMap.size() <= 10);
		assertEquals("北京市", ((POIObject) onMap.get(0)).getRegionName());

		// the detail arrow of a row opens the POI's detail screen with it
		row(lv, 0).findViewById(R.id.iv_search_result_go_detail).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
		POIObject poi = (POIObject) detail.getSerializableExtra("poi");
		assertEquals(firstName, poi.getName());
		assertEquals("北京市", poi.getRegionName());
		assertTrue(poi.getLon() > 0 && poi.getLat() > 0);
	}

	@Test
	public void anEmptyKeywordAsksForInputAndAKeywordWithoutResultSaysSo() throws Exception {
		SearchActivity search = keywordSearchIn("北京市");
		keywordField(search).setText("");
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		assertEquals(search.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		keywordField(search).setText("无此地名");
		search.findViewById(R.id.btn_search_keyword_name_go).performClick();
		SearchListResultActivity list = next(search, SearchListResultActivity.class);
		results(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_search_result_no_info).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.lv_search_result_list).getVisibility());
		assertFalse(list.findViewById(R.id.btn_show_map).isEnabled());
	}
}
