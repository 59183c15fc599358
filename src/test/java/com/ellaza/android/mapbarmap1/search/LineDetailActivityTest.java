/*
 * Tests LineDetailActivity for a line the host knows and for one it doesn't. Each open builds a
 * BusLineObject, sets it statically on the activity and starts the activity with the city extra.
 * The test then waits for the host's answer on the main looper before reading the line header and
 * the stop list. Taps on the stop list, the whole-line button, a stop's detail icon and the report
 * icon are each checked through the next intent the activity started, and the map ones also
 * through the static view type and the application's intent data.
 */
package com.ellaza.android.mapbarmap1.search;

import static com.ellaza.android.mapbarmap1.route.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.LineReportErrorsActivity;
import com.ellaza.android.mapbarmap1.route.Screens.Check;
import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.route.RouteObject;

/** A bus line's detail, as a line row of the search results opens it. */
@RunWith(RobolectricTestRunner.class)
public class LineDetailActivityTest {
	private MapApplication app;

	@Before
	public void setUp() throws Exception {
		app = online();
	}

	@After
	public void tearDown() throws Exception {
		leave();
	}

	/**
	 * The line row goes in through a static setter before the activity is built, so each call
	 * replaces the previous test's row.
	 */
	private LineDetailActivity open(String line) {
		BusLineObject row = new BusLineObject();
		row.setDetail(line);
		row.setLink("q=" + line + "&ct=北京");
		LineDetailActivity.setBusLineObj(row);
		return start(LineDetailActivity.class, new Intent().setClass(app, LineDetailActivity.class)
				.putExtra(SearchListResultActivity.BUNDLE_KEY_CITY, "北京"));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aLineShowsItsTimesFareAndStopsInOrderOnTheMapAndOpensAStop() throws Exception {
		final LineDetailActivity line = open("3路");
		final ListView stops = (ListView) line.findViewById(R.id.lv_station_name);
		// A non-null adapter marks that the host's answer has been applied to the stop list.
		waitFor(new Check() {
			public boolean done() {
				return stops.getAdapter() != null;
			}
		});
		assertEquals("3路", text(line.getWindow().getDecorView(), R.id.tv_line_name));
		String detail = text(line.getWindow().getDecorView(), R.id.tv_line_detail);
		assertTrue(detail, detail.startsWith("3路(明德街文昌路口-京华快速路长青路口)\n公交，全程约")
				&& detail.endsWith("共8站\n首班05:40 末班22:00\n票价2元"));
		// The 8 rows match the "共8站" in the detail text, first and last stops being the ends named
		// in the header.
		assertEquals(8, stops.getAdapter().getCount());
		assertEquals("明德街文昌路口", text(stops.getAdapter().getView(0, null, stops), R.id.tv_station_name_detail));
		assertEquals("京华快速路长青路口", text(stops.getAdapter().getView(7, null, stops), R.id.tv_station_name_detail));

		// a stop on the main map
		tap(stops, 2);
		started(line, MapViewActivity.class);
		// A single stop shows with view type 2, and the intent data is an Object array: element 0
		// the line as a RouteObject, element 1 the tapped stop's index, here 2, which picks the
		// same stop from its red POIs.
		assertEquals(2, MapViewActivity.getViewType());
		Object[] shown = (Object[]) app.getIntentData();
		assertEquals(2, shown[1]);
		assertEquals("明德街兴业大街口", ((RouteObject) shown[0]).getmRedPOIs().get(2));
		// the whole line
		line.findViewById(R.id.btn_look).performClick();
		started(line, MapViewActivity.class);
		// The whole line passes index 0 in the same array.
		assertEquals(0, ((Object[]) app.getIntentData())[1]);

		// a stop's detail
		stops.getAdapter().getView(4, null, stops).findViewById(R.id.iv_station_detail).performClick();
		waitFor(new Check() {
			public boolean done() {
				return org.robolectric.Shadows.shadowOf(line).peekNextStartedActivity() != null;
			}
		});
		Intent station = started(line, StationDetailActivity.class);
		POIObject poi = (POIObject) station.getSerializableExtra("poi");
		assertEquals("安定路长青路口", poi.getName());
		assertEquals("北京", poi.getRegionName());

		line.findViewById(R.id.iv_error_report).performClick();
		Intent report = started(line, LineReportErrorsActivity.class);
		assertEquals("3路", report.getStringExtra("ROUTE_START"));
		// The line report marks itself with request type "2" and sends the line name as the route
		// start.
		assertEquals("2", report.getStringExtra("requestType"));
	}

	@Test
	public void aLineTheHostDoesNotKnowShowsNoInformation() throws Exception {
		// An unknown line never fills the list, so the wait is on the no-information label
		// instead.
		final LineDetailActivity line = open("99路");
		waitFor(new Check() {
			public boolean done() {
				return line.findViewById(R.id.tv_no_info).getVisibility() == View.VISIBLE;
			}
		});
		// Once the no-information label is visible, the progress bar is gone.
		assertEquals(View.GONE, line.findViewById(R.id.progressbar_search_line_detail).getVisibility());
	}
}
