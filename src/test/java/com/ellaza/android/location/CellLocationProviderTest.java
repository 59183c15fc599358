/*
 * Checks that CellLocationProvider relays locations from the system network provider to its
 * listeners, relabelled with provider name "cell", and stops relaying after disableLocation.
 * Locations are injected through the shadow LocationManager, and the main looper is idled before
 * each assertion so anything delivery posted has run.
 */
package com.ellaza.android.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class CellLocationProviderTest {

	private static Location networkFix(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The location is stamped with the current time, as one from a real network provider would
		// be.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void networkFixReachesListenerAsCellFixUntilDisabled() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final List<Location> got = new ArrayList<Location>();
		CellLocationProvider provider = new CellLocationProvider(context);
		provider.addLocationListener(new LocationListener() {
			public void onLocationChanged(Location location) {
				got.add(location);
			}

			public void onProviderDisabled(String p) {
			}

			public void onProviderEnabled(String p) {
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
			}
		});
		provider.enableLocation();
		shadowOf(lm).simulateLocation(networkFix(39.9087, 116.3975));
		// Idling runs anything the delivery posted to the main looper before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals("cell", got.get(0).getProvider());
		// A 1e-9 tolerance means the coordinates must pass through unchanged.
		assertEquals(39.9087, got.get(0).getLatitude(), 1e-9);
		assertEquals(116.3975, got.get(0).getLongitude(), 1e-9);

		provider.disableLocation();
		shadowOf(lm).simulateLocation(networkFix(31.23, 121.47));
		shadowOf(Looper.getMainLooper()).idle();
		// Still one: the location sent after disableLocation never reached the listener.
		assertEquals(1, got.size());
	}
}
