package com.ellaza.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Point;

@RunWith(RobolectricTestRunner.class)
public class GLMapTest {

	@Test
	public void keepsCentreAndZoomAndMapsWorldToScreenAndBack() {
		long map = GLMap.createMap(480, 800, 2f, null);
		assertNotEquals(0, map);
		GLMap.setWorldCenter(map, 11639700, 3990800);
		GLMap.setZoomLevel(map, 0f); // camera level 14
		GLMap.setHeading(map, 30f);
		GLMap.setViewShift(map, 0.5f);

		MapPoint centre = new MapPoint(0, 0);
		GLMap.getWorldCenter(map, centre);
		assertEquals(new MapPoint(3990800, 11639700), centre);
		assertEquals(0f, GLMap.getZoomLevel(map), 0f);

		Point screen = new Point();
		GLMap.world2screen(map, 11639850, 3990720, screen);
		MapPoint back = new MapPoint(0, 0);
		GLMap.screen2World(map, screen.x, screen.y, back);
		assertEquals(new MapPoint(3990720, 11639850), back);

		// pan moves the map content by the given pixels: the old centre follows them
		GLMap.setHeading(map, 0f);
		GLMap.world2screen(map, 11639700, 3990800, screen);
		GLMap.pan(map, 100f, 0f);
		Point moved = new Point();
		GLMap.world2screen(map, 11639700, 3990800, moved);
		assertEquals(screen.x + 100, moved.x);
		assertEquals(screen.y, moved.y);
	}

	@Test
	public void doublePointIsShiftedAsLongitudeAndLatitude() {
		// CoordinateShift.shift takes (lat, lng) like both MapPoint constructors pass it
		MapPoint p = new MapPoint(39.9, 116.4);
		assertTrue(p.toString(), Math.abs(p.getLongitude() - 11640000) < 2000);
		assertTrue(p.toString(), Math.abs(p.getLatitude() - 3990000) < 2000);
	}
}
