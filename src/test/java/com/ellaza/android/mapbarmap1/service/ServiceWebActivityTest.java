/*
 * Runs ServiceWebActivity, a WebView portal, against StubServer and checks its page fetches, the
 * back key, the JavaScript bridge registered as "mapbar", and the ad banner. setUp starts the
 * server, clears its log, fixes the bridge's back mode, and sets the network and telephony shadows
 * whose values show up in the fetched URIs and in getTelInfo. tearDown clears the ad-manager
 * singleton. The static helpers run the main looper in short steps because the server answers on
 * another thread, and ServiceSearchActivityTest reuses them along with setUp and tearDown.
 * Robolectric executes no JavaScript, so each bridge test calls MapbarJavaScript directly and
 * reads back what the activity loads into the WebView.
 */
package com.ellaza.android.mapbarmap1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellaza.android.ads.AdView;
import com.ellaza.android.ads.MAdDataManager;
import com.ellaza.android.mapbarmap1.CityActivity;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.user.PersonCenterActivity;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.util.Tools;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;

import stubserver.StubServer;

/**
 * The life-service portal, started as the main map's services button starts it (or with the
 * serviceUrl extra), against the portal stand-in life.example.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceWebActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.clearReceived();
		// The bridge's back mode is a static field, so it is set for every test instead of being
		// inherited from whatever ran before.
		MapbarJavaScript.useAndroidGoBack = MapbarJavaScript.BACKBYANDROID;
		WebViewNetUtil.sotpHttp();
		// Makes a connected Wi-Fi network the active one; its type name is set by reflection so
		// that code reading the name sees WIFI.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// The device id and software version set here come back in the imei parameter of the
		// portal URI and in getTelInfo's imei and version fields.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceSoftwareVersion("01");
	}

	/** The ad manager is one for the process: the next test must not find this one's fetch pending. */
	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(MAdDataManager.class, "instance", null);
	}

	/** Runs the main looper while the stand-in answers (the fetch runs on its own thread). */
	static void idle(int ms) throws InterruptedException {
		// Each step sleeps 20 ms of real time so the server thread can answer, then advances the
		// main looper by 50 ms. ms is divided by 50 with truncation, so idle(100) runs 2 steps,
		// idle(4100) runs 82 steps and advances 4100 ms, and any value under 50 runs nothing.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * A condition that waitFor polls between looper steps.
	 */
	interface Check {
		boolean done();
	}

	/** Runs the main looper until the check holds (the stand-in answers on another thread). */
	static void waitFor(String what, Check check) throws InterruptedException {
		// Polls for up to 30 s of wall-clock time, advancing the looper 100 ms between checks; the
		// final assert checks once more, so a timeout fails with "no " plus what.
		long end = System.currentTimeMillis() + 30000;
		while (!check.done() && System.currentTimeMillis() < end) {
			idle(100);
		}
		assertTrue("no " + what, check.done());
	}

	/** Waits for a page that has the text. */
	static void waitForPage(ServiceWebActivity activity, final String text) throws InterruptedException {
		final ShadowWebView web = web(activity);
		waitFor(text, new Check() {
			public boolean done() {
				// Only content loaded through loadDataWithBaseURL is searched; a page loaded by
				// URL never satisfies this wait.
				return web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text);
			}
		});
	}

	/** Started, its first page (or the error page) loaded. */
	static ServiceWebActivity start(Intent intent) throws InterruptedException {
		ServiceWebActivity activity = Robolectric.buildActivity(ServiceWebActivity.class, intent).setup().get();
		final ShadowWebView web = web(activity);
		waitFor("page", new Check() {
			public boolean done() {
				// Either kind of load ends the wait: the portal page arrives as loaded data, while
				// anUnreachableHostShowsTheErrorPage expects the error page through loadUrl.
				return web.getLastLoadDataWithBaseURL() != null || web.getLastLoadedUrl() != null;
			}
		});
		return activity;
	}

	static ShadowWebView web(ServiceWebActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wv_myWebView));
	}

	static void back(ServiceWebActivity activity) {
		// Calls onKeyDown directly instead of dispatching the event, so only the activity's own
		// back handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static MapbarJavaScript bridge(ServiceWebActivity activity) {
		return (MapbarJavaScript) web(activity).getJavascriptInterface("mapbar");
	}

	static ServiceWebActivity startFromMap() throws InterruptedException {
		return start(new Intent(RuntimeEnvironment.getApplication(), ServiceWebActivity.class));
	}

	@Test
	public void portalPageAndItsLinksAreFetchedAndBackGoesBack() throws Exception {
		ServiceWebActivity activity = startFromMap();
		List<StubServer.Received> got = StubServer.received("life.example");
		assertEquals(1, got.size());
		// The first fetch carries a six-digit at value and the device id set in setUp.
		assertTrue(got.get(0).uri, got.get(0).uri.matches("/2_1_1/0_0\\?at=\\d{6}&imei=860000000000017"));
		ShadowWebView web = web(activity);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>生活服务 - 北京</h1>"));

		WebView view = (WebView) activity.findViewById(R.id.wv_myWebView);
		String link = "http://life.example/2_1_1/list?type=%E4%B8%AD%E9%A4%90%E9%A6%86&c=%E5%8C%97%E4%BA%AC&od=3_1";
		// true means the activity takes the link over and fetches it itself; the resulting page
		// then arrives as loaded data.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
		waitForPage(activity, "长乐酒家");
		got = StubServer.received("life.example");
		assertEquals(2, got.size());
		// The server sees the link with its od value replaced: the link had od=3_1, but the
		// request ends with od=0_0 and a ver parameter added.
		assertTrue(got.get(1).uri, got.get(1).uri.endsWith("&od=0_0&ver=2_1_1"));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("长乐酒家"));
		// A real WebView keeps each page loaded with a history URL; Robolectric's is told so.
		web.pushEntryToHistory(got.get(0).uri);
		web.pushEntryToHistory(got.get(1).uri);

		// With two history entries, the first back goes back inside the WebView and keeps the
		// activity open; the second back finishes it.
		back(activity);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUnreachableHostShowsTheErrorPage() throws Exception {
		ServiceWebActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), ServiceWebActivity.class)
				.putExtra(ServiceWebActivity.KEY_BUNDLE_URL, "http://closed.example/2_1_1/0_0"));
		// A host that cannot be reached leaves the WebView on the bundled error asset instead of a
		// fetched page.
		assertEquals("file:///android_asset/error.html", web(activity).getLastLoadedUrl());
	}

	/** Robolectric runs no JavaScript: each test calls the bridge as the page's buttons do. */
	@Test
	public void bridgeShowsPlacesOnTheMapDialsAndGoesBackToTheMap() throws Exception {
		ServiceWebActivity activity = startFromMap();
		MapbarJavaScript mapbar = bridge(activity);
		MapApplication app = (MapApplication) activity.getApplication();

		mapbar.viewMapBySearch("长乐酒家", "北京");
		final ServiceWebActivity from = activity;
		waitFor("map", new Check() {
			public boolean done() {
				// viewMapBySearch looks the name up asynchronously, so the test waits until some
				// screen has been started.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		assertEquals(MapViewActivity.class.getName(), started(activity).getComponent().getClassName());
		assertEquals(11, MapViewActivity.getViewType());
		POIObject found = shownPoi(app);
		assertEquals("长乐酒家", found.getName());
		// The longitude comes from the server's answer to the name search, not from anything the
		// page passed.
		assertEquals(11633847, found.getLon());

		// The static view type is reset to 0 so that the next check for 11 proves viewMap set it
		// again.
		MapViewActivity.setViewType(0);
		// viewMap takes comma-separated key:value pairs; the place shown keeps the 纬度 value
		// 3990556 as its latitude.
		mapbar.viewMap("名称:悦来酒家,电话:010-88539440,区域:北京,地址:西城区安定路19号,数量:1,经度:11630245,纬度:3990556");
		idle(100);
		assertEquals(MapViewActivity.class.getName(), started(activity).getComponent().getClassName());
		assertEquals(11, MapViewActivity.getViewType());
		assertEquals("悦来酒家", shownPoi(app).getName());
		assertEquals(3990556, shownPoi(app).getLat());
		// a place without coordinates is not shown
		mapbar.viewMap("名称:某处,电话:,区域:北京,地址:,数量:1,经度:,纬度:");
		idle(100);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.mapview_get_address_fail), ShadowToast.getTextOfLatestToast());

		mapbar.tel("010-87256511");
		idle(100);
		Intent dial = started(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-87256511", dial.getDataString());
		// An empty number starts no dialer and shows the no-phone toast.
		mapbar.tel("");
		idle(100);
		assertEquals(activity.getString(R.string.service_no_phone), ShadowToast.getTextOfLatestToast());

		mapbar.goToMap();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeOpensCityChoiceAndPersonCentreAndHandsThePagePositionAndCity() throws Exception {
		ServiceWebActivity activity = startFromMap();
		MapbarJavaScript mapbar = bridge(activity);
		MapApplication app = (MapApplication) activity.getApplication();
		String page = "http://life.example/2_1_1/list?type=%E4%B8%AD%E9%A4%90%E9%A6%86&c=%E5%8C%97%E4%BA%AC";

		// gatCityList stores 0 under web_key in the default preferences before starting
		// CityActivity.
		mapbar.gatCityList(page);
		assertEquals(CityActivity.class.getName(), started(activity).getComponent().getClassName());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("web_key", -1));
		// CityActivity hands the chosen city this way (web_key 0), then goes back to the portal
		ServiceWebActivity.setCityName("上海");
		StubServer.clearReceived();
		// Resuming with a new city name fetches the page again for that city.
		activity.onResume();
		waitForPage(activity, "- 上海");
		String uri = StubServer.received("life.example").get(0).uri;
		// The city is URL-encoded twice in the request, so the expected suffix encodes 上海 twice
		// with UTF-8.
		assertTrue(uri, uri.endsWith("&c=" + URLEncoder.encode(URLEncoder.encode("上海", "UTF-8"), "UTF-8")));
		assertTrue(web(activity).getLastLoadDataWithBaseURL().data.contains("- 上海"));

		mapbar.getPersonCenter();
		assertEquals(PersonCenterActivity.class.getName(), started(activity).getComponent().getClassName());

		// no address known yet: the position is looked up on the search server
		app.setMyCity(null);
		app.setMyLocation(null);
		// The expected setposition pair below is this GeoPoint's longitude and latitude divided by
		// ten, longitude first: 116338470 becomes 11633847 and 39874480 becomes 3987448, each
		// passed through Tools.getEncryptNum.
		app.setMyPosition(new GeoPoint(39874480, 116338470));
		mapbar.getPosition();
		final ShadowWebView shown = web(activity);
		waitFor("position", new Check() {
			public boolean done() {
				return shown.getLastLoadedUrl() != null && shown.getLastLoadedUrl().startsWith("javascript:setposition");
			}
		});
		String js = web(activity).getLastLoadedUrl();
		// With no known address, the place name at the start of the call comes from the server
		// lookup.
		assertTrue(js, js.startsWith("javascript:setposition('长乐酒家"));
		assertTrue(js, js.endsWith("','" + Tools.getEncryptNum(11633847) + "," + Tools.getEncryptNum(3987448) + "','北京')"));
	}

	@Test
	public void bridgeKeepsSearchHistoryAndWeatherCitiesAndTellsTheDevice() throws Exception {
		ServiceWebActivity activity = startFromMap();
		MapbarJavaScript mapbar = bridge(activity);
		// Six words are stored under type 1, one more than the five that are kept.
		for (String word : new String[] { "火锅", "烤鸭", "面馆", "咖啡", "酒店", "超市" }) {
			mapbar.setSearchHis(word, 1);
		}
		List<String> kept = Arrays.asList(mapbar.getSearchHis(1).split(","));
		// at most five are kept, the sixth is deleted
		assertEquals(5, kept.size());
		assertEquals(5, SuggestionProviderUtil.getAlls(activity, null, 1).size());
		// Clearing one kept word leaves four; type 2 was never written, so it reads as an empty
		// string.
		mapbar.clearSearchHis(kept.get(0), 1);
		assertEquals(4, mapbar.getSearchHis(1).split(",").length);
		assertEquals("", mapbar.getSearchHis(2));

		// setWeatherCity returns the city it stored and confirms with the collection-success
		// toast.
		assertEquals("上海", mapbar.setWeatherCity("上海"));
		assertEquals(activity.getString(R.string.favorite_collection_successful), ShadowToast.getTextOfLatestToast());
		mapbar.setWeatherCity("广州");
		mapbar.delWeatherCity("上海");
		// Once 上海 is deleted, 广州 is the only weather city left to return.
		assertEquals("广州", mapbar.getCityForWeather());

		JSONObject tel = new JSONObject(mapbar.getTelInfo());
		assertEquals("860000000000017", tel.getString("imei"));
		assertEquals("01", tel.getString("version"));
		// The height reported to the page equals the application's screen height.
		assertEquals(((MapApplication) activity.getApplication()).getScreenHeight(), tel.getInt("heigth"));
	}

	@Test
	public void bridgeSharesAndHandsTheChosenDateAndFilterToThePage() throws Exception {
		ServiceWebActivity activity = startFromMap();
		MapbarJavaScript mapbar = bridge(activity);

		mapbar.shareTuan("长乐酒家 双人套餐");
		Intent share = started(activity);
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("长乐酒家 双人套餐", share.getStringExtra(Configs.EXTRA_CONTENT));
		// The share screen gets the text unchanged and share type 21.
		assertEquals(21, share.getIntExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 0));

		mapbar.getDate("2026-03-05", "date");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker counts months from zero, so the third month of the passed date reads 2.
		assertEquals(2, picker.getDatePicker().getMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Confirming the picker sends the date back in 年月日 form, with month and day unpadded,
		// followed by the field name that was passed to getDate.
		assertEquals("javascript:setDate('2026年3月5日','date')", web(activity).getLastLoadedUrl());

		mapbar.screeningResult("价格:全部,100元以下");
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		// Runs the looper so that the dialog's list lays out its rows before the first row's
		// spinner is read.
		idle(100);
		ListView rows = (ListView) filter.findViewById(R.id.lv_my_favorites_list);
		Spinner price = (Spinner) rows.getChildAt(0).findViewById(R.id.spinner_i);
		// the user picks the second choice (Robolectric's spinner shows no row to hand on)
		price.setSelection(1, false);
		TextView chosen = new TextView(activity);
		chosen.setText("100元以下");
		// The selection listener is called by hand with a view holding the choice's text, standing
		// in for the row the spinner would hand over.
		price.getOnItemSelectedListener().onItemSelected(price, chosen, 1, 1);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("javascript:setScreeningResult('价格\\u003a1\\u003b')", web(activity).getLastLoadedUrl());

		// setFunction does nothing: no screen, nothing handed to the page
		mapbar.setFunction("{\"menu\":0}");
		idle(100);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("javascript:setScreeningResult('价格\\u003a1\\u003b')", web(activity).getLastLoadedUrl());
	}

	@Test
	public void theBannerShowsTheServedAdsRotatesThemAndATapOpensTheLink() throws Exception {
		ServiceWebActivity activity = startFromMap();
		AdView ad = (AdView) activity.findViewById(R.id.ad);
		// The rotating ads are the children of the ViewFlipper that is the banner's first child.
		ViewFlipper flipper = (ViewFlipper) ad.getChildAt(0);
		final ViewFlipper ads = flipper;
		waitFor("ads", new Check() {
			public boolean done() {
				return ads.getChildCount() > 0;
			}
		});
		// Three ads are served, and the first one is showing.
		assertEquals(3, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		// each ad shows for its 4 s
		idle(4100);
		assertEquals(1, flipper.getDisplayedChild());

		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point within 50 ms form a tap; the link is read from the
		// application's shadow, not the activity's.
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://ad.example/page/hotel", open.getDataString());

		// taken off the window and put back, the banner rotates on
		ViewGroup parent = (ViewGroup) ad.getParent();
		parent.removeView(ad);
		parent.addView(ad, 0);
		idle(4100);
		assertEquals(2, flipper.getDisplayedChild());
	}

	/**
	 * Takes the next intent the activity started and fails if there is none.
	 */
	static Intent started(ServiceWebActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@SuppressWarnings("unchecked")
	static POIObject shownPoi(MapApplication app) {
		Object[] data = (Object[]) app.getIntentData();
		return ((List<POIObject>) data[0]).get(0);
	}
}
