package com.ellaza.android.ExternalInvoke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ellaza.android.mapbarmap1.MainMap;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.appwidget.WidgetProviderTest;
import com.ellaza.android.mapnavi.MapNaviActivity;

/**
 * Another app binds RemoteService and asks the running map to navigate to a point or to the
 * nearest place of a keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
	private MapViewActivity map;

	@Before
	public void startMap() throws Exception {
		MainMap.reset();
		map = MainMap.start();
	}

	@After
	public void settle() throws InterruptedException {
		MainMap.idle(1500);
	}

	/** The other app's call: a proxy that finds no local interface, so NaviPoi goes through a Parcel. */
	private void call(NaviPoi poi) throws RemoteException {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(map).clearNextStartedActivities();
		ShadowToast.reset();
		final IBinder binder = Robolectric.setupService(RemoteService.class).onBind(new Intent());
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		};
		NaviRemoteObjectConn.Stub.asInterface(remote).onRemoteNavigation(poi);
	}

	/** The map the call brought forward starts navigation. */
	private Intent navigation() throws InterruptedException {
		boolean mapCalled = false;
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			Intent intent = shadowOf(map).getNextStartedActivity();
			if (intent == null) {
				MainMap.idle(100);
			} else if ("OutCall".equals(intent.getAction())) {
				mapCalled = true;
			} else {
				assertEquals(MapNaviActivity.class.getName(), intent.getComponent().getClassName());
				assertTrue(mapCalled || "OutCall".equals(shadowOf(map).getNextStartedActivity().getAction()));
				return intent;
			}
		}
		throw new AssertionError("no navigation");
	}

	@Test
	public void aPointIsNavigatedTo() throws Exception {
		call(new NaviPoi("OutCall", "北京市", "天安门", 39.5, 116.25));
		Intent navi = navigation();
		assertEquals("11625000,3950000", navi.getStringExtra("lonlat"));
		assertEquals("天安门", navi.getStringExtra("address"));
	}

	/** A keyword call: the map shows that it is locating, then the fix comes. */
	private void callWithKeyword(String keyword) throws RemoteException {
		call(new NaviPoi("OutCall", "北京", keyword, 0, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		WidgetProviderTest.fix(map, 39.905, 116.33);
	}

	@Test
	public void aKeywordNavigatesToTheNearestPlaceFound() throws Exception {
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		int listening = shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size();
		callWithKeyword("超市");
		Intent navi = navigation();
		// the stand-in search host's nearest 超市 to the fix
		assertEquals("华美超市分店", navi.getStringExtra("name"));
		assertEquals("11633285,3990523", navi.getStringExtra("lonlat"));
		// the cell location started for the call stops once its fix is used
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}

	@Test
	public void aKeywordWithNoPlaceSaysSo() throws Exception {
		callWithKeyword("不存在的地方");
		for (long end = System.currentTimeMillis() + 30000; !"没有找到链接中的地点".equals(ShadowToast.getTextOfLatestToast())
				&& System.currentTimeMillis() < end;) {
			MainMap.idle(100);
		}
		assertEquals("没有找到链接中的地点", ShadowToast.getTextOfLatestToast());
	}
}
