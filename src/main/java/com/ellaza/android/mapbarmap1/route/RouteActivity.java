/*
 * Collects a route's start and end points, turns each typed text into a POIObject, and hands both
 * to a drive, walk or bus route screen. onCreate binds the views and searchers, then posts INIT to
 * mInitHandler. That handler fills the fields from the launching Intent and the device position,
 * or, when the Intent carries is_back_pressed, from the RouteData that saveData left in the
 * application. A route button runs gotoWhere, which searches for whichever POI is still null;
 * onResult reposts each searcher result to mHandler, and the user's pick from the result list
 * comes back as FROM_DIALOG and re-enters gotoWhere. Points can also come from the device
 * position, a map pick (turned into a place by inverse geocoding after the return), or the
 * favourites list, and the isStartChose/isEndChose flags say which side the next result fills.
 */
package com.ellaza.android.mapbarmap1.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.search.util.Tools;
import com.ellaza.android.mapbarmap1.CityActivity;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.RouteData;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.DialogUtil.DialogOnClickListener;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.PoiAddress;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.widget.SuggestAble;
import com.ellaza.android.widget.SuggestView;
import com.ellaza.android.widget.SuggestionUtil.SuggestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 路线规划的Activity
 * 
 */
public class RouteActivity extends MapJumpActivity implements OnClickListener,
		SearcherListener, OnFocusChangeListener {
	// 传递参数用的常量
	public final static String BUNDLE_KEY_START_POI = "start_poi";
	/**
	 * Keys under which a serialized POIObject travels: getPoiFromIntent reads both from the
	 * launching Intent, and gotoWhere writes both into the Bundle it passes to the route screens.
	 */
	public final static String BUNDLE_KEY_END_POI = "end_poi";
	private LayoutInflater mInflater;
	/**
	 * Both layouts get the same scale animation in scale(), so both must be found in findView
	 * before scale runs.
	 */
	private LinearLayout ll_shadow, ll_show;
	// 是否从对话框选poi
	private boolean isStartChose = false, isEndChose = false;
	/**
	 * The button text is the city used for keyword searches and for the bus same-city check, not
	 * only a label.
	 */
	private Button btn_start_city, btn_end_city;
	/**
	 * A field's text decides whether its POI is kept: isSetPoiToNull drops the POI when the text
	 * no longer matches the POI name or one of the two placeholder strings.
	 */
	private SuggestView sv_start, sv_end;
	/**
	 * Filled from the Intent POI's region, from RouteData on return, or from the button text just
	 * before a bus search; initInfoFromAppData writes it back to the button only when it is
	 * non-blank.
	 */
	private String endCity; // 搜索之后的终点所在城市
	private String startCity;// 搜索之后的起点所在城市
	/**
	 * Restored only from RouteData, so these stay null on a fresh open and initInfoFromAppData
	 * then leaves the fields untouched.
	 */
	private String startInput;// 从保存的数据获得的起点输入信息
	private String endInput;// 从保存的数据获得的终点输入信息

	/**
	 * These values double as travelMode and as the flag passed to searchPoiInfo, where they choose
	 * which searcher and which option runs.
	 */
	private final static int DRIVE = 0;
	private final static int BUS = 1;
	private final static int WALK = 2;

	/**
	 * Rebuilt each time showCityChangeDialog runs and read by listAdapter, so that adapter must
	 * only be used after the array is set.
	 */
	private String[] itemText;
	// 起点与终点的坐标
	private GeoPoint startCityPoint;
	/**
	 * Used as the map centre when the user picks a point on the map, and saved in RouteData. It is
	 * set from the device position, a city pick, or the chosen POI, in GeoPoint units that are ten
	 * times the POIObject lat/lon.
	 */
	private GeoPoint endCityPoint;
	// 是否正在为起点搜索poi
	private boolean isSearchStartPoi = false;
	// 是否正在为终点搜索poi
	private boolean isSearchEndPoi = false;

	// 起点和终点的点
	private POIObject startPoi, endPoi;

	/**
	 * The three travel-mode buttons are disabled while a search is running or a route screen is
	 * opening, and onResume turns them back on.
	 */
	private ImageButton ib_start_clean, ib_driver, ib_bus, ib_foot,
			ib_end_clean;
	/**
	 * Each choose icon is visible only while its field is blank, and the clean button takes its
	 * place once the field has text.
	 */
	private ImageView ib_start_chose, ib_end_chose, ib_replac_city;

	// 用于显示进度条
	private ProgressBar pb_start, pb_end;

	// 用于记录输入内容与状态
	// 是否按下返回键
	private boolean is_back_pressed = false;
	// 是否从地图上选点
	private boolean isSelectMapPoi = false;

	// 数据保存
	private SharedPreferences sp;
	/**
	 * Null until getDataFromApp finds saved data or saveData creates one; later saves reuse the
	 * same object.
	 */
	private RouteData routeData = null;
	// 搜索得到的poi列表
	private List<POIObject> poiList = null;
	// 我的收藏点 Vector
	private Vector<POIObject> poiVector = null;

	// POI搜索功能类
	private POISearcher poiSearcher = null;
	// 逆地理编码功能类
	private InverseGeocodeSearcher inverseGeocodeSearcher = null;

	// 公交搜索功能类
	private BusSearcher busSearcher = null;
	/**
	 * Application object that holds the device position and city, the map-selected point, the
	 * widget flag, and the saved RouteData shared with other screens.
	 */
	private MapApplication app = null;
	/**
	 * Records the last point source (MYLOCATION or MAPPOI), and handlerGeo reads it to decide what
	 * text to show in the field. It is -1 until a source is chosen and is saved and restored with
	 * RouteData.
	 */
	private int which = -1;
	/**
	 * Remembered so that the FROM_DIALOG path in mHandler can resume gotoWhere in the mode the
	 * user first pressed.
	 */
	private int travelMode = 0;

	// 不同地点出发方式常量
	private final static int MYLOCATION = 0;
	/**
	 * Source codes stored in which; handlerGeo compares against MYLOCATION and MAPPOI.
	 */
	private final static int MAPPOI = 1;
	private final static int MYCOLLECT = 2;
	// 不同消息常量
	private static final int START = 1;
	/**
	 * END and FROM_DIALOG both equal 2, but END is used only as a request code and search side,
	 * and FROM_DIALOG only as an mHandler message code, so the two never meet in one switch.
	 */
	private final static int FROM_DIALOG = 2;
	private final static int FROM_MYCOLLECT = 4;
	private final static int END = 2;
	private static final int INIT = 100; // 正常初始化
	/**
	 * 初始化handler：从intent或保存的数据中恢复起点、终点信息
	 */
	private Handler mInitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs after onCreate has returned, because it is posted as a message rather than
			// called directly. getPoiFromIntent comes first because it sets is_back_pressed, which
			// chooses between restoring saved data and starting fresh.
			switch (msg.what) {
			case INIT:
				getPoiFromIntent();
				if (is_back_pressed) {
					// Saved RouteData is applied after the Intent values, so on a return the saved
					// POIs, cities and texts overwrite what the Intent gave.
					getDataFromApp();
					initInfoFromAppData();
					// A map pick was pending when the state was saved, so the newly selected map
					// point is now reverse-geocoded through selectMapPoi.
					if (isSelectMapPoi) {
						selectMapPoi();
					}
				} else {
					// On a fresh open both sides start in the device city and centred on the
					// device position, and initInfo may then replace them with the region and
					// point of any Intent POI.
					btn_start_city.setText(app.getMyCity());
					btn_end_city.setText(app.getMyCity());
					if (app.getMyPosition() != null) {
						startCityPoint = app.getMyPosition();
						endCityPoint = app.getMyPosition();
					}
					initInfo();
				}
				break;
			default:
				break;
			}
		};
	};
	TextWatcher mStartTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Blank or whitespace-only text shows the choose icon, and any other text shows the
			// clean button, so exactly one of the two is visible.
			if (!sv_start.getText().toString().trim().equals("")) {
				ib_start_clean.setVisibility(ImageButton.VISIBLE);
				ib_start_chose.setVisibility(ImageButton.GONE);
			} else {
				ib_start_clean.setVisibility(ImageButton.GONE);
				ib_start_chose.setVisibility(ImageButton.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	TextWatcher mEndTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same toggle as the start watcher, applied to the end field and its two buttons.
			if (!sv_end.getText().toString().trim().equals("")) {
				ib_end_clean.setVisibility(ImageButton.VISIBLE);
				ib_end_chose.setVisibility(ImageButton.GONE);
			} else {
				ib_end_clean.setVisibility(ImageButton.GONE);
				ib_end_chose.setVisibility(ImageButton.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinners are hidden before the switch, so an empty or failed result still clears
			// the progress display.
			setProgressBarGone();
			switch (msg.what) {
			case START:
				// Task results 1 and 103 both reach manage, which shows the result list for
				// whichever side is being searched; the buttons are re-enabled so the user can
				// retry.
				setBtnState(true);
				manage(msg.obj);
				break;
			case FROM_MYCOLLECT:
				// A favourite only fills its field; the user must still press a travel-mode
				// button.
				setPoi(msg.obj);
				break;
			case FROM_DIALOG:
				// A pick from the search list fills its side, then gotoWhere runs again in the
				// saved mode and either searches the other side or opens the route screen.
				setPoi(msg.obj);
				gotoWhere(travelMode);
				break;
			case 103:
				setBtnState(true);
				manage(msg.obj);
				break;
			case 201: // 通过逆地理编码拿经纬转成地名
				handlerGeo(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	// OptionsMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is a string, so it is parsed; on API level 11 and above returning
		// false shows no options menu.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11)
			return false;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		// app must be set before findView and before the INIT message runs, since both read from
		// it.
		app = (MapApplication) getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		findView();
		// scale runs after findView because it animates ll_show and ll_shadow.
		scale();
		// 发初始化的消息
		mInitHandler.sendEmptyMessage(INIT);
	}

	private void selectMapPoi() {
		// The flag is cleared first so the next saveData does not store a pending map pick again.
		isSelectMapPoi = false;
		setProgressBarGone();
		// Without a network only a toast appears and no inverse geocoding is started.
		if (checkNetState()) {
			getPoi();
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.alert_net_failed_checkout_mobile),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void getDataFromApp() {
		// When the application holds no RouteData, every field keeps the value it had from the
		// Intent.
		routeData = app.getmRouteData();
		if (routeData != null) {
			startPoi = routeData.getStart_poi();
			endPoi = routeData.getEnd_poi();
			isSelectMapPoi = routeData.isSelectMapPoi();
			isStartChose = routeData.isStartChose();
			isEndChose = routeData.isEndChose();
			startCity = routeData.getStart_btn_text();
			endCity = routeData.getEnd_btn_text();
			startInput = routeData.getStart_edit_text();
			endInput = routeData.getEnd_edit_text();
			which = routeData.getWhich();
			startCityPoint = routeData.getPoint_start_city();
			endCityPoint = routeData.getPoint_end_city();
		}
	}

	/**
	 * 执行缩放动画的方法
	 */
	private void scale() {
		Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale);
		// Fill-after keeps both layouts at the animation's final state instead of snapping back.
		scale.setFillAfter(true);
		ll_show.setAnimation(scale);
		AnimationUtils.loadAnimation(this, R.anim.alpha_route);
		ll_shadow.setAnimation(scale);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled city pick changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String city = data.getStringExtra("CITY_RETURN_VALUE");
			String latlon = data.getStringExtra("BUNDLE_KEY_CITY_LATLON");
			switch (requestCode) {
			case START:
				if (city != null && !"".equals(city)) {
					// Picking the city already shown changes nothing. A different city clears the
					// field and the POI, so an old point from the previous city is never sent with
					// the new city.
					if (!city.equals(btn_start_city.getText().toString())) {
						btn_start_city.setText(city);
						sv_start.setText(null);
						if (latlon != null && !"".equals(latlon.trim())) {
							// For a value "a,b", b goes through Tools.getLocationNum and times ten
							// as the first GeoPoint argument, and a likewise as the second.
							String[] locs = latlon.split(",");

							startCityPoint = new GeoPoint(Tools
									.getLocationNum(locs[1]) * 10, Tools
									.getLocationNum(locs[0]) * 10);
						}
						// A null POI makes gotoWhere search the field text again in the new city.
						startPoi = null;
					}
				}
				break;
			case END:
				if (city != null && !"".equals(city)) {
					if (!city.equals(btn_end_city.getText().toString())) {
						btn_end_city.setText(city);
						sv_end.setText(null);
						if (latlon != null && !"".equals(latlon.trim())) {
							String[] locs = latlon.split(",");

							endCityPoint = new GeoPoint(Tools
									.getLocationNum(locs[1]) * 10, Tools
									.getLocationNum(locs[0]) * 10);
						}
						endPoi = null;
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * 选择城市界面 参数 requestCode用于标记是起点城市还是终点城市
	 * 
	 * @param requestCode
	 */
	private void selectCity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, CityActivity.class);
		// The request code (START or END) comes back in onActivityResult and says which side's
		// city changed.
		this.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_replac_city:
			// The swap exchanges city texts, field texts, POIs and city points together, so each
			// side keeps a matching set. The setText calls also fire the text watchers, which
			// refresh the clean/choose buttons.
			String startCity = btn_start_city.getText().toString();
			String endCity = btn_end_city.getText().toString();

			String suggStart = sv_start.getText().toString();
			String suggEnd = sv_end.getText().toString();

			btn_start_city.setText(endCity);
			btn_end_city.setText(startCity);
			sv_start.setText(suggEnd);
			sv_end.setText(suggStart);
			GeoPoint startcitypoi = startCityPoint;
			GeoPoint endcitypoint = endCityPoint;
			POIObject startpoi = startPoi;
			POIObject endpoi = endPoi;
			startPoi = endpoi;
			endPoi = startpoi;
			startCityPoint = endcitypoint;
			endCityPoint = startcitypoi;
			break;
		case R.id.btn_start_city:
			selectCity(START);
			break;
		case R.id.ib_start_clean:
			cleanInput(START);
			break;
		case R.id.ib_start_chose:
			// Exactly one side flag is set before the dialog opens, so the chosen source knows
			// which side to fill.
			isEndChose = false;
			isStartChose = true;
			showCityChangeDialog(getResources().getString(
					R.string.choose_start_point));
			break;
		case R.id.btn_end_city:
			selectCity(END);
			break;
		case R.id.ib_end_clean:
			cleanInput(END);
			break;
		case R.id.ib_end_chose:
			isStartChose = false;
			isEndChose = true;
			showCityChangeDialog(getResources().getString(
					R.string.choose_end_point));
			break;
		case R.id.ib_bus:
			gotoWhere(BUS);
			break;
		case R.id.ib_driver:
			gotoWhere(DRIVE);
			break;
		case R.id.ib_foot:
			gotoWhere(WALK);
			break;
		}
	}

	/** 选择起点或终点来源时弹出的对话框 */
	private void showCityChangeDialog(String string) {
		// The dialog is shown before setContentView so the custom layout replaces the one the
		// AlertDialog installs when it is shown, and findViewById on the dialog only finds views
		// after that.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		itemText = new String[] {
				getString(R.string.mapview_my_location),
				getString(R.string.route_geo_point),
				getString(R.string.route_my_collection), };
		View modeView = mInflater.inflate(R.layout.dialog_citychange, null);
		TextView title = (TextView) modeView
				.findViewById(R.id.dialog_citychange_title);
		title.setText(string);
		dialog.setContentView(modeView);
		dialog.findViewById(R.id.btn_image_reader_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		ListView listview = (ListView) dialog.findViewById(R.id.scollview);
		listAdapter adapter = new listAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0, 1 and 2 follow the order of itemText: device position, map point,
				// favourites.
				switch (arg2) {
				case 0:
					goMyLoaction(MYLOCATION);
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case 1:
					// Resetting the stored map point to -1 makes the >0 check in getPoi skip
					// inverse geocoding unless the map screen stores a new point.
					app.setMapSelectedLat(-1);
					app.setMapSelectedLon(-1);
					goSelectMapPoi(MAPPOI);
					// saveData runs after goSelectMapPoi has set isSelectMapPoi, so the returning
					// instance sees the pending map pick and geocodes the new point.
					saveData();
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case 2:
					showMyCollectDialog();
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				}
			}

		});
	}

	/**
	 * 点击清除按钮之后，清除输入框中的内容
	 * 
	 * @param flag
	 */
	private void cleanInput(int flag) {
		// The field gets focus before the keyboard is requested for it, then it is emptied, which
		// makes the text watcher show the choose icon again.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (flag == START) {
			sv_start.requestFocus();
			imm.showSoftInput(sv_start, 0);
			sv_start.setText("");
		} else if (flag == END) {
			sv_end.requestFocus();
			imm.showSoftInput(sv_end, 0);
			sv_end.setText("");
		}
	}

	private void setBtnState(boolean b) {
		ib_driver.setEnabled(b);
		ib_bus.setEnabled(b);
		ib_foot.setEnabled(b);
	}

	private void isSetPoiToNull(boolean isStart) {
		if (isStart) {
			// The POI is kept when the field still shows its name or one of the two placeholders.
			// For example, with a POI named "Station" and a field edited to "Stadium", the POI
			// becomes null and gotoWhere searches again.
			if ((startPoi != null)
					&& !(sv_start.getText().toString().equals(startPoi.getName()))
					&& !(getResources().getString(R.string.mapview_my_location)
							.equals(sv_start.getText().toString()))
					&& !(getResources().getString(R.string.geo_point)).equals(sv_start
							.getText().toString())) {
				startPoi = null;
			}
		} else {
			if ((endPoi != null)
					&& !(sv_end.getText().toString().equals(endPoi.getName()))
					&& !(getResources().getString(R.string.mapview_my_location)
							.equals(sv_end.getText().toString()))
					&& !(getResources().getString(R.string.geo_point)).equals(sv_end
							.getText().toString())) {
				endPoi = null;
			}
		}
	}

	/**
	 * 判断起点终点框
	 * 
	 * @return
	 */
	private boolean judgeStartEnd() {
		// Returns true only when neither field is empty. The empty check does not trim, so a field
		// holding only spaces passes, and its trimmed text is stored as an empty suggestion.
		boolean isInput = false;
		if (sv_start.getText().toString().equals("")) {
			Toast.makeText(this, R.string.toast_choose_start_point,
					Toast.LENGTH_SHORT).show();
		} else {
			String strStart = sv_start.getText().toString().trim();
			isSetPoiToNull(true);

			// Placeholder texts are not recorded in search history; any other start text is stored
			// even if the end field turns out to be empty.
			if (!getResources().getString(R.string.mapview_my_location)
					.equals(strStart)
					&& !getResources().getString(R.string.geo_point).equals(strStart)) {
				SuggestionProviderUtil.insertSuggestion(this, strStart,
						10, null);
			}

			if (sv_end.getText().toString().equals("")) {
				Toast.makeText(this, R.string.toast_choose_end_point,
						Toast.LENGTH_SHORT).show();
			} else {
				String strEnd = sv_end.getText().toString().trim();
				isSetPoiToNull(false);

				if (!getResources().getString(R.string.mapview_my_location)
						.equals(strEnd)
						&& !getResources().getString(R.string.geo_point).equals(strEnd)) {
					SuggestionProviderUtil.insertSuggestion(this, strEnd,
							10, null);
				}
				isInput = true;
			}
		}
		return isInput;
	}

	/**
	 * 转到开车、公交或者走路路线页面
	 * 
	 * @param flag
	 *            值为0表示开车,值为1表示公交,值为2表示走路
	 */
	private void gotoWhere(int flag) {
		// 检查网络状态
		if (!checkNetState()) {
			// With no network only a toast is shown, and travelMode is not updated.
			Toast.makeText(
					this,
					getResources().getString(
							R.string.alert_net_failed_checkout_mobile),
					Toast.LENGTH_SHORT).show();
		} else {
			// Recorded before any search so that the FROM_DIALOG path can resume in this mode.
			if (flag != travelMode) {
				travelMode = flag;
			}
			if (judgeStartEnd()) {
				String start = sv_start.getText().toString();
				String end = sv_end.getText().toString();
				// Each call resolves at most one missing POI, start before end. The pick comes
				// back as FROM_DIALOG and mHandler calls gotoWhere(travelMode) again, so two unresolved
				// fields take two dialogs before any route page opens.
				if (startPoi == null) {
					isSearchStartPoi = true;
					isSearchEndPoi = false;
					searchPoiInfo(START, start, flag);
				} else {
					isSearchStartPoi = false;
					if (endPoi == null) {
						isSearchEndPoi = true;
						searchPoiInfo(END, end, flag);
					} else {
						isSearchEndPoi = false;
						// Same-point check: the route is refused when the two field texts are
						// equal or when both POIs have identical lat and lon.
						if (((start != null) && (endPoi != null) && start
								.equals(end))
								|| ((endPoi.getLat() == startPoi.getLat()) && (endPoi
										.getLon() == startPoi.getLon()))) {

							Toast.makeText(this,
									R.string.toast_same_startandend_point,
									Toast.LENGTH_SHORT).show();
						} else {
							Bundle bundle = new Bundle();
							if (bundle != null) {
								bundle.putSerializable(BUNDLE_KEY_START_POI,
										startPoi);
								bundle.putSerializable(BUNDLE_KEY_END_POI,
										endPoi);
							}
							// Buttons stay disabled while the route screen opens and are
							// re-enabled in onResume when this screen comes back.
							setBtnState(false);
							switch (flag) {
							case DRIVE:
								// Drive and walk open the same screen and differ only by the
								// iswalk flag.
								bundle.putBoolean("iswalk", false);
								goTo(this, DriveOrWalkActivity.class, bundle);
								break;
							case BUS:
								if (startPoi != null && endPoi != null) {
									startCity = btn_start_city.getText()
											.toString();
									endCity = btn_end_city.getText().toString();
									// Bus routes require both city buttons to name the same city
									// after trimming; otherwise the buttons are re-enabled and a
									// toast explains why.
									if (startCity.trim().equals(
											endCity.trim())) {
										goTo(this, BusLineActivity.class,
												bundle);
									} else {
										setBtnState(true);
										Toast.makeText(
												this,
												R.string.toast_search_in_same_city,
												Toast.LENGTH_SHORT).show();
									}
								}
								break;
							case WALK:
								bundle.putBoolean("iswalk", true);
								goTo(this, DriveOrWalkActivity.class, bundle);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 执行搜索poi的功能
	 * 
	 * @param type
	 *            开始或结束
	 * @param keyword
	 *            搜索关键字
	 * @param flag
	 *            公交drive或walk
	 */
	private void searchPoiInfo(int type, String keyword, int flag) {
		// 每页的个数
		int nPageSize = 10;
		// 当前页码
		int nPageNumber = 1;
		String city = "";
		setBtnState(false);
		// The side chooses both the city for the search and which spinner shows;
		// setProgressBarGone in mHandler hides the spinner again when any result arrives.
		switch (type) {
		case START:
			city = btn_start_city.getText().toString().trim();
			pb_start.setVisibility(ProgressBar.VISIBLE);
			break;
		case END:
			city = btn_end_city.getText().toString().trim();
			pb_end.setVisibility(ProgressBar.VISIBLE);
			break;
		}
		// Drive and bus both search stations by keyword and differ only in the last argument; walk
		// runs a plain POI keyword search with zero coordinates. Every search asks for page 1 with
		// 10 results.
		switch (flag) {
		case DRIVE:
			busSearcher.searchStationByKeyword(city, keyword, nPageSize,
					nPageNumber, 2);
			break;
		case BUS:
			busSearcher.searchStationByKeyword(city, keyword, nPageSize,
					nPageNumber, 1);
			break;
		case WALK:
			poiSearcher.searchPoiByKeyword(keyword, city, 0, 0, nPageSize,
					nPageNumber, "");
			break;
		}
	}

	private void goMyLoaction(int i) {
		// Clearing the POI makes getMyLocation build a fresh one instead of overwriting a searched
		// POI in place.
		if (isStartChose) {
			startPoi = null;
			startCityPoint = app.getMyPosition();
		}
		if (isEndChose) {
			endPoi = null;
			endCityPoint = app.getMyPosition();
		}
		which = i;
		getMyLocation();
	}

	private void goSelectMapPoi(int i) {
		// A map pick needs the network, and nothing is changed when it is missing.
		if (!checkNetState()) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.alert_net_failed_checkout_mobile),
					Toast.LENGTH_SHORT).show();
			return;
		}
		isSelectMapPoi = true;
		which = i;
		// The map centres on the city point of the side being chosen; with neither flag set the
		// centre is null.
		GeoPoint gp = null;
		if (isStartChose) {
			startPoi = null;
			gp = startCityPoint;
		}
		if (isEndChose) {
			endPoi = null;
			gp = endCityPoint;
		}
		app.setMapSelectedCenter(gp);
		// 跳转到地图上选择点
		MapViewActivity.setViewType(3);
		goTo(this, MapViewActivity.class, null);
	}


	/** 弹出自己的收藏对话框 */
	public void showMyCollectDialog() {
		// A null Vector means there are no favourites, and only a toast is shown.
		poiVector = FavoriteProviderUtil.getAlls(this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
		if (poiVector == null) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_favorite_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			String title = getResources().getString(R.string.route_my_collection);
			// The initial title is always replaced, so the dialog names the side being chosen.
			if (isStartChose) {
				title = getResources().getString(R.string.choose_start_point);
			} else {
				title = getResources().getString(R.string.choose_end_point);
			}
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < poiVector.size(); i++) {
				// Entries that are null, print as blank, or have a blank name are left out, so
				// list positions may not match positions in poiVector.
				if ((poiVector.get(i) == null)
						|| "".equals(poiVector.get(i).toString().trim())
						|| (poiVector.get(i).getName() == null)
						|| "".equals(poiVector.get(i).getName().toString()
								.trim())) {
					continue;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", poiVector.get(i).getName());
				map.put("description", poiVector.get(i).getAddress());
				map.put("poi", poiVector.get(i));
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					(isStartChose ? R.layout.dialog_header
							: R.layout.dialog_header_endpoint), new String[] {
							"title", "description" }, new int[] {
							R.id.title000, R.id.description });
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			View modeView = mInflater.inflate(R.layout.dialog_mycollect_poichange,
					null);
			TextView titleView = (TextView) modeView
					.findViewById(R.id.dialog_citychange_title);
			titleView.setText(title);
			dialog.setContentView(modeView);
			dialog.findViewById(R.id.btn_image_reader_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			ListView listview = (ListView) dialog.findViewById(R.id.scollview);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Message msg = new Message();
					if (poiVector != null) {
						// The search flags are set from the side flag so that setPoi fills the
						// correct side when FROM_MYCOLLECT arrives.
						if (isStartChose) {
							isSearchStartPoi = true;
							isSearchEndPoi = false;
						} else {
							isSearchStartPoi = false;
							isSearchEndPoi = true;
						}
						msg.what = FROM_MYCOLLECT;
						// The POI is read from the adapter row, not from poiVector by index,
						// because skipped entries shift the positions.
						msg.obj = ((HashMap<String, Object>) arg0
								.getItemAtPosition(arg2)).get("poi");
						mHandler.sendMessage(msg);
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/** 生成简单的列表选择对话框 */
	private void showSimpleListDialog(String title) {
		DialogOnClickListener action = new DialogOnClickListener() {
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				// Offers the same three choices as showCityChangeDialog, built through DialogUtil
				// instead of a custom layout.
				switch (whichButton) {
				case 0:
					goMyLoaction(MYLOCATION);
					break;
				case 1:
					app.setMapSelectedLat(-1);
					app.setMapSelectedLon(-1);
					goSelectMapPoi(MAPPOI);
					saveData();
					break;
				case 2:
					showMyCollectDialog();
					break;
				default:
					break;
				}
			}
		};
		String[] items = {
				getResources().getString(R.string.route_my_location),
				getResources().getString(R.string.route_geo_point),
				getResources().getString(R.string.route_my_collection) };
		DialogUtil.dialogList(this, title, items, null,
				getResources().getString(R.string.menu_text_clearall), null,
				action);
	}

	/**
	 * 初始化视图
	 */
	private void findView() {
		// Every clickable view reports to this activity's onClick, and all three searchers report
		// to onResult, so every result passes through mHandler.
		mInflater = LayoutInflater.from(this);
		ll_shadow = (LinearLayout) findViewById(R.id.ll_shadow);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		btn_start_city = (Button) findViewById(R.id.btn_start_city);
		btn_end_city = (Button) findViewById(R.id.btn_end_city);
		ib_start_chose = (ImageView) findViewById(R.id.ib_start_chose);
		ib_end_chose = (ImageView) findViewById(R.id.ib_end_chose);
		ib_start_clean = (ImageButton) findViewById(R.id.ib_start_clean);
		ib_end_clean = (ImageButton) findViewById(R.id.ib_end_clean);
		sv_start = (SuggestView) findViewById(R.id.sv_start);
		sv_end = (SuggestView) findViewById(R.id.sv_end);
		ib_driver = (ImageButton) findViewById(R.id.ib_driver);
		ib_bus = (ImageButton) findViewById(R.id.ib_bus);
		ib_foot = (ImageButton) findViewById(R.id.ib_foot);
		pb_end = (ProgressBar) findViewById(R.id.pb_end);
		pb_start = (ProgressBar) findViewById(R.id.pb_start);
		ib_replac_city = (ImageView) findViewById(R.id.ib_replac_city);

		btn_start_city.setOnClickListener(this);
		btn_end_city.setOnClickListener(this);
		ib_start_chose.setOnClickListener(this);
		ib_end_chose.setOnClickListener(this);
		ib_start_clean.setOnClickListener(this);
		ib_end_clean.setOnClickListener(this);
		ib_driver.setOnClickListener(this);
		ib_bus.setOnClickListener(this);
		ib_foot.setOnClickListener(this);
		ib_replac_city.setOnClickListener(this);

		sv_start.addTextChangedListener(mStartTextWatcher);
		sv_end.addTextChangedListener(mEndTextWatcher);
		sv_start.setOnFocusChangeListener(this);
		sv_end.setOnFocusChangeListener(this);
		// Each field has its own SuggestAble, which reads that side's city button for online
		// suggestions.
		sv_start.setDropDownItemResourceId(R.layout.station_spinner_item);
		sv_start.setProvider(new SuggestAbleListenerStart());
		sv_end.setDropDownItemResourceId(R.layout.station_spinner_item);
		sv_end.setProvider(new SuggestAbleListenerEnd());

		poiSearcher = new POISearcherImpl(this);
		poiSearcher.setOnResultListener(this);
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(this);
		inverseGeocodeSearcher.setOnResultListener(this);
		busSearcher = new BusSearcherImpl(this);
		busSearcher.setOnResultListener(this);

		// The end field gets the initial focus.
		sv_end.requestFocus();
	}

	private void getPoiFromIntent() {
		Intent intent = this.getIntent();
		// is_back_pressed defaults to false, so a plain launch takes the fresh-start path in
		// mInitHandler.
		is_back_pressed = intent.getBooleanExtra("is_back_pressed", false);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Each POI given in the Intent also sets its side's city from the POI region name.
			POIObject temp_poi1 = (POIObject) bundle
					.getSerializable(BUNDLE_KEY_START_POI);
			if (temp_poi1 != null) {
				startPoi = temp_poi1;
				startCity = startPoi.getRegionName();
			}

			POIObject temp_poi2 = (POIObject) bundle
					.getSerializable(BUNDLE_KEY_END_POI);
			if (temp_poi2 != null) {
				endPoi = temp_poi2;
				endCity = endPoi.getRegionName();
			}
		}
	}

	/**
	 * 根据保存的数据更新起点、终点信息
	 */
	private void initInfoFromAppData() {
		// Saved values that are null or blank leave the current text as it is.
		if ((startInput != null) && !startInput.trim().equals("")) {
			sv_start.setText(startInput);
		}
		if ((endInput != null) && !endInput.trim().equals("")) {
			sv_end.setText(endInput);
		}
		if ((startCity != null) && !startCity.trim().equals("")) {
			btn_start_city.setText(startCity);
		}
		if ((endCity != null) && !endCity.trim().equals("")) {
			btn_end_city.setText(endCity);
		}
	}

	/**
	 * 根据从intent中获得的信息进行初始化
	 */
	private void initInfo() {
		// Any POI name that starts with the my-location text is shown as just that text.
		final String KEY_WORD_MY_LOACTION = getResources().getString(
				R.string.mapview_my_location);
		boolean isStrAvail = false;
		if (startPoi != null) {
			if (Utils.isStrAvail(startPoi.getName())) {
				if (startPoi.getName().startsWith(KEY_WORD_MY_LOACTION)) {
					sv_start.setText(getResources().getString(
							R.string.mapview_my_location));
				} else {
					sv_start.setText(Utils.formatStr(startPoi.getName()));
				}
			}
			if (Utils.isStrAvail(startPoi.getRegionName())) {
				btn_start_city.setText(startPoi.getRegionName());
			}
			
			if (startPoi.getPoint() != null) {
				// The POI point's y becomes the first GeoPoint argument and x the second, each
				// times ten.
				startCityPoint = new GeoPoint(startPoi.getPoint().y * 10,
						startPoi.getPoint().x * 10);
			}
		}
		if (endPoi != null) {
			if (Utils.isStrAvail(endPoi.getName())) {
				if (endPoi.getName().startsWith(KEY_WORD_MY_LOACTION)) {
					sv_end.setText(getResources().getString(
							R.string.mapview_my_location));
				} else {
					isStrAvail = true;
					sv_end.setText(Utils.formatStr(endPoi.getName()));
				}
			}
			if (Utils.isStrAvail(endPoi.getRegionName())) {
				btn_end_city.setText(endPoi.getRegionName());
			}
			if (endPoi.getPoint() != null) {
				endCityPoint = new GeoPoint(endPoi.getPoint().y * 10,
						endPoi.getPoint().x * 10);
			}
		}
		// When the end POI has a real name, or no POI came in at all, the start defaults to the
		// device position. For example, opening with only an end POI named "Museum" sets
		// isStrAvail, and the start becomes my location.
		if (isStrAvail || ((startPoi == null) && (endPoi == null))) {
			isStartChose = true;
			which = MYLOCATION;
			getMyLocation();
		}
	}

	/**
	 * 获得自己的位置信息
	 */
	private void getMyLocation() {
		// Nothing happens when the device position is unknown, and only a toast is shown when
		// there is no network.
		if (app.getMyPosition() != null) {
			if (checkNetState()) {
				if (isStartChose) {
					if (startPoi == null) {
						startPoi = new POIObject();
					}
					// The name is a fixed literal, while the field shows the mapview_my_location
					// resource; initInfo and isSetPoiToNull compare against that resource.
					startPoi.setName("我的位置");
					startPoi.setAddress(app.getMyLocation());
					startPoi.setRegionName(app.getMyCity());
					// POIObject stores E6 coordinates divided by ten. For example, latitudeE6
					// 39915007 becomes 3991500, and rebuilding a GeoPoint times ten gives
					// 39915000.
					startPoi.setLat(app.getMyPosition().getLatitudeE6() / 10);
					startPoi.setLon(app.getMyPosition().getLongitudeE6() / 10);
					sv_start.setText(getString(R.string.mapview_my_location));
					if ((startPoi.getRegionName() != null)
							&& !startPoi.getRegionName().trim()
									.equals(btn_start_city.getText().toString().trim())) {
						btn_start_city.setText(startPoi.getRegionName().trim());
					}
				}
				if (isEndChose) {
					if (endPoi == null) {
						endPoi = new POIObject();
					}
					endPoi.setName("我的位置");
					endPoi.setAddress(app.getMyLocation());
					endPoi.setRegionName(app.getMyCity());
					endPoi.setLat(app.getMyPosition().getLatitudeE6() / 10);
					endPoi.setLon(app.getMyPosition().getLongitudeE6() / 10);
					sv_end.setText(getString(R.string.mapview_my_location));
					if ((endPoi.getRegionName() != null)
							&& !endPoi.getRegionName().trim()
									.equals(btn_end_city.getText().toString().trim())) {
						btn_end_city.setText(endPoi.getRegionName().trim());
					}
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.alert_net_failed_checkout_mobile),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 拿到展示在地图地点的Poi信息 */
	private int getPoi() {
		// Returns START or END for the side being chosen, or -1 when neither flag is set.
		int index = -1;
		if (isStartChose) {
			index = START;
			// Both stored map coordinates must be positive, so the -1 reset made before opening
			// the map skips the lookup when no point was picked. The values are divided by ten to
			// match POIObject units.
			if ((app.getMapSelectedLat() > 0) && (app.getMapSelectedLon() > 0)) {
				pb_start.setVisibility(ProgressBar.VISIBLE);
				inverseGeocodeSearcher.getInverseGeocding(app
						.getMapSelectedLat() / 10,
						app.getMapSelectedLon() / 10);
			}
		}else if (isEndChose) {
			index = END;
			if ((app.getMapSelectedLat() > 0) && (app.getMapSelectedLon() > 0)) {
				pb_end.setVisibility(ProgressBar.VISIBLE);
				inverseGeocodeSearcher.getInverseGeocding(app
						.getMapSelectedLat() / 10,
						app.getMapSelectedLon() / 10);
			}
		}
		return index;
	}

	@Override
	protected void onResume() {
		// Re-enables the travel-mode buttons that gotoWhere disabled before opening a route
		// screen.
		setBtnState(true);
		super.onResume();
		// The widget flag is cleared right after use, so MapViewActivity's static flags are set
		// only once per widget launch.
		if (app.isWidgetRoute()) {
			MapViewActivity.isShowServiceDetail = true;
			MapViewActivity.setOnClickable(true);
			app.setWidgetRoute(false);
		}
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResult(Object result, int taskType, int retCode) {
		Message msg = new Message();
		// Each searcher task type becomes an mHandler message: type 1 becomes START, and 103 and
		// 201 keep their own codes. Any other task type is dropped.
		switch (taskType) {
		case 103:
			msg.what = 103;
			msg.obj = result;
			mHandler.sendMessage(msg);
			break;
		case 1:
			msg.what = START;
			msg.obj = result;
			mHandler.sendMessage(msg);
			break;
		case 201:
			msg.what = 201;
			msg.obj = result;
			mHandler.sendMessage(msg);
			break;
		}
	}

	/**
	 * Copies search results into this screen's POIObject type and appends them to poiList, which
	 * manage has just replaced with an empty list.
	 */
	private void setList(List<com.ellaza.android.search.poi.POIObject> poiList1) {
		if (poiList1 != null && poiList1.size() > 0) {
			for (int i = 0; i < poiList1.size(); i++) {
				String address = poiList1.get(i).getAddress();
				if (address != null) {
					// Only the text before the first comma is kept, so "Road A,Block 3" becomes
					// "Road A". An address that is exactly "," is left alone because
					// ",".split(",") returns an empty array.
					if (address.indexOf(",") != -1) { // 主要用于处理地址中含有英文逗号的情况
						if (!",".equals(address)) // 若地址是英文逗号，则不做处理
							address = address.split(",")[0];
					}
				}
				POIObject obj = new POIObject();
				obj.setName(poiList1.get(i).getName());
				obj.setAddress(address);
				obj.setLat(poiList1.get(i).getLat());
				obj.setLon(poiList1.get(i).getLon());
				obj.setLink(poiList1.get(i).getLink());
				obj.setDetail(poiList1.get(i).getDetail());
				// The region is set only while a search flag is on, so results arriving with
				// neither flag set carry no region.
				if (isSearchStartPoi) {
					obj.setRegionName(poiList1.get(i).getCity());
				}
				if (isSearchEndPoi) {
					obj.setRegionName(poiList1.get(i).getCity());
				}
				poiList.add(obj);
			}
		}

	}

	/**
	 * 上面搜索poi信息的通知和显示
	 * 
	 * @param obj
	 */
	private void manage(Object obj) {
		// A null or empty result list only shows a toast, and the spinners were already hidden by
		// mHandler.
		if (obj == null) {
			Toast.makeText(this,
					getResources().getString(R.string.get_data_fail),
					Toast.LENGTH_LONG).show();
		} else {
			List<com.ellaza.android.search.poi.POIObject> poiList1 = (List<com.ellaza.android.search.poi.POIObject>) obj;
			if (poiList1.size() < 1) {
				Toast.makeText(this,
						getResources().getString(R.string.get_data_fail),
						Toast.LENGTH_LONG).show();
			} else {
				// The list is replaced for each result, so the pick dialog shows only the latest
				// search.
				poiList = new ArrayList<POIObject>();
				setList(poiList1);
				if (isSearchStartPoi) {
					showCustomListDialog(
							poiList,
							getResources().getString(
									R.string.start_poi));
				}
				// The end dialog also needs a non-empty list, since setList may have added
				// nothing.
				if (isSearchEndPoi) {
					if (poiList != null && poiList.size() > 0) {
						showCustomListDialog(
								poiList,
								getResources()
										.getString(R.string.end_poi));
					}
				}
			}
		}
	}

	/**
	 * 设置起点终点poi
	 * 
	 * @param obj
	 */
	private void setPoi(Object obj) {
		// Which side is filled depends on the search flags, not the message code. The flags are
		// cleared only when the POI is non-null, so a null pick leaves that side still pending.
		if (isSearchStartPoi) {
			startPoi = (POIObject) obj;
			if (startPoi != null) {
				sv_start.setText(startPoi.getName());
				// POIObject lat and lon are multiplied by ten to get GeoPoint units.
				startCityPoint = new GeoPoint(startPoi.getLat() * 10,
						startPoi.getLon() * 10);
				// The city button follows the POI region only when the region is non-blank and
				// differs from the current text.
				if ((startPoi.getRegionName() != null)
						&& !startPoi.getRegionName().trim().equals("")
						&& !startPoi.getRegionName().trim().equals(btn_start_city.getText().toString().trim())) {
					btn_start_city.setText(startPoi.getRegionName().trim());
				}
				if (isSearchStartPoi) {
					isSearchStartPoi = false;
				}
				if (isStartChose) {
					isStartChose = false;
				}
			}
		}
		if (isSearchEndPoi) {
			endPoi = (POIObject) obj;
			if (endPoi != null) {
				sv_end.setText(endPoi.getName());
				endCityPoint = new GeoPoint(endPoi.getLat() * 10,
						endPoi.getLon() * 10);
				if ((endPoi.getRegionName() != null)
						&& !endPoi.getRegionName().trim().equals("")
						&& !endPoi.getRegionName().trim().equals(btn_end_city.getText().toString().trim())) {
					btn_end_city.setText(endPoi.getRegionName().trim());
				}
				if (isSearchEndPoi) {
					isSearchEndPoi = false;
				}
				if (isEndChose) {
					isEndChose = false;
				}
			}
		}
	}

	private void handlerGeo(Object obj) {

		// Handles results from inverse geocoding a picked map point, and expects the result type
		// that the 201 task returns.
		InverseGecodeObject inverseDetail = (InverseGecodeObject) obj;
		if (inverseDetail == null) {
			Toast.makeText(this,
					getResources().getString(R.string.get_data_fail),
					Toast.LENGTH_LONG).show();
		} else {
			// Any missing name, address or city, or a coordinate of zero or less, rejects the
			// result with a toast and leaves both POIs unchanged.
			if ((inverseDetail.getPoiName() == null)
					|| (inverseDetail.getPoiAddress() == null)
					|| (inverseDetail.getPoiCity() == null)
					|| (inverseDetail.getLat() <= 0)
					|| (inverseDetail.getLon() <= 0)) {
				Toast.makeText(this,
						getResources().getString(R.string.get_data_fail),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The POI is filled before the field text, because the MAPPOI branch below reads the
			// new name and coordinates.
			if (isStartChose) {
				setPoi(START, inverseDetail);
			}
			if (isEndChose) {
				setPoi(END, inverseDetail);
			}
			if (isStartChose) {
				if (which == MYLOCATION) {
					sv_start.setText(getResources().getString(
							R.string.mapview_my_location));
				} else if (which == MAPPOI) {
					// Text listening is switched off around the programmatic setText and turned
					// back on afterwards.
					sv_start.setmListenTextChange(false);
					startCityPoint = new GeoPoint(startPoi.getLat() * 10,
							startPoi.getLon() * 10);
					if (startPoi != null) {
						if ((startPoi.getName() != null)
								&& !startPoi.getName().trim().equals("")) {
							sv_start.setText(startPoi.getName().trim());
						} else {
							sv_start.setText(getResources().getString(
									R.string.geo_point));
						}
					}
					sv_start.setmListenTextChange(true);
				}
				// Clearing the side flag marks the pick as done, so later results do not fill this
				// side again.
				isStartChose = false;
			}
			if (isEndChose) {
				if (which == MYLOCATION) {
					sv_end.setText(getResources().getString(
							R.string.mapview_my_location));
				} else if (which == MAPPOI) {
					sv_end.setmListenTextChange(false);
					endCityPoint = new GeoPoint(endPoi.getLat() * 10,
							endPoi.getLon() * 10);
					if (endPoi != null) {
						if ((endPoi.getName() != null)
								&& !endPoi.getName().trim().equals("")) {
							sv_end.setText(endPoi.getName().trim());
						} else {
							sv_end.setText(getResources().getString(
									R.string.geo_point));
						}
					}
					sv_end.setmListenTextChange(true);
				}
				isEndChose = false;
			}
		}
	}

	/**
	 * 设置逆地理编码查询的返回信息
	 * 
	 * @param i
	 *            为标志类型,1代表选择起点,2 代表选择终点
	 * @param inverseDetail
	 *            返回的逆地理编码的结果
	 */
	private void setPoi(int i, InverseGecodeObject inverseDetail) {
		if (inverseDetail != null) {
			// The address is PoiAddress text followed by the "near" suffix resource. Lat and lon
			// are copied as they come, in POIObject units, which handlerGeo multiplies by ten for
			// the city point.
			String str = getResources().getString(
					R.string.map_layout_search_autoruntextview_near);
			switch (i) {
			case START:
				if (startPoi == null) {
					startPoi = new POIObject();
				}
				startPoi.setName(inverseDetail.getPoiName());
				startPoi.setAddress(PoiAddress.getAddress(this,
						inverseDetail) + str);
				startPoi.setRegionName(inverseDetail.getCity());
				startPoi.setLat(inverseDetail.getLat());
				startPoi.setLon(inverseDetail.getLon());
				startPoi.setDirection(inverseDetail.getPoiDirection());
				// As in setPoi(Object), the city button follows a differing region; here a blank
				// region can also replace the button text.
				if ((startPoi.getRegionName() != null)
						&& !startPoi.getRegionName().trim()
								.equals(btn_start_city.getText().toString().trim())) {
					btn_start_city.setText(startPoi.getRegionName().trim());
				}
				break;
			case END:
				if (endPoi == null) {
					endPoi = new POIObject();
				}
				endPoi.setName(inverseDetail.getPoiName());
				endPoi.setAddress(PoiAddress.getAddress(this, inverseDetail)
						+ str);
				endPoi.setRegionName(inverseDetail.getCity());
				endPoi.setLat(inverseDetail.getLat());
				endPoi.setLon(inverseDetail.getLon());
				endPoi.setDirection(inverseDetail.getPoiDirection());
				if ((endPoi.getRegionName() != null)
						&& !endPoi.getRegionName().trim()
								.equals(btn_end_city.getText().toString().trim())) {
					btn_end_city.setText(endPoi.getRegionName().trim());
				}
				break;
			}
		}
	}

	/**
	 * 隐藏正在显示的进度条,并恢复选择按钮可点击
	 */
	private void setProgressBarGone() {
		// The choose buttons are re-enabled only when the start spinner was showing.
		if (pb_start.getVisibility() == ProgressBar.VISIBLE) {
			pb_start.setVisibility(ProgressBar.GONE);
			ib_start_chose.setEnabled(true);
			ib_end_chose.setEnabled(true);
		}
		if (pb_end.getVisibility() == ProgressBar.VISIBLE) {
			pb_end.setVisibility(ProgressBar.GONE);
		}
	}

	// **********************poi显示到dialog********************************
	/**
	 * 从poi_list中获取该poi的名称地址构成列表展示到dailog中供用户选择
	 * 
	 * @param poi_list
	 *            获取的poi_list
	 * @param end_or_start
	 *            判断是显示在终点框还是起点框
	 */
	public void showCustomListDialog(List<POIObject> poi_list,
			String end_or_start) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The title is the tip_looking_for format string with the side label inserted.
		String title = String.format(
				getResources().getString(R.string.tip_looking_for),
				end_or_start);
		// Rows with a null entry, a blank printed form, or a blank name are skipped, as in the
		// favourites dialog.
		for (int i = 0; i < poi_list.size(); i++) {
			if ((poi_list.get(i) == null)
					|| poi_list.get(i).toString().trim().equals("")
					|| (poi_list.get(i).getName() == null)
					|| "".equals(poi_list.get(i).getName().toString().trim())) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", poi_list.get(i).getName());
			map.put("description", poi_list.get(i).getAddress());
			map.put("poi", poi_list.get(i));
			list.add(map);
		}
		// The side is known only through the label: matching the start_poi resource picks the
		// start layout, and anything else the end layout.
		int layout = getResources().getString(R.string.start_poi).equals(
				end_or_start) ? R.layout.dialog_header
				: R.layout.dialog_header_endpoint;
		SimpleAdapter adapter = new SimpleAdapter(this, list, layout,
				new String[] { "title", "description" }, new int[] {
						R.id.title000, R.id.description });
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		// The dialog is shown only while the activity is not finishing, though its content is
		// still set afterwards.
		if (!isFinishing() && dialog != null) {
			dialog.show();
		}
		View modeView = mInflater.inflate(R.layout.dialog_mycollect_poichange,
				null);
		TextView titleView = (TextView) modeView
				.findViewById(R.id.dialog_citychange_title);
		titleView.setText(title);
		dialog.setContentView(modeView);
		dialog.findViewById(R.id.btn_image_reader_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		ListView listview = (ListView) dialog.findViewById(R.id.scollview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A pick posts FROM_DIALOG with the row's POI, so mHandler fills the side and then
				// resumes gotoWhere.
				Message msg = new Message();
				if (poiList != null) {
					msg.what = FROM_DIALOG;
					msg.obj = ((HashMap<String, Object>) arg0
							.getItemAtPosition(arg2)).get("poi");
					mHandler.sendMessage(msg);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public static DialogUtil.DialogOnClickListener getCustomListDialogAction() {
		// Returns a fresh listener that dismisses the dialog for every source except -5, which
		// leaves it open.
		DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				switch (source) {
				case -5:
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		};
		return myOnClickListerner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A clean button is shown only when its field has focus and non-blank text. Unlike the
		// text watchers, this never changes the choose icons.
		switch (v.getId()) {
		case R.id.sv_start:
			if ((hasFocus == true)
					&& !sv_start.getText().toString().trim().equals("")) {
				ib_start_clean.setVisibility(ImageButton.VISIBLE);
			} else {
				ib_start_clean.setVisibility(ImageButton.GONE);
			}
			break;
		case R.id.sv_end:
			if ((hasFocus == true)
					&& !sv_end.getText().toString().trim().equals("")) {
				ib_end_clean.setVisibility(ImageButton.VISIBLE);
			} else {
				ib_end_clean.setVisibility(ImageButton.GONE);
			}
			break;
		}
	}

	/** 用于listDialog 的 adapter */
	private class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Sized by itemText, which showCityChangeDialog sets before attaching this adapter.
			return itemText.length;
		}

		@Override
		public Object getItem(int position) {
			return itemText[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View view = mInflater.inflate(R.layout.dialog_citychange_list_item,
					null);
			TextView textView = (TextView) view.findViewById(R.id.itemcontent);
			textView.setText(itemText[position]);
			return view;
		}

	}

	@Override
	protected void onDestroy() {
		// Saving on destroy lets a later instance opened with is_back_pressed restore the fields,
		// POIs and flags.
		saveData();
		super.onDestroy();
	}

	private void saveData() {
		// Stores trimmed texts, the side and map-pick flags, both POIs, which, and both city
		// points in the application's RouteData.
		if (routeData == null) {
			routeData = new RouteData();
		}
		routeData.setStart_btn_text(btn_start_city.getText().toString().trim());
		routeData.setEnd_btn_text(btn_end_city.getText().toString().trim());
		routeData.setStart_edit_text(sv_start.getText().toString().trim());
		routeData.setEnd_edit_text(sv_end.getText().toString().trim());

		routeData.setEndChose(isEndChose);
		routeData.setStartChose(isStartChose);
		routeData.setSelectMapPoi(isSelectMapPoi);

		routeData.setStart_poi(startPoi);
		routeData.setEnd_poi(endPoi);

		routeData.setWhich(which);

		routeData.setPoint_end_city(endCityPoint);
		routeData.setPoint_start_city(startCityPoint);

		app.setmRouteData(routeData);
	}

	/**
	 * 用于联想查询的EditText的接口的实现
	 */
	private class SuggestAbleListenerStart implements SuggestAble {
		@Override
		public ArrayList<String[]> getSuggestList(String keyword) {
			// Local history list for the start field: only the first five stored matches are
			// shown, and the rest are deleted from the store, so 8 matches show 5 and delete 3.
			ArrayList<String[]> newResult = new ArrayList<String[]>();
			ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(
					RouteActivity.this, keyword, 10);
			final int maxNum = 5;// 只显示前5个 其余的删除
			if (suggesttions.size() > maxNum) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < suggesttions.size(); i++) {
					if (i < maxNum) {
						list.add(suggesttions.get(i));
					} else {
						SuggestionProviderUtil
								.deleteSuggestion(
										RouteActivity.this,
										suggesttions.get(i),
										10,
										null);
					}
				}
				suggesttions = list;
			}

			for (String value : suggesttions) {
				// Each suggestion row has an empty second element.
				newResult.add(new String[] { value, "" });
			}
			return newResult;
		}

		@Override
		public void getURLSuggestList(String keyword) {
			// Online suggestions use the start city button when it has text, otherwise the device
			// city, and are skipped when the save_mode preference is true.
			MapApplication app = (MapApplication) getApplicationContext();
			String city = app.getMyCity();
			String str = btn_start_city.getText().toString();
			if (btn_start_city != null && (!"".equals(str))) {
				city = str;
			}
			boolean flag = sp.getBoolean("save_mode", false);
			if (flag == false) {
				sv_start.getSuggests(RouteActivity.this,
						SuggestType.TYPE_KEYWORD, city, keyword);
			}

		}
	}

	/**
	 * 用于联想查询的EditText的接口的实现
	 */
	private class SuggestAbleListenerEnd implements SuggestAble {
		@Override
		public ArrayList<String[]> getSuggestList(String keyword) {
			// Same five-item cap and deletion as the start field's history list, so both fields
			// share one trimmed history.
			ArrayList<String[]> newResult = new ArrayList<String[]>();
			ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(
					RouteActivity.this, keyword, 10);
			final int maxNum = 5;// 只显示前5个 其余的删除
			if (suggesttions.size() > maxNum) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < suggesttions.size(); i++) {
					if (i < maxNum) {
						list.add(suggesttions.get(i));
					} else {
						SuggestionProviderUtil
								.deleteSuggestion(
										RouteActivity.this,
										suggesttions.get(i),
										10,
										null);
					}
				}
				suggesttions = list;
			}

			for (String value : suggesttions) {
				newResult.add(new String[] { value, "" });
			}
			return newResult;
		}

		@Override
		public void getURLSuggestList(String keyword) {
			// Same as the start field, but the city comes from the end city button.
			MapApplication app = (MapApplication) getApplicationContext();
			String city = app.getMyCity();
			String str = btn_end_city.getText().toString();
			if (btn_end_city != null && (!"".equals(str))) {
				city = str;
			}
			boolean flag = sp.getBoolean("save_mode", false);
			if (flag == false) {
				sv_end.getSuggests(RouteActivity.this, SuggestType.TYPE_KEYWORD,
						city, keyword);
			}
		}
	}
}
