/*
 * Lets the user report an error about a point of interest through a form with name, address,
 * phone, description and contact fields, plus four category radio buttons whose tags hold category
 * codes. On submit, validateData checks the fields, a progress dialog opens, and
 * routeSearcher.searchOpinionFeedback sends the report. onResult forwards a result with what 221
 * to mHandler, which closes the dialog and shows either a success dialog or a failure toast. When
 * the intent has extras, onPause saves the form and the POI coordinates to the "poi_error_info"
 * preferences, and onResume refills an empty form from them.
 */
package com.ellaza.android.mapbarmap1.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.route.RouteSearcher;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * POI纠错界面
 *
 */
public class POIReportErrorsActivity extends MapJumpActivity implements View.OnClickListener, SearcherListener{
	/**
	 * Comes from the intent extra "favoritePoi" and stays null when none was passed, in which case
	 * the report takes its coordinates from the saved preferences.
	 */
	private POIObject poi;
	private EditText et_poi_phone;
	private EditText et_poi_address;
	private EditText et_error_contact;
	private EditText et_poi_name;
	private EditText et_error_description;
	private TextView tv_title;
	private Button btn_return;
	private Button btn_report_error;
	private RadioButton info_error_rbtn;
	private RadioButton location_error_rbtn;
	private RadioButton other_error_rbtn;
	/**
	 * Holds the currently checked category button, which starts as info_error_rbtn; its tag is the
	 * category code sent with the report.
	 */
	private RadioButton default_checked_rbtn;
	private RadioButton poi_noexist_rbtn;
	/**
	 * These strings are filled with trimmed text by validateData and onPause, or with saved values
	 * by onResume; the send path reads the EditTexts directly.
	 */
	private String error_description;
	private String error_contact;
	private String poi_name;
	private String poi_address;
	private String poi_phone;
	private ProgressDialog waitDialog;
	private RouteSearcher routeSearcher;
	/**
	 * The default Handler binds to the thread that creates the activity, so onResult posts here
	 * before any dialog or toast is shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 221:
				// waitDialog stays null until a send has started; the dismiss is wrapped so an
				// exception there does not block the dialog or toast below.
				if (waitDialog != null) {
					try {
						waitDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// arg2 carries the code given to onResult; only 200 counts as success, so any
				// other code, such as 500, shows the failure toast.
				if (msg.arg2 == 200) {
					DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {

						@Override
						public void onDialogClick(DialogInterface dialog,
								int whichButton, int source) {
							dialog.dismiss();
							// The screen is left only after the user confirms the success dialog.
							goBack(POIReportErrorsActivity.this);
						}
					};
					DialogUtil
					.dialogMessage(
							POIReportErrorsActivity.this,
							getResources().getString(
									R.string.poi_report_error_title),
									getResources()
									.getString(
											R.string.poi_report_error_send_success),
											getString(R.string.button_text_ok), null,
											null, myOnClickListerner);
				} else {
					DialogUtil
					.showToast(
							POIReportErrorsActivity.this,
							getResources()
							.getString(
									R.string.poi_report_error_send_failure));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Prefix of the location string sent with the report, giving for example "poi=lat,lon"; a
	 * non-empty "fromWhere" extra replaces it.
	 */
	private String fromWhere="poi";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = false;
		// Build.VERSION.SDK is a string, so it is parsed here; on API 11 and above no options menu
		// is shown, and below that the superclass decides.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
			b = false;
		} else {
			b = super.onCreateOptionsMenu(menu);
		}
		return b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and initView must run before
		// getDataFromIntent writes into the EditTexts.
		setContentView(R.layout.layout_poi_report_error); 
		initView();
		getDataFromIntent();
		routeSearcher = new RouteSearcherImpl(this);
		routeSearcher.setOnResultListener(this);
		super.onCreate(savedInstanceState);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			goBack(this);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard from the currently focused window after navigating back.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.info_error_rbtn:
		case R.id.location_error_rbtn:
		case R.id.poi_noexist_rbtn:
		case R.id.other_error_rbtn:
			// The four buttons are handled through click events, so ChangeChecked keeps exactly
			// one of them checked.
			ChangeChecked((RadioButton) v);
			break;
		case R.id.btn_report_error:
			if (validateData()) {
				// The progress dialog stays open until mHandler receives message 221.
				waitDialog = DialogUtil.dialogProgress(
						POIReportErrorsActivity.this, "正在发送,请稍等...");
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				MapApplication app = (MapApplication) getApplicationContext();
				// Without a POI, the coordinates come from what onPause saved; getLong defaults to
				// 0, giving "poi=0,0" when nothing was stored.
				if(poi==null){
					SharedPreferences sp=getSharedPreferences("poi_error_info",Context.MODE_PRIVATE);
					// The category argument is the checked button's tag, for example "1002" after
					// choosing location error; the address, contact and description texts are also
					// sent.
					routeSearcher.searchOpinionFeedback(
							"3", 
							"android", 
							android.os.Build.MODEL,
							android.os.Build.VERSION.RELEASE,
							tm.getDeviceId(),
							null,
							app.getVersion(),
							null,
							"2001",
							default_checked_rbtn.getTag().toString(),
							"999",
							et_poi_address.getText().toString(),
							et_error_contact.getText().toString(),
							et_error_description.getText().toString(),
							fromWhere+"="+sp.getLong("poi_lat", 0)+","+sp.getLong("poi_lon", 0),
							null, null);
				}else{
					// Same request, but the coordinates come from the passed POI, for example
					// "poi=<lat>,<lon>" with the default prefix.
					routeSearcher.searchOpinionFeedback(
							"3", 
							"android", 
							android.os.Build.MODEL,
							android.os.Build.VERSION.RELEASE,
							tm.getDeviceId(),
							null,
							app.getVersion(),
							null,
							"2001",
							default_checked_rbtn.getTag().toString(),
							"999",
							et_poi_address.getText().toString(),
							et_error_contact.getText().toString(),
							et_error_description.getText().toString(),
							fromWhere+"="+poi.getLat()+","+poi.getLon(),
							null, null);
				}


			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResult(Object result, int what, int code) {
		switch (what) {
		case 221:
			Message msg = new Message();
			msg.what = 221;
			msg.obj = result;
			msg.arg2 = code;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// The back key always goes back and reports the event as consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(this);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * The display name is cut at its first "(", so "Station(East Gate)" becomes "Station"; a name
	 * with no "(" is used whole.
	 */
	private void getDataFromIntent() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle mBundle = getIntent().getExtras();
			String tempFrom=mBundle.getString("fromWhere");
			if(!StringUtil.isNull(tempFrom)){
				fromWhere=tempFrom;
			}
			poi = (POIObject) mBundle.getSerializable("favoritePoi");
			if (poi != null) {
				String name = poi.getName();
				int len = name.indexOf("(");
				String myName;
				if (len != -1) {
					myName = name.substring(0, len);
				} else {
					myName = poi.getName();
				}
				et_poi_name.setText(myName);
				et_poi_address.setText(poi.getAddress());
				et_poi_phone.setText(poi.getPhone());
			}
		}
	}

	/**
	 * Clicking the already checked button does nothing; otherwise the old button is unchecked
	 * before the new one becomes the tracked choice.
	 */
	private void ChangeChecked(RadioButton rbtn) {
		if (default_checked_rbtn != rbtn) {
			default_checked_rbtn.setChecked(false);
			rbtn.setChecked(true);
			default_checked_rbtn = rbtn;
		}
	}

	/**
	 * The tags "1001" to "1004" are the category codes sent with a report, and the info error
	 * button is the default choice.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.poi_report_error_title);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		btn_report_error = (Button) findViewById(R.id.btn_report_error);
		btn_report_error.setOnClickListener(this);
		info_error_rbtn = (RadioButton) findViewById(R.id.info_error_rbtn);
		info_error_rbtn.setOnClickListener(this);
		info_error_rbtn.setTag("1001");
		location_error_rbtn = (RadioButton) findViewById(R.id.location_error_rbtn);
		location_error_rbtn.setOnClickListener(this);
		location_error_rbtn.setTag("1002");
		poi_noexist_rbtn = (RadioButton) findViewById(R.id.poi_noexist_rbtn);
		poi_noexist_rbtn.setOnClickListener(this);
		poi_noexist_rbtn.setTag("1003");
		other_error_rbtn = (RadioButton) findViewById(R.id.other_error_rbtn);
		other_error_rbtn.setOnClickListener(this);
		other_error_rbtn.setTag("1004");
		default_checked_rbtn = info_error_rbtn;
		et_poi_name = (EditText) findViewById(R.id.et_poi_name);
		et_poi_address = (EditText) findViewById(R.id.et_poi_address);
		et_poi_phone = (EditText) findViewById(R.id.et_poi_phone);
		et_error_description = (EditText) findViewById(R.id.et_error_description);
		et_error_contact = (EditText) findViewById(R.id.et_error_contact);
	}

	/**
	 * Checks run in order: name, description, contact present, then contact format. The first
	 * failure shows a toast, focuses that field and returns false. Address and phone are not
	 * required.
	 */
	private boolean validateData() {
		boolean b = false;
		poi_name = StringUtil.trim(et_poi_name.getText().toString());
		poi_address = StringUtil.trim(et_poi_address.getText().toString());
		poi_phone = StringUtil.trim(et_poi_phone.getText().toString());
		error_description = StringUtil.trim(et_error_description.getText()
				.toString());
		error_contact = StringUtil.trim(et_error_contact.getText().toString());
		// Accepts word characters with optional "-" or "." segments, then "@", then alphanumeric
		// domain labels joined by "." or "-", ending in "." and a label; for example "a.b@x-y.com"
		// matches.
		String  emailPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
		if (StringUtil.isNull(poi_name)) {
			DialogUtil.showToast(this, getResources().getString(
					R.string.poi_report_error_poi_name_empty));
			et_poi_name.requestFocus();
			et_poi_name.setFocusableInTouchMode(true);
		} else if (StringUtil.isNull(error_description)) {
			DialogUtil.showToast(this, getResources().getString(
					R.string.poi_report_error_poi_description_empty));
			et_error_description.requestFocus();
			et_error_description.setFocusableInTouchMode(true);
		} else if (StringUtil.isNull(error_contact)) {
			DialogUtil.showToast(this, getResources().getString(
					R.string.poi_report_error_contact_empty));
			et_error_contact.requestFocus();
			et_error_contact.setFocusableInTouchMode(true);
		} else if (!StringUtil.isPhoneNumberValid(error_contact)&&(!StringUtil.checkMatcher(emailPattern, error_contact))) {
			DialogUtil.showToast(this, getResources().getString(
					R.string.poi_report_error_contact_nocorrect));
			et_error_contact.requestFocus();
			et_error_contact.setFocusableInTouchMode(true);
		} else {
			b = true;		
		}				
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Saved values are restored only when the name field is empty, and each field is set only
		// when its saved value is non-null.
		if ("".equals(et_poi_name.getText().toString())
				|| et_poi_name.getText() == null) {
			SharedPreferences sp = getSharedPreferences("poi_error_info", MODE_PRIVATE);
			poi_name =sp.getString("poi_error_name", null);
			poi_address = sp.getString("poi_error_address", null);
			poi_phone = sp.getString("poi_error_phone", null);
			error_description = sp.getString("poi_error_des", null);
			error_contact =sp.getString("poi_error_contact", null);
			if(poi_name!=null){
				et_poi_name.setText(poi_name);
			}
			if(poi_address!=null){
				et_poi_address.setText(poi_address);
			}
			
			if(poi_phone!=null){
				et_poi_phone.setText(poi_phone);
			}
			if(error_description!=null){
				et_error_description.setText(error_description);
			}
			if(error_contact!=null){
				et_error_contact.setText(error_contact);
			}

		}
		MapbarExternal.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Nothing is saved when the activity was started without extras, and coordinates are
		// stored only when a POI was passed; commit writes them synchronously.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle mBundle = getIntent().getExtras();
			POIObject poiObject = (POIObject) mBundle.getSerializable("favoritePoi");
			poi_name = StringUtil.trim(et_poi_name.getText().toString());
			poi_address = StringUtil.trim(et_poi_address.getText().toString());
			poi_phone = StringUtil.trim(et_poi_phone.getText().toString());
			error_description = StringUtil.trim(et_error_description.getText().toString());
			error_contact = StringUtil.trim(et_error_contact.getText().toString());
			SharedPreferences sp = getSharedPreferences("poi_error_info",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putString("poi_error_name", poi_name);
			editor.putString("poi_error_address", poi_address);
			editor.putString("poi_error_phone", poi_phone);
			editor.putString("poi_error_des", error_description);
			editor.putString("poi_error_contact", error_contact);
			if(poiObject!=null){
				editor.putLong("poi_lat", poiObject.getLat());
				editor.putLong("poi_lon", poiObject.getLon());
			}
			editor.commit();
		}
		MapbarExternal.onPause(this);
	}
}
