/*
 * Edits an existing favorite place or adds a new one through a form of name, address, phone and
 * detail. onCreate fills the form from the application-wide FavoriteHistoryData when the intent
 * carries is_back_pressed, and otherwise from the intent's mode and POIObject extras through
 * setInfo. setInfo may start an HTTP lookup that later writes a city into that same POIObject.
 * Save builds a fresh POIObject from the fields, copies location and ids from mPOIObject, then
 * updates or inserts by mode, with checkHave blocking duplicate adds. onDestroy writes the form
 * back into FavoriteHistoryData so initFromHistory can restore it.
 */
package com.ellaza.android.mapbarmap1.user;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.search.util.Tools;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.FavoriteHistoryData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.util.DataAnalyze;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

/**
 * 收藏编辑
 */
public class FavoriteEditActivity extends MapJumpActivity implements View.OnClickListener {
	/**
	 * Values of form: the opening mode read from the BUNDLE_KEY_FORM extra, which decides between
	 * update and insert on save.
	 */
	public static final int BUNDLE_KEY_EDIT = 1;
	public static final int BUNDLE_KEY_ADD = 2;
	public static final int BUNDLE_KEY_ADD_RENREN = 3;
	public static final String BUNDLE_KEY_FORM = "from";
	public static final String BUNDLE_KEY_POIOBJECT = "favoritePoi";

	/** 返回*/
	private Button btn_return, favorite_editor_save;
	/** 名字*/
	private EditText favorite_editor_name;
	private EditText favorite_editor_address;
	private EditText favorite_editor_phone;
	private EditText favorite_editor_else;
	private TextView tv_title, tv_description_tip;
	/** 请求服务器地址*/
	private final String SERVER_ADDRESS = "http://wireless.maps.example/";
	/** 地点搜索*/
	private final String HOT_SEARCH = "search/?gb=02&";

	/** 入口处,1修改 2 添加 3 添加(人人)*/
	private int form = 0;
	/** 收藏点*/
	private POIObject mPOIObject;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is a numeric string; on API level 11 and above no options menu is
		// shown.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_favorite_edit);

		setContentView(R.layout.layer_favorite_editor);

		findView();

		favorite_editor_else.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the trimmed length of the whole field against 350 on every edit, so "  ab
				// " shows 2/350; nothing here limits the input.
				tv_description_tip.setText(favorite_editor_else.getText().toString().trim().length() + "/350");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 判断是否恢复状态
		boolean isBack = getIntent().getBooleanExtra("is_back_pressed", false);
		if (isBack) {
			// Restores mode, point and all four fields from the application state saved in
			// onDestroy; intent extras are ignored on this path.
			initFromHistory();
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				form = bundle.getInt(BUNDLE_KEY_FORM);
				// Stays null when the extra is absent, in which case the form starts empty and no
				// city lookup runs.
				mPOIObject = (POIObject) bundle.get(BUNDLE_KEY_POIOBJECT);
			}

