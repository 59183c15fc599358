/*
 * Follows the splash-image update from check to file. checkPng asks StubServer for image details
 * and starts DownStartPngIntentService with that JSON as an extra. The test then runs the
 * service's onHandleIntent itself and waits for the image under START_PNG_PATH. The file is
 * deleted before and after the check, so a leftover never makes it pass.
 */
package com.ellaza.android.mapbarmap1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateStartPngTest {

	@Test
	public void splashCheckStartsDownloadAndDownloadSavesImage() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UpdateStartPng.checkPng(app, new View(app));
		Intent started = null;
		// Polls up to 200 times at 50 ms, about 10 s, because the service start arrives after
		// checkPng has returned.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(DownStartPngIntentService.class.getName(), started.getComponent().getClassName());
		String pngName = new JSONObject(started.getStringExtra(UpdateStartPng.BUNDLE_KEY_JSON_STR)).getString("pngName");

		File png = new File(UpdateStartPng.START_PNG_PATH, pngName);
		png.delete();
		try {
			Robolectric.buildService(DownStartPngIntentService.class, started).create().get().onHandleIntent(started);
			for (int i = 0; i < 200 && !png.exists(); i++) {
				Thread.sleep(50);
			}
			byte[] head = new byte[4];
			FileInputStream in = new FileInputStream(png);
			in.read(head);
			in.close();
			// A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 show
			// that a real image was saved.
			assertTrue(new String(head, 1, 3, "ISO-8859-1").equals("PNG"));
		} finally {
			png.delete();
		}
	}
}
