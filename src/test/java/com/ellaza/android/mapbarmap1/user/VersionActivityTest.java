/*
 * Checks VersionActivity, which loads the bundled mobile_help.html into a WebView and exposes an
 * interface named js. The page's text is read from the assets to confirm that it calls
 * js.setVersion() and defines changeVersion, the two halves of an exchange the test then plays
 * out. The test does this by invoking setVersion reflectively on whatever object was registered.
 * The version must first be set on MapApplication, because the bridge answers with that stored
 * value.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.webkit.WebView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;

/** About, started as the person centre starts it: mobile_help.html and its bridge "js". */
@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

	@Test
	public void thePageShowsTheVersionThroughTheBridge() throws Exception {
		MapApplication app = (MapApplication) RuntimeEnvironment.getApplication();
		// the main map sets the version from the package when the program starts
		String version = app.getPackageManager().getPackageInfo("com.ellaza.android.mapbarmap1", 0).versionName;
		app.setVersion(version);
		VersionActivity about = Robolectric.buildActivity(VersionActivity.class, Screens.goTo(VersionActivity.class))
				.setup().get();
		WebView web = (WebView) about.findViewById(R.id.webView);
		assertEquals("file:///android_asset/mobile_help.html", shadowOf(web).getLastLoadedUrl());
		InputStream page = app.getAssets().open("mobile_help.html");
		// The \A delimiter matches only at the start of input, so next() returns the whole file as
		// one token.
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		page.close();
		assertTrue(html.contains("js.setVersion()") && html.contains("function changeVersion("));

		// the page, once loaded, calls js.setVersion(); the bridge answers with changeVersion(...)
		Object js = shadowOf(web).getJavascriptInterface("js");
		Method setVersion = js.getClass().getDeclaredMethod("setVersion");
		// setAccessible lets the reflective call through even when the method or its class is not
		// public.
		setVersion.setAccessible(true);
		setVersion.invoke(js);
		assertEquals("javascript:changeVersion('" + version + "," + about.getString(R.string.map_layout_version_tv_company2)
				+ "')", shadowOf(web).getLastLoadedUrl());

		about.findViewById(R.id.btn_return).performClick();
		assertTrue(about.isFinishing());
	}
}
