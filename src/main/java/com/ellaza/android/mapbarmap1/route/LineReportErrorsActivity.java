/*
 * Lets the user report a problem with a route by entering a description and a phone number or
 * email address. Pressing send checks both fields and the network, fills the device and app
 * version fields, and passes everything to a RouteSearcher feedback request while a progress
 * dialog shows. The searcher reports back through onResult, which posts SUCCESS or FAIL to a
 * Handler so the dialog and toast work runs on the main thread. The draft text and route context
 * are written to a private SharedPreferences file on pause and read back on resume when the screen
 * was opened without route names.
 */
package com.ellaza.android.mapbarmap1.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.route.RouteSearcher;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;

public class LineReportErrorsActivity extends MapJumpActivity implements
		View.OnClickListener,SearcherListener{
	private static final int SUCCESS = 0X01;
	private static final int FAIL= 0x00;
	/**
	 * The watcher below only warns when the length equals this value exactly.
	 */
	private static final int CONTENT_MAX_LENGTH = 140;
	private ProgressDialog waitDialog;
	private String TYPE = "4";
	private String system = "Android";
	private String phoneModel;
	private String sdkVersion;
	private String UID;
	private String phoneName;
	private String softwareVersion;
	private String dataVerson;
	private String errType = "2002";
	private String cityCode;
	private String name = "1001";// 1001：地图显示和搜索错误；1004：其它错误
	private String contactsInfo;
	private String errDescription;
	private EditText edit_error_info;
	private EditText edit_contact_info;
	private RadioButton btn_error_info;
	private RadioButton btn_other_error;
	private Button btn_line_error_info_back;
	private Button btn_line_error_info_send;
	private Intent intent;
	/**
	 * Created in onCreate with this activity as its result listener, so every feedback request
	 * reports back to onResult.
	 */
	private RouteSearcher mRouteSearcher;
	/**
	 * Opened in initInfo, which runs from onCreate, so both are ready before the first onResume or
	 * onPause uses them.
	 */
	SharedPreferences sp ;
	SharedPreferences.Editor editor;
	/**
	 * A null startName means the intent carried no route names, and onResume uses that to decide
	 * whether to restore the saved draft.
	 */
	String endName;
	String startName;
	Bundle bundle;
	private String requestType;
	private String routeName;
	
	
	
	/**
	 * Checks the whole error field rather than s. Typing the 140th character shows the toast, but
	 * pasting from 139 straight to 145 characters shows nothing.
	 */
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (edit_error_info.getText().toString().length() == CONTENT_MAX_LENGTH) {
				Toast.makeText(LineReportErrorsActivity.this, "超过最大字符",
						Toast.LENGTH_SHORT).show();
			
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {			
		}
		@Override
		public void afterTextChanged(Editable s) {		
		}
	};
	
	/**
	 * Created with the activity on the main thread, so messages posted from onResult are handled
	 * there.
	 */
	Handler mHandler  = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure only the wait dialog is closed and a toast shown, so the user stays on
			// the form and can send again.
			case FAIL:
				if (null != waitDialog) {
					waitDialog.dismiss();
				}
				Toast.makeText(LineReportErrorsActivity.this,
						getResources().getString(R.string.toast_line_error_send_fail), Toast.LENGTH_SHORT).show();
				break;	
			case SUCCESS:
				// showResultDialog closes the wait dialog itself before showing the result.
				showResultDialog();
				break;
			}
		};
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is a string, so it is parsed first. From API 11 up, returning false
		// shows no options menu.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
			return false;
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * initView must run before addListener and initInfo, because both use the view fields it
	 * binds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.layout_line_report_error);
		mRouteSearcher=new RouteSearcherImpl(this);
		mRouteSearcher.setOnResultListener(this);
		initView();
		addListener();
		initInfo();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {
		edit_error_info = (EditText) findViewById(R.id.edit_error_info);//错误地址输入框
		edit_contact_info = (EditText) findViewById(R.id.edit_contact_info);//联系方式输入框
		btn_error_info = (RadioButton) findViewById(R.id.btn_error_info);//提交错误信息
		btn_other_error = (RadioButton) findViewById(R.id.btn_other_error);//其他问题
		btn_line_error_info_back = (Button) findViewById(R.id.btn_return);//返回
		btn_line_error_info_send = (Button) findViewById(R.id.btn_line_error_info_send);//发送
		
		// measure(0, 0) is an unspecified measure, so each radio button reports its natural width.
		// The narrower one is then widened, e.g. widths 120 and 90 make both 120.
		btn_error_info.measure(0, 0);
		btn_other_error.measure(0, 0);
		
		if (btn_error_info.getMeasuredWidth() >= btn_other_error
				.getMeasuredWidth()) {
			btn_other_error.setWidth(btn_error_info.getMeasuredWidth());
		} else {
			btn_error_info.setWidth(btn_other_error.getMeasuredWidth());
		}
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.layout_line_error_title));
		Button btn_show_map = (Button) findViewById(R.id.btn_show_map);
		btn_show_map.setVisibility(View.GONE);		
	}

	private void addListener() {
		// 设置监听事件
		edit_error_info.addTextChangedListener(watcher);
		btn_error_info.setOnClickListener(this);
		btn_other_error.setOnClickListener(this);
		btn_line_error_info_back.setOnClickListener(this);
		btn_line_error_info_send.setOnClickListener(this);
	}

	private void initInfo() {		
		// The file holds a single draft, and each pause that saves overwrites it.
		sp = getSharedPreferences("route_error_info", MODE_PRIVATE);
		editor = sp.edit();
		intent = getIntent();
		// Without extras, the route fields stay null here and onResume fills them from the saved
		// draft.
		if (null!=intent&&null!=intent.getExtras()) {
			bundle = intent.getExtras();
			startName = bundle.getString("ROUTE_START");
			endName = bundle.getString("ROUTE_END");
			// ROUTE_START "A" and ROUTE_END "B" give "路线名称:A--B". A missing extra appears as
			// "null" in the text.
			routeName = "路线名称:" + startName + "--" + endName;
			requestType = bundle.getString("requestType");
			Log.v("Activity State", "onCreate" + startName + endName);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The keyboard is hidden after goBack, using the window token of the focused view.
			case R.id.btn_return:
				goBack(this);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// The two radio buttons are kept exclusive by hand. Each click unchecks the other and
			// sets the result code that the request sends as name.
			case R.id.btn_error_info:
				btn_other_error.setChecked(false);
				btn_error_info.setChecked(true);	
				name = "1001";
				break;
			case R.id.btn_other_error:
				btn_error_info.setChecked(false);
				btn_other_error.setChecked(true);	
				name = "1004";
				break;
			case R.id.btn_line_error_info_send:
				// Both fields must be non-blank after trimming. Otherwise a toast asks for input
				// and nothing is sent.
				if (edit_contact_info.getText().toString().trim().length() != 0
						&& edit_error_info.getText().toString().trim()
								.length() != 0) {
					contactsInfo = StringUtil.trim(edit_contact_info.getText().toString());
					// The contact must be a phone number or match this address pattern.
					// "a.b@x-y.com" matches, while "a@x" fails because a final dotted part is
					// required.
					String emailPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
					if (StringUtil.isPhoneNumberValid(contactsInfo)
							|| StringUtil.checkMatcher(emailPattern,
									contactsInfo)) {
						if (checkNetState()) {  
							// The request is issued before the wait dialog appears. The outcome
							// arrives later through onResult.
							sendErrInfo();
							showWaitDialgo();
						} else {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.alert_net_failed_checkout_mobile),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								this,
								getResources()
										.getString(
												R.string.poi_report_error_contact_nocorrect),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, getResources().getString(R.string.toast_line_error_null), Toast.LENGTH_SHORT).show();					
				}
				break;
			}
	}

	/**
	 * 加载手机相关信息
	 */
	private void loadPhoneInfo() {
		phoneModel = android.os.Build.MODEL;
		sdkVersion = android.os.Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from TelephonyManager becomes UID, and phoneName is always sent as null.
		UID = tm.getDeviceId();
		phoneName=null;
	}

	/**
	 * 加载软件版本信息
	 */
	private void loadSoftwareInfo() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			// The version is looked up by a fixed package name. If the lookup fails,
			// softwareVersion keeps its previous value, which is null on the first send.
			packInfo = packageManager.getPackageInfo(
					"com.ellaza.android.mapbarmap1", PackageManager.GET_META_DATA);
			softwareVersion = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		dataVerson = null;
	}

	/**
	 * 加载数据反馈信息
	 */
	private void loadFeedBackInfo() {
		// The description is prefixed with routeName so the report names the route. The contact is
		// re-read here without trimming, which replaces the trimmed value set in onClick.
		cityCode = "999";
		errDescription = routeName + "   报错信息:" + edit_error_info.getText().toString();
		contactsInfo = edit_contact_info.getText().toString();
	}

	/**
	 * 发送错误信息
	 */
	private void sendErrInfo() {
		loadPhoneInfo();// 加载手机相关信息
		loadSoftwareInfo();// 加载软件版本信息
		loadFeedBackInfo();// 获取反馈信息
		// Arguments are positional, so their order must match the searcher's parameter list. The
		// three null arguments are sent as null.
		mRouteSearcher.searchOpinionFeedback(TYPE, system, phoneModel,
						sdkVersion, UID, phoneName, softwareVersion,
						dataVerson, errType, name, cityCode, null,
						contactsInfo, errDescription, null, null, requestType);
		Log.v("Activity State", "Type="+TYPE+"\n" +
				"System="+system+"\n" +
				"PhoneModel="+phoneModel+"\n" +
				"SdkVersion="+sdkVersion+"\n" +
				"UID="+UID+"\n" +
				"PhoneName="+phoneName+"\n" +
				"SoftwareVersion="+softwareVersion+"\n" +
				"DataVersion="+dataVerson+"\n" +
				"FeedBackType="+errType+"\n" +
				"Result="+name+"\n" +
				"CityCode="+cityCode+"\n" +
				"Address="+"\n" +
				"Contacts="+contactsInfo+"\n" +
				"ErorrDescription="+errDescription+"\n" +
				"RequestType="+requestType);
	}
	@Override
	public void onResult(Object result, int type, int status) {
		Message msg= new Message();	
		if (status==200) {
			msg.what=SUCCESS;
			mHandler.sendMessage(msg); 
		}else {
			msg.what=FAIL;
			mHandler.sendMessage(msg); 
		}
	}
	
	void showWaitDialgo(){
		waitDialog = DialogUtil.dialogProgress(this, getResources().getString(R.string.dialog_line_error_wait));
	}
	
	/**
	 * The success dialog is skipped if the activity is already finishing. Its OK button closes the
	 * dialog and leaves the screen through goBack.
	 */
	void showResultDialog() {
		if (null != waitDialog) {
			waitDialog.dismiss();
		}
		DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				if (null != dialog) {
					dialog.dismiss();
				}
				goBack(LineReportErrorsActivity.this);
			}
		};
		if (!this.isFinishing()) {
			DialogUtil
					.dialogMessage(
							LineReportErrorsActivity.this,
							getResources().getString(
									R.string.dialog_line_error_prompt),
							getResources().getString(
									R.string.dialog_line_error_sendsuccess),
							getString(R.string.button_text_ok), null, null,
							myOnClickListerner);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restoring when startName is null lets a launch without route names reopen the draft
		// saved by an earlier launch that had them.
		if (null==startName) {
			routeName = sp.getString("routename", null);
			requestType = sp.getString("type", null);
			edit_error_info.setText(sp.getString("route_error_description", null));
			edit_contact_info.setText(sp.getString("route_error_contact", null));
		}
		MapbarExternal.onResume(this);

	}
	@Override
	protected void onPause() {
		super.onPause();
		// A draft is saved only when the screen was started with extras. commit writes
		// synchronously before MapbarExternal.onPause runs.
		if (null!=getIntent()) {
			if (null!=getIntent().getExtras()) {
				String contactInfo = StringUtil.trim(edit_contact_info.getText().toString());
				String errInfo = StringUtil.trim(edit_error_info.getText().toString());
				editor.putString("route_error_contact", contactInfo);
				editor.putString("route_error_description", errInfo);
				editor.putString("routename", routeName);
				editor.putString("type", requestType);
				editor.commit();
			}
		}
		MapbarExternal.onPause(this);
	}
	
	/**
	 * These accessors only read or write fields. sendErrInfo reloads phoneModel, sdkVersion,
	 * phoneName and dataVerson, and softwareVersion whenever the package lookup succeeds, so
	 * values set through their setters are replaced on the next send. Values set for TYPE, system
	 * and routeName are still sent.
	 */
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public String getPhoneModel() {
		return phoneModel;
	}
	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	
	public String getPhoneName() {
		return phoneName;
	}
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}	
	public String getDataVerson() {
		return dataVerson;
	}
	public void setDataVerson(String dataVerson) {
		this.dataVerson = dataVerson;
	}	
	public RadioButton getBtn_error_info() {
		return btn_error_info;
	}
	
	public void setBtn_error_info(RadioButton btnErrorInfo) {
		btn_error_info = btnErrorInfo;
	}
	public RadioButton getBtn_other_error() {
		return btn_other_error;
	}
	public void setBtn_other_error(RadioButton btnOtherError) {
		btn_other_error = btnOtherError;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	
}
