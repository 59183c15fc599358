/*
 * Shows the login form, checks that both fields are filled, and hands the filtered credentials to
 * LogonUtil.doLogin together with this activity and the caller's "from" code. The login outcome
 * arrives later through mHandler, which reads the result from the shared UserInfo state rather
 * than from the message. On success the handler stores or clears the auto-login preferences, opens
 * MyAccountActivity and finishes this screen. On failure it shows a toast and focuses the field to
 * correct. onCreate and onResume both leave at once when UserInfo already reports state 1.
 */
package com.ellaza.android.mapbarmap1.user;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.LogonUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;

/**
 * 用户登录界面
 * 
 */
public class LogonActivity extends MapJumpActivity implements View.OnClickListener {

	public static final String BUNDLE_KEY_FROM = "from";
	public static final int BUNDLE_FROM_PERSON = 0;
	public static final int BUNDLE_FROM_COMMENT = 1;
	public static final int BUNDLE_FROM_MAPVIEW = 2;
	public static final int BUNDLE_FROM_LOGON = 3;
	/**
	 * Taken from the "from" intent extra in onCreate and passed unchanged to LogonUtil.doLogin; it
	 * stays BUNDLE_FROM_LOGON when the extra is absent.
	 */
	private int logonFor = BUNDLE_FROM_LOGON;
	private CheckBox autologon_cb;
	private CheckBox showpassword_cb;
	private Button logon_btn;
	private Button register_btn;
	private EditText username_et;
	private EditText password_et;
	private String username;
	private String password;
	private boolean bShowPassword;
	private boolean bAutoLogon;
	public ProgressDialog mProgressDialog = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// API 11及以上不显示菜单
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State 1 is the value the handler treats as a successful login, so an already logged-in
		// user is sent straight back.
		if (UserInfo.getUserInfo().getState() == 1) {
			goBack(this);
		}
		setContentView(R.layout.dialog_logon);
		setTitle(getString(R.string.title_login));
		if (getIntent() != null) {
			logonFor = getIntent().getIntExtra(BUNDLE_KEY_FROM, BUNDLE_FROM_LOGON);
		}
		findView();
		setListener();

	}

	@Override
	public void onClick(View v) {
		// 是否自动关闭输入法
		boolean state = true;
		switch (v.getId()) {
		case R.id.dialog_logon_showpassword:// 显示密码
			state = false;
			// The checkbox value is written and committed on every click, and the password field's
			// input type is switched to match.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			bShowPassword = showpassword_cb.isChecked();
			editor.putBoolean("bShowPassword", bShowPassword);
			editor.commit();
			if (bShowPassword) {
				password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.dialog_logon_logon:// 登录
			// Both values are filtered before validation, so checkLogonFormat and the login call
			// see the same filtered text.
			username = StringUtil.characterFilter(username_et.getText().toString());
			password = StringUtil.characterFilter(password_et.getText().toString());
			state = checkLogonFormat();
			if (state) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(logon_btn.getWindowToken(), 0);
				LogonUtil.doLogin(this, logonFor, username, password, null);
			}
			break;
		case R.id.dialog_logon_register:// 注册
			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_KEY_FROM, BUNDLE_FROM_PERSON);
			super.goTo(this, RegisterActivity.class, bundle);
			break;
		default:
			break;
		}
		if (state) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(autologon_cb.getWindowToken(), 0);
		}
	}

	private void findView() {
		username_et = (EditText) findViewById(R.id.dialog_logon_username);
		password_et = (EditText) findViewById(R.id.dialog_logon_password);
		logon_btn = (Button) findViewById(R.id.dialog_logon_logon);
		register_btn = (Button) findViewById(R.id.dialog_logon_register);
		showpassword_cb = (CheckBox) findViewById(R.id.dialog_logon_showpassword);
		autologon_cb = (CheckBox) findViewById(R.id.dialog_logon_autologon);
	}

	private void setListener() {
		logon_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		showpassword_cb.setOnClickListener(this);
		autologon_cb.setOnClickListener(this);
	}

	/**
	 * Checks the username first and stops at the first empty field, showing a toast and focusing
	 * that field; it returns true only when both filtered values pass StringUtil.isNull.
	 */
	private boolean checkLogonFormat() {
		boolean ok = false;
		if (StringUtil.isNull(username)) {
			DialogUtil.showToast(this, R.string.input_null_username);
			username_et.requestFocus();
			username_et.setFocusableInTouchMode(true);
		} else if (StringUtil.isNull(password)) {
			DialogUtil.showToast(this, R.string.input_null_password);
			password_et.requestFocus();
			password_et.setFocusableInTouchMode(true);
		} else {
			ok = true;
		}
		return ok;
	}

	/**
	 * 按键监听
	 * 
	 * @param keyCode 键盘码
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.goBack(this);
		} else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate check so that returning to this screen after a login elsewhere
		// leaves it again.
		if (UserInfo.getUserInfo().getState() == 1) {
			goBack(this);
		}
	}

	/**
	 * 业务逻辑Handler
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int logonAddCent = 0;
			String message = "";
			if (UserInfo.getUserInfo().getLogonAddCent() != 0) {
				logonAddCent = UserInfo.getUserInfo().getLogonAddCent();
			}
			// The message content is ignored; the outcome comes from UserInfo state: 1 success, -2
			// wrong password, -1 or 0 unknown account, -3 security question, -4 inactive.
			switch (UserInfo.getUserInfo().getState()) {
			// 登录成功
			case 1:
				message = String.format(getResources().getString(R.string.logon_succeeed), logonAddCent);
				DialogUtil.showToast(LogonActivity.this, message);
				bAutoLogon = autologon_cb.isChecked();
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LogonActivity.this).edit();
				// With auto-login checked, the uid and the getEncryptPassword value are saved for
				// later use; otherwise both keys are removed. The "autoLogon" flag is written in
				// either case.
				if (bAutoLogon) {
					UserInfo.getUserInfo().setmAutoLogon(true);
					// 存储类型String
					editor.putString("uid", UserInfo.getUserInfo().getUid());
					editor.putString("pwd", UserInfo.getUserInfo().getEncryptPassword());
				} else {
					UserInfo.getUserInfo().setmAutoLogon(false);
					editor.remove("uid");
					editor.remove("pwd");
				}
				// 存储类型boolean
				editor.putBoolean("autoLogon", bAutoLogon);
				editor.commit();
				// finish after opening the account screen, so that Back from it does not return to
				// this form.
				goTo(LogonActivity.this, MyAccountActivity.class, null);
				finish();
				break;
			// 密码错误
			case -2:
				DialogUtil.showToast(LogonActivity.this, R.string.logon_failed_password_error);
				password_et.requestFocus();
				password_et.setFocusableInTouchMode(true);
				break;
			// 无此实体
			case -1:
			case 0:
				DialogUtil.showToast(LogonActivity.this, R.string.logon_failed_nonentity);
				username_et.requestFocus();
				username_et.setFocusableInTouchMode(true);
				break;
			// 密码安全问题错误
			case -3:
				DialogUtil.showToast(LogonActivity.this, R.string.logon_failed_security_question_error);
				password_et.requestFocus();
				password_et.setFocusableInTouchMode(true);
				break;
			// 未激活
			case -4:
				DialogUtil.showToast(LogonActivity.this, R.string.logon_failed_inactive);
				password_et.requestFocus();
				password_et.setFocusableInTouchMode(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @return the handler
	 */
	public Handler getmHandler() {
		return mHandler;
	}

}
