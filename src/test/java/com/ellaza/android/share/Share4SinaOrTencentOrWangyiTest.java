/*
 * Runs the Share4SinaOrTencentOrWangyi binding flow against StubServer. The constructor starts an
 * authorisation page. callback fetches that page without following redirects and turns the 302
 * Location into the intent a browser would hand back. updateBindState then completes or refuses
 * the binding. Results come back as Messages to handler, and next collects them by pumping the
 * main looper.
 */
package com.ellaza.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.constant.TokenStore;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Share4SinaOrTencentOrWangyiTest {
	/**
	 * Copies are stored because the looper recycles a message after handleMessage returns, which
	 * would clear its what and obj.
	 */
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};
	private Activity activity;

	@Before
	public void start() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Message next() throws InterruptedException {
		// Waits up to 500 rounds of 20 ms, about 10 s. If nothing arrived, remove(0) throws and
		// the test fails.
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.remove(0);
	}

	/** The authorisation page the binding opened. */
	private String authorisationPage() {
		// Takes the activity the share object started; the authorisation URL travels in its
		// INTENT_WEB extra.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next.getStringExtra(Configs.INTENT_WEB);
	}

	/** What the user's browser does on the page: the stand-in lets anyone in and names the callback. */
	private static Intent callback(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Without this, HttpURLConnection would follow the 302 itself, and the Location header
		// that names the callback would be lost.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return new Intent().setData(Uri.parse(c.getHeaderField("Location")));
	}

	@Test
	public void bindsTencentAndPosts() throws Exception {
		Share4SinaOrTencentOrWangyi share = new Share4SinaOrTencentOrWangyi(activity, 2, handler);
		String page = authorisationPage();
		assertTrue(page, page.startsWith("http://open.t.qq.com/cgi-bin/authorize?oauth_token="));
		share.updateBindState(activity, callback(page));
		assertEquals(11, next().what);
		assertEquals("地图用户", activity.getSharedPreferences(TokenStore.fileName, 0)
				.getString(TokenStore.TENCENT_USER_NAME, null));

		share.releaseMessage(2, "腾讯分享", null, handler);
		Message sent = next();
		assertEquals(sent.obj.toString(), 198, sent.what);
		List<StubServer.Received> posts = StubServer.received("open.t.qq.com");
		assertEquals("/api/t/add", posts.get(posts.size() - 1).uri);
	}

	@Test
	public void wrongVerifierBindsNothingAndAsksAgain() throws Exception {
		Share4SinaOrTencentOrWangyi share = new Share4SinaOrTencentOrWangyi(activity, 0, handler);
		String page = authorisationPage();
		// Swaps only the verifier in the real callback, so the verifier is the one value that
		// differs from what the server issued.
		Uri forged = Uri.parse(callback(page).getDataString().replaceFirst("oauth_verifier=[^&]*", "oauth_verifier=v0"));
		share.updateBindState(activity, new Intent().setData(forged));
		assertNull(TokenStore.fetchSinaWeibo(activity).getToken());
		// A second authorisation page, different from the first, was started, so binding is asked
		// for again with a new request.
		assertNotEquals(page, authorisationPage());
	}
}
