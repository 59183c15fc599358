/*
 * Sends outside intents to MapViewActivity and checks what it shows or starts. Place links in
 * several URI forms put a list of POIs into the application's intent data and set view type 11.
 * Route, favourite, navigation, dial and SMS links start other screens, search links and a
 * contact's data URI send a query to StubServer, and a link naming no place raises a toast. Most
 * tests launch from the home screen, give the map a location fix, then deliver each link with
 * controller.newIntent, which is how the singleTask activity receives it. reset delegates to
 * MainMap.reset, and settle idles after every test.
 */
package com.ellaza.android.mapbarmap1;

import static com.ellaza.android.mapbarmap1.MainMap.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.BusDetailActivity;
import com.ellaza.android.mapbarmap1.route.BusLineActivity;
import com.ellaza.android.mapbarmap1.route.DriveOrWalkActivity;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.user.FavoriteEditActivity;
import com.ellaza.android.mapnavi.MapNaviActivity;

import stubserver.StubServer;

/**
 * Outside calls: the VIEW intents other apps send to the running map (singleTask, so they arrive
 * through onNewIntent), a cold start with one, and OutCallActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideCallTest {
	/**
	 * Set by startWithFix, or by a test directly, before send is used; send needs both to be
	 * non-null.
	 */
	private ActivityController<MapViewActivity> controller;
	private MapViewActivity map;

	@Before
	public void reset() throws Exception {
		MainMap.reset();
	}

	@After
	public void settle() throws InterruptedException {
		idle(1500);
	}

	private void startWithFix() throws InterruptedException {
		controller = MainMap.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		map = controller.get();
		// Every link test starts from a map that already has a position, in Beijing.
		MainMap.fix(map, 39.905, 116.33, "北京");
	}

	/** Another app's VIEW intent reaches the running map. */
	private void send(String uri) throws InterruptedException {
		// Arrives through onNewIntent, as it would at the running singleTask map. The idle lets
		// posted work finish before the assertions run.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		idle(200);
	}

	@SuppressWarnings("unchecked")
	private List<POIObject> shownPois() {
		// The intent data is assumed to be an Object[] whose first element is the POI list; any
		// other shape throws ClassCastException.
		return (List<POIObject>) ((Object[]) ((MapApplication) map.getApplication()).getIntentData())[0];
	}

	private POIObject shownPlace() {
		// View type 11 is the state a place link leaves. The value is read again on each call
		// because every send replaces the list.
		assertEquals(11, MapViewActivity.getViewType());
		return shownPois().get(0);
	}

	private Intent started(Class<?> screen) {
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void placeLinksShowThePlaceOnTheMap() throws Exception {
		startWithFix();
		send("geo:39.9087,116.3975?z=15&q=天安门");
		assertEquals("天安门", shownPlace().getName());
		// Degrees times 1e5: 39.9087 gives 3990870 and 116.3975 gives 11639750.
		assertEquals(3990870, shownPlace().getLat());
		assertEquals(11639750, shownPlace().getLon());
		send("http://maps.example/maps?q=39.9163,116.3972,故宫&z=14");
		assertEquals("故宫", shownPlace().getName());
		send("http://maps.example/maps?ll=31.2304,121.4737&z=12");
		assertEquals(3123040, shownPlace().getLat());
		// A parenthesised coordinate pair with no name; longitude 116.40 gives 11640000.
		send("http://maps.example/maps?f=q&q=(39.95,116.40)");
		assertEquals(11640000, shownPlace().getLon());
		// Four comma-separated fields: latitude, longitude, name, address.
		send("abgeo:39.93,116.41,雍和宫,东城区雍和宫大街12号");
		assertEquals("雍和宫", shownPlace().getName());
		assertEquals("东城区雍和宫大街12号", shownPlace().getAddress());
	}

	/** The place shown in the middle of the map (once the map has moved there), at the given zoom. */
	private void shownAt(int latE6, int zoom) throws InterruptedException {
		// The map moves to the place after the link is handled, so the centre is polled (30 s cap)
		// before the zoom is checked.
		for (long end = System.currentTimeMillis() + 30000; map.getMapView().getMapCenter().getLatitudeE6() != latE6
				&& System.currentTimeMillis() < end;) {
			idle(100);
		}
		assertEquals(latE6, map.getMapView().getMapCenter().getLatitudeE6());
		assertEquals(zoom, map.getMapView().getZoomLevel());
	}

	@Test
	public void linksWithAZoomShowThePlaceAtThatZoom() throws Exception {
		startWithFix();
		send("geo:31.2304,121.4737?z=14");
		assertEquals(12147370, shownPlace().getLon());
		shownAt(31230400, 14);
		send("http://maps.example/maps?q=39.9163,116.3972,故宫&z=10");
		assertEquals("故宫", shownPlace().getName());
		shownAt(39916300, 10);
		// a zoom past the top level shows the top level, and later fixes leave the place shown
		send("geo:31.2304,121.4737,外滩?z=16");
		// z=16 is above the top level, so the expected value is the map's own maximum rather than
		// a constant.
		shownAt(31230400, map.getMapView().getMaxZoomLevel());
		// A later fix must not pull the map back to the user; both the centre and the bubble stay
		// on the linked place.
		MainMap.fix(map, 39.906, 116.331, "北京");
		idle(1500);
		assertEquals(31230400, map.getMapView().getMapCenter().getLatitudeE6());
		assertEquals("外滩", map.getTipItemizedOverlay().getCurrentMarker().mPoi.getName());
	}

	@Test
	public void aColdStartWithALinkShowsThePlace() throws Exception {
		// A cold start: the VIEW intent goes to onCreate with no prior fix, and the place is still
		// shown.
		controller = MainMap.start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:39.9087,116.3975,天安门")));
		map = controller.get();
		assertEquals("天安门", shownPlace().getName());
	}

	@Test
	public void routeAndFavouriteLinksOpenTheirScreens() throws Exception {
		startWithFix();
		send("abdest:39.93,116.41,雍和宫");
		assertEquals("雍和宫", ((POIObject) started(RouteActivity.class).getSerializableExtra(
				DriveOrWalkActivity.BUNDLE_KEY_END_POI)).getName());
		send("abfavor:39.93,116.41,雍和宫");
		assertEquals("雍和宫", ((POIObject) started(FavoriteEditActivity.class).getSerializableExtra(
				FavoriteEditActivity.BUNDLE_KEY_POIOBJECT)).getName());
		// st=1 gives driving (iswalk false) and st=3 gives walking; the defaults are opposite to
		// the expected values, so a missing extra fails.
		send("http://maps.example/maps?f=n&oa=39.90,116.39&on=天安门&da=39.93,116.41&dn=雍和宫&st=1");
		Intent drive = started(DriveOrWalkActivity.class);
		assertEquals("天安门", ((POIObject) drive.getSerializableExtra(DriveOrWalkActivity.BUNDLE_KEY_START_POI)).getName());
		assertEquals("雍和宫", ((POIObject) drive.getSerializableExtra(DriveOrWalkActivity.BUNDLE_KEY_END_POI)).getName());
		assertFalse(drive.getBooleanExtra("iswalk", true));
		send("http://maps.example/maps?f=n&oa=39.90,116.39&on=天安门&da=39.93,116.41&dn=雍和宫&st=3");
		assertTrue(started(DriveOrWalkActivity.class).getBooleanExtra("iswalk", false));
		// f=b opens the bus line screen, which carries the end point under BusDetailActivity's
		// key.
		send("http://maps.example/maps?f=b&ct=北京&oa=39.90,116.39&on=天安门&da=39.93,116.41&dn=雍和宫");
		Intent bus = started(BusLineActivity.class);
		assertEquals("雍和宫", ((POIObject) bus.getSerializableExtra(BusDetailActivity.BUNDLE_KEY_END_POI)).getName());
	}

	@Test
	public void navigationLinksStartNavigation() throws Exception {
		startWithFix();
		// Order is name, longitude, latitude. lonlat is built as longitude then latitude in 1e-5
		// units: 116.41 gives 11641000 and 39.93 gives 3993000.
		send("nav:雍和宫,116.41,39.93");
		Intent navi = started(MapNaviActivity.class);
		assertEquals("雍和宫", navi.getStringExtra("name"));
		assertEquals("11641000,3993000", navi.getStringExtra("lonlat"));
		// Fields are latitude, longitude, name, address, city; the address goes to navigation
		// separately from the name.
		send("mapbar.navigation:39.93,116.41,雍和宫,雍和宫大街12号,北京");
		navi = started(MapNaviActivity.class);
		assertEquals("雍和宫大街12号", navi.getStringExtra("address"));
		// A q=lat,lon form with no name still produces the same lonlat string.
		send("google.navigation:q=39.93,116.41");
		assertEquals("11641000,3993000", started(MapNaviActivity.class).getStringExtra("lonlat"));
	}

	@Test
	public void callAndMessageLinksOpenTheDialerAndMessages() throws Exception {
		startWithFix();
		send("abcall:01064012345");
		Intent dial = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number becomes a tel: URI on a DIAL intent, and the SMS text becomes sms_body on
		// SENDTO.
		assertEquals("tel:01064012345", dial.getDataString());
		send("absms:在雍和宫见");
		Intent sms = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("在雍和宫见", sms.getStringExtra("sms_body"));
	}

	/** The device's contacts: one contact with a postal address (test stand-in). */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// In ContactsContract's StructuredPostal, data4 is the street, data7 the city and
			// data9 the postcode. query returns this one row whatever the URI or selection.
			MatrixCursor c = new MatrixCursor(new String[] { "data4", "data7", "data9" });
			c.addRow(new Object[] { "银行", "北京", "100000" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Waits up to 30 s for the view type to leave 0, then accepts either 1 or 11 before reading
	 * the POI list.
	 */
	private List<POIObject> searchedPois() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (MapViewActivity.getViewType() == 0 && System.currentTimeMillis() < end) {
			idle(100);
		}
		assertTrue(MapViewActivity.getViewType() == 1 || MapViewActivity.getViewType() == 11);
		return shownPois();
	}

	@Test
	public void searchLinksAndAContactsAddressShowTheFoundPlaces() throws Exception {
		startWithFix();
		send("mapbargeo:北京,超市");
		List<POIObject> found = searchedPois();
		assertFalse(found.isEmpty());
		assertTrue(found.get(0).getName().contains("超市"));

		// View type 0 makes searchedPois wait for the second answer, and clearing the requests
		// received so far makes get(0) below the contact's search.
		MapViewActivity.setViewType(0);
		StubServer.clearReceived();
		// Creates the provider under the authority the content URI names, so the map's query
		// reaches it.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		send("content://com.android.contacts/data/7");
		assertFalse(searchedPois().isEmpty());
		String search = StubServer.received("src.wireless.maps.example").get(0).uri;
		// The search must carry the contact's street, URL-encoded, as its q parameter.
		assertTrue(search.contains("q=" + Uri.encode("银行")));
	}

	@Test
	public void aLinkThatNamesNoPlaceSaysSo() throws Exception {
		startWithFix();
		send("http://maps.example/maps?q=不存在的地方");
		long end = System.currentTimeMillis() + 30000;
		// The answer comes from a background search, so the toast is polled for up to 30 s.
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			idle(100);
		}
		assertEquals("没有找到链接中的地点", ShadowToast.getTextOfLatestToast());
		// View type 0 shows the map left its normal view unchanged.
		assertEquals(0, MapViewActivity.getViewType());
	}

	@Test
	public void outCallWithSmsBringsTheRunningMapForward() throws Exception {
		startWithFix();
		// The task list shows the map running on top, the case in which OutCallActivity forwards
		// to it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(map, MapViewActivity.class);
		shadowOf((ActivityManager) map.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		OutCallActivity out = Robolectric.buildActivity(OutCallActivity.class,
				new Intent(map, OutCallActivity.class).putExtra("sms", true)).setup().get();
		Intent forward = shadowOf(out).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), forward.getComponent().getClassName());
		assertTrue(forward.getBooleanExtra("showSmsList", false));
		assertTrue(out.isFinishing());
		// Exactly one activity is started: the forward to the map, and nothing after it.
		assertNull(shadowOf(out).getNextStartedActivity());
	}
}
