/*
 * Opens ServiceSearchActivity the way the portal bridge's getSearch starts it, and checks that
 * typed words come back to the portal's WebView as a setSearch JavaScript call. Setup and teardown
 * reuse ServiceWebActivityTest's, so this test gets the same server, network shadows and
 * ad-manager reset. The single test runs three steps in order: a search with words, a second
 * screen that offers the first search's words as a suggestion, and an empty search that does
 * nothing. The second step depends on the first having stored its words.
 */
package com.ellaza.android.mapbarmap1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ellaza.android.mapbarmap1.service.ServiceWebActivityTest.bridge;
import static com.ellaza.android.mapbarmap1.service.ServiceWebActivityTest.idle;
import static com.ellaza.android.mapbarmap1.service.ServiceWebActivityTest.startFromMap;
import static com.ellaza.android.mapbarmap1.service.ServiceWebActivityTest.web;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Parcel;
import android.widget.Button;
import android.widget.ListAdapter;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.widget.SuggestView;

/**
 * The portal's search screen, opened by the page's getSearch, handing the words back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSearchActivityTest {

	@Before
	public void setUp() throws Exception {
		new ServiceWebActivityTest().setUp();
	}

	@After
	public void tearDown() {
		new ServiceWebActivityTest().tearDown();
	}

	@Test
	public void typedWordsWithSuggestionsAreHandedBackToThePage() throws Exception {
		ServiceWebActivity portal = startFromMap();
		bridge(portal).getSearch("");
		// getSearch starts the screen from the portal, so the test takes the intent from the
		// portal's shadow instead of building one.
		Intent intent = shadowOf(portal).getNextStartedActivity();
		assertEquals(ServiceSearchActivity.class.getName(), intent.getComponent().getClassName());
		// the system hands the intent over in a parcel
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		ServiceSearchActivity search = Robolectric.buildActivity(ServiceSearchActivity.class, intent).setup().get();
		SuggestView words = (SuggestView) search.findViewById(R.id.sv_search_service_keyword);
		Button go = (Button) search.findViewById(R.id.bu_search_service_go);

		words.setText("火锅");
		go.performClick();
		// The page update is posted to the main looper, so the looper runs for 100 ms before the
		// WebView's last URL is read.
		idle(100);
		assertEquals("javascript:setSearch('{\"key\":\"火锅\"}')", web(portal).getLastLoadedUrl());
		assertTrue(search.isFinishing());
		// Drains whatever the finishing screen started, so the final null check sees only what the
		// empty search starts.
		shadowOf(search).getNextStartedActivity();

		// next time the earlier words are offered while typing
		search = Robolectric.buildActivity(ServiceSearchActivity.class, intent).setup().get();
		words = (SuggestView) search.findViewById(R.id.sv_search_service_keyword);
		// 火 is a prefix of the stored 火锅, so exactly one row is offered, and its first column is
		// the stored word.
		words.setText("火");
		ListAdapter offered = words.getAdapter();
		assertEquals(1, offered.getCount());
		assertEquals("火锅", ((String[]) offered.getItem(0))[0]);

		// no words: nothing to search
		go = (Button) search.findViewById(R.id.bu_search_service_go);
		words.setText("");
		assertFalse(go.isEnabled());
		portal.onResume();
		go.performClick();
		idle(100);
		assertFalse(search.isFinishing());
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
