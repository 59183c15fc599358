/*
 * Checks UserWebActivity, the WebView screen whose page talks to the app through a JavaScript
 * interface named mapbar. JavaScript does not run here, so each test takes the registered
 * interface object and the WebViewClient from the shadow WebView and calls them as the page and
 * the WebView would. Setup goes online, clears the static UserInfo, and resets the static back-key
 * mode and the ISLOADING flag, because statics outlive a test and would otherwise leak state
 * between tests. back() feeds a back key straight to the activity's key listener.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.service.MyWebChromeClient;

/**
 * The member centre, started as the person centre starts it: the passport page in the WebView and
 * its bridge "mapbar". Robolectric runs no JavaScript, so the test calls the bridge as the page
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class UserWebActivityTest {
	/**
	 * The page loaded for a logged-out user; the logged-in URL adds a login query to it.
	 */
	private static final String BASE = "http://passport.navmap.example/mobile/1_0_1/";

	@Before
	public void loggedOut() throws Exception {
		Screens.online();
		UserInfo.setUserInfo(null);
		MapbarJavaScript.useAndroidGoBack = MapbarJavaScript.BACKBYANDROID;
		MyWebChromeClient.ISLOADING = false;
	}

	private static UserWebActivity visit() {
		return Robolectric.buildActivity(UserWebActivity.class, Screens.goTo(UserWebActivity.class)).setup().get();
	}

	private static WebView web(UserWebActivity centre) {
		return (WebView) centre.findViewById(R.id.wv_myWebView_user);
	}

	private static void back(UserWebActivity centre) {
		// the WebView hands its keys to its OnKeyListener, the activity
		centre.onKey(web(centre), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void thePageLoadsAndTheBridgeLogsTheUserIn() throws Exception {
		UserWebActivity centre = visit();
		assertEquals(BASE, shadowOf(web(centre)).getLastLoadedUrl());
		// the WebView tells its client the page is there
		web(centre).getWebViewClient().onPageFinished(web(centre), BASE);
		assertEquals(View.GONE, centre.findViewById(R.id.pb_webview_user).getVisibility());

		// the login answer's page: mapbar.saveUserInfo('test@example.com','10001')
		MapbarJavaScript mapbar = (MapbarJavaScript) shadowOf(web(centre)).getJavascriptInterface("mapbar");
		// Saving a user sets the logged-in state, stores the uid in the default preferences, and
		// turns autoLogon on.
		mapbar.saveUserInfo("test@example.com", "10001");
		assertEquals(1, UserInfo.getUserInfo().getState());
		assertEquals("test@example.com", UserInfo.getUserInfo().getUserName());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("10001", prefs.getString("uid", null));
		assertTrue(prefs.getBoolean("autoLogon", false));

		// the page logs out: an empty user
		mapbar.saveUserInfo("", "");
		// An empty name and uid log the user out: the state drops to 0 and the uid preference is
		// removed.
		assertEquals(0, UserInfo.getUserInfo().getState());
		assertFalse(prefs.contains("uid"));
	}

	@Test
	public void aLoggedInUsersNextVisitLoadsTheLoggedInPage() throws Exception {
		// Logs in through LogonActivity against StubServer first, polling for up to 30 s until
		// UserInfo reports state 1.
		Intent intent = Screens.goTo(LogonActivity.class).putExtra(LogonActivity.BUNDLE_KEY_FROM,
				LogonActivity.BUNDLE_FROM_LOGON);
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class, intent).setup().get();
		((EditText) logon.findViewById(R.id.dialog_logon_username)).setText("test@example.com");
		((EditText) logon.findViewById(R.id.dialog_logon_password)).setText("123456");
		logon.findViewById(R.id.dialog_logon_logon).performClick();
		for (long end = System.currentTimeMillis() + 30000; UserInfo.getUserInfo().getState() != 1 && System.currentTimeMillis() < end;) {
			Screens.idle(50);
		}
		UserWebActivity centre = visit();
		// With a user logged in, the screen instead loads the login AJAX URL carrying the saved
		// name and password, and marks itself as logged in.
		assertEquals(BASE + "ajax/?a=login&password=123456&username=test@example.com&cookietime=0",
				shadowOf(web(centre)).getLastLoadedUrl());
		assertTrue(centre.isLogined);
	}

	@Test
	public void backWalksTheWebHistoryAsTheBridgeSays() throws Exception {
		ActivityController<UserWebActivity> controller = Robolectric.buildActivity(UserWebActivity.class,
				Screens.goTo(UserWebActivity.class)).setup();
		UserWebActivity centre = controller.get();
		WebView web = web(centre);
		// a link of the page opens in the same view
		web.getWebViewClient().shouldOverrideUrlLoading(web, BASE + "reg.html");
		assertEquals(BASE + "reg.html", shadowOf(web).getLastLoadedUrl());
		MapbarJavaScript mapbar = (MapbarJavaScript) shadowOf(web).getJavascriptInterface("mapbar");

		// In BACKBYJS mode, a back key hands control to the page by loading a javascript: URL that
		// calls its KEYCODE_GOBACK function.
		mapbar.setUseAndroidGoBack(MapbarJavaScript.BACKBYJS);
		back(centre);
		assertEquals("javascript:KEYCODE_GOBACK()", shadowOf(web).getLastLoadedUrl());

		// In BACKBYANDROID mode with history present, the key steps the WebView back once and the
		// activity stays open.
		mapbar.setUseAndroidGoBack(MapbarJavaScript.BACKBYANDROID);
		shadowOf(web).setCanGoBack(true);
		back(centre);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(centre.isFinishing());

		// Any other mode value, here 2, closes the screen on back.
		mapbar.setUseAndroidGoBack(2);
		back(centre);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void withoutNetworkThePageIsNotLoadedAndSettingsAreOffered() throws Exception {
		// Without a network nothing is loaded, and the title shows the network-failed string
		// instead.
		Screens.connectivity().setActiveNetworkInfo(null);
		UserWebActivity centre = visit();
		assertEquals(null, shadowOf(web(centre)).getLastLoadedUrl());
		assertEquals(centre.getString(R.string.network_failed), centre.getTitle().toString());
	}
}
