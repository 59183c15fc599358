package com.ellaza.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.NearbyActivityListByLatLonResponse;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Share4RenrenTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	private Message next() throws InterruptedException {
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.remove(0);
	}

	@Test
	public void nearbyActivitiesOfAPoint() throws Exception {
		StubServer.start();
		Share4Renren renren = new Share4Renren(RuntimeEnvironment.getApplication(), handler);
		// 王府井（十万分之一度），1 公里内
		renren.getNearGroupListByLatLon(3991364L, 11641114L, false, 1, 1, 10, null, false);
		Message msg = next();
		assertEquals(204, msg.what);
		NearbyActivityListByLatLonResponse rsp = (NearbyActivityListByLatLonResponse) msg.obj;
		assertEquals(3, rsp.getCount());
		List<ActivityPoiItem> list = rsp.getPoiList();
		assertEquals("王府井百货", list.get(0).getName());
		assertEquals(2, list.get(0).getEventCount());
		assertEquals(0, list.get(0).getDistance(), 1);
		assertEquals("东方新天地", list.get(2).getName());
		assertTrue(list.get(2).getDistance() > 300 && list.get(2).getDistance() < 1000);
	}

	@Test
	public void statusIsPostedOnlyAfterLogin() throws Exception {
		StubServer.start();
		Share4Renren renren = new Share4Renren(RuntimeEnvironment.getApplication(), handler);
		renren.logout();
		renren.publicStatus("去王府井");
		Message refused = next();
		assertEquals(222, refused.what);
		assertEquals("用户未登录", ((RRException) refused.obj).getMessage());

		renren.login(null);
		assertEquals(212, next().what);
		assertTrue(renren.hasLogin());
		renren.publicStatus("去王府井");
		assertEquals(221, next().what);
		List<StubServer.Received> sent = StubServer.received("api.renren.example");
		String body = new String(sent.get(sent.size() - 1).body, "UTF-8");
		assertTrue(body, body.contains("status=%E5%8E%BB%E7%8E%8B%E5%BA%9C%E4%BA%95"));
	}
}
