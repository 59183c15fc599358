package com.ellaza.android.mapbarmap1.renren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.share.Share4Renren;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.PlaceFriendItem;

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
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		standAt(39.9130, 116.4110);
	}

	/** The phone's position (王府井). */
	private void standAt(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The extras SearchRound gives a Renren category of the nearby search around the map centre. */
	private Intent fromNearbySearch(Class<?> screen, String category) {
		Bundle bundle = new Bundle();
		bundle.putString("city", "北京");
		bundle.putInt("longitude", 11641100);
		bundle.putInt("latitude", 3991300);
		bundle.putString("categoryCode", "9901");
		bundle.putString("categoryName", category);
		bundle.putString("keyword", category);
		bundle.putInt("searchType", 1);
		bundle.putInt("specificSearchType", 2);
		return new Intent(app, screen).putExtras(bundle);
	}

	private static Intent started(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(2000);
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyEventsAndGroupBuysListByDistanceAndOpenTheirDetail() throws Exception {
		RenrenActivityList list = start(RenrenActivityList.class, fromNearbySearch(RenrenActivityList.class, "人人活动（优惠团购）"));
		ListView rows = (ListView) list.findViewById(R.id.lv_search_result_list);
		Adapter events = rows.getAdapter();
		assertEquals(3, events.getCount());
		assertEquals("王府井百货", ((ActivityPoiItem) events.getItem(0)).getName());
		assertEquals("东方新天地", ((ActivityPoiItem) events.getItem(2)).getName());
		assertTrue(((ActivityPoiItem) events.getItem(1)).getDistance() < ((ActivityPoiItem) events.getItem(2)).getDistance());
		// a short page is the last: no footer asks for more
		assertEquals(0, rows.getFooterViewsCount());

		// a row shows its place on the map
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		started(list, MapViewActivity.class);
		assertEquals(1, MapViewActivity.getViewType());
		Object[] onMap = (Object[]) ((MapApplication) list.getApplication()).getIntentData();
		assertEquals(2, onMap[3]);

		// its arrow opens the detail of the place's events
		rows.getChildAt(0).findViewById(R.id.iv_search_result_go_detail).performClick();
		Intent detail = started(list, RenrenActivityDetailActivity.class);
		assertEquals("王府井百货", detail.getStringExtra("av_name"));
		RenrenActivityDetailActivity events2 = start(RenrenActivityDetailActivity.class, detail);
		assertEquals("王府井百货", ((TextView) events2.findViewById(R.id.location_name)).getText().toString());
		ListView here = (ListView) events2.findViewById(R.id.renren_av_list);
		assertEquals(View.VISIBLE, here.getVisibility());
		assertEquals(2, here.getAdapter().getCount());
		View groupBuy = here.getAdapter().getView(0, null, here);
		assertEquals("双人下午茶套餐", text(groupBuy, R.id.renren_av_txt));
		assertEquals("原价：98", text(groupBuy, R.id.renren_av_discount_1));
		assertEquals("现价：49", text(groupBuy, R.id.renren_av_discount_2));
		assertTrue(text(groupBuy, R.id.renren_av_end_time).startsWith("截止："));
	}

	/** SearchRound logs in first; the stand-in's sign-in lets anyone in. */
	private void logIn() throws InterruptedException {
		final boolean[] in = new boolean[1];
		Share4Renren renren = new Share4Renren(app, new Handler() {
			public void handleMessage(android.os.Message msg) {
				in[0] = msg.what == 212;
			}
		});
		renren.logout();
		renren.login(null);
		for (int i = 0; i < 40 && !in[0]; i++) {
			idle(100);
		}
		assertTrue(renren.hasLogin());
	}

	/** Logs in, lists the friends near the point and opens 张伟's detail. */
	private RenrenFriendDetailActivity friendDetail() throws Exception {
		logIn();
		RenrenFriendListActivity list = start(RenrenFriendListActivity.class,
				fromNearbySearch(RenrenFriendListActivity.class, "好友位置"));
		ListView rows = (ListView) list.findViewById(R.id.renren_friend_list);
		assertEquals(3, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		int zhang = -1;
		for (int i = 0; i < 3; i++) {
			if ("张伟".equals(((PlaceFriendItem) rows.getAdapter().getItem(i)).getUserName())) {
				zhang = i;
			}
		}
		rows.performItemClick(rows.getAdapter().getView(zhang, null, rows), zhang, zhang);
		idle(2000);
		Intent detail = started(list, RenrenFriendDetailActivity.class);
		assertEquals("北京", detail.getStringExtra("city"));
		return start(RenrenFriendDetailActivity.class, detail);
	}

	@Test
	public void nearbyFriendsListAfterTheLoginAndAFriendShowsWhereTheyCheckedIn() throws Exception {
		RenrenFriendDetailActivity friend = friendDetail();
		assertEquals("张伟", ((TextView) friend.findViewById(R.id.renren_user_name)).getText().toString());
		assertEquals("王府井百货", ((TextView) friend.findViewById(R.id.renren_av_location)).getText().toString());
		// the newest feed at that place
		assertEquals("在王府井逛街", ((TextView) friend.findViewById(R.id.renren_user_mood)).getText().toString());
		assertEquals(7, RenrenFriendDetailActivity.mAssignedAddressFeedList.size());
		assertEquals(6, RenrenFriendDetailActivity.mHasPhotoFeedList.size());

		friend.findViewById(R.id.ll_list).performClick();
		started(friend, MapViewActivity.class);
		assertEquals(1, MapViewActivity.getViewType());
		assertEquals("1001", ((MapApplication) friend.getApplication()).getFriendData().getString("poi_pid"));

		friend.findViewById(R.id.renren_go_detail).performClick();
		Intent place = started(friend, RenrenFriendPoiDetailActivity.class);
		assertEquals("王府井百货", place.getStringExtra("poi_name"));
	}
}
