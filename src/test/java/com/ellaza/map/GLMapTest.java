package com.ellaza.map;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLMapTest {

	@Test
	public void doublePointIsShiftedAsLongitudeAndLatitude() {
		// CoordinateShift.shift takes (lat, lng) like both MapPoint constructors pass it
		MapPoint p = new MapPoint(39.9, 116.4);
		assertTrue(p.toString(), Math.abs(p.getLongitude() - 11640000) < 2000);
		assertTrue(p.toString(), Math.abs(p.getLatitude() - 3990000) < 2000);
	}
}
