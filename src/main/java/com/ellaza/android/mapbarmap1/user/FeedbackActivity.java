/*
 * Sends a user feedback message with device details and an optional contact. The description is
 * required, and the contact must be empty or match an email or phone pattern. sendFeedbackMessage
 * shows a progress dialog and passes the text to RouteSearcher.searchOpinionFeedback. onResult
 * turns result code 221 into a Message for handler, which closes the progress dialog and shows a
 * success dialog that leaves the screen, or a failure toast.
 */
package com.ellaza.android.mapbarmap1.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.route.RouteSearcher;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;

public class FeedbackActivity extends MapJumpActivity implements SearcherListener {

	EditText contactText;
	EditText descriptionText;
	TextView tv_description_tip;
	ProgressDialog waitDialog;
	/**
	 * Created in onCreate with this activity as its result listener, so onResult receives its
	 * replies.
	 */
	RouteSearcher routeSearcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_feedback);

		initView();
		routeSearcher = new RouteSearcherImpl(this);
		routeSearcher.setOnResultListener(this);
	}

	private void initView() {
		contactText = (EditText) findViewById(R.id.edt_contact);
		descriptionText = (EditText) findViewById(R.id.edt_description);
		tv_description_tip = (TextView) findViewById(R.id.tv_description_tip);
		descriptionText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_description_tip.setText(descriptionText.getText().toString().trim().length() + "/350");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 发送反馈
	 * 
	 * @param v
	 */
	public void sendFeedback(View v) {
		// Click handler that acts on the id of the view passed in: the return button leaves, and
		// the send button starts a submission.
		switch (v.getId()) {
			case R.id.btn_return:
				goBack(this);
				break;
			case R.id.btn_sendFeedback:
				sendFeedbackMessage();
				break;
		}
	}

	/**
	 * 发送反馈建议方法
	 * 
	 * 
	 */
	private void sendFeedbackMessage() {
		if (validateData()) {
			// Kept in a field so handler can close it when the reply arrives.
			waitDialog = DialogUtil.dialogProgress(this, getResources().getString(R.string.dialog_feedback_message));
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			MapApplication app = (MapApplication) getApplicationContext();
			// The contact is sent as "" rather than null when empty; the description is sent as
			// typed, untrimmed.
			routeSearcher.searchOpinionFeedback(
					"2",
					"android",// 手机类型
					android.os.Build.MODEL,// 手机型号
					android.os.Build.VERSION.RELEASE, // 手机OS版本
					tm.getDeviceId(),// IMEI
					null,
					app.getVersion(),// 软件版本
					null,
					"1003",
					"1002",
					"999",
					null,
					StringUtil.isNull(contactText.getText().toString()) ? "" : contactText.getText().toString(),// 联系方式
					descriptionText.getText().toString(),// 内容
					null,
					null,
					null);
		}
	}

	/**
	 * 验证数据
	 * 
	 * @return 是否通过验证
	 */
	private boolean validateData() {
		// Stays false unless the contact check passes, so an empty description always fails.
		boolean isReady = false;
		String emailPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
		String phoneRegexp = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
		if (StringUtil.isNull(descriptionText.getText().toString())) {
			DialogUtil.showToast(this, getResources().getString(R.string.toast_validatedata_feedback_descriptionisnull));
			descriptionText.requestFocus();
			descriptionText.setFocusableInTouchMode(true);
		} else if (StringUtil.isNull(contactText.getText().toString()) || (!StringUtil.isNull(contactText.getText().toString()) && (StringUtil.checkMatcher(emailPattern, contactText.getText().toString()) || StringUtil.checkMatcher(phoneRegexp, contactText.getText().toString())))) {
			isReady = true;
		} else {
			DialogUtil.showToast(this, getResources().getString(R.string.toast_validatedata_feedback_contactcheckmatcher));
			// On a bad contact, a toast is shown and focus moves to the contact field so it can be
			// corrected.
			contactText.requestFocus();
			contactText.setFocusableInTouchMode(true);
		}
		return isReady;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.goBack(this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	/**
	 * Created as a field initializer when the activity is constructed, so its messages are handled
	 * on that thread, where dialogs and toasts may be shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (FeedbackActivity.this.waitDialog != null) {
				try {
					// Wrapped in try so a dismiss on a window that is already gone does not crash
					// the handler.
					FeedbackActivity.this.waitDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
				case 221:
					// arg2 carries the status from onResult; only 200 counts as success.
					if (msg.arg2 == 200) {
						final DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
							@Override
							public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
								if (dialog != null) {
									dialog.dismiss();
								}
								// Closing the dialog by any button also leaves the screen.
								FeedbackActivity.this.goBack(FeedbackActivity.this);
							}
						};
						// Skips the dialog when the activity is already finishing, since it would
						// have no window to attach to.
						if (!isFinishing()) {
							DialogUtil.dialogMessage(FeedbackActivity.this, FeedbackActivity.this.getResources().getString(R.string.dialog_feedback_prompt), FeedbackActivity.this.getResources().getString(R.string.toast_feedback_sendsuccess),
									FeedbackActivity.this.getString(R.string.button_text_ok), null, null, myOnClickListerner);
						}
					} else {
						if (!isFinishing()) {
							DialogUtil.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getString(R.string.toast_feedback_sendfail));
						}
					}
					break;
			}
		}
	};

	@Override
	public void onResult(Object result, int what, int status) {
		switch (what) {
			case 221:
				// Only result code 221 is forwarded; any other code is dropped, and the progress
				// dialog then stays open.
				Message msg = new Message();
				msg.what = 221;
				msg.obj = result;
				msg.arg2 = status;
				handler.sendMessage(msg);
				break;
		}
	}

}
