/*
 * Tests DriveOrWalkActivity in its driving and walking modes, chosen by the "iswalk" extra, from a
 * fixed start point to the given end point, using the helpers imported from Screens with
 * RealTabHost shadows for the tab host. Driving fills three tabbed route lists, shows a route on
 * the main map and asks for confirmation before starting navigation for a result; walking hides
 * navigation, can be reported as an error, and refuses routes too long to walk with a toast. setUp
 * and tearDown bracket each test with online() and leave().
 */
package com.ellaza.android.mapbarmap1.route;

import static com.ellaza.android.mapbarmap1.route.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.RealTabHost;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapnavi.MapNaviActivity;

/** Driving and walking routes, as route planning's drive and walk buttons open them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class DriveOrWalkActivityTest {
	// Application returned by online() in setUp, a fresh one for each test.
	private MapApplication app;

	@Before
	public void setUp() throws Exception {
		app = online();
	}

	@After
	public void tearDown() throws Exception {
		leave();
	}

	// Builds the extras route planning would pass: the fixed start, the given end and the mode
	// flag.
	private DriveOrWalkActivity open(boolean walk, POIObject end) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(RouteActivity.BUNDLE_KEY_START_POI, RouteActivityTest.poi("光华路文昌路口", 3989000, 11630000));
		bundle.putSerializable(RouteActivity.BUNDLE_KEY_END_POI, end);
		bundle.putBoolean("iswalk", walk);
		return start(DriveOrWalkActivity.class, new Intent().setClass(app, DriveOrWalkActivity.class).putExtras(bundle));
	}

	// Waits until the adapter exists and holds at least one row, then returns the same list.
	private static ListView filled(final ListView list) throws InterruptedException {
		waitFor(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private static String text(DriveOrWalkActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Builds a fresh row for position i and reads its instruction text.
	private static String turn(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void theThreeDrivingTabsShowTheirRoutesAndNavigationStartsFromOne() throws Exception {
		DriveOrWalkActivity drive = open(false, RouteActivityTest.poi("安定路长青路口", 3990500, 11636000));
		assertEquals("驾车路线", text(drive, R.id.tv_title));
		ListView fast = filled((ListView) drive.findViewById(R.id.fast_listview));
		// The total distance is shown as digits and dots followed by km.
		assertTrue(text(drive, R.id.distance_tv), text(drive, R.id.distance_tv).matches("全程：[0-9.]+km"));
		assertTrue(turn(fast, 0).length() > 0);
		TabHost tabs = (TabHost) drive.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		filled((ListView) drive.findViewById(R.id.short_listview));
		tabs.setCurrentTab(2);
		ListView cheap = filled((ListView) drive.findViewById(R.id.cheap_listview));
		assertTrue(turn(cheap, 0).length() > 0);

		// the route on the main map
		drive.findViewById(R.id.btn_show_map).performClick();
		started(drive, MapViewActivity.class);
		assertEquals(2, MapViewActivity.getViewType());
		// Slot 0 of the application's intent data must hold the route the map will draw.
		assertNotNull(((Object[]) app.getIntentData())[0]);

		// navigation, from the start point to the end of the route
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(
				LocationManager.GPS_PROVIDER, true);
		drive.findViewById(R.id.iv_navigation).performClick();
		// The navigation button asks first; nothing starts until the positive button is pressed
		// and the looper has run.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("导航将从您的当前位置出发，是否继续？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent navi = shadowOf(drive).getNextStartedActivityForResult().intent;
		assertEquals(MapNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("安定路长青路口", navi.getStringExtra("name"));
		// The end point is given as longitude then latitude: poi("安定路长青路口", 3990500, 11636000)
		// becomes "11636000,3990500", so poi takes latitude before longitude.
		assertEquals("11636000,3990500", navi.getStringExtra("lonlat"));
		assertEquals("北京", navi.getStringExtra("city"));
		// Model 5 goes with tab 2, the one selected when navigation was asked for; back on tab 0
		// the model is 0.
		assertEquals(5, navi.getIntExtra("model", -1));

		// back on the fastest route (kept from before), navigation starts with it
		tabs.setCurrentTab(0);
		drive.findViewById(R.id.iv_navigation).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(drive).getNextStartedActivityForResult().intent.getIntExtra("model", -1));
	}

	@Test
	public void aWalkShowsItsRouteWithoutNavigationAndIsReported() throws Exception {
		DriveOrWalkActivity walk = open(true, RouteActivityTest.poi("光华路和平路口", 3989000, 11634500));
		assertEquals("步行路线", text(walk, R.id.tv_title));
		// Walking hides the navigation button altogether.
		assertEquals(View.GONE, walk.findViewById(R.id.iv_navigation).getVisibility());
		ListView steps = filled((ListView) walk.findViewById(R.id.short_listview));
		assertTrue(turn(steps, 0).length() > 0);
		walk.findViewById(R.id.iv_error_report).performClick();
		Intent report = started(walk, LineReportErrorsActivity.class);
		// Request type "3" marks a walking route; bus plans use "2".
		assertEquals("3", report.getStringExtra("requestType"));
		assertTrue(report.getStringExtra("ROUTE_END").startsWith("光华路和平路口"));
	}

	@Test
	public void aWalkTooLongIsRefused() throws Exception {
		// more than 10 km on foot
		final DriveOrWalkActivity far = open(true, RouteActivityTest.poi("远郊", 4000000, 11650000));
		waitFor(new Check() {
			public boolean done() {
				// The refusal shows only as a toast, so the test polls for its text.
				return "步行距离太远，建议选择其他出行方式".equals(toast());
			}
		});
		// The progress bar is hidden after the refusal.
		assertEquals(View.GONE, far.findViewById(R.id.progressBar_fast).getVisibility());
	}
}
