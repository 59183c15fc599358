/*
 * Drives the bus-transfer screens under Robolectric, starting from the intent that plans() builds
 * with a start and an end station. Each test chains screens by taking the intent the current
 * activity started, through started(), and starting the next activity from it. Lists are read only
 * after filled() has seen their adapters fill. setUp takes the application from online() and
 * tearDown calls leave(). The Config registers RealTabHost and its tab spec as shadows, and the
 * tab switching in the first test goes through them.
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
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.LineViewController;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.RealTabHost;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;

/** Bus transfers: the plans list that route planning opens, and a plan's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class BusPlansTest {
	// Application from online(); plans() uses it as the context that names BusLineActivity as the
	// intent's component.
	private MapApplication app;

	@Before
	public void setUp() throws Exception {
		app = online();
	}

	@After
	public void tearDown() throws Exception {
		leave();
	}

	/** As route planning's bus button hands the two chosen stations on. */
	private Intent plans(POIObject start, POIObject end) {
		// Both stations go in as Serializable extras under RouteActivity's own keys, the ones
		// BusLineActivity reads for the endpoints.
		Bundle bundle = new Bundle();
		bundle.putSerializable(RouteActivity.BUNDLE_KEY_START_POI, start);
		bundle.putSerializable(RouteActivity.BUNDLE_KEY_END_POI, end);
		return new Intent().setClass(app, BusLineActivity.class).putExtras(bundle);
	}

	private static String row(ListView list, int i) {
		// Builds a fresh row view from the adapter instead of reading the ListView's children, so
		// the text can be read even before layout. A row without line_info_textview would fail
		// with a NullPointerException here.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.line_info_textview)).getText().toString();
	}

	private static ListView filled(final ListView list) throws InterruptedException {
		// Polls through waitFor until an adapter is set and has at least one row. An adapter with
		// zero rows keeps the wait going, so a search that returns no plans never passes this
		// point.
		waitFor(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	@Test
	public void theThreeOrdersListPlansAndAPlanOpensItsDetail() throws Exception {
		BusLineActivity bus = start(BusLineActivity.class, plans(RouteActivityTest.poi("光华路文昌路口", 3989000, 11630000),
				RouteActivityTest.poi("安定路长青路口", 3990500, 11636000)));
		// The quickest-arrival list belongs to the first tab and is awaited before any tab is
		// switched.
		ListView fast = filled((ListView) bus.findViewById(R.id.fast_arrive_listview));
		TabHost tabs = (TabHost) bus.findViewById(R.id.tabhost);
		// the third tab is chosen while the second tab's search is still out
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(2);
		// Both the fewest-changes and the least-walking lists must fill even though tab 2 was
		// chosen straight after tab 1, so leaving a tab while its search is out must not lose its
		// results.
		ListView change = filled((ListView) bus.findViewById(R.id.less_change_listview));
		ListView walk = filled((ListView) bus.findViewById(R.id.less_walk_listview));
		// the quickest plan changes once; fewest changes puts the one line first
		assertEquals("1路→地铁1号线", row(fast, 0));
		assertEquals("地铁1号线", row(change, 0));
		// Least walking and quickest arrival order the same set of plans, so their row counts must
		// match.
		assertEquals(fast.getAdapter().getCount(), walk.getAdapter().getCount());

		// Tab 1 is selected again so the activity's current order matches the fewest-changes list
		// being tapped.
		tabs.setCurrentTab(1);
		tap(change, 0);
		Intent detail = started(bus, BusDetailActivity.class);
		assertTrue(detail.getStringExtra("distance").endsWith("km"));
		// The link extra embeds the tapped row's text after k=, which ties the detail to the
		// chosen plan.
		assertTrue(detail.getStringExtra("link").contains("k=" + row(change, 0)));
		assertEquals("光华路文昌路口", ((POIObject) detail.getSerializableExtra("start_poi")).getName());

		// the detail: walk, board, get off, walk
		BusDetailActivity plan = start(BusDetailActivity.class, detail);
		ListView legs = filled((ListView) plan.findViewById(R.id.listview_result));
		String first = ((TextView) legs.getAdapter().getView(0, null, legs).findViewById(R.id.info)).getText().toString();
		assertTrue(first, first.startsWith("步行"));
		String last = ((TextView) legs.getAdapter().getView(legs.getAdapter().getCount() - 1, null, legs)
				.findViewById(R.id.info)).getText().toString();
		// Either ending is accepted for the last leg: the get-off step or a closing walk.
		assertTrue(last, last.contains("下车") || last.startsWith("步行"));

		// a leg shows on the main map
		tap(legs, 0);
		started(plan, MapViewActivity.class);
		// After a leg is tapped, MapViewActivity reports view type 2; the show-map test expects
		// the same value after the show-map button.
		assertEquals(2, MapViewActivity.getViewType());

		// report the plan
		plan.findViewById(R.id.iv_error_report).performClick();
		Intent report = started(plan, LineReportErrorsActivity.class);
		assertEquals("2", report.getStringExtra("requestType"));
		assertTrue(report.getStringExtra("ROUTE_START").startsWith("光华路文昌路口"));
	}

	@Test
	public void noPlanBetweenFarPointsShowsTheNoInformationText() throws Exception {
		final BusLineActivity bus = start(BusLineActivity.class, plans(RouteActivityTest.poi("光华路文昌路口", 3989000, 11630000),
				RouteActivityTest.poi("远郊", 4050000, 11700000)));
		waitFor(new Check() {
			public boolean done() {
				return bus.findViewById(R.id.tv_search_result_no_info).getVisibility() == View.VISIBLE;
			}
		});
		// Once the no-information text shows, the progress bar must be gone rather than left
		// spinning beside it.
		assertEquals(View.GONE, bus.findViewById(R.id.progressBar_bus_line).getVisibility());
	}

	/** The plan detail as the plans list opens it (its first plan of the least-time order). */
	private BusDetailActivity firstPlan() throws Exception {
		BusLineActivity bus = start(BusLineActivity.class, plans(RouteActivityTest.poi("光华路文昌路口", 3989000, 11630000),
				RouteActivityTest.poi("安定路长青路口", 3990500, 11636000)));
		// Taps row 0 of the quickest-arrival list, then starts the detail from the intent that tap
		// produced.
		tap(filled((ListView) bus.findViewById(R.id.fast_arrive_listview)), 0);
		BusDetailActivity plan = start(BusDetailActivity.class, started(bus, BusDetailActivity.class));
		filled((ListView) plan.findViewById(R.id.listview_result));
		return plan;
	}

	@Test
	public void aPlanShowsOnTheMainMapStepByStepAndIsShared() throws Exception {
		final BusDetailActivity plan = firstPlan();
		plan.findViewById(R.id.btn_show_map).performClick();
		Intent map = started(plan, MapViewActivity.class);
		assertEquals(2, MapViewActivity.getViewType());
		MapViewActivity main = showMap(map);
		String first = main.getTipItemizedOverlay().getCurrentMarker().mPoi.getName();
		// Next moves LineViewController's static position from 0 to 1, whose marker is the walking
		// step; back must restore the first marker's name.
		main.findViewById(R.id.btn_maps_next).performClick();
		assertEquals(1, LineViewController.mPoiListPosition);
		String second = main.getTipItemizedOverlay().getCurrentMarker().mPoi.getName();
		assertTrue(second, second.startsWith("步行"));
		main.findViewById(R.id.btn_maps_back).performClick();
		assertEquals(first, main.getTipItemizedOverlay().getCurrentMarker().mPoi.getName());

		plan.findViewById(R.id.iv_share).performClick();
		// Waits only until an intent is queued; peekNextStartedActivity leaves it in place for
		// started() to read.
		waitFor(new Check() {
			public boolean done() {
				return shadowOf(plan).peekNextStartedActivity() != null;
			}
		});
		Intent share = started(plan, ShareDialogActivity.class);
		String text = share.getStringExtra(Configs.EXTRA_CONTENT);
		// The shared text must open with the fixed preface line and name the bus line ridden, 1路.
		assertTrue(text, text.startsWith("我在地图上查到一条路线：\n") && text.contains("乘坐1路"));
	}
}
