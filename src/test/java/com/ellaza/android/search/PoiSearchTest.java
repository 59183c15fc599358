/*
 * Runs the inverse geocoder and the POI searcher against StubServer, with Answer as the listener,
 * and checks how a refused request and an empty result reach it. Each search call returns at once,
 * and Answer.await blocks until the searcher reports back.
 */
package com.ellaza.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void refusedAndEmptyAnswersReachTheListener() throws Exception {
		// a negative coordinate does not encode: the stand-in refuses it, the retry too
		StubServer.clearReceived();
		Answer bad = new Answer();
		InverseGeocodeSearcher geocoder = new InverseGeocodeSearcherImpl(context);
		geocoder.setOnResultListener(bad);
		geocoder.getInverseGeocding(-1, -1);
		assertEquals(400, bad.await().code);
		// One call produced two requests, and only after the second one was refused did the
		// listener get code 400.
		assertEquals(2, StubServer.received("src.wireless.maps.example").size());

		Answer none = new Answer();
		POISearcher searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(none);
		searcher.searchPoiById("1", "北京");
		// An empty POI answer arrives as type 0 and code 200 with a null result, rather than as an
		// error code.
		assertEquals(0, none.await().type);
		assertEquals(200, none.code);
		assertNull(none.result);
	}
}
