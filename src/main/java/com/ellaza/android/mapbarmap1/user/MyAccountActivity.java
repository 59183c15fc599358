/*
 * Shows the logged-in user's account details from the shared UserInfo and offers logout or return.
 * initInfo fills the views only when UserInfo reports state 1. Logout clears the in-memory user
 * and removes the stored "uid", "pwd" and "autoLogon" preferences, so no automatic login follows;
 * other keys such as "username" are left alone. Back and the return button both go through goBack.
 */
package com.ellaza.android.mapbarmap1.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;

/**
 * 用户登陆后的我的帐户界面
 * 
 */
public class MyAccountActivity extends MapJumpActivity implements
		View.OnClickListener {
	private TextView username_tv;
	private TextView nickname_tv;
	private TextView cent_tv;
	private TextView lastLogonTime_tv;
	private TextView deliverCount_tv;
	private Button logout_btn;
	private Button return_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_account);
		findView();
		initInfo();
		logout_btn.setOnClickListener(this);
		return_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myaccount_logout:// 注销
			// Auto-login is switched off on the current user before that user is dropped, and the
			// matching preference keys are then removed.
			UserInfo.getUserInfo().setmAutoLogon(false);
			if (UserInfo.getUserInfo()!=null) {
			    UserInfo.setUserInfo(null);
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("uid");
			editor.remove("pwd");
			editor.remove("autoLogon");
			editor.commit();
			super.goBack(this);
			break;
		case R.id.myaccount_return:// 返回
			super.goBack(this);
			break;
		default:
			break;
		}
	}

	private void findView() {
		username_tv = (TextView) findViewById(R.id.myaccount_username);
		nickname_tv = (TextView) findViewById(R.id.myaccount_nickname);
		cent_tv = (TextView) findViewById(R.id.myaccount_cent);
		lastLogonTime_tv = (TextView) findViewById(R.id.myaccount_lasttime);
		deliverCount_tv = (TextView) findViewById(R.id.myaccount_delivercount);
		logout_btn = (Button) findViewById(R.id.myaccount_logout);
		return_btn = (Button) findViewById(R.id.myaccount_return);
	}

	private void initInfo() {
		// Fields are filled only for a logged-in user (state 1); otherwise the views keep their
		// layout content.
		if (UserInfo.getUserInfo() != null
				&& UserInfo.getUserInfo().getState() == 1) {
			String username = UserInfo.getUserInfo().getUserName();
			String nickname = UserInfo.getUserInfo().getNickName();
			int cent = UserInfo.getUserInfo().getTotalCent();
			String lastLogonTime = UserInfo.getUserInfo().getLastLogonTime();
			int DeliverCount = UserInfo.getUserInfo().getTotalComment();
			username_tv.setText(username);
			nickname_tv.setText(nickname);
			cent_tv.setText(String.valueOf(cent));
			lastLogonTime_tv.setText(formatDateAndTime(lastLogonTime));
			deliverCount_tv.setText(String.valueOf(DeliverCount));
		}
	}

	/**
	 * 
	 * @param datetime
	 *            yyyyMMddhhmm...
	 * @return yyyy-MM-dd hh:mm，无法格式化时返回null
	 */

	public String formatDateAndTime(String datetime) {
		// Reads fixed positions: characters 0-4, 4-6, 6-8, 8-10 and 10-12 become "yyyy-MM-dd
		// hh:mm". Input shorter than 12 characters throws in substring, which is caught, so null
		// is returned; empty input also returns null.
		if (!TextUtils.isEmpty(datetime)) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(datetime.substring(0, 4)).append("-");
				sb.append(datetime.substring(4, 6)).append("-");
				sb.append(datetime.substring(6, 8)).append(" ");
				sb.append(datetime.substring(8, 10)).append(":");
				sb.append(datetime.substring(10, 12));
				return sb.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 按键监听
	 * 
	 * @param keyCode
	 *            键盘码
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = true;
		// Back is consumed and routed through goBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.goBack(this);
		} else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}
}
