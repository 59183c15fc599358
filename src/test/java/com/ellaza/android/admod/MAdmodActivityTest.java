/*
 * Checks the ad banner of MAdmodActivity against StubServer: first the served ads fill the
 * banner's ViewFlipper, then a keyword search replaces them with the matching ad. The ad manager's
 * singleton is nulled before each test, and waitForAds advances the main looper's clock between
 * real sleeps so both the delayed banner work and the background downloads progress.
 */
package com.ellaza.android.admod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellaza.android.ads.AdView;
import com.ellaza.android.ads.MAdDataManager;
import com.ellaza.android.mapbarmap1.R;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MAdmodActivityTest {

	/** A new process: no ads fetched yet (the manager is a process-wide singleton). */
	@Before
	public void freshProcess() {
		// Without this, ads held by a manager from an earlier test would be shown at once.
		ReflectionHelpers.setStaticField(MAdDataManager.class, "instance", null);
	}

	/**
	 * Lets the main looper run (its clock too: the banner shows ads it holds already after 100 ms)
	 * until the banner's flipper holds the given number of ads.
	 */
	private static ViewFlipper waitForAds(AdView ad, int count) throws InterruptedException {
		// 400 rounds of 50 ms looper time plus 50 ms sleep give about 20 s; on timeout the flipper
		// is returned anyway so the caller's count assertion reports the failure.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (ad.getChildCount() > 0 && ((ViewGroup) ad.getChildAt(0)).getChildCount() == count) {
				break;
			}
			Thread.sleep(50);
		}
		return (ViewFlipper) ad.getChildAt(0);
	}

	private static String name(ViewFlipper flipper, int i) {
		// Each ad row is a ViewGroup whose child 0 is the icon ImageView and child 1 the name
		// TextView.
		return ((TextView) ((ViewGroup) flipper.getChildAt(i)).getChildAt(1)).getText().toString();
	}

	@Test
	public void bannerShowsServedAdsAndKeywordAds() throws Exception {
		StubServer.start();
		MAdmodActivity activity = Robolectric.buildActivity(MAdmodActivity.class).setup().get();
		AdView ad = (AdView) activity.findViewById(R.id.admod_ad);

		ViewFlipper flipper = waitForAds(ad, 3);
		assertEquals(3, flipper.getChildCount());
		assertEquals("老北京炸酱面 午市套餐八折", name(flipper, 0));
		assertEquals("中关村加油站 加油洗车送积分", name(flipper, 2));
		ImageView icon = (ImageView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(0);
		// A decoded bitmap shows the icon download finished too, not only the text.
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

		((EditText) activity.findViewById(R.id.et_key)).setText("酒店");
		activity.findViewById(R.id.botton).performClick();
		// The keyword search goes back to the server; waiting for exactly one child shows the
		// three served ads were replaced, not added to.
		flipper = waitForAds(ad, 1);
		assertEquals(1, flipper.getChildCount());
		assertEquals("如家酒店 周末入住特价", name(flipper, 0));
	}
}
