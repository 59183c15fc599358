/*
 * Exercises POIDetailActivity and the comment and error-report screens it opens, with StubServer
 * answering the app's HTTP requests. reset() starts the server, makes a connected Wi-Fi network
 * active, grants READ_PHONE_STATE, marks external storage mounted, and clears the logged-in user
 * and POIDetailActivity.isADD, so each test begins online and logged out. mapViewTypeBack() then
 * puts MapViewActivity's static view type back to 0. open() builds the detail from an intent the
 * way a result row or the map bubble does, and until() pumps the main looper while background
 * threads and the server answer. The intents a screen starts are read off its Robolectric shadow
 * and passed to buildActivity to reach the next screen.
 */
package com.ellaza.android.mapbarmap1.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.user.FavoriteEditActivity;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;

import stubserver.StubServer;

/**
 * The POI detail screen started as the map bubble and a result row start it, its buttons, and the
 * comment and error-report screens it opens, against the stand-in hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class POIDetailActivityTest {
	/**
	 * The Robolectric application, whose system services the network and GPS settings are changed
	 * through.
	 */
	private Application app;

	@Before
	public void reset() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi NetworkInfo becomes the active network; mTypeName is written by
		// reflection so that getTypeName() reports WIFI.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Phone-state permission and mounted external storage are granted up front; the photo test
		// then checks for a saved file on the sdcard path.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both values are static and outlive a test, so they are reset here; the comment tests
		// depend on starting with no user logged in.
		UserInfo.setUserInfo(null);
		POIDetailActivity.isADD = false;
	}

	/** "On map" hands the place to the main map as view type 11: leave the map as others expect it. */
	@After
	public void mapViewTypeBack() {
		MapViewActivity.setViewType(0);
	}

	/** Runs the main looper until the condition holds, letting threads and the stand-ins answer. */
	static void until(Callable<Boolean> done) throws Exception {
		// 400 rounds of a 50 ms looper idle and a 25 ms real sleep: the main looper's clock
		// advances up to 20 s, while the sleeps add up to 10 s of real time for background threads
		// before the timeout is thrown.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			// The condition is checked only after an idle round, so even a condition that already
			// holds costs one round.
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** A place of the stand-in's data as a result list hands it on (city set, nid known). */
	public static POIObject place(String nid, String name, String address, String phone, int lon, int lat) {
		POIObject poi = new POIObject();
		poi.setNid(nid);
		poi.setName(name);
		poi.setAddress(address);
		poi.setPhone(phone);
		poi.setLon(lon);
		poi.setLat(lat);
		// Region and detail are fixed for every place; the nearby-search and navigation assertions
		// read 北京 back as the place's city.
		poi.setRegionName("北京");
		poi.setDetail("营业时间 10:00-22:00");
		return poi;
	}

	/** The detail as a result row (search false) or the map bubble (search true) starts it. */
	public static POIDetailActivity open(POIObject poi, boolean search) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIDetailActivity.class);
		intent.putExtra(POIDetailActivity.BUNDLE_KEY_POI, poi);
		// The need-search extra is added only on the bubble path; a result row's intent leaves it
		// out entirely instead of setting it to false.
		if (search) {
			intent.putExtra(POIDetailActivity.BUNDLE_KEY_NEED_SEARCH, true);
		}
		// setup() runs create, start, resume and visible, so the layout and its first requests
		// exist when this returns.
		return Robolectric.buildActivity(POIDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each click in a test sees only
		// its own intent; null means the click started nothing.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	private static void comment(String nid, String user, int rank, String content) throws Exception {
		// Posts a comment straight to the server with a GET before the detail opens, so the
		// detail's later comment fetch finds it; the user and the content are URL-encoded as
		// UTF-8.
		InputStream in = new URL("http://wireless.maps.example/search/?gb=02&tp=5_2&ch=utf-8&nid=" + nid + "&uid=0&rank=" + rank
				+ "&un=" + URLEncoder.encode(user, "utf-8") + "&content=" + URLEncoder.encode(content, "utf-8")).openStream();
		// Opening the stream is what sends the request; the body is never read.
		in.close();
	}

	@Test
	public void bubbleDetailShowsThePlacePhotoPageAndComments() throws Exception {
		// Deleting the cached image first means the file-length check below proves the photo was
		// saved during this test.
		new File("/sdcard/mapbar/poi/image/100050.png").delete();
		// Ranks 3, 4 and 5 give the average asserted on ratingbar1: (3 + 4 + 5) / 3 = 4.
		comment("100050", "老王", 3, "菜量很足");
		comment("100050", "小李", 4, "环境不错");
		comment("100050", "阿张", 5, "服务热情");
		// The tapped place carries only nid, name, coordinates and region; the address and phone
		// asserted later must come from the search that the need-search extra starts.
		POIObject tapped = new POIObject();
		tapped.setNid("100050");
		tapped.setName("悦来酒家");
		tapped.setLon(11630245);
		tapped.setLat(3990556);
		tapped.setRegionName("北京");
		final POIDetailActivity detail = open(tapped, true);
		final Gallery photos = (Gallery) detail.findViewById(R.id.g_image_list);
		final ListView comments = (ListView) detail.findViewById(R.id.mlv_comment_info);
		// Waits for all three network-fed parts: the photo adapter, the comment adapter and a
		// loaded web page.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return photos.getAdapter() != null && comments.getAdapter() != null && shadowOf(
						(WebView) detail.findViewById(R.id.wv_poi_detail_info)).getLastLoadedUrl() != null;
			}
		});
		assertEquals("悦来酒家", text(detail, R.id.tv_poi_name));
		assertEquals("地址：西城区安定路19号", text(detail, R.id.tv_poi_address));
		assertEquals("010-88539440", text(detail, R.id.btn_take_tel));
		// the photo of the img host, saved where the gallery reads it
		assertEquals(1, photos.getAdapter().getCount());
		assertTrue(new File("/sdcard/mapbar/poi/image/100050.png").length() > 0);
		// decoded and shown under native graphics, as the start draws
		assertTrue(((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap().getWidth() > 0);
		// the web introduction of the life host
		WebView page = (WebView) detail.findViewById(R.id.wv_poi_detail_info);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("http://life.maps.example/poi/nid.do?ver=2.0&nid=100050", shadowOf(page).getLastLoadedUrl());
		// two comments, newest first, then all of them
		assertEquals("3条评论", text(detail, R.id.tv_coment_num));
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.ratingbar1)).getRating(), 0.01f);
		// The list shows 2 rows while the count reads 3; row 0 is numbered 1 and holds the last
		// comment posted.
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("查看全部3条评论", text(detail, R.id.tv_poi_comment_more));
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("1.阿张", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("服务热情", ((TextView) first.findViewById(R.id.content)).getText().toString());
		detail.findViewById(R.id.tv_poi_comment_more).performClick();
		// Clicking the more link expands the same adapter to all 3 comments.
		assertEquals(3, comments.getAdapter().getCount());
	}

	@Test
	public void buttonsStartTheirScreensWithThePlace() throws Exception {
		POIObject poi = place("100070", "鸿运酒家", "西城区安定路109号", "010-66000872", 11631373, 3990536);
		POIDetailActivity detail = open(poi, false);

		detail.findViewById(R.id.btn_take_tel).performClick();
		Intent dial = next(detail);
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
		// place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-66000872", dial.getDataString());

		detail.findViewById(R.id.iv_add_favorite).performClick();
		Intent favorite = next(detail);
		assertEquals(FavoriteEditActivity.class.getName(), favorite.getComponent().getClassName());
		assertEquals(2, favorite.getIntExtra(FavoriteEditActivity.BUNDLE_KEY_FORM, 0));
		assertEquals("鸿运酒家", ((POIObject) favorite.getSerializableExtra("favoritePoi")).getName());

		detail.findViewById(R.id.iv_route_assign).performClick();
		Intent route = next(detail);
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		// Route planning receives the place only as the destination; no start is passed.
		assertNull(route.getSerializableExtra("start_poi"));
		assertEquals("鸿运酒家", ((POIObject) route.getSerializableExtra("end_poi")).getName());

		detail.findViewById(R.id.iv_search_nearby_main).performClick();
		Intent nearby = next(detail);
		assertEquals(SearchActivity.class.getName(), nearby.getComponent().getClassName());
		// Search type 1 is centred on the place itself, which keeps its latitude and region.
		assertEquals(1, nearby.getSerializableExtra("searchType"));
		POIObject centre = (POIObject) nearby.getSerializableExtra("centerPOI");
		assertEquals(3990536, centre.getLat());
		assertEquals("北京", centre.getRegionName());

		detail.findViewById(R.id.iv_share_friend).performClick();
		Intent share = next(detail);
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		// Expected text: the share_preface string, the name, a blank line and a map link. Lat
		// 3990536 appears as 39.90536 and lon 11631373 as 116.31373, and the name is URL-encoded
		// as UTF-8 inside the parentheses.
		assertEquals(detail.getString(R.string.share_preface) + "\n鸿运酒家\n\nhttp://www.maps.example/maps?q=39.90536,116.31373("
				+ URLEncoder.encode("鸿运酒家", "utf-8") + ")&z=14&isCust=0", share.getStringExtra(Configs.EXTRA_CONTENT));

		detail.findViewById(R.id.btn_show_map).performClick();
		Intent map = next(detail);
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(11, MapViewActivity.getViewType());
		// The map gets the place through the application's intent data: an Object[] whose slot 0
		// is a list with the place first.
		Object[] shown = (Object[]) ((MapApplication) app).getIntentData();
		assertEquals("鸿运酒家", ((POIObject) ((List<?>) shown[0]).get(0)).getName());

		// navigation asks for GPS while it is off, then starts with the place
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the navigation click shows the navi_boot_gps dialog and starts nothing.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		detail.findViewById(R.id.iv_to_daohang).performClick();
		AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.navi_boot_gps), shadowOf(gps).getMessage().toString());
		assertNull(shadowOf(detail).getNextStartedActivity());
		gps.dismiss();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		detail.findViewById(R.id.iv_to_daohang).performClick();
		// Navigation is started for a result, so it is read with getNextStartedActivityForResult
		// rather than next(). lonlat joins the integer lon and lat with a comma, lon first.
		Intent navi = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MapNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("鸿运酒家", navi.getStringExtra("name"));
		assertEquals("西城区安定路109号", navi.getStringExtra("address"));
		assertEquals("北京", navi.getStringExtra("city"));
		assertEquals("11631373,3990536", navi.getStringExtra("lonlat"));
		assertEquals(POIDetailActivity.class.getName(), navi.getStringExtra("referer"));
	}

	@Test
	public void withoutNetworkTheDetailShowsWhatItWasGiven() throws Exception {
		// A null active network means no connectivity, so the need-search request cannot run.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		POIObject poi = place("100096", "明珠酒家", "西城区育才街431号", "010-57085262", 11631535, 3991390);
		POIDetailActivity detail = open(poi, true);
		// The network-failure toast is already shown when open() returns, and the name and address
		// come only from the given place.
		assertEquals(app.getString(R.string.alert_net_failed_checkout_mobile), ShadowToast.getTextOfLatestToast());
		assertEquals("明珠酒家", text(detail, R.id.tv_poi_name));
		assertEquals("地址：西城区育才街431号", text(detail, R.id.tv_poi_address));
	}

	@Test
	public void theCommentLoginTakesAPasswordWithAPlus() throws Exception {
		POIDetailActivity detail = open(place("100103", "春晖酒家", "西城区育才街362号", "010-60783321", 11631444, 3990522), false);
		// The comment screen is started for a result and is built from that intent.
		detail.findViewById(R.id.btn_take_comment).performClick();
		final MyCommentActivity comment = Robolectric.buildActivity(MyCommentActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		((RatingBar) comment.findViewById(R.id.mycomment_ratingbar)).setRating(4);
		((EditText) comment.findViewById(R.id.mycomment_content)).setText("春卷很好吃，上菜快");
		comment.findViewById(R.id.publish_btn).performClick();
		// Publishing while logged out raises the login dialog, which is the latest dialog shown.
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.dialog_logon_username)).setText("fan@example.com");
		((EditText) login.findViewById(R.id.dialog_logon_password)).setText("abc+123");
		login.findViewById(R.id.login_btn).performClick();
		// Form decoding turns a raw + into a space, so the password must reach the server encoded;
		// only then does the login succeed and the comment screen finish.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return comment.isFinishing();
			}
		});
	}

	@Test
	public void commentAfterLoginIsPostedAndListed() throws Exception {
		POIObject poi = place("100103", "春晖酒家", "西城区育才街362号", "010-60783321", 11631444, 3990522);
		final POIDetailActivity detail = open(poi, false);
		final ListView list = (ListView) detail.findViewById(R.id.mlv_comment_info);
		// Waits until the comments load or the no-comment label shows, so the later result lands
		// on a settled list.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null || detail.findViewById(R.id.tv_poi_comment_no).getVisibility() == View.VISIBLE;
			}
		});
		detail.findViewById(R.id.btn_take_comment).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MyCommentActivity.class.getName(), asked.intent.getComponent().getClassName());
		final MyCommentActivity comment = Robolectric.buildActivity(MyCommentActivity.class, asked.intent).setup().get();

		// too short a text is refused
		((RatingBar) comment.findViewById(R.id.mycomment_ratingbar)).setRating(4);
		((EditText) comment.findViewById(R.id.mycomment_content)).setText("  好  ");
		// "  好  " is refused with the five-character toast. The null latest dialog shows that the
		// length check runs before any login is asked for.
		comment.findViewById(R.id.publish_btn).performClick();
		assertEquals("评论内容至少5个字", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// not logged in: the login dialog comes first
		((EditText) comment.findViewById(R.id.mycomment_content)).setText("春卷很好吃，上菜快");
		comment.findViewById(R.id.publish_btn).performClick();
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		final EditText password = (EditText) login.findViewById(R.id.dialog_logon_password);
		((EditText) login.findViewById(R.id.dialog_logon_username)).setText("test@example.com");
		password.setText("654321");
		login.findViewById(R.id.login_btn).performClick();
		// A failed login clears the password field, and the test waits on that; the dialog then
		// stays up with the logon_failed_password_error toast.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return password.getText().length() == 0;
			}
		});
		assertEquals(comment.getString(R.string.logon_failed_password_error), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isShowing());
		password.setText("123456");
		// With the right password the login succeeds, the comment is posted, and the screen
		// finishes with RESULT_OK and the user's address as NAME.
		login.findViewById(R.id.login_btn).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return comment.isFinishing();
			}
		});
		assertFalse(login.isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		Intent result = shadowOf(comment).getResultIntent();
		assertEquals("test@example.com", result.getStringExtra(MyCommentActivity.NAME));

		// back on the detail the new comment heads the list
		shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, result);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1.test@example.com", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("春卷很好吃，上菜快", ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0.01f);
	}

	@Test
	public void errorReportReachesTheHostAndThanks() throws Exception {
		POIObject poi = place("100017", "长乐酒家", "朝阳区永和街308号", "010-87256511", 11633847, 3987448);
		POIDetailActivity detail = open(poi, false);
		detail.findViewById(R.id.iv_report_error).performClick();
		Intent asked = next(detail);
		assertEquals(POIReportErrorsActivity.class.getName(), asked.getComponent().getClassName());
		POIReportErrorsActivity report = Robolectric.buildActivity(POIReportErrorsActivity.class, asked).setup().get();
		// The report form is prefilled with the place's name and address from the intent.
		assertEquals("长乐酒家", ((EditText) report.findViewById(R.id.et_poi_name)).getText().toString());
		assertEquals("朝阳区永和街308号", ((EditText) report.findViewById(R.id.et_poi_address)).getText().toString());

		// no description: refused before anything is sent
		StubServer.clearReceived();
		report.findViewById(R.id.btn_report_error).performClick();
		assertEquals("请填写错误描述", ShadowToast.getTextOfLatestToast());

		// Selects the location-error kind, then fills the description and contact fields that the
		// JSON checks read back.
		report.findViewById(R.id.location_error_rbtn).performClick();
		((EditText) report.findViewById(R.id.et_error_description)).setText("店门在街对面");
		((EditText) report.findViewById(R.id.et_error_contact)).setText("13800138000");
		report.findViewById(R.id.btn_report_error).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// the "sending" wait dialog is a ProgressDialog (whose message the shadow does not hold)
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("感谢您的报错，我们会尽快核实", shadowOf(thanks).getMessage().toString());
		JSONObject sent = null;
		// Scans every request the host received; if several /phonelog/ requests arrived, the last
		// one's feedback is kept.
		for (StubServer.Received r : StubServer.received("src.wireless.maps.example")) {
			if (r.uri.startsWith("/phonelog/")) {
				// "logData=" has 8 characters, so +8 starts right after the '='. The value is
				// URL-decoded before it is parsed, and the report sits under feedback_info.
				String log = r.uri.substring(r.uri.indexOf("logData=") + 8);
				sent = new JSONObject(URLDecoder.decode(log, "utf-8")).getJSONObject("feedback_info");
			}
		}
		assertNotNull(sent);
		assertEquals("1002", sent.getString("name"));
		assertEquals("店门在街对面", sent.getString("content"));
		assertEquals("13800138000", sent.getString("contact"));
		// location puts lat before lon (3987448 then 11633847), the reverse of the lonlat order
		// that navigation uses.
		assertEquals("poi=3987448,11633847", sent.getString("location"));
	}
}
