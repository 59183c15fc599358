/*
 * Drives LogonActivity, RegisterActivity and MyAccountActivity through typed fields and clicks
 * against the server that the Screens helpers set up, checking toasts, the default
 * SharedPreferences and UserInfo. Every test starts logged out, because loggedOut calls
 * Screens.online and clears UserInfo. Requests finish off the main thread, so the tests loop on
 * Screens.idle(50) for up to 30 s until a started activity, a toast or finishing appears. The next
 * screen is then built from the started intent with open. Registration makes a new e-mail from
 * System.nanoTime on each run, so it does not clash with an account left by an earlier run.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;

/**
 * Native login and registration: LogonActivity started by an intent with its own extras, then
 * what the user types and taps, against the user store of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LogonActivityTest {
	/**
	 * The default preferences, where a login stores uid and autoLogon and a logout removes them.
	 */
	private SharedPreferences prefs;

	@Before
	public void loggedOut() throws Exception {
		Screens.online();
		UserInfo.setUserInfo(null);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Marks the start as coming from the login screen itself through BUNDLE_FROM_LOGON.
	 */
	private static LogonActivity logon() {
		Intent intent = Screens.goTo(LogonActivity.class);
		intent.putExtra(LogonActivity.BUNDLE_KEY_FROM, LogonActivity.BUNDLE_FROM_LOGON);
		return Robolectric.buildActivity(LogonActivity.class, intent).setup().get();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** The screen that the intent starts, created as the system would. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checks that the intent targets the expected class before building it, so a wrong next
		// screen fails here and not in a later view lookup.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void aKnownUserLogsInSeesTheAccountAndLogsOut() throws Exception {
		LogonActivity logon = logon();
		type(logon, R.id.dialog_logon_username, "test@example.com");
		type(logon, R.id.dialog_logon_password, "123456");
		// Automatic login is ticked here, so the logout below can be checked for removing
		// autoLogon.
		logon.findViewById(R.id.dialog_logon_autologon).performClick();
		logon.findViewById(R.id.dialog_logon_logon).performClick();
		Intent next = null;
		// Polls until the account screen is started, or 30 s pass.
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end;) {
			Screens.idle(50);
			next = org.robolectric.Shadows.shadowOf(logon).getNextStartedActivity();
		}
		assertTrue(logon.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录成功"));
		// A successful login stores the user id 10001 in the default preferences.
		assertEquals("10001", prefs.getString("uid", null));

		MyAccountActivity account = open(MyAccountActivity.class, next);
		assertEquals("test@example.com", text(account, R.id.myaccount_username));
		assertEquals("测试用户", text(account, R.id.myaccount_nickname));
		assertEquals("3", text(account, R.id.myaccount_delivercount));
		// The last login time has minute precision, in year-month-day hour:minute form.
		assertTrue(text(account, R.id.myaccount_lasttime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		account.findViewById(R.id.myaccount_logout).performClick();
		// Logging out resets the state to 0 and removes both the uid and autoLogon preferences.
		assertEquals(0, UserInfo.getUserInfo().getState());
		assertNull(prefs.getString("uid", null));
		assertFalse(prefs.contains("autoLogon"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		LogonActivity logon = logon();
		type(logon, R.id.dialog_logon_username, "test@example.com");
		type(logon, R.id.dialog_logon_password, "654321");
		logon.findViewById(R.id.dialog_logon_logon).performClick();
		String wrong = logon.getString(R.string.logon_failed_password_error);
		// Waits until the latest toast is exactly the wrong-password message.
		for (long end = System.currentTimeMillis() + 30000; !wrong.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end;) {
			Screens.idle(50);
		}
		assertEquals(wrong, ShadowToast.getTextOfLatestToast());
		assertFalse(logon.isFinishing());
		// A refused login leaves the state at something other than 1.
		assertTrue(UserInfo.getUserInfo().getState() != 1);
	}

	/** Fills the registration form (e-mail account) and taps register. */
	private static void register(RegisterActivity reg, String email, String nick, String password) {
		type(reg, R.id.dialog_register_account_et, email);
		type(reg, R.id.dialog_register_nickname_et, nick);
		type(reg, R.id.dialog_register_password1_et, password);
		type(reg, R.id.dialog_register_password2_et, password);
		// The agreement box is clicked only when it is unchecked, because the same form is
		// submitted several times and a second click would untick it.
		if (!((android.widget.CheckBox) reg.findViewById(R.id.dialog_register_agree_cb)).isChecked()) {
			reg.findViewById(R.id.dialog_register_agree_cb).performClick();
		}
		reg.findViewById(R.id.dialog_register_register_btn).performClick();
	}

	private static RegisterActivity registerFromLogon() {
		LogonActivity logon = logon();
		logon.findViewById(R.id.dialog_logon_register).performClick();
		return open(RegisterActivity.class, Screens.started(logon));
	}

	@Test
	public void aNewUserRegistersAndIsShown() throws Exception {
		RegisterActivity reg = registerFromLogon();
		String email = "u" + System.nanoTime() + "@example.com";
		// The & in the nickname and the + in the password must come through the request intact, as
		// the account screen and the later login show.
		register(reg, email, "新用户a&b", "abc+123");
		Intent next = null;
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end;) {
			Screens.idle(50);
			next = org.robolectric.Shadows.shadowOf(reg).getNextStartedActivity();
		}
		// A new account is credited 10 points, which shows both in the toast and in the account
		// screen's cent field.
		assertEquals(reg.getString(R.string.register_toast_add_cent, 10), ShadowToast.getTextOfLatestToast());
		MyAccountActivity account = open(MyAccountActivity.class, next);
		assertEquals(email, text(account, R.id.myaccount_username));
		assertEquals("新用户a&b", text(account, R.id.myaccount_nickname));
		assertEquals("10", text(account, R.id.myaccount_cent));

		// signed out, the new user logs in with the same password
		account.findViewById(R.id.myaccount_logout).performClick();
		LogonActivity logon = logon();
		type(logon, R.id.dialog_logon_username, email);
		type(logon, R.id.dialog_logon_password, "abc+123");
		logon.findViewById(R.id.dialog_logon_logon).performClick();
		// This time the test waits for the login screen to finish instead of for a started screen.
		for (long end = System.currentTimeMillis() + 30000; !logon.isFinishing() && System.currentTimeMillis() < end;) {
			Screens.idle(50);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录成功"));
	}

	@Test
	public void aTakenNameABadEmailAndAnEmptyFieldShowTheirMessages() throws Exception {
		RegisterActivity reg = registerFromLogon();
		register(reg, "test@example.com", "另一个人", "abc123");
		String taken = reg.getString(R.string.register_failed_repeataccount);
		for (long end = System.currentTimeMillis() + 30000; !taken.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end;) {
			Screens.idle(50);
		}
		assertEquals(taken, ShadowToast.getTextOfLatestToast());

		// These two cases are asserted without waiting, so the form rejects them itself before any
		// request is sent.
		register(reg, "test.example.com", "另一个人", "abc123");
		assertEquals(reg.getString(R.string.register_failed_emailerror), ShadowToast.getTextOfLatestToast());
		register(reg, "", "另一个人", "abc123");
		assertEquals(reg.getString(R.string.register_toast_email_empty), ShadowToast.getTextOfLatestToast());
		// None of the three failed attempts starts a screen.
		assertEquals(null, org.robolectric.Shadows.shadowOf(reg).getNextStartedActivity());
	}
}
