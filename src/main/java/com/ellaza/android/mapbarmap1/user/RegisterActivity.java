/*
 * Collects an email or mobile-number account, a nickname and a password typed twice, checks them
 * locally, then posts them with the device IMEI to the registration service and acts on the status
 * code it returns. Tapping a radio button switches the account field's mode and the shared `type`
 * value ("2" email, "1" phone). The register button runs checkRegisterFormat, which fills the
 * account/password/nickname fields that getRegisterInfos then sends. The HTTP callback stores the
 * parsed reply in UserInfo and signals mHandler, which shows a toast for each state code and, on
 * success, clears saved logon preferences and moves on according to the "from" extra. A user whose
 * state is already 1 is sent back on both create and resume.
 */
package com.ellaza.android.mapbarmap1.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.search.MyCommentActivity;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.LogonUtil;
import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.net.HttpHandler;

/**
 *注册界面
 */
public class RegisterActivity extends MapJumpActivity implements View.OnClickListener {
	
	/**
	 * Key of the intent extra read after a successful registration to choose the next screen;
	 * BUNDLE_FROM_Logon (0) opens MyAccountActivity, BUNDLE_FROM_COMMENT (1) signals
	 * MyCommentActivity's handler and finishes.
	 */
	public static final String BUNDLE_KEY_FROM = "from";
	public static final int BUNDLE_FROM_Logon = 0;
	public static final int BUNDLE_FROM_COMMENT = 1;
	/**
	 * Sent as the "type" request parameter; it starts as "2" to match email mode and is changed
	 * only in onClick.
	 */
	private String type = "2";//1是手机，2是邮箱
	private String account, password1, password2, nickname;//输入信息
	private EditText password1_ed, password2_ed, account_ed, nickname_ed;//控件
	private TextView account_tv;
	private RadioButton email_radiobtn = null;//email的radio
	private RadioButton tel_radiobtn = null;//tel的radio
	private CheckBox agree_cb = null;//协议
	private Button return_btn, register_btn;//按钮
	private ProgressDialog dialog;
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Build.VERSION.SDK is a string, so it is parsed; on API 11 and later false is returned
		// and no options menu is shown, while older versions use the default behaviour.
		return Integer.parseInt(Build.VERSION.SDK)>=11?false:super.onCreateOptionsMenu(menu);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State 1 is the same value mHandler treats as a successful registration; goBack does not
		// return from onCreate, so the layout is still set up below.
		if (UserInfo.getUserInfo().getState() == 1) {
			goBack(this);
		}
		setContentView(R.layout.dialog_register);
		setTitle(getResources().getString(R.string.title_register));
		// 注册协议的点击Link
		TextView link_tv = (TextView) findViewById(R.id.dialog_register_link_tv);
		// LinkMovementMethod makes the links in the agreement text respond to taps.
		link_tv.setMovementMethod(LinkMovementMethod.getInstance());
		findView();
		setListener();
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_register_email:
			// 点击了邮箱的按钮
			type = "2";
			account_tv.setText(R.string.register_settext_email);
			// The account is cleared on every mode switch because text typed for one mode would
			// fail the other mode's pattern.
			account_ed.setText(null);
			account_ed.setHint(getResources().getString(
					R.string.register_email_hint));
			account_ed.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case R.id.dialog_register_tel:
			// 点击了手机的按钮
			type = "1";
			account_tv.setText(R.string.register_settext_tel);
			account_ed.setText(null);
			account_ed.setHint(getResources().getString(
					R.string.register_tel_hint));
			account_ed.setInputType(InputType.TYPE_CLASS_PHONE);
			// In phone mode the key listener limits typed characters to '+' and digits.
			account_ed.setKeyListener(DigitsKeyListener.getInstance("+0123456789"));
			break;
		case R.id.dialog_register_agree_cb:
			// 点击了同意协议的按钮
			InputMethodManager im = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard when the agreement box is tapped, so the keyboard no longer
			// covers the form.
			im.hideSoftInputFromWindow(agree_cb.getWindowToken(), 0);
			break;
		case R.id.dialog_register_register_btn:
			// 点击了注册按钮
			if (checkRegisterFormat()) {
				// 对注册信息做出判断，判断密码是否一致，判断该账号是否已存在
				dialog = DialogUtil.dialogProgress(this, getString(R.string.progress_title_wait_please), 
						getString(R.string.progress_content_registering), null);
				// Reached only after every local check passed; the progress dialog stored in
				// `dialog` is cancelled later by the response callback.
				MapApplication app = (MapApplication) getApplicationContext();
				getRegisterInfos(account, type, app.getImei(), password1, nickname);
			}
			break;
		case R.id.dialog_register_return_btn:
			// 点击了返回按钮
			super.goBack(this);
			break;
		}
	}

	/**
	 * 创建请求地址，获取注册服务器返回信息
	 * @param _accout 用户名
	 * @param _type 帐号类型
	 * @param _imei imei
	 * @param _password 登陆密码
	 * @param _nickname 昵称
	 */
	private void getRegisterInfos(String _accout,String _type,String _imei, String _password, String _nickname) {
		StringBuilder url = new StringBuilder();
		// Fixed protocol parameters come first, then each user value passes through
		// StringUtil.encodeUTF8ForRegister so characters such as '@' or '+' survive in the query.
		url.append("http://wireless.navmap.example/").append("search/?gb=02&")
		.append("&tp=").append("41_4")
		.append("&ch=").append("UTF-8")
		.append("&un=").append(StringUtil.encodeUTF8ForRegister(_accout))
		.append("&pwd=").append(StringUtil.encodeUTF8ForRegister(_password))
		.append("&type=").append(StringUtil.encodeUTF8ForRegister(_type))
		.append("&imei=").append(StringUtil.encodeUTF8ForRegister(_imei))
		.append("&nick=").append(StringUtil.encodeUTF8ForRegister(_nickname));
		// 请求注册的网络并发送请求
		HttpHandler http = new MapHttpHandler(this);
		// Sent as POST with no cache and no gzip, so every tap on register reaches the server.
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				// Cancelling is wrapped in try because the dialog's window may already be gone by
				// the time the reply arrives; any failure is ignored.
				try {
					if (dialog != null) {
						dialog.cancel();
					}
				} catch (Exception e) {
				}
				// If `result` is null or decoding throws, `data` stays empty and the -1
				// "connection failed" message is sent.
				String data = "";
				try {
					data = new String(result,"utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!StringUtil.isNull(data)) {
					// The callback does no view work itself; it hands off to mHandler with what 1
					// (reply parsed) or -1 (nothing received).
					UserInfo.setUserInfo(LogonUtil.getRegister(data));// 获取注册服务后台返回的信息并存入本地用户信息
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			}
		});
		http.execute();
	}

	/**
	 * 注册的操作类
	 */
	private Handler mHandler = new Handler() {
		// Two message codes arrive: -1 when the response body was empty, 1 when UserInfo has been
		// replaced with the parsed reply.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int cmdid = msg.what;
			switch (cmdid) {
			case -1:// 连接服务器失败
				DialogUtil.showToast(RegisterActivity.this,R.string.connect_service_fail);
				break;
			case 1:// 收到注册信息
				// Both values stay 0 when UserInfo is null, and state 0 falls to the default
				// "registration failed" toast.
				int returnStriing = 0;
				int addCent = 0;
				if (UserInfo.getUserInfo() != null) {
					returnStriing = UserInfo.getUserInfo().getState();
					addCent = UserInfo.getUserInfo().getTotalCent();
				}
				switch (returnStriing) {
				case 1:// 说明注册成功
					String toastString;
					// A nonzero total cent goes into the formatted toast; for example addCent 10
					// fills the register_toast_add_cent format with 10, while 0 shows the plain
					// success text.
					if (addCent == 0) {
						toastString = getResources().getString(
								R.string.register_toast_register_successful);
					} else {
						toastString = String.format(getResources().getString(
								R.string.register_toast_add_cent), addCent);
					}
					DialogUtil.showToast(RegisterActivity.this, toastString);
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);// 读取配置信息
					SharedPreferences.Editor editor = sp.edit();
					// Removing uid, pwd and autoLogon stops credentials saved for an earlier
					// account from being used for automatic logon.
					editor.remove("uid");
					editor.remove("pwd");
					editor.remove("autoLogon");
					editor.commit();
					// getInt returns 0 when the key is absent, so a missing "from" value behaves
					// like coming from logon.
					int from = getIntent().getExtras().getInt(BUNDLE_KEY_FROM);
					if (from == BUNDLE_FROM_Logon) {
						goTo(RegisterActivity.this, MyAccountActivity.class, null);
					} else if(from == BUNDLE_FROM_COMMENT){
						MyCommentActivity commActicity = new MyCommentActivity();
						commActicity.mHandler.sendEmptyMessage(1);
						finish();
					}
					break;
				case -1:// 说明输入不合法
					DialogUtil.showToast(RegisterActivity.this,R.string.register_failed_notlegality);
					// Every server-side input error puts focus back on the account field so the
					// user can correct it.
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -2:// 说明注册使用了不允许的词汇
					DialogUtil.showToast(RegisterActivity.this,R.string.register_failed_notallowword);
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -3:// 说明这个邮箱或者手机已经注册过了
					DialogUtil.showToast(RegisterActivity.this,R.string.register_failed_repeataccount);
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -4:// 说明注册的邮箱格式错误
					DialogUtil.showToast(RegisterActivity.this,
							R.string.register_failed_emailerror);
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -5:// 说明注册的邮箱不可用
					DialogUtil.showToast(RegisterActivity.this,
							R.string.register_failed_emailunavailable);
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				case -6:// 说明注册的手机号码格式错误
					DialogUtil.showToast(RegisterActivity.this,
							R.string.register_failed_telerror);
					account_ed.requestFocus();
					account_ed.setFocusableInTouchMode(true);
					break;
				// Any other state, including the 0 used when UserInfo was null, gets the generic
				// failure toast.
				default:// 其他异常情况时，提示注册失败
					DialogUtil.showToast(RegisterActivity.this,R.string.register_failed);
					break;
				}
				break;
			}
		}
	};
	
	/* 初始化控件 */
	private void findView() {
		// Must run after setContentView, and before setListener, which uses these fields.
		email_radiobtn = (RadioButton) findViewById(R.id.dialog_register_email);
		tel_radiobtn = (RadioButton) findViewById(R.id.dialog_register_tel);
		account_tv = (TextView) findViewById(R.id.dialog_register_account_tv);
		account_ed = (EditText) findViewById(R.id.dialog_register_account_et);
		nickname_ed = (EditText) findViewById(R.id.dialog_register_nickname_et);
		password1_ed = (EditText) findViewById(R.id.dialog_register_password1_et);
		password2_ed = (EditText) findViewById(R.id.dialog_register_password2_et);
		agree_cb = (CheckBox) findViewById(R.id.dialog_register_agree_cb);
		return_btn = (Button) findViewById(R.id.dialog_register_return_btn);
		register_btn = (Button) findViewById(R.id.dialog_register_register_btn);
	}

	/**
	 * 从editText中读取输入框的内容并检查格式
	 */
	private boolean checkRegisterFormat() {
		boolean result = false;
		// The trimmed values are kept in instance fields because onClick passes them to
		// getRegisterInfos once this method returns true.
		account = StringUtil.trim(account_ed.getText().toString());
		nickname = StringUtil.trim(nickname_ed.getText().toString());
		password1 = StringUtil.trim(password1_ed.getText().toString());
		password2 = StringUtil.trim(password2_ed.getText().toString());
		// Word characters, optionally joined by '-' or '.', then '@', then domain labels joined by
		// '.' or '-', ending in a dot label; for example a.b@x-y.cn matches, a@b does not.
		String emailPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
		// Eleven digits starting 13x, 15x with x any digit but 4, or 180/185–189; for example
		// 13812345678 matches and 15412345678 does not.
		String telPattern = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		int passwordLength = 0;
		// The length stays 0 when the password is empty; that case is caught by the empty check
		// before the range check is reached.
		if(!StringUtil.isNull(password1)){
			passwordLength = password1.length();
		}
		// The account rules are chosen by which radio button is checked, not by the `type` field.
		if (email_radiobtn.isChecked()) {// 如果选中了邮箱
			if (StringUtil.isNull(account)) {// 如果邮箱框没有填写内容
				DialogUtil.showToast(this,
						R.string.register_toast_email_empty);
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return result;
			} else if (!StringUtil.checkMatcher(emailPattern, account)) {// 如果邮箱非正常格式
				DialogUtil.showToast(this,
						R.string.register_failed_emailerror);
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return result;
			}
		} else {
			if (StringUtil.isNull(account)) {// 如果手机框没有填写内容
				DialogUtil.showToast(this, R.string.register_toast_tel_empty);
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return result;
			} else if (!StringUtil.checkMatcher(telPattern, account)) {// 如果手机号码非正常格式
				DialogUtil.showToast(this,
						R.string.register_failed_telerror);
				account_ed.requestFocus();
				account_ed.setFocusableInTouchMode(true);
				return result;
			}
		}

		if (StringUtil.isNull(nickname)) {// 如果昵称框中没有填写内容或长度不符
			DialogUtil.showToast(this, R.string.input_null_nickname);
			nickname_ed.requestFocus();
			nickname_ed.setFocusableInTouchMode(true);
			return result;
		} else if (nickname.length() < 4 || nickname.length() > 12) {
			DialogUtil
					.showToast(this, R.string.input_mismatch_nickname);
			nickname_ed.requestFocus();
			nickname_ed.setFocusableInTouchMode(true);
			return result;
		}
		if (StringUtil.isNull(password1)) {// 如果密码框中没有写密码
			DialogUtil.showToast(this, R.string.register_no_password);
			password1_ed.requestFocus();
			password1_ed.setFocusableInTouchMode(true);
			return result;
		}
		if (StringUtil.isNull(password2)) {// 如果确认密码框中没有写密码
			DialogUtil.showToast(this, R.string.register_no_password);
			password2_ed.requestFocus();
			password2_ed.setFocusableInTouchMode(true);
			return result;
		}
		// Only password1's length is tested; the equality check below makes the confirmation match
		// it. For example "abc12" (5 characters) is rejected.
		if (passwordLength < 6 || passwordLength > 12) {// 密码框和确认密码框条件都要满足
			DialogUtil.showToast(this,
					R.string.register_notenough_password);
			password1_ed.requestFocus();
			password1_ed.setFocusableInTouchMode(true);
			return result;
		} else if (!password1.equals(password2.trim())) {
			DialogUtil.showToast(this,R.string.register_differ_password);
			password1_ed.requestFocus();
			password1_ed.setFocusableInTouchMode(true);
			return result;
		}
		// The agreement is checked last, so format errors are reported before a missing agreement.
		if (!agree_cb.isChecked()) {// 如果没有选中协议，提示
			DialogUtil.showToast(this, R.string.register_agree);
			agree_cb.requestFocus();
			return result;
		}
		// True only when every check above passed; each failure returns false after a toast and
		// moving focus.
		result = true;
		return result;
	}

	/* 总体监听管理 */
	private void setListener() {
		email_radiobtn.setOnClickListener(this);
		tel_radiobtn.setOnClickListener(this);
		agree_cb.setOnClickListener(this);
		return_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
	}

	/* 返回键的监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back takes the same goBack path as the return button, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.goBack(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	protected void onResume() {
		super.onResume();
		// Checking again on resume means that coming back to this screen after logging in
		// elsewhere leaves it at once.
		if (UserInfo.getUserInfo().getState() == 1) {
			goBack(this);
		}
	}
}
