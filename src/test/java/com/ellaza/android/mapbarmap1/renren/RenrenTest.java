/*
 * Builds the Renren screens under Robolectric with the network set to a connected Wi-Fi and a
 * position given before each test. Each screen is built from an intent shaped like the nearby
 * search's and run through setup, then the test polls the main looper, since answers come on other
 * threads from hosts registered with StubServer. Some tests swap a host's handler for one that
 * waits on a CountDownLatch or throws, to reach states that depend on answer order or on failure,
 * then register the original again. Screens covered: the event list with paging, event detail,
 * friend list after login, friend and place detail, photo wall, and empty or failing answers.
 */
package com.ellaza.android.mapbarmap1.renren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.user.FavoriteEditActivity;
import com.ellaza.android.mapbarmap1.util.RenrenDBHelper;
import com.ellaza.android.mapbarmap1.util.RenrenJsonUtils;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.share.beans.RenrenShareParameter;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.share.Share4Renren;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.PlaceFriendItem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubserver.StubServer;

/**
 * The Renren screens, started from the nearby search's two Renren categories with the extras
 * SearchRound builds, through the Renren SDK stand-in and its host stand-in api.renren.example.
 */
@RunWith(RobolectricTestRunner.class)
public class RenrenTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi NetworkInfo made the active network, so the screens see a network
		// before any request.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// mTypeName is set by reflection so getTypeName() reports "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// The default position; a test can call standAt again to move it.
		standAt(39.9130, 116.4110);
	}

	/** The phone's position (王府井). */
	private void standAt(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled first, then the location is simulated on it for the screens'
		// listeners.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	static void idle(int ms) throws InterruptedException {
		// ms/50 steps, each sleeping 20 ms for background threads and moving the main looper 50
		// ms.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * The condition waitFor polls.
	 */
	interface Check {
		boolean done();
	}

	/** Runs the main looper until the check holds: the answers come from other threads. */
	static void waitFor(String what, Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Polls every 100 ms for up to 30 s of wall time.
		while (!check.done() && System.currentTimeMillis() < end) {
			idle(100);
		}
		// One more idle flushes work the last answer posted; the assertion names what was awaited,
		// so a timeout fails with "no rows", "no city" and so on.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no " + what, check.done());
	}

	/** Waits for the list's rows beyond its footer. */
	static void waitForRows(final ListView rows) throws InterruptedException {
		waitFor("rows", new Check() {
			public boolean done() {
				// Footers are counted by the adapter, so rows exist only when the count exceeds
				// the footers: a list showing just its loading footer has count 1 and 1 footer,
				// and keeps waiting.
				return rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getFooterViewsCount();
			}
		});
	}

	/** Waits until the view is no longer shown (a progress bar the answer hides). */
	static void waitForGone(final View view) throws InterruptedException {
		waitFor("answer", new Check() {
			public boolean done() {
				return view.getVisibility() == View.GONE;
			}
		});
	}

	/** The extras SearchRound gives a Renren category of the nearby search around the map centre. */
	private Intent fromNearbySearch(Class<?> screen, String category) {
		Bundle bundle = new Bundle();
		bundle.putString("city", "北京");
		bundle.putInt("longitude", 11641100);
		// Positions are degrees times 100000: 39.913 gives 3991300 and 116.411 gives 11641100, the
		// point setUp stands at.
		bundle.putInt("latitude", 3991300);
		bundle.putString("categoryCode", "9901");
		bundle.putString("categoryName", category);
		bundle.putString("keyword", category);
		bundle.putInt("searchType", 1);
		bundle.putInt("specificSearchType", 2);
		return new Intent(app, screen).putExtras(bundle);
	}

	private static Intent started(Activity activity, Class<?> screen) {
		// Pops the next started intent, so each call consumes one start and a second call sees the
		// following one.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// setup() runs create, start and resume; the idle afterwards runs what they posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A list scrolled so far that its last row (the footer) shows. */
	private static AbsListView atTheEnd(Context context) {
		// Reports the last visible position 10 of 11 rows, so onScrollStateChanged reads the list
		// as scrolled to its footer without any layout.
		return new ListView(context) {
			public int getLastVisiblePosition() {
				return 10;
			}

			public int getCount() {
				return 11;
			}
		};
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyEventsAndGroupBuysListByDistanceAndOpenTheirDetail() throws Exception {
		// Moves the phone from setUp's point before the list is built.
		standAt(39.9112, 116.3735);// 西单
		RenrenActivityList list = start(RenrenActivityList.class, fromNearbySearch(RenrenActivityList.class, "人人活动（优惠团购）"));
		final ListView rows = (ListView) list.findViewById(R.id.lv_search_result_list);
		waitForRows(rows);
		Adapter events = rows.getAdapter();
		// the first page: ten, nearest first, and a footer asking for more
		assertEquals(10 + 1, events.getCount());
		assertEquals("西单大悦城", ((ActivityPoiItem) events.getItem(0)).getName());
		assertEquals("西单商场", ((ActivityPoiItem) events.getItem(9)).getName());
		assertTrue(((ActivityPoiItem) events.getItem(5)).getDistance() < ((ActivityPoiItem) events.getItem(6)).getDistance());
		assertEquals(1, rows.getFooterViewsCount());

		// scrolled to the footer, the next page comes; being short, it is the last
		list.onScrollStateChanged(atTheEnd(list), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("next page", new Check() {
			public boolean done() {
				return rows.getFooterViewsCount() == 0;
			}
		});
		events = rows.getAdapter();
		// The second page adds one item, so eleven and no footer.
		assertEquals(11, events.getCount());
		assertEquals("停车两小时免费", ((ActivityPoiItem) events.getItem(10)).getActivityContents());
		assertEquals(0, rows.getFooterViewsCount());

		// a row shows its place on the map
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		started(list, MapViewActivity.class);
		assertEquals(1, MapViewActivity.getViewType());
		Object[] onMap = (Object[]) ((MapApplication) list.getApplication()).getIntentData();
		assertEquals(2, onMap[3]);

		// its arrow opens the detail of the place's events
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_search_result_go_detail).performClick();
		Intent detail = started(list, RenrenActivityDetailActivity.class);
		assertEquals("西单大悦城", detail.getStringExtra("av_name"));
		// the search host holds the place's city back until the first 分享
		final CountDownLatch held = new CountDownLatch(1);
		@SuppressWarnings("unchecked")
		final HttpHandler search = ((Map<String, HttpHandler>) ReflectionHelpers.getStaticField(StubServer.class, "HOSTS"))
				.get("src.wireless.maps.example");
		StubServer.register("src.wireless.maps.example", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					// Each request to the search host waits up to 10 s for the latch before the
					// original handler answers.
					held.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				search.handle(ex);
			}
		});
		// Final so the Check classes below can read it.
		final RenrenActivityDetailActivity events2;
		try {
			events2 = start(RenrenActivityDetailActivity.class, detail);
			assertEquals("西单大悦城", ((TextView) events2.findViewById(R.id.location_name)).getText().toString());
			// 分享 with the loading put away by Back, before the place's city has come in
			ShadowDialog.getLatestDialog().onBackPressed();
			events2.findViewById(R.id.iv_share_friend).performClick();
			// Shared before the city arrives, the parameters still carry the place's name.
			Intent early = started(events2, ShareDialogActivity.class);
			assertEquals("西单大悦城", ((RenrenShareParameter) early.getSerializableExtra(Configs.EXTRA_RENREN_PARAMS)).getPoiName());
		} finally {
			// Released and restored in finally, so a failed assertion does not leave the search
			// host blocking for later tests.
			held.countDown();
			StubServer.register("src.wireless.maps.example", search);
		}
		ListView here = (ListView) events2.findViewById(R.id.renren_av_list);
		waitForGone(events2.findViewById(R.id.renren_av_list_pb));
		assertEquals(View.VISIBLE, here.getVisibility());
		// Six items at this place, the first a group buy with prices.
		assertEquals(6, here.getAdapter().getCount());
		View groupBuy = here.getAdapter().getView(0, null, here);
		assertEquals("双人自助晚餐", text(groupBuy, R.id.renren_av_txt));
		assertEquals("原价：198", text(groupBuy, R.id.renren_av_discount_1));
		assertEquals("现价：99", text(groupBuy, R.id.renren_av_discount_2));
		assertTrue(text(groupBuy, R.id.renren_av_end_time).startsWith("截止："));
		// the group buy's row reused for an event with no prices, whose icon is not cached: neither shows
		waitFor("icons", new Check() {
			public boolean done() {
				return (Integer) ReflectionHelpers.getField(events2, "mIconIndex") == 5;
			}
		});
		int plain = 1;
		// Finds the first row after 0 with no group-buy price.
		while (!TextUtils.isEmpty(((ActivityPoiItem) here.getAdapter().getItem(plain)).getGroupBuyCurrentPrice())) {
			plain++;
		}
		// Deletes that row's cached icon, whose file name comes from its logo URL, so the reused
		// view has no picture to show.
		new File("/sdcard/mapbar/share/user/headicon/"
				+ RenrenUtils.getFilename(((ActivityPoiItem) here.getAdapter().getItem(plain)).getEventMobileLogoUrl())).delete();
		groupBuy = here.getAdapter().getView(0, null, here);
		assertNotNull(((ImageView) groupBuy.findViewById(R.id.renren_av_img)).getDrawable());
		// Row 0's view passed as convertView for the plain row must hide the discount and clear
		// the image; passed back for row 0 it must show them again.
		here.getAdapter().getView(plain, groupBuy, here);
		assertEquals(View.GONE, groupBuy.findViewById(R.id.renren_av_discount_1).getVisibility());
		assertNull(((ImageView) groupBuy.findViewById(R.id.renren_av_img)).getDrawable());
		here.getAdapter().getView(0, groupBuy, here);
		assertEquals("原价：198", text(groupBuy, R.id.renren_av_discount_1));
		assertEquals(View.VISIBLE, groupBuy.findViewById(R.id.renren_av_discount_1).getVisibility());

		// 分享, once the place's city has come in: the link carries the place's coordinates
		waitFor("city", new Check() {
			public boolean done() {
				return ((POIObject) ReflectionHelpers.getField(events2, "mMapbarPoi")).getRegionName() != null;
			}
		});
		events2.findViewById(R.id.iv_share_friend).performClick();
		String content = started(events2, ShareDialogActivity.class).getStringExtra(Configs.EXTRA_CONTENT);
		// The coordinates in the link are the point this test stood at.
		assertTrue(content, content.contains("q=39.9112,116.3735("));

		// back to the detail after the application was started again: no place is kept, and it closes
		Intent back = new Intent(app, RenrenActivityDetailActivity.class).putExtra("is_back_pressed", true);
		// With is_back_pressed and no kept place, the detail finishes during create.
		assertTrue(Robolectric.buildActivity(RenrenActivityDetailActivity.class, back).create().get().isFinishing());
	}

	/** SearchRound logs in first; the stand-in's sign-in lets anyone in. */
	private void logIn() throws InterruptedException {
		// in[0] becomes true only when the handler gets a message whose what is 212; polling stops
		// then or after 30 s.
		final boolean[] in = new boolean[1];
		Share4Renren renren = new Share4Renren(app, new Handler() {
			public void handleMessage(android.os.Message msg) {
				in[0] = msg.what == 212;
			}
		});
		// Logging out first makes the login below start from the same state in every test.
		renren.logout();
		renren.login(null);
		for (long end = System.currentTimeMillis() + 30000; !in[0] && System.currentTimeMillis() < end;) {
			idle(100);
		}
		assertTrue(renren.hasLogin());
	}

	/** Logs in, lists the friends near the point and opens 张伟's detail. */
	private RenrenFriendDetailActivity friendDetail() throws Exception {
		logIn();
		// the host holds the first page back while the list's "loading…" row is tapped: nothing happens
		@SuppressWarnings("unchecked")
		final HttpHandler renren = ((Map<String, HttpHandler>) ReflectionHelpers.getStaticField(StubServer.class, "HOSTS")).get("api.renren.example");
		// The latch holds every request to the Renren host until the loading row has been tapped;
		// an interrupt fails the request with an IOException.
		final CountDownLatch tapped = new CountDownLatch(1);
		StubServer.register("api.renren.example", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					tapped.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				renren.handle(ex);
			}
		});
		RenrenFriendListActivity list = start(RenrenFriendListActivity.class,
				fromNearbySearch(RenrenFriendListActivity.class, "好友位置"));
		ListView rows = (ListView) list.findViewById(R.id.renren_friend_list);
		// Before the first page only the loading row is there; if tapping it started a screen,
		// started() below would find that first and fail on its class.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The original handler is registered before the latch is released, so later requests skip
		// the wait.
		StubServer.register("api.renren.example", renren);
		tapped.countDown();
		waitForRows(rows);
		assertEquals(3, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		int zhang = -1;
		for (int i = 0; i < 3; i++) {
			// zhang stays -1 if no row has the name, and the click below would then fail.
			if ("张伟".equals(((PlaceFriendItem) rows.getAdapter().getItem(i)).getUserName())) {
				zhang = i;
			}
		}
		rows.performItemClick(rows.getAdapter().getView(zhang, null, rows), zhang, zhang);
		final Activity from = list;
		// the friend's city comes first, then the detail opens
		waitFor("detail", new Check() {
			public boolean done() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent detail = started(list, RenrenFriendDetailActivity.class);
		assertEquals("北京", detail.getStringExtra("city"));
		RenrenFriendDetailActivity friend = start(RenrenFriendDetailActivity.class, detail);
		// The friend detail fills its static feed lists from an answer that comes later.
		waitFor("feeds", new Check() {
			public boolean done() {
				return !RenrenFriendDetailActivity.mAssignedAddressFeedList.isEmpty();
			}
		});
		return friend;
	}

	@Test
	public void nearbyFriendsListAfterTheLoginAndAFriendShowsWhereTheyCheckedIn() throws Exception {
		RenrenFriendDetailActivity friend = friendDetail();
		assertEquals("张伟", ((TextView) friend.findViewById(R.id.renren_user_name)).getText().toString());
		assertEquals("王府井百货", ((TextView) friend.findViewById(R.id.renren_av_location)).getText().toString());
		// the newest feed at that place
		assertEquals("在王府井逛街", ((TextView) friend.findViewById(R.id.renren_user_mood)).getText().toString());
		// Seven feeds at the place, six of them with photos; both lists are statics the place and
		// photo screens read.
		assertEquals(7, RenrenFriendDetailActivity.mAssignedAddressFeedList.size());
		assertEquals(6, RenrenFriendDetailActivity.mHasPhotoFeedList.size());

		// The list row opens the map with view type 1 and keeps the friend's data, with place id
		// 1001, in the application.
		friend.findViewById(R.id.ll_list).performClick();
		started(friend, MapViewActivity.class);
		assertEquals(1, MapViewActivity.getViewType());
		assertEquals("1001", ((MapApplication) friend.getApplication()).getFriendData().getString("poi_pid"));

		friend.findViewById(R.id.renren_go_detail).performClick();
		Intent place = started(friend, RenrenFriendPoiDetailActivity.class);
		assertEquals("王府井百货", place.getStringExtra("poi_name"));
	}

	/** The place a friend checked in at, opened from the friend's detail (or the map bubble). */
	private RenrenFriendPoiDetailActivity placeDetail() throws Exception {
		RenrenFriendDetailActivity friend = friendDetail();
		friend.findViewById(R.id.renren_go_detail).performClick();
		final RenrenFriendPoiDetailActivity place = start(RenrenFriendPoiDetailActivity.class,
				started(friend, RenrenFriendPoiDetailActivity.class));
		// the photos one by one, and the place's city that its buttons hand on
		waitForGone(place.findViewById(R.id.renren_photo_wall_pb));
		waitFor("city", new Check() {
			public boolean done() {
				return ((POIObject) ReflectionHelpers.getField(place, "mMapbarPoi")).getRegionName() != null;
			}
		});
		return place;
	}

	@Test
	public void aPlaceShowsItsFeedsAndPhotosAndOffersFavouriteRouteNavigateAndEvaluate() throws Exception {
		RenrenFriendPoiDetailActivity place = placeDetail();
		assertEquals("王府井百货", ((TextView) place.findViewById(R.id.location_name)).getText().toString());
		ListView feeds = (ListView) place.findViewById(R.id.renren_location_news_list);
		assertEquals(7, feeds.getAdapter().getCount());
		View first = feeds.getAdapter().getView(0, null, feeds);
		assertEquals("张伟", text(first, R.id.renren_friend_name));
		assertEquals("在王府井逛街", text(first, R.id.renren_friend_state));
		Gallery photos = (Gallery) place.findViewById(R.id.renren_photo_wall);
		assertEquals(View.VISIBLE, photos.getVisibility());
		// five photos, then the button to the photo wall
		assertEquals(6, photos.getAdapter().getCount());

		place.findViewById(R.id.favorite_button).performClick();
		// The favourite is written to the Renren database before FavoriteEditActivity starts.
		assertTrue(new RenrenDBHelper(place).isCollect("1001"));
		Intent favourite = started(place, FavoriteEditActivity.class);
		assertEquals("王府井百货", ((POIObject) favourite.getSerializableExtra("favoritePoi")).getName());

		place.findViewById(R.id.iv_route_assign).performClick();
		Intent route = started(place, RouteActivity.class);
		assertEquals("王府井百货", ((POIObject) route.getSerializableExtra("end_poi")).getName());

		// no outside navigation app: the app's own navigation
		place.findViewById(R.id.iv_to_daohang).performClick();
		Intent navi = started(place, MapNaviActivity.class);
		assertEquals("王府井百货", navi.getStringExtra("name"));
		// lonlat is longitude then latitude times 100000: 116.41114 gives 11641114 and 39.91364
		// gives 3991364.
		assertEquals("11641114,3991364", navi.getStringExtra("lonlat"));

		// evaluate: the share screen posts the comment on the place to Renren
		place.findViewById(R.id.iv_share_friend).performClick();
		Intent share = started(place, ShareDialogActivity.class);
		// The share screen gets share type 23 and the place id in its parameters.
		assertEquals(23, share.getIntExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 0));
		assertEquals("1001", ((RenrenShareParameter) share.getSerializableExtra(Configs.EXTRA_RENREN_PARAMS)).getPid());
		// the link carries the place's coordinates in degrees
		String content = share.getStringExtra(Configs.EXTRA_CONTENT);
		assertTrue(content, content.contains("http://maps.example/maps?q=39.91364,116.41114("));

		// the saved place, opened again from the favourites list
		RenrenDBHelper saved = new RenrenDBHelper(place);
		Intent again = new Intent(app, RenrenFriendPoiDetailActivity.class).putExtras(
				RenrenJsonUtils.setFriendData(RenrenJsonUtils.toRenrenFriendObject(saved.searchRenren("1001"))));
		RenrenFriendPoiDetailActivity reopened = start(RenrenFriendPoiDetailActivity.class, again);
		assertEquals("王府井百货", ((TextView) reopened.findViewById(R.id.location_name)).getText().toString());
		// back to the place after the application was started again: no place is kept, and it closes
		Intent back = new Intent(app, RenrenFriendPoiDetailActivity.class).putExtra("is_back_pressed", true);
		assertTrue(Robolectric.buildActivity(RenrenFriendPoiDetailActivity.class, back).create().get().isFinishing());
	}

	@Test
	public void thePhotoWallListsThePlacesPhotosAndOneOpensLargeWithItsText() throws Exception {
		RenrenFriendPoiDetailActivity place = placeDetail();
		Gallery photos = (Gallery) place.findViewById(R.id.renren_photo_wall);
		// Position 5 of the strip, after five photos, is the button to the photo wall.
		photos.getAdapter().getView(5, null, photos).performClick();
		Intent wallIntent = started(place, RenrenPhotoWallActivity.class);
		RenrenPhotoWallActivity wall = start(RenrenPhotoWallActivity.class, wallIntent);
		ListView rows = (ListView) wall.findViewById(R.id.renren_photo_wall);
		// six photos, three a row
		assertEquals(2, rows.getAdapter().getCount());
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, second.findViewById(R.id.renren_photo_wall_img3).getVisibility());
		second.findViewById(R.id.renren_photo_wall_img1).performClick();
		RenrenPhotoDetailActivity photo = start(RenrenPhotoDetailActivity.class, started(wall, RenrenPhotoDetailActivity.class));
		// The first image of the second row is photo 3, one row of three plus position 0, in the
		// static photo feed list.
		assertEquals(RenrenFriendDetailActivity.mHasPhotoFeedList.get(3).getStatusText(),
				((TextView) photo.findViewById(R.id.renren_photo_info)).getText().toString());
		assertNotNull(((ImageView) photo.findViewById(R.id.renren_photo)).getDrawable());

		// a photo tapped on the place's own strip opens the same way
		photos.performItemClick(photos, 0, 0);
		photo = start(RenrenPhotoDetailActivity.class, started(place, RenrenPhotoDetailActivity.class));
		assertEquals("新买的鞋", ((TextView) photo.findViewById(R.id.renren_photo_info)).getText().toString());
	}

	@Test
	public void nothingNearThePointAndTheHostUnreachableShowTheMessages() throws Exception {
		// A point where the host has no events, so the empty view shows and the list is hidden.
		standAt(23.1291, 113.2644);
		RenrenActivityList list = start(RenrenActivityList.class, fromNearbySearch(RenrenActivityList.class, "人人活动（优惠团购）"));
		final View none = list.findViewById(R.id.tv_search_result_no_info);
		waitFor("empty page", new Check() {
			public boolean done() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.findViewById(R.id.lv_search_result_list).getVisibility());

		@SuppressWarnings("unchecked")
		Map<String, HttpHandler> hosts = (Map<String, HttpHandler>) ReflectionHelpers.getStaticField(StubServer.class, "HOSTS");
		HttpHandler renren = hosts.get("api.renren.example");
		// Every request to the Renren host now fails, so the list must toast the failure and show
		// the empty view; finally restores the handler.
		StubServer.register("api.renren.example", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				throw new IOException("host down");
			}
		});
		try {
			// Back at the default point, where the host would otherwise have events.
			standAt(39.9130, 116.4110);
			list = start(RenrenActivityList.class, fromNearbySearch(RenrenActivityList.class, "人人活动（优惠团购）"));
			waitFor("failure", new Check() {
				public boolean done() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals(list.getString(R.string.outcall_getdata_fail), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, list.findViewById(R.id.tv_search_result_no_info).getVisibility());
		} finally {
			StubServer.register("api.renren.example", renren);
		}
	}
}
