/*
 * Sends the splash JSON request through MapHttpHandler to StubServer and checks what reaches the
 * listener. fetch wires a listener that puts {code, body} into a one-slot queue and then waits on
 * it, which turns the asynchronous request into a blocking call. One test checks the gzip header
 * and the decoded body, and that a second ONE_DAY request is answered without reaching the server.
 * The other removes the active network and expects 503 with no body.
 */
package com.ellaza.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.mapbarmap1.util.UpdateStartPng;
import com.ellaza.android.maps.util.ConnectivityProvider;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {
	private static final String URL = UpdateStartPng.START_PNG_HTTP_ADDRESS + "start_bz.json";

	/** Sends the splash request as UpdateStartPng does, with the given cache and gzip; returns {code, body}. */
	private static Object[] fetch(Context context, HttpHandler.CacheType cache, boolean gzip) throws Exception {
		// Capacity 1 is enough because each handler answers once; the queue carries the result
		// from the callback's thread to the test thread.
		final BlockingQueue<Object[]> result = new ArrayBlockingQueue<Object[]>(1);
		HttpHandler http = new MapHttpHandler(context);
		http.setRequest(URL, HttpHandler.HttpRequestType.POST);
		http.setCache(cache);
		http.setGzip(gzip);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int code, String status, byte[] data) {
				result.add(new Object[] { code, data });
			}
		});
		http.execute();
		// poll returns null after 20 s without a callback, and the next line turns that into a
		// failure.
		Object[] r = result.poll(20, TimeUnit.SECONDS);
		assertTrue("no answer", r != null);
		return r;
	}

	@Test
	public void gzipBodyReachesListenerAndSecondOneDayRequestComesFromCache() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// StubServer's log of received requests spans earlier tests, so the count taken before
		// fetching is the index of this test's first request.
		int before = StubServer.received("data.mapservice.example").size();

		Object[] first = fetch(context, HttpHandler.CacheType.ONE_DAY, true);
		assertEquals(200, first[0]);
		assertEquals("start_1.png", new JSONObject(new String((byte[]) first[1], "UTF-8")).getString("pngName"));
		StubServer.Received sent = StubServer.received("data.mapservice.example").get(before);
		assertTrue(sent.headers.get("Accept-encoding").get(0).contains("gzip"));

		Object[] second = fetch(context, HttpHandler.CacheType.ONE_DAY, true);
		assertEquals(200, second[0]);
		assertArrayEquals((byte[]) first[1], (byte[]) second[1]);
		// Two fetches produced only one new server request, so the second ONE_DAY answer came from
		// the cache while matching the first byte for byte.
		assertEquals(before + 1, StubServer.received("data.mapservice.example").size());
	}

	@Test
	public void noActiveNetworkGives503() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the handlers ask the one ConnectivityProvider for the network
		ConnectivityManager cm = ConnectivityProvider.getInstance(context).getConnectivityManager();
		NetworkInfo active = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			Object[] r = fetch(context, HttpHandler.CacheType.NOCACHE, false);
			assertEquals(503, r[0]);
			assertNull(r[1]);
		} finally {
			// Restored in finally because the ConnectivityManager is shared through
			// ConnectivityProvider, and a failed assertion would otherwise leave later tests
			// without a network.
			shadowOf(cm).setActiveNetworkInfo(active);
		}
	}
}
