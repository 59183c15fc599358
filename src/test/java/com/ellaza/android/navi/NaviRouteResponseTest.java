/*
 * Checks that a route response with code 404 releases the in-flight route flag, so another route
 * request can go out, and leaves excursionVoiceCount and speakLevel at 1. The flag is set by hand,
 * and the failure is fed straight to RouteResponseListener without any network call.
 */
package com.ellaza.android.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class NaviRouteResponseTest {

	@Test
	public void failedRouteRequestCanBeRetried() {
		NaviController controller = NaviController.getInstance(RuntimeEnvironment.getApplication());
		// requestRouteFromServer marks the request in flight before it hands RouteResponseListener to the HttpHandler
		controller.routeRequestInFlight = true;

		new RouteResponseListener(controller, 3).onResponse(404, "", null);
		// The assertions run only after the main looper idles, so any work the listener posted
		// there has already run.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(controller.routeRequestInFlight);
		assertEquals(1, controller.excursionVoiceCount);
		assertEquals(1, controller.speakLevel);
		controller.destroy();
	}
}