			if (mPOIObject != null) {
				setInfo(mPOIObject);
			}

		}

		initEvent();

	}

	public void initFromHistory() {
		MapApplication app = (MapApplication) getApplicationContext();
		FavoriteHistoryData favoriteHistoryData = app.getFavoriteHistoryData();
		if (favoriteHistoryData != null) {
			// A null history object leaves form at 0 and the fields empty.
			form = favoriteHistoryData.getForm();
			mPOIObject = favoriteHistoryData.getmPOIObject();
			favorite_editor_name.setText(favoriteHistoryData.getName());
			favorite_editor_address.setText(favoriteHistoryData.getAddress());
			favorite_editor_phone.setText(favoriteHistoryData.getPhone());
			favorite_editor_else.setText(favoriteHistoryData.getDetail());
		}
	}

	private void findView() {
		btn_return = (Button) findViewById(R.id.btn_return);
		// The return button is hidden, so leaving the screen goes through the back key handled in
		// onKeyDown.
		btn_return.setVisibility(View.GONE);
		btn_return.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_favorite_edit);

		favorite_editor_name = (EditText) findViewById(R.id.favorite_editor_name);
		favorite_editor_address = (EditText) findViewById(R.id.favorite_editor_address);
		favorite_editor_phone = (EditText) findViewById(R.id.favorite_editor_phone);
		favorite_editor_else = (EditText) findViewById(R.id.favorite_editor_else);
		favorite_editor_save = (Button) findViewById(R.id.favorite_editor_save);
		tv_description_tip = (TextView) findViewById(R.id.tv_description_tip);
	}

	private void initEvent() {

		favorite_editor_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_return:
			super.goBack(this);
			break;
		case R.id.favorite_editor_save:

			// Only a non-empty name is required; the other fields may be blank.
			if (checkInfo()) {
				String name = favorite_editor_name.getText().toString();
				String address = favorite_editor_address.getText().toString();
				String phone = favorite_editor_phone.getText().toString();
				// The text is taken as plain text, and any <br> is turned into a newline, so the
				// stored detail uses the plain-text form that setInfo converts again on load.
				String detail = favorite_editor_else.getText().toString();
				if (Utils.isStrAvail(detail)) {
					detail = detail.replaceAll("<br>", "\n");
				}
				POIObject poi = new POIObject();
				poi.setName(name);
				poi.setAddress(address);
				poi.setPhone(phone);
				poi.setDetail(detail);
				// Location, region, link, type and favorite id come only from the point the screen
				// was opened with; without it they stay at POIObject defaults.
				if (mPOIObject != null) {
					poi.setLat(mPOIObject.getLat());
					poi.setLon(mPOIObject.getLon());
					// The region name is whatever getPoiCityName has written so far; if its
					// response has not arrived yet, the value is still empty.
					poi.setRegionName(mPOIObject.getRegionName());
					poi.setLink(mPOIObject.getLink());
					poi.setTypeName(mPOIObject.getTypeName());
					poi.setFavID(mPOIObject.getFavID());
				}
				if (form == BUNDLE_KEY_EDIT) {
					FavoriteProviderUtil.updateFavorite(this, poi);
					DialogUtil.showToast(this, R.string.favorite_modify_successful);
				} else if (form == BUNDLE_KEY_ADD || form == BUNDLE_KEY_ADD_RENREN) {
					// A duplicate shows a dialog and returns without storing or leaving the
					// screen; the dialog's OK button closes it.
					if (checkHave(poi)) {
						return;
					}
					FavoriteProviderUtil.insertSuggestion(this, poi, 1, FavoriteProviderConfigs.DEFAULT_MARK);
					DialogUtil.showToast(this, R.string.favorite_collection_successful);
				}
				// With a form of 0 (no extras), neither update nor insert runs, yet this flag is
				// still set and the screen still closes.
				if (form != BUNDLE_KEY_ADD_RENREN) {
					POIDetailActivity.isADD = true;
				}
				super.goBack(this);
			}
		}
	}

	/**
	 * 设置点的基本信息
	 * 
	 * 
	 */
	private void setInfo(POIObject poi) {
		if (poi != null) {
			// Keeps the given point so save can copy its coordinates and ids, and so the async
			// city lookup writes into the object that save later reads.
			mPOIObject = poi;
			String name = poi.getName();
			String myName = null;
			if (!TextUtils.isEmpty(name)) {
				// Drops everything from the first "(", so "Cafe(Downtown)" becomes "Cafe"; an
				// empty name leaves myName null and the field empty.
				int len = name.indexOf("(");
				if (len != -1) {
					myName = name.substring(0, len);
				} else {
					myName = poi.getName();
				}
			}
			favorite_editor_name.setText(myName);
			favorite_editor_address.setText(poi.getAddress());
			favorite_editor_phone.setText(poi.getPhone());
			favorite_editor_name.requestFocus();
			Editable txt = favorite_editor_name.getEditableText();
			if (txt != null) {
				// Puts the cursor after the last character of the name.
				Selection.setSelection(txt, txt.length());
			}
			String detail = poi.getDetail();
			if (Utils.isStrAvail(detail)) {
				int startIndex = detail.indexOf("<br><br><table");
				int endIndex = detail.indexOf("</table>");
				if (startIndex != -1 && endIndex != -1) {
					// Cuts from the start marker up to the closing tag; the "</table>" text itself
					// is kept because the second substring begins at endIndex.
					detail = detail.substring(0, startIndex) + detail.substring(endIndex, detail.length());
				}
				startIndex = detail.indexOf("<center><br><img");
				// 从获取内容中开始截取
				if (startIndex == -1) {
					startIndex = detail.indexOf("<center><img");
				}
				endIndex = detail.indexOf("</center>");
				if (startIndex != -1 && endIndex != -1) {
					// The same cut is applied to an image block in a center tag, with or without a
					// leading break.
					detail = detail.substring(0, startIndex) + detail.substring(endIndex, detail.length());
				}
				// Html.fromHtml treats raw line breaks as spaces, so they become <br> first;
				// "\n\r" is replaced before "\n" and "\r" so that pair gives one break, not two.
				detail = detail.replaceAll("\n\r", "<br>");
				detail = detail.replaceAll("\n", "<br>");
				detail = detail.replaceAll("\r", "<br>");

				favorite_editor_else.setText(Html.fromHtml(detail));
			}

			if (TextUtils.isEmpty(poi.getRegionName())) {
				// Runs only when the point has no region name.
				getPoiCityName(poi);
			}

		}
	}

	/**
	 * 获取收藏点的城市名
	 * 
	 * 
	 */
	private void getPoiCityName(final POIObject poi) {

		StringBuffer url = new StringBuffer();
		// The query is the point's longitude and latitude, each passed through Tools.getEncryptNum
		// and joined by a comma.
		url.append(SERVER_ADDRESS).append(HOT_SEARCH).append("&ch=utf-8&tp=8&q=").append(Tools.getEncryptNum(poi.getLon())).append(",").append(Tools.getEncryptNum(poi.getLat()));

		HttpHandler http = new MapHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				if (!StringUtil.isNull(result)) {
					String data = "";
					try {
						// If decoding fails, data stays "" and is still handed to the parser.
						data = new String(result, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					String city = DataAnalyze.getGeoCodingCity(data);
					if (city != null) {
						// Mutates the captured point; a null city leaves the region name
						// unchanged.
						poi.setRegionName(city);
					}
				}
			}
		});
		http.execute();
	}

	/**
	 * 检查用户输入信息
	 * 
	 * @return
	 */
	private boolean checkInfo() {
		boolean check = true;
		String name = favorite_editor_name.getText().toString();
		// 检查用户是否输入名称
		if (StringUtil.isNull(name)) {
			DialogUtil.showToast(this, R.string.favorite_without_name);
			check = false;
		}

		return check;
	}

	/**
	 * 检查数据库是否收藏
	 * 
	 * 
	 */
	private boolean checkHave(POIObject mPoi) {
		boolean share = false;
		// Compares against every favorite stored under the same two arguments that
		// insertSuggestion uses below.
		Vector<POIObject> vPois = FavoriteProviderUtil.getAlls(this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
		if (vPois != null && !vPois.isEmpty()) {

			for (POIObject poi : vPois) {
				// For a point with this particular name, a match needs equal name and address; for
				// any other point, a match needs equal name and the same coordinate buckets from
				// getLatLonDivisor.
				if ("\u6211\u7684\u4f4d\u7f6e".equals(mPoi.getName())) {
					if (poi.getName().equals(mPoi.getName()) && poi.getAddress().equals(mPoi.getAddress())) {
						DialogUtil.dialogList(FavoriteEditActivity.this, getString(R.string.mapbar_prompt), new String[] { getString(R.string.favorite_address_exist) }, getString(R.string.button_text_ok), null, null, new DialogUtil.DialogOnClickListener() {

							@Override
							public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
								switch (whichButton) {
								case DialogInterface.BUTTON_POSITIVE:
									goBack(FavoriteEditActivity.this);
									break;
								default:
									break;
								}
							}

						});
						// Returns at the first match, so at most one dialog is shown.
						return true;
					}
				} else {

					if (poi.getName().equals(mPoi.getName()) && getLatLonDivisor(poi.getLat()) == getLatLonDivisor(mPoi.getLat()) && getLatLonDivisor(poi.getLon()) == getLatLonDivisor(mPoi.getLon())) {
						DialogUtil.dialogList(FavoriteEditActivity.this, getString(R.string.mapbar_prompt), new String[] { getString(R.string.favorite_address_exist) }, getString(R.string.button_text_ok), null, null, new DialogUtil.DialogOnClickListener() {

							@Override
							public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
								switch (whichButton) {
								case DialogInterface.BUTTON_POSITIVE:
									goBack(FavoriteEditActivity.this);
									break;
								default:
									break;
								}
							}

						});
						return true;
					}
				}

			}

		}
		return share;
	}

	/**
	 * 获取收藏点经纬度信息
	 * 
	 * 
	 */
	public static int getLatLonDivisor(int value) {
		// Zero and negative inputs all map to 0, so any two such values compare equal.
		int latlon = 0;
		if (value > 0) {
			// Integer division puts coordinates into buckets of 1000 units: 116391234 and
			// 116391999 both give 116391 and count as the same place, while 116392000 does not.
			latlon = value / 1000;
		}
		return latlon;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key after goBack, so the default handling does not run as well.
			super.goBack(this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, whether after a save or not, and overwrites the previous
		// snapshot.
		MapApplication app = (MapApplication) getApplicationContext();
		FavoriteHistoryData favoriteHistoryData = app.getFavoriteHistoryData();
		if (favoriteHistoryData == null) {
			favoriteHistoryData = new FavoriteHistoryData();
		}
		favoriteHistoryData.setName(favorite_editor_name.getText().toString());
		favoriteHistoryData.setAddress(favorite_editor_address.getText().toString());
		favoriteHistoryData.setPhone(favorite_editor_phone.getText().toString());
		// Stores the detail as displayed text, so a restore skips the HTML cleanup in setInfo.
		favoriteHistoryData.setDetail(favorite_editor_else.getText().toString());
		favoriteHistoryData.setForm(form);
		favoriteHistoryData.setmPOIObject(mPOIObject);
		app.setFavoriteHistoryData(favoriteHistoryData);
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

}
