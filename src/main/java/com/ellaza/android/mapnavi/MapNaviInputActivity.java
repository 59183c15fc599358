/*
 * Runs the destination-entry screen of the navigation feature. The user picks a city, then finds a
 * destination by typing or speech, from contacts with postal addresses, from favourites or from
 * recent navigation history, and tapping a list row starts MapNaviActivity with name, address,
 * lonlat, route model, city and last known location as extras. Keyword searches go through
 * BusSearcher and inverse geocoding through InverseGeocodeSearcher; both report to onResult, which
 * posts Messages to mHandler so views change on the main thread. A ViewAnimator plus four title
 * bars hold the screen state, and onBackPressed unwinds them one level at a time. Location fixes
 * reach onLocationChanged, and the last one is saved on destroy and read back in onCreate.
 */
package com.ellaza.android.mapnavi;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ellaza.android.MPoiObject;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.mapbarmap1.CityActivity;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.CityInfo;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.user.RsfManageActivity;
import com.ellaza.android.mapbarmap1.user.VersionActivity;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.DialogUtil.DialogOnClickListener;
import com.ellaza.android.mapbarmap1.util.DialogUtil.DialogOnKeyListener;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.mapbarmap1.util.UpdateProcess;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.overlay.MMarker;
import com.ellaza.android.overlay.MOverlayInterface;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.widget.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The activity is its own click, scroll, item-click, search-result, speech-result, text-watch and
 * touch handler. Of the MOverlayInterface methods, only onLocationChanged has a body here.
 */
public class MapNaviInputActivity extends MapActivity implements OnClickListener, MOverlayInterface, OnScrollListener, OnItemClickListener, SearcherListener, RecognizerDialogListener, Serializable, TextWatcher,
		OnTouchListener {

	private POISearcher poiSearcher;
	private ProgressDialog intentProgress;
	private Button btn_navi_city;// 选择城市

	/**
	 * Runs the keyword destination searches and reports to onResult. It is created in initView, so
	 * searchDesPoi must not run before initView has run.
	 */
	private BusSearcher busSearcher = null;
	private ImageButton btn_navi_search, btn_navi_map, btn_navi_cantact_search, tv_navi_recent_clear;// 导航搜索按钮，地图显示按钮
	private ImageButton btn_drive_model;
	private Button btn_des_input, btn_navi_des_speak, btn_des_contact, btn_des_fav;// 目的地输入，目的地语音，联系人，收藏
	private ListView resultList;// 结果列表
	private LinearLayout footView;
	private TextView resultTitle;// 结果标题
	private CustomListView recentList;// 最近导航列表
	Button btn;
	Rect rect;
	int x;
	int y;

	private ProgressDialog mProgressDialog;
	/**
	 * Read by the two content observers in onCreate and by onItemClick to decide which list is
	 * refreshed or picked from. Set to 1 by the contact button and to 0 by a text search.
	 */
	private int decide_result = 0;

	private ArrayList<HashMap<String, Object>> recentlist;// 数据源
	/**
	 * Static, so these lists are shared by every instance and outlive any one of them; destroy_2
	 * sets contactlist and poislist to null. contactlist_baks holds the full contact set that
	 * searchAndShowCantact filters contactlist from and that onBackPressed restores.
	 */
	private static ArrayList<HashMap<String, Object>> poislist;
	private static ArrayList<HashMap<String, Object>> contactlist, contactlist_baks;
	/**
	 * Keyword rows gathered across result pages. It is emptied by a fresh search (searchDesPoi
	 * with loading true) and when the input bar is closed, and MSG_RESULTLIST appends each new
	 * page to it.
	 */
	private ArrayList<HashMap<String, Object>> suggestlist;
	View navi_title_default;
	private View navi_title_cantact;
	private View inputView;
	private EditText titleEdit;
	private EditText navi_title_cantact_edit;
	private ViewAnimator animator;
	/**
	 * True while the contact filter bar is shown. onResults uses it to send recognized speech into
	 * the contact edit instead of titleEdit.
	 */
	private boolean contactTitleShow = false;
	private View navi_title_fav;
	private ProgressBar naviRecentProgress, naviSearchProgress;
	private Animation slideOut;
	private Animation slideIn;
	private Animation slideInDown;
	private Animation slideOutDown;
	private ScrollView sv_input_page;
	private ProgressDialog waitDialog;
	private NaviMapView mapView;
	private MyLocationNavi myLocationOverlay;

	private CellLocationProvider mCellLocationProvider;

	private LocationManager locationManager;

	private POIObject myLocPoi = new POIObject();

	private MOverlayInterface mapNaviActivity;

	private InverseGeocodeSearcher inverseGeocodeSearcher;
	/**
	 * City from the last inverse-geocode result that differed from the button text. destroy_2
	 * saves it, and it is still empty if no such result arrived.
	 */
	private String currentCity = "";
	/**
	 * what codes for mHandler. CLEAR_RECENT_HSITORY (111) further down is handled there too, so
	 * new codes must not reuse 0 to 9 or 111.
	 */
	private static final int MSG_UPDATE_CONTACTVIEW = 1;
	private static final int MSG_FAVLIST = 2;
	private static final int MSG_UPDATE_FAVVIEW = 3;
	private static final int MSG_RESULTLIST = 4;
	private static final int MSG_NETERROR = 5;
	private static final int MSG_UPDATECITY = 6;
	private static final int MSG_INITMAPVIEW = 7;
	private static final int MSG_SHOWDIALOG = 8;
	private static final int MSG_UPDATE_CONTACTVIEW_CONTACT = 9;
	private static final int MSG_SEARCH_CONTACT = 0;

	/**
	 * Preference key that becomes true once the service dialog in showServiceDetail is accepted;
	 * onLocationChanged also reads it.
	 */
	private static final String ShowMapbarService = "mapbarservice";
	private boolean isNavigationAlreadyPop = true;
	private SharedPreferences sp;
	private int index = 0;
	private boolean isUsed = true;
	/**
	 * 1-based page of keyword results last requested. onScrollStateChanged keeps paging only while
	 * it stays at or below 10, and onResult sets it to 11 to stop paging.
	 */
	private int pageIndex = 1;
	/**
	 * Last known fix. It is seeded from preferences in onCreate, replaced in onLocationChanged,
	 * and sent as the loc extra whenever it is set.
	 */
	private Location myLocation;

	public final String SHOW_CHANGE_CITY_DIALOG = "map_navi_show_change_city";

	private MapNaviActivity naviActivity;
	/**
	 * Route model sent as the model extra. createOptionDialog sets it, and routeModelIndex keeps
	 * the radio index so the dialog reopens on the same choice.
	 */
	private int routeModel = 0;

	public final int pageSize = 12;
	/**
	 * Last position keys: latitude and longitude are stored as integer microdegrees (degrees times
	 * 1E6), and the city as plain text.
	 */
	public static final String NAVI_LAST_POS_LAT = "navi_last_pos_lat";
	public static final String NAVI_LAST_POS_LON = "navi_last_pos_lon";
	public static final String NAVI_LAST_POS_CITY = "navi_last_pos_city";
	private final int REQUESTCODE_CITY_ACTIVITY = 101;
	private final int REQUESTCODE_GPS = 102;

	private RecognizerDialog mIatDialog;
	private int routeModelIndex = 0;
	private MapApplication ctx;
	/**
	 * Most recent-history records kept; initHistoryList deletes stored records at this position
	 * and beyond.
	 */
	public static final int HISTORY_SIZE = 20;

	public static final int CLEAR_RECENT_HSITORY = 111;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is the API level as a string. On level 11 and above, returning false
		// suppresses the options menu; below that the default menu creation applies.
		return Integer.parseInt(Build.VERSION.SDK) >= 11 ? false : super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉应用程序标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_navi_input);

		SuggestionProviderUtil.saveCity(this);

		// initView has to run first: it finds the title views, the list views and busSearcher that
		// the later steps and callbacks use.
		initView();
		initAnimator();// 动态控制TITLE 去哪儿...
		checkGps();

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored values are microdegrees, so 39904200 becomes 39.9042. The 0 default means
		// nothing was saved.
		double lon = sp.getInt(NAVI_LAST_POS_LON, 0) / 1E6;
		double lat = sp.getInt(NAVI_LAST_POS_LAT, 0) / 1E6;
		// City text has three sources, applied in this order: the intent extra set in initView,
		// then this saved city if it is non-empty, then the first history city from
		// MSG_INITMAPVIEW, which is posted below and so is applied last.
		String city = sp.getString(NAVI_LAST_POS_CITY, getString(R.string.city_china));

		if (!"".equals(city)) {
			btn_navi_city.setText(city);
		}

		// A pair where either value is 0 is treated as no saved fix, and myLocation stays null.
		if (0 != lon && 0 != lat) {
			myLocation = new Location("cell");
			myLocation.setLatitude(lat);
			myLocation.setLongitude(lon);
		}

		// The overlay is added as a listener on the cell provider so cell fixes reach it too.
		// destroy_2 turns both off.
		myLocationOverlay = new MyLocationNavi(this, this);
		mCellLocationProvider = new CellLocationProvider(this);

		// 添加定位监听
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			mCellLocationProvider.addLocationListener(myLocationOverlay);
			mCellLocationProvider.enableLocation();
		}

		// 根据经纬度查询 city
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(this);
		inverseGeocodeSearcher.setOnResultListener(this);

		// Recognized text arrives in onResults; destroy_2 calls unInit on this dialog.
		mIatDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		mIatDialog.setListener(this);
		mIatDialog.setEngine("mapbar", "ptt=0", null);
		mIatDialog.setSampleRate(SpeechConfig.RATE.rate16k);

		ctx = (MapApplication) getApplicationContext();
		// Registers this instance on the application object, which onBackPressed and other holders
		// of the application can read back through getMapNaviInputActivity.
		ctx.setMapNaviInputActivity(this);
		// Posted instead of run inline, so the history city is applied after onCreate returns and
		// overrides the city set above.
		mHandler.sendEmptyMessage(MSG_INITMAPVIEW);

		// Favourites changes refresh the result list only while it shows favourites (decide_result
		// 2); changes at other times are ignored.
		getContentResolver().registerContentObserver(FavoriteProviderConfigs.Favorite.CONTENT_URI, true, new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if (decide_result == 2) {
					mHandler.sendEmptyMessage(MSG_UPDATE_FAVVIEW);
				}
			}

		});

		// Contact changes reload contacts only while the contact list is showing (decide_result
		// 1).
		getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if (decide_result == 1) {
					mHandler.sendEmptyMessage(MSG_UPDATE_CONTACTVIEW);
				}
			}

		});

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		((MapApplication) getApplication()).setDpi(metric.densityDpi);
		// 添加统计
		MapbarExternal.updateOnlineConfig(this);
		MapbarExternal.onError(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_navi_city:// 切换城市
			Intent intentCity = new Intent();
			intentCity.setClass(this, CityActivity.class);
			startActivityForResult(intentCity, REQUESTCODE_CITY_ACTIVITY);
			break;
		case R.id.btn_navi_search:
			// The tag is 0 while titleEdit is empty and 1 once it has text; onTextChanged sets it.
			// Tag 0 opens the speech dialog instead of searching.
			if (Integer.parseInt(btn_navi_search.getTag().toString()) == 1) {
				decide_result = 0;// 0：默认状态， 1：显示联系人列表 ，2：显示收藏内容

				// showGps returns true, after a toast, when there is no network, so the search
				// runs only when online.
				if (!showGps()) {

					// The empty-string prefix turns the Editable into a String, so key is never
					// null and only blank input is rejected.
					String key = "" + titleEdit.getText();
					if ((key == null) || ("".equals(key.trim()))) {
						DialogUtil.showToast(MapNaviInputActivity.this, R.string.input_null);
					} else {
						InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(btn_navi_search.getWindowToken(), 0);
						// Page 1 with loading true starts a fresh search behind a progress dialog.
						searchDesPoi(key, 1, true);
					}
				}
			} else {
				mIatDialog.show();
			}
			break;
		// Both speak buttons clear the text and switch to the input bar, so recognized text is
		// appended to an empty titleEdit.
		case R.id.btn_navi_inputspeak:
			mIatDialog.show();
			titleEdit.setText("");
			inputView.setVisibility(View.VISIBLE);
			navi_title_default.setVisibility(View.GONE);
			break;
		case R.id.btn_navi_des_speak:
			mIatDialog.show();
			titleEdit.setText("");
			inputView.setVisibility(View.VISIBLE);
			navi_title_default.setVisibility(View.GONE);
			break;
		case R.id.btn_navi_des_input:

			showInput();
			break;
		case R.id.btn_navi_des_contact:
			// This branch has three cases. A loaded but empty contact list only shows a toast. A
			// null list starts the first load through MSG_SEARCH_CONTACT behind a wait dialog. A
			// loaded list is shown at once, and the animator moves on to its next child.
			decide_result = 1;
			if (contactlist != null && contactlist.size() == 0) {
				DialogUtil.showToast(MapNaviInputActivity.this, getString(R.string.search_contatc_result));
			} else {
				if (contactlist == null) {
					waitDialog = DialogUtil.dialogProgress(MapNaviInputActivity.this, getResources().getString(R.string.outcall_please_wait));
					// getContactInfo then runs on a later pass of the main looper, after this
					// click has returned.
					mHandler.sendEmptyMessage(MSG_SEARCH_CONTACT);
				} else {
					initSimpleAdapter(resultList, contactlist, R.string.search_contatc_result);

					// 显示联系人标题栏
					showCantactTitle();
					animator.setInAnimation(slideIn);
					animator.setOutAnimation(slideOut);
					animator.showNext();
					resultTitle.setText(getString(R.string.navi_des_cont));
					resultTitle.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_navi_des_fav:
			Intent intent1 = new Intent();
			intent1.setClass(this, NaviFavoritesListActivity.class);
			startActivity(intent1);
			break;

		case R.id.tv_navi_recent_clear:
			// After the prompt, the -5 source deletes every history record and -7 only dismisses.
			// The isClearTrue flag is written whatever the delete count.
			DialogOnClickListener myOnClickListerner = new DialogOnClickListener() {
				@Override
				public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
					if (source == -5) {
						dialog.dismiss();
						int result = FavoriteProviderUtil.deleteAllFavortite(MapNaviInputActivity.this, FavoriteProviderConfigs.NAVI_SEARCH_HISTORY_FLAG, FavoriteProviderConfigs.DEFAULT_MARK);
						// A positive count of deleted rows clears the list on screen through
						// CLEAR_RECENT_HSITORY; zero means nothing was removed, and a failure
						// toast is shown.
						if (result > 0) {
							mHandler.sendEmptyMessage(CLEAR_RECENT_HSITORY);
						} else {
							Toast.makeText(MapNaviInputActivity.this, R.string.recent_history_delete_failure, Toast.LENGTH_LONG).show();
						}
						Editor editor = sp.edit();
						editor.putBoolean("isClearTrue", true);
						editor.commit();
					} else if (source == -7) {
						dialog.dismiss();
					}
				}

			};
			DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.delete_history_action),
					this.getString(R.string.menu_text_delete), null, this.getString(R.string.button_text_cancel), myOnClickListerner);

			break;
		case R.id.btn_navi_to_map:
			// Opening the map without a destination needs GPS; otherwise a prompt offers the
			// location settings screen.
			if (CommonUtils.checkGPS(MapNaviInputActivity.this)) {
				Intent intent = new Intent();
				intent.setClass(this, MapNaviActivity.class);
				intent.putExtra("showMap", "true");
				intent.putExtra("city", btn_navi_city.getText());
				intent.putExtra("model", routeModel);
				if (null != myLocation) {
					intent.putExtra("loc", myLocation);
				}

				intentProgress = DialogUtil.dialogProgress(MapNaviInputActivity.this, getString(R.string.ready_to_go));
				// When a MapNaviActivity has registered through addNaviActivity, REORDER_TO_FRONT
				// brings that instance forward instead of stacking a new one.
				if (naviActivity != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}

				startActivityForResult(intent, 100);
			} else {
				DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.navi_boot_gps), null,
						getString(R.string.navi_set_gps), null, new DialogOnClickListener() {
							@Override
							public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
								// 跳转GPS设置界面
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
			}
			break;
		case R.id.btn_navi_options:
			// 选择出行模式
			createOptionDialog();
			break;

		case R.id.btn_navi_cantact_search:// 进行搜索联系人
			// Tag 0 (empty contact edit) opens speech input; tag 1 filters the contacts.
			if (Integer.parseInt(btn_navi_cantact_search.getTag().toString()) == 0) {
				mIatDialog.show();
			} else {
				searchAndShowCantact();
			}
			break;
		default:
			break;
		}
	}

	/* 处理联系人搜索 */
	private void searchAndShowCantact() {
		// Filters contactlist in place from the backup contactlist_baks. It keeps entries whose
		// name or address starts with the key, ignoring case: key "Li" keeps a contact named
		// "lily" or one with address "Lincoln Rd". Contacts must already be loaded, since it walks
		// contactlist_baks.
		String key = "" + navi_title_cantact_edit.getText();
		if ((key == null) || ("".equals(key.trim()))) {
			DialogUtil.showToast(MapNaviInputActivity.this, R.string.input_null);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			// 隐藏虚拟键盘
			String lowerKey = key.toLowerCase();
			contactlist.clear();
			for (HashMap<String, Object> item : contactlist_baks) {
				String item_title = (String) item.get("item_title");
				String item_tip = (String) item.get("item_tip");
				if (item.get("item_title") != null && item.containsKey("item_title")) {
					item_title = ((String) item.get("item_title")).toLowerCase();
				}
				if (item.containsKey("item_tip")) {
					item_tip = ((String) item.get("item_tip")).toLowerCase();
				}
				// Prefix match only: "ily" does not match "lily".
				if ((item_title != null && item_title.startsWith(lowerKey)) || (item_tip != null && item_tip.startsWith(lowerKey))) {
					contactlist.add(item);
				}
			}
			// 显示联系人标题栏
			showCantactTitle();
			animator.setInAnimation(slideIn);
			animator.setOutAnimation(slideOut);
			// The list is hidden here; the MSG_UPDATE_CONTACTVIEW_CONTACT handler binds the
			// filtered rows and shows it again.
			resultList.setVisibility(View.INVISIBLE);
			mHandler.sendEmptyMessage(MSG_UPDATE_CONTACTVIEW_CONTACT);
		}
	}

	/**
	 * Replaces the default title with the text-input bar and opens the keyboard on titleEdit. The
	 * hardware search key in onKeyDown also calls it.
	 */
	private void showInput() {
		inputView.setVisibility(View.VISIBLE);
		navi_title_default.setVisibility(View.GONE);
		titleEdit.requestFocus();
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.showSoftInput(titleEdit, 0);
		titleEdit.requestFocus();
	}

	/**
	 * Requests one page of keyword results for the chosen city; num is the 1-based page. With
	 * loading true it is a fresh search: a progress dialog shows, pageIndex resets to 1 and
	 * suggestlist is emptied, so MSG_RESULTLIST starts a new list. With loading false (paging),
	 * results are appended. Results return through onResult.
	 */
	private void searchDesPoi(String key, int num, boolean loading) {
		String city = getString(R.string.city_china);
		// Falls back to the country-wide city string when the city button is missing or blank.
		if (btn_navi_city != null && !"".equals(btn_navi_city.getText())) {
			city = "" + btn_navi_city.getText();
		}
		if (loading) {
			mProgressDialog = DialogUtil.dialogProgress(this, getString(R.string.progress_content_searching));
			pageIndex = 1;
			// Hides the footer loader that a scroll may have left showing.
			footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);

			if (suggestlist != null) {
				suggestlist.clear();
			}

		}
		busSearcher.searchStationByKeyword(city, key, pageSize, num, 2);

	}

	/**
	 * Shows the route options as radio buttons, preselected at routeModelIndex. Indexes 0 to 2 map
	 * to the same model and higher indexes shift up by one, so index 3 gives model 4 and model 3
	 * is never picked here. The BUTTON_POSITIVE click leaves both values unchanged.
	 */
	private void createOptionDialog() {
		DialogOnClickListener listener = new DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				if (whichButton != DialogInterface.BUTTON_POSITIVE) {
					routeModelIndex = whichButton;
					int model = 0;
					if (whichButton > 2) {
						model = whichButton + 1;
					} else {
						model = whichButton;
					}
					routeModel = model;
				}
			}

		};
		DialogUtil.dialogRadioButton(this, getString(R.string.navi_drive_options), getResources().getStringArray(R.array.navi_drive_opt_array),
				getString(R.string.cmd_ok), null, null, listener, routeModelIndex);
	}

	/**
	 * Joins every recognized fragment in this batch and appends it to whichever edit is active,
	 * without replacing its text. The cursor then moves to the end so later batches follow on.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		if (contactTitleShow) {
			navi_title_cantact_edit.append(builder);
			// 设置光标位置在内容最后
			navi_title_cantact_edit.setSelection(navi_title_cantact_edit.length());
		} else {
			titleEdit.append(builder);
			// 设置光标位置在内容最后
			titleEdit.setSelection(titleEdit.length());
		}

	}

	/**
	 * Returns true, after a toast, when CommonUtils.checkNet reports no network; callers go on
	 * only when it returns false.
	 */
	private boolean showGps() {
		boolean isShow = false;
		if (!CommonUtils.checkNet(MapNaviInputActivity.this)) {
			DialogUtil.showToast(MapNaviInputActivity.this, R.string.alert_net_failed_checkout_mobile);
			isShow = true;
		}
		return isShow;
	}

	/**
	 * Unwinds one level per press. First it closes the contact filter bar and restores the full
	 * contact list; failing that, it closes the input bar and drops suggestions; failing that, it
	 * steps the animator back. Only from the animator's first child does it finish this activity
	 * and any registered MapNaviActivity.
	 */
	@Override
	public void onBackPressed() {
		btn_des_contact.requestFocus();
		if (navi_title_cantact.getVisibility() == View.VISIBLE) {
			contactTitleShow = false;
			navi_title_cantact.setVisibility(View.GONE);
			navi_title_default.setVisibility(View.VISIBLE);
			if (animator.getDisplayedChild() != 0) {
				animator.setInAnimation(slideInDown);
				animator.setOutAnimation(slideOutDown);
				animator.showPrevious();
			}
			if (contactlist != null) {
				contactlist.clear();
				// Restores the unfiltered contacts, so the next opening of the contact list shows
				// everyone.
				contactlist.addAll(contactlist_baks);
			}
			footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
		} else if (inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.GONE);
			navi_title_default.setVisibility(View.VISIBLE);
			if (animator.getDisplayedChild() != 0) {
				animator.setInAnimation(slideInDown);
				animator.setOutAnimation(slideOutDown);
				animator.showPrevious();
			}
			if (suggestlist != null) {
				suggestlist.clear();
				// The page counter resets together with the suggestions so a later search starts
				// at page 1.
				pageIndex = 1;
			}
			footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
		} else {

			if (animator.getDisplayedChild() != 0) {
				btn_des_contact.requestFocus();
				animator.setInAnimation(slideInDown);
				animator.setOutAnimation(slideOutDown);
				animator.showPrevious();
			} else {

				if (naviActivity != null) {
					naviActivity.finish();
				}

				MapbarExternal.onEnd(this);
				finish();
				if (ctx.getMapNaviInputActivity() != null) {
					ctx.getMapNaviInputActivity().finish();
				}
				super.onBackPressed();

			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	/**
	 * Drops the reference to MapNaviActivity, so later launches no longer reorder it and back or
	 * destroy no longer finishes it, until addNaviActivity sets it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (null != naviActivity) {
			naviActivity = null;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so every case below runs
	 * there. Searcher callbacks post here instead of touching views.
	 */
	@SuppressWarnings("unchecked")
	// 显示查找内容列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEARCH_CONTACT:
				// Loads all contacts that have a postal address. An empty result only shows a
				// toast, and the screen stays as it was.
				contactlist = getContactInfo();
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				if (contactlist == null || contactlist.size() <= 0) {
					DialogUtil.showToast(MapNaviInputActivity.this, getString(R.string.search_contatc_result));
				} else {
					initSimpleAdapter(resultList, contactlist, R.string.search_contatc_result);
					// 显示联系人标题栏
					showCantactTitle();
					animator.setInAnimation(slideIn);
					animator.setOutAnimation(slideOut);
					animator.showNext();
					resultTitle.setText(getString(R.string.navi_des_cont));
					resultTitle.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_UPDATECITY: // 更新当前城市
				// Applies the geocoded city to the button and records it as a city suggestion; an
				// empty value is skipped.
				if (currentCity != null && !"".equals(currentCity)) {
					btn_navi_city.setText(currentCity);
					SuggestionProviderUtil.insertSuggestion(MapNaviInputActivity.this, currentCity, 1,
							null);
				}
				break;

			case MSG_UPDATE_CONTACTVIEW:
				// Path used by the contacts content observer: it reloads and rebinds without
				// changing titles or animations.
				contactlist = getContactInfo();
				initSimpleAdapter(resultList, contactlist, R.string.search_contatc_result);
				break;

			case MSG_UPDATE_CONTACTVIEW_CONTACT:
				contactSimpleAdapter(resultList, contactlist, R.string.search_contatc_result);
				resultList.setVisibility(View.VISIBLE);
				resultTitle.setVisibility(View.VISIBLE);
				break;

			case MSG_FAVLIST:
				poislist = getFavPois();
				mHandler.sendEmptyMessage(MSG_UPDATE_FAVVIEW);
				resultList.setVisibility(View.VISIBLE);
				resultTitle.setVisibility(View.VISIBLE);
				break;
			case MSG_UPDATE_FAVVIEW:
				poislist = getFavPois();
				initSimpleAdapter(resultList, poislist, R.string.search_fav_result);
				break;

			case MSG_RESULTLIST: // 显示搜索结果
				// Any exception from dismiss is swallowed, so the results are still shown.
				if (mProgressDialog != null) {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				if (suggestlist == null) {
					suggestlist = new ArrayList<HashMap<String, Object>>();
				}
				// msg.obj is the page list that onResult posts for request type 103. Each POI
				// becomes a row with item_title, item_tip and poi_lonlat written as "lon,lat".
				List<com.ellaza.android.search.poi.POIObject> poiobjects = (List<com.ellaza.android.search.poi.POIObject>) msg.obj;
				for (com.ellaza.android.search.poi.POIObject poiobj : poiobjects) {
					HashMap<String, Object> hmp = new HashMap<String, Object>();
					hmp.put("item_title", poiobj.getName());
					hmp.put("item_tip", poiobj.getAddress());
					hmp.put("poi_lonlat", poiobj.getLon() + "," + poiobj.getLat());
					suggestlist.add(hmp);
				}

				// Rows build up across pages, so the list is empty only when no page since the
				// last fresh search had hits.
				if (suggestlist != null && suggestlist.size() == 0) {
					DialogUtil.showToast(ctx, MapNaviInputActivity.this.getString(R.string.search_no_result));
					initSimpleAdapter(resultList, suggestlist, R.string.search_no_result);
				} else {
					// Moves the animator forward only when it is not already on child v1.
					if (animator.getCurrentView().getId() != R.id.v1) {
						animator.setInAnimation(slideInDown);
						animator.setOutAnimation(slideOutDown);
						animator.showNext();
					}
					initSimpleAdapter(resultList, suggestlist, R.string.search_no_result);
					resultTitle.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
				}

				break;
			case MSG_NETERROR:
				if (mProgressDialog != null) {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				DialogUtil.showToast(MapNaviInputActivity.this, R.string.alert_net_exception_waitfor_retry);
				footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
				break;

			case MSG_INITMAPVIEW: {
				// Uses the first city in the stored city history, if there is one, as the button
				// text.
				ArrayList<CityInfo> mHistoryCitys = SuggestionProviderUtil.getCityList(MapNaviInputActivity.this, null,
						1);
				if (mHistoryCitys != null && mHistoryCitys.size() != 0) {
					CityInfo city = mHistoryCitys.get(0);
					btn_navi_city.setText(city.getName());
				}
				break;
			}
			case CLEAR_RECENT_HSITORY:
				// Removes the adapter and sets recentlist to null; initHistoryList creates a new
				// one on the next resume. The success toast shows even when the list was already
				// empty.
				if (recentlist != null && recentlist.size() > 0) {
					recentlist.clear();
					recentlist = null;
					recentList.setAdapter(null);
					tv_navi_recent_clear.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(MapNaviInputActivity.this, R.string.recent_history_delete_success, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Callback for both searchers. Any returnCode other than 200 is reported as a network error.
	 * Type 103 carries a page of keyword results, and 201 an inverse-geocode result.
	 */
	@Override
	public void onResult(Object resultObject, int requestType, int returnCode) {
		if (returnCode != 200) {
			mHandler.sendEmptyMessage(MSG_NETERROR);
		} else {
			switch (requestType) {
			// 根据名称或地址搜索
			case 103:
				// A null page is treated as an empty one.
				if (resultObject == null) {
					resultObject = new ArrayList<com.ellaza.android.search.poi.POIObject>();
				}
				List<com.ellaza.android.search.poi.POIObject> poiList = (List<com.ellaza.android.search.poi.POIObject>) resultObject;
				// A short page means there are no more results. pageIndex 11 makes the next
				// ++pageIndex in onScrollStateChanged 12, above the limit of 10, so paging stops;
				// for example, 7 results on page 2 end paging.
				if (poiList.size() < pageSize) {
					pageIndex = 11;
				}
				// A page still queued and not yet shown is dropped, and only this one is
				// delivered.
				mHandler.removeMessages(MSG_RESULTLIST);
				Message message = new Message();
				message.what = MSG_RESULTLIST;
				message.obj = poiList;
				mHandler.sendMessage(message);
				break;
			// 逆地理编码结果
			case 201:
				if (resultObject != null) {
					InverseGecodeObject inverseDetail = (InverseGecodeObject) resultObject;
					if (null != btn_navi_city) {
						// Only a city that differs from the button text is applied, through
						// MSG_UPDATECITY.
						if (!btn_navi_city.getText().equals(inverseDetail.getCity())) {
							currentCity = inverseDetail.getCity();
							mHandler.sendEmptyMessage(MSG_UPDATECITY);
						}
					}
				}
			default:
				break;
			}
		}
	}

	/**
	 * Starts navigation to the tapped row. It needs network and GPS; without GPS it shows the same
	 * settings prompt as the map button. The row comes from recentlist for the recent list; for
	 * the result list it comes from contacts, favourites or suggestions according to
	 * decide_result. An out-of-range position in the result list returns without doing anything.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		if (!showGps()) {
			if (CommonUtils.checkGPS(MapNaviInputActivity.this)) {
				index = 0;
				int vId = arg0.getId();
				HashMap<String, Object> hm = null;
				switch (vId) {
				case R.id.lv_navi_recent:
					// An out-of-range position leaves hm null, and navigation still starts, but
					// without name, address and lonlat extras.
					if (recentlist != null && position < recentlist.size())
						hm = recentlist.get(position);
					break;
				case R.id.lv_navi_result:
					if (decide_result == 1 && contactlist != null && position < contactlist.size()) {
						hm = contactlist.get(position);
					} else if (decide_result == 2 && poislist != null && position < poislist.size()) {
						hm = poislist.get(position);
					} else if (suggestlist != null && position < suggestlist.size() && suggestlist.size() != 0
							&& index != suggestlist.size()) {
						hm = suggestlist.get(position);
					} else {
						return;
					}
					break;

				}
				Intent intent = new Intent();
				intent.setClass(this, MapNaviActivity.class);

				if (null != hm) {
					// The empty-string prefix turns a missing key into the text "null". Contact
					// rows have no poi_lonlat, so their lonlat extra is "null".
					intent.putExtra("name", "" + hm.get("item_title"));
					intent.putExtra("address", "" + hm.get("item_tip"));
					intent.putExtra("lonlat", "" + hm.get("poi_lonlat"));
				}
				intent.putExtra("model", routeModel);
				intent.putExtra("city", btn_navi_city.getText());
				if (null != myLocation) {
					intent.putExtra("loc", myLocation);
				}
				// A registered MapNaviActivity is brought to the front rather than created again,
				// so the new extras are handed to it directly with addBundle after resetFlag.
				if (null != naviActivity) {
					naviActivity.resetFlag();
					naviActivity.addBundle(intent.getExtras());
				}

				intentProgress = DialogUtil.dialogProgress(MapNaviInputActivity.this, getString(R.string.ready_to_go));

				if (naviActivity != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				}

				startActivity(intent);

			} else {
				DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.navi_boot_gps), null,
						getString(R.string.navi_set_gps), null, new DialogOnClickListener() {
							@Override
							public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
								// 跳转GPS设置界面
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
			}

		}

	}

	/**
	 * Reads favourites with flag 1 and the default mark, and turns each one into a row with
	 * item_title, item_tip and "lon,lat". The static poislist is cleared first, and callers assign
	 * the returned list back to it.
	 */
	private ArrayList<HashMap<String, Object>> getFavPois() {
		if (poislist != null) {
			poislist.clear();
		}
		Vector<POIObject> v_Pois = FavoriteProviderUtil.getAlls(this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (v_Pois != null) {
			for (int i = 0; i < v_Pois.size(); i++) {
				POIObject poi = (POIObject) v_Pois.get(i);
				HashMap<String, Object> hmp = new HashMap<String, Object>();
				hmp.put("item_title", poi.getName());
				hmp.put("item_tip", poi.getAddress());
				hmp.put("poi_lonlat", poi.getLon() + "," + poi.getLat());
				list.add(hmp);
			}
		}
		return list;
	}

	// 获取联系人信息
	public ArrayList<HashMap<String, Object>> getContactInfo() {
		// Builds one row per distinct contact name and postal address, ordered by display name.
		// Contacts with no postal address are left out. It also replaces contactlist_baks with a
		// copy of the result. It runs one postal query per contact on the calling thread.
		if (contactlist != null) {
			contactlist.clear();
		}

		// COLLATE LOCALIZED sorts the names by the device's locale rather than by raw character
		// codes.
		Cursor cur = getContentResolver().query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hmp = new HashMap<String, Object>();
		HashMap<String, Integer> repeatCheck = new HashMap<String, Integer>();

		if (cur != null && cur.moveToFirst()) {

			final int idColumn = cur.getColumnIndex(Contacts._ID);
			final int displayNameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);

			do {
				String contactId = cur.getString(idColumn);
				String disPlayName = cur.getString(displayNameColumn);

				Cursor address = getContentResolver().query(CommonDataKinds.StructuredPostal.CONTENT_URI, null,
						CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null, null);
				if (address != null && address.moveToFirst()) {
					do {
						String street = address.getString(address.getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
						String city = address.getString(address.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
						String region = address.getString(address.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
						// A null part is joined as the text "null", which replace then removes:
						// region null, city "Paris" and street "1 Rue" give "nullParis1 Rue" and
						// then "Paris1 Rue".
						String formatAddress = region + city + street;
						formatAddress = formatAddress.replace("null", "");
						if (formatAddress != null && !formatAddress.equals("")) {
							// Name plus address is the duplicate key, so the same address stored
							// twice for one contact gives one row.
							if (!repeatCheck.containsKey(disPlayName + formatAddress)) {
								repeatCheck.put(disPlayName + formatAddress, 0);
								hmp = new HashMap<String, Object>();
								hmp.put("item_title", disPlayName);
								hmp.put("item_tip", formatAddress);
								list.add(hmp);
							}
						}
					} while (address.moveToNext());
					address.close();
				}

			} while (cur.moveToNext());
		}
		cur.close();

		// A fresh backup list, so filtering contactlist later leaves this full copy untouched.
		contactlist_baks = new ArrayList<HashMap<String, Object>>();
		contactlist_baks.addAll(list);
		return list;
	}

	/*
	 * List(HashMap<String, Object>) 包含的数据列表 item_title -> 对应TextView text
	 * item_tip -> 对应TextView text
	 */
	private void initSimpleAdapter(final ListView lv, ArrayList<HashMap<String, Object>> list, int nofoundId) {
		// Binds rows (item_title, item_tip) to lv. It acts only when the input bar is visible or
		// nofoundId is not search_no_result, so search results that arrive after the input bar has
		// closed are not bound. An empty list switches back to the input bar and the animator's
		// first child instead of binding. A non-empty list gets a new adapter, and resultList
		// scrolls to lastItem so paging keeps its place.
		if (inputView.getVisibility() == View.VISIBLE || nofoundId != R.string.search_no_result) {
			footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
			if (list != null && list.size() == 0) {
				navi_title_default.setVisibility(View.GONE);
				inputView.setVisibility(View.VISIBLE);
				if (animator.getDisplayedChild() != 0) {
					animator.setInAnimation(slideInDown);
					animator.setOutAnimation(slideOutDown);
					animator.showPrevious();
				}
			} else {
				SimpleAdapter listAdapter = new SimpleAdapter(this, list, R.layout.list_navi_result_item, new String[] { "item_title", "item_tip" }, new int[] {
						R.id.text1, R.id.text2 });
				listAdapter.notifyDataSetChanged();
				lv.setAdapter(listAdapter);
				if (list.size() > 0) {
					// lastItem comes from onScroll: with 13 rows and 8 visible it is 5.
					resultList.setSelection(lastItem);
				}
			}
		}
	}

	/**
	 * Binds filtered contact rows while the contact bar is visible, or for any nofoundId except
	 * search_no_result. An empty filter result shows the nofoundId text as a toast and refills
	 * contactlist from contactlist_baks without rebinding.
	 */
	private void contactSimpleAdapter(final ListView lv, ArrayList<HashMap<String, Object>> list, int nofoundId) {
		if (navi_title_cantact.getVisibility() == View.VISIBLE || nofoundId != R.string.search_no_result) {
			footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
			if (list != null && list.size() == 0) {
				if (nofoundId != 0) {
					DialogUtil.showToast(MapNaviInputActivity.this, getString(nofoundId));
				}
				contactlist.clear();
				contactlist.addAll(contactlist_baks);
			} else {
				SimpleAdapter listAdapter = new SimpleAdapter(this, list, R.layout.list_navi_result_item, new String[] { "item_title", "item_tip" },
						new int[] { R.id.text1, R.id.text2 });
				lv.setAdapter(listAdapter);
			}
		}
	}

	/*
	 * 初始化Title动画
	 */
	private void initAnimator() {
		// Forward steps of the animator use slideIn and slideOut; steps back toward the first
		// child use the Down pair.
		animator = (ViewAnimator) findViewById(R.id.animator);
		slideIn = AnimationUtils.loadAnimation(this, R.anim.i_slide_in);
		slideOut = AnimationUtils.loadAnimation(this, R.anim.i_slide_out);
		slideInDown = AnimationUtils.loadAnimation(this, R.anim.i_slide_in_down);
		slideOutDown = AnimationUtils.loadAnimation(this, R.anim.i_slide_out_down);
	}

	/**
	 * Rebuilds recentlist from the stored navigation history on each resume. Records with blank
	 * names are skipped. Positions below HISTORY_SIZE are shown, and later ones have their ids
	 * collected for deletion, so with 25 records positions 20 to 24 are removed. The position also
	 * counts skipped blanks, so fewer than 20 rows may show.
	 */
	private void initHistoryList() {
		if (recentlist == null) {
			recentlist = new ArrayList<HashMap<String, Object>>();
		} else {
			recentlist.clear();
		}
		Vector<POIObject> v_Pois = FavoriteProviderUtil.getAlls(this, FavoriteProviderConfigs.NAVI_SEARCH_HISTORY_FLAG, FavoriteProviderConfigs.DEFAULT_MARK);
		// With no history at all, the progress bar and the clear button are hidden and nothing is
		// bound.
		if (null == v_Pois) {
			naviRecentProgress.setVisibility(View.GONE);
			tv_navi_recent_clear.setVisibility(View.INVISIBLE);
		} else {
			HashMap<String, Object> hmp = new HashMap<String, Object>();
			if (v_Pois != null) {
				ArrayList<Integer> delIds = new ArrayList<Integer>();
				// 如果有数据
				tv_navi_recent_clear.setVisibility(View.VISIBLE);
				for (int i = 0; i < v_Pois.size(); i++) {
					POIObject poi = (POIObject) v_Pois.get(i);
					if (poi.getName().trim().length() == 0) {
						continue;
					}
					// 删除多余记录
					if (i < HISTORY_SIZE) {
						hmp = new HashMap<String, Object>();
						hmp.put("item_title", poi.getName());
						hmp.put("item_tip", poi.getAddress());
						hmp.put("poi_lonlat", poi.getLon() + "," + poi.getLat());
						recentlist.add(hmp);
					} else {
						delIds.add(poi.getFavID());
					}
				}
				// Deletes only when more than HISTORY_SIZE records were read.
				if (v_Pois.size() > HISTORY_SIZE) {
					FavoriteProviderUtil.deleteFavortite(this, delIds, FavoriteProviderConfigs.NAVI_SEARCH_HISTORY_FLAG, FavoriteProviderConfigs.DEFAULT_MARK);
				}

				if (v_Pois != null) {
					v_Pois.clear();
				}
			}
			naviRecentProgress.setVisibility(View.GONE);
			// 显示最近导航
			if (recentlist.size() != 0) {
				// Binds with nofoundId 0, so initSimpleAdapter binds it whichever title bar is
				// showing.
				initSimpleAdapter(recentList, recentlist, 0);
			}
		}
	}

	// 显示联系人Title
	private void showCantactTitle() {
		// Shows only the contact filter bar, focuses its edit and opens the keyboard. It sets
		// contactTitleShow so speech goes to that edit until onBackPressed clears the flag.
		navi_title_default.setVisibility(View.GONE);
		inputView.setVisibility(View.GONE);
		navi_title_fav.setVisibility(View.GONE);
		navi_title_cantact.setVisibility(View.VISIBLE);

		navi_title_cantact_edit.requestFocus();

		InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		im.showSoftInput(navi_title_cantact_edit, 0);
		navi_title_cantact_edit.requestFocus();

		contactTitleShow = true;
	}

	// 显示收藏Title
	private void showFavTitle() {
		// Shows only the favourites title bar and hides the other three.
		navi_title_default.setVisibility(View.GONE);
		inputView.setVisibility(View.GONE);
		navi_title_fav.setVisibility(View.VISIBLE);
		navi_title_cantact.setVisibility(View.GONE);
	}

	private void initView() {
		// Finds every view, registers this activity as click, touch and item listener, and creates
		// busSearcher. The three other title bars start hidden, so only navi_title_default shows.
		navi_title_default = findViewById(R.id.navi_title_default);

		inputView = findViewById(R.id.navi_title_input);
		inputView.setVisibility(View.GONE);

		navi_title_cantact = findViewById(R.id.navi_title_cantact);
		navi_title_cantact.setVisibility(View.GONE);

		navi_title_fav = findViewById(R.id.navi_title_fav);
		navi_title_fav.setVisibility(View.GONE);

		navi_title_cantact_edit = (EditText) findViewById(R.id.navi_title_cantact_edit);
		// Works the same way as onTextChanged for titleEdit: an empty contact edit gives the voice
		// icon with tag 0, and text gives the search icon with tag 1.
		navi_title_cantact_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (("" + navi_title_cantact_edit.getText()).equals("")) {// 按钮颜色变化
					navi_title_cantact_edit.setBackgroundResource(R.drawable.navi_search_input);
					btn_navi_cantact_search.setImageResource(R.drawable.ic_search_voice);
					btn_navi_cantact_search.setTag(0);
					navi_title_cantact_edit.setTextColor(0xFFF2F2F2);
				} else {// 按钮颜色变化
					btn_navi_cantact_search.setImageResource(R.drawable.ic_search);
					btn_navi_cantact_search.setTag(1);
					navi_title_cantact_edit.setBackgroundResource(R.drawable.navi_search_input_pressed);
					navi_title_cantact_edit.setTextColor(0xFFFFFFFF);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		btn_navi_cantact_search = (ImageButton) findViewById(R.id.btn_navi_cantact_search);
		btn_navi_cantact_search.setOnClickListener(this);
		// The tag starts at 0, so the first press opens speech input.
		btn_navi_cantact_search.setTag(0);// 默认为语音按钮
		// 驾驶模式选项
		btn_drive_model = (ImageButton) findViewById(R.id.btn_navi_options);
		btn_drive_model.setOnClickListener(this);
		// 目的地输入
		btn_des_input = (Button) findViewById(R.id.btn_navi_des_input);
		btn_des_input.setOnClickListener(this);
		btn_des_input.setOnTouchListener(this);
		// 目的地语音
		btn_navi_des_speak = (Button) findViewById(R.id.btn_navi_des_speak);
		btn_navi_des_speak.setOnClickListener(this);
		btn_navi_des_speak.setOnTouchListener(this);
		// 联系人
		btn_des_contact = (Button) findViewById(R.id.btn_navi_des_contact);
		btn_des_contact.setOnClickListener(this);
		btn_des_contact.setOnTouchListener(this);

		// 收藏
		btn_des_fav = (Button) findViewById(R.id.btn_navi_des_fav);
		btn_des_fav.setOnClickListener(this);
		btn_des_fav.setOnTouchListener(this);

		btn_navi_search = (ImageButton) findViewById(R.id.btn_navi_search);
		btn_navi_search.setTag(0);// 默认为声音按钮
		btn_navi_search.setOnClickListener(this);
		// 显示地图
		btn_navi_map = (ImageButton) findViewById(R.id.btn_navi_to_map);
		btn_navi_map.setOnClickListener(this);
		// 最近搜索结果列表
		recentList = (CustomListView) findViewById(R.id.lv_navi_recent);
		recentList.setOnItemClickListener(this);
		naviRecentProgress = (ProgressBar) findViewById(R.id.navi_progress_recent);
		// 结果列表
		resultList = (ListView) findViewById(R.id.lv_navi_result);
		resultList.setOnItemClickListener(this);
		resultList.setOnScrollListener(this);
		// Touching the result list hides the keyboard. Returning false lets the list still scroll
		// and handle clicks.
		resultList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftInput(MapNaviInputActivity.this, titleEdit);
				return false;
			}
		});

		// The loading row is added as a footer, so it is counted by getCount; onScrollStateChanged
		// relies on that to tell when the bottom is in view.
		footView = (LinearLayout) View.inflate(this, R.layout.list_search_result_loading_item, null);
		resultList.addFooterView(footView, null, true);
		resultList.setFooterDividersEnabled(false);
		// 确定搜索结果类型
		resultTitle = (TextView) findViewById(R.id.tv_navi_result_title);
		naviSearchProgress = (ProgressBar) findViewById(R.id.progressBar_start_search);

		titleEdit = (EditText) findViewById(R.id.navi_title_edit);
		titleEdit.addTextChangedListener(this);
		btn_navi_city = (Button) findViewById(R.id.btn_navi_city);
		btn_navi_city.setOnClickListener(this);
		String city = getIntent().getStringExtra("city");
		if (city != null && !"".equals(city.trim())) {
			btn_navi_city.setText(city);
		}

		busSearcher = new BusSearcherImpl(this);
		busSearcher.setOnResultListener(this);

		sv_input_page = (ScrollView) findViewById(R.id.sv_input_page);

		// 清空历史清单
		tv_navi_recent_clear = (ImageButton) findViewById(R.id.tv_navi_recent_clear);
		tv_navi_recent_clear.setOnClickListener(this);
	}

	/**
	 * Shows the service dialog until it is accepted. The -5 source stores ShowMapbarService as
	 * true; -7 or the key listener finishes the activity. onResume calls it, so it comes back on
	 * every resume until accepted.
	 */
	private void showServiceDetail() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (!sp.getBoolean(ShowMapbarService, false)) {
			View item = LayoutInflater.from(this).inflate(R.layout.layer_startup, null, false);
			TextView tw = (TextView) item.findViewById(R.id.start_message);
			tw.setText(this.getResources().getString(R.string.service_detail));
			DialogOnClickListener myOnClickListerner = new DialogOnClickListener() {
				@Override
				public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
					if (source == -5) {
						Editor editor = sp.edit();
						editor.putBoolean(ShowMapbarService, true);
						editor.commit();
						isNavigationAlreadyPop = false;
					} else if (source == -7) {
						finish();
					}
				}

			};
			DialogOnKeyListener myOnKeyListener = new DialogOnKeyListener() {
				@Override
				public void onKeyClick() {
					finish();
				}
			};
			DialogUtil.dialogCustom(this, this.getResources().getString(R.string.service_title), item, getString(R.string.alert_approve),
					getString(R.string.alert_reject), myOnClickListerner, myOnKeyListener).show();
		}
	}

	/**
	 * On each resume it reloads the history, scrolls to the top and focuses the speak button. The
	 * service dialog is skipped only when the launch intent has the
	 * com.ellaza.android.intent.mapnavi action.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		initHistoryList();
		sv_input_page.fullScroll(ScrollView.FOCUS_UP);
		btn_navi_des_speak.requestFocus();
		if (getIntent() == null || !"com.ellaza.android.intent.mapnavi".equals(getIntent().getAction())) {
			showServiceDetail();
		}
		MapbarExternal.onResume(this);

	}

	/**
	 * Closes the progress dialog shown before MapNaviActivity is started; it is public so callers
	 * outside this class can close it.
	 */
	public void dismissDialog() {
		if (intentProgress != null) {
			intentProgress.dismiss();
		}
	}

	/**
	 * Registers the running MapNaviActivity. While it is set, launches reorder it to the front and
	 * back or destroy finishes it; onStop clears it.
	 */
	public void addNaviActivity(MapNaviActivity activity) {
		naviActivity = activity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy_2();
	}

	/**
	 * Releases the speech dialog and saves the last fix and currentCity under the keys onCreate
	 * reads. It then drops the shared lists, stops both location sources, finishes the navigation
	 * screen and ends the process with System.exit(0).
	 */
	private void destroy_2() {

		if (mIatDialog != null) {
			mIatDialog.unInit();
		}
		if (null != myLocation) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = sp.edit();
			// (int)(39.9042 * 1E6) stores 39904200; the cast cuts off anything smaller than a
			// microdegree.
			editor.putInt(NAVI_LAST_POS_LAT, (int) (myLocation.getLatitude() * 1E6));
			editor.putInt(NAVI_LAST_POS_LON, (int) (myLocation.getLongitude() * 1E6));
			editor.putString(NAVI_LAST_POS_CITY, currentCity);
			editor.commit();
		}
		recentlist = null;
		contactlist = null;
		poislist = null;
		suggestlist = null;

		mapView = null;
		if (null != mCellLocationProvider) {
			mCellLocationProvider.clearLocationListener();
			mCellLocationProvider.disableLocation();
			mCellLocationProvider = null;
		}
		if (null != myLocationOverlay) {
			myLocationOverlay.disableMyLocation();
		}
		if (naviActivity != null) {
			naviActivity.finish();
		} else if (ctx.getMapNaviActivity() != null) {
			ctx.getMapNaviActivity().finish();

		}
		removeLocationListener();
		Log.i("MapNaviInput", "input-ondestroy-finish");
		finish();

		System.exit(0);
	}

	/**
	 * Offers the location settings screen when the GPS provider is off; the -5 source opens it
	 * under REQUESTCODE_GPS. onCreate calls it once.
	 */
	private void checkGps() {
		// 判断如果GPS没打开，提示用户开启
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否正常启动
		if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			DialogOnClickListener myOnClickListerner = new DialogOnClickListener() {
				@Override
				public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
					if (source == -5) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, REQUESTCODE_GPS);
					}
				}
			};
			DialogUtil.dialogMessage(this, getString(R.string.navi_gps_title), getString(R.string.mapbar_alert_location_gps),
					getString(R.string.net_setting), null, null, myOnClickListerner);
		}
	}

	/**
	 * Request 0 closes the navigation progress dialog. The city picker returns CITY_RETURN_VALUE,
	 * and a missing value shows as the text "null" because of the empty-string prefix.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 0:
			if (intentProgress != null) {
				intentProgress.dismiss();
			}
			break;

		case REQUESTCODE_CITY_ACTIVITY:
			if (intent != null && !"".equals(intent)) {
				String city = intent.getStringExtra("CITY_RETURN_VALUE");
				btn_navi_city.setText("" + city);
			}
			break;
		case REQUESTCODE_GPS:
			boolean gpsIsOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

			if (!gpsIsOpen) {
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Back on the base screen (input bar hidden, animator on its first child) asks for
	 * confirmation instead of leaving, and accepting calls onBackPressed, which then finishes.
	 * Other back presses go on to the level-by-level unwinding in onBackPressed. The search key
	 * opens the input bar.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && inputView.getVisibility() != View.VISIBLE && animator.getDisplayedChild() == 0) {
			showConfirmDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showInput();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showConfirmDialog() {
		DialogOnClickListener myOnClickListerner = new DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				if (source == -5) {
					dialog.dismiss();
					MapNaviInputActivity.this.onBackPressed();
				} else if (source == -7) {
					dialog.dismiss();
				}
			}
		};
		DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.mapbar_confirm_quit),
				this.getString(R.string.button_text_ok), null, this.getString(R.string.button_text_cancel), myOnClickListerner);
	}

	/**
	 * Stores each non-null fix in myLocation and on the application object, and passes it to the
	 * listener set by addLocationListener. At most one inverse geocode runs per application index:
	 * ctx.getIndex is set to 1 before the request, so later fixes skip it.
	 */
	@Override
	public void onLocationChanged(Location location) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int checked = sp.getInt("SET_NAVIGATION_PORMPT_CHECKED", 1);
		if ((checked != 0) && sp.getBoolean(ShowMapbarService, false)) {
			if (check3GNetState() && isUsed) {
			}
		}

		if (location != null) {
			myLocation = location;
			if (ctx != null) {
				ctx.setLocation(location);
			}
			if (mapNaviActivity != null) {
				mapNaviActivity.onLocationChanged(location);
			}
			// 判断当前经纬度的所在城市
			if (ctx.getIndex() <= 0) {
				ctx.setIndex(1);
				// The geocoder takes coordinates times 100000 as ints, so 39.9042 becomes 3990420;
				// this scale differs from the 1E6 used in preferences.
				inverseGeocodeSearcher.getInverseGeocding((int) (location.getLatitude() * 100000), (int) (location.getLongitude() * 100000));
			}
		}
	}

	/**
	 * 
	 * 3G网络判断
	 */
	private boolean check3GNetState() {
		// True when the active network's type name is mobile and its extra info is not "wifi". It
		// is false when there is no ConnectivityManager or no active network.
		boolean isMobileConnected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();// 获取活动网络连接信息
			if (activeNetInfo != null) {
				String type = activeNetInfo.getTypeName();// 获取网络连接类型
				if (activeNetInfo.getTypeName().equalsIgnoreCase("mobile")) {

					String networkType = activeNetInfo.getExtraInfo();
					if (!"wifi".equals(networkType)) {
						isMobileConnected = true;
					}

				}
			}
		}

		return isMobileConnected;

	}

	/**
	 * 
	 * 3G提示窗口
	 */
	private void showPromptNetChargeDialog() {
		// Tapping the label toggles the checkbox. Accepting with the box ticked stores 0 under
		// SET_NAVIGATION_PORMPT_CHECKED, the key that onLocationChanged compares with 0; the other
		// source finishes the activity.
		View item = LayoutInflater.from(this).inflate(R.layout.layer_prompt_net, null, false);
		final CheckBox check = (CheckBox) item.findViewById(R.id.checkbox1);
		TextView textCheck = (TextView) item.findViewById(R.id.textCheck);
		textCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});
		DialogOnClickListener myOnClickListerner = new DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				if (source == -5) {
					if (check.isChecked()) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MapNaviInputActivity.this);
						Editor editor = sp.edit();
						editor.putInt("SET_NAVIGATION_PORMPT_CHECKED", 0);
						editor.commit();
					}
				} else if (source == -7) {
					finish();
				}
			}
		};

		DialogUtil.dialogCustom(MapNaviInputActivity.this, getString(R.string.mapbar_prompt), item, getString(R.string.cmd_ok), null,
				getString(R.string.menu_text_clean), myOnClickListerner).show();
	}

	/**
	 * Holds a single listener; a new call replaces the old one, and removeLocationListener, which
	 * destroy_2 calls, clears it.
	 */
	public void addLocationListener(MOverlayInterface mApplication) {
		mapNaviActivity = mApplication;
	}

	public void removeLocationListener() {
		mapNaviActivity = null;
	}

	public void addMapView(NaviMapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Inflates the map layout on first use and detaches the NaviMapView from it, because a view
	 * that still has a parent cannot be added to another layout. Later calls return the same
	 * instance until addMapView replaces it or destroy_2 clears it.
	 */
	public NaviMapView getMapView() {
		if (null == mapView) {
			synchronized (MapNaviInputActivity.this) {
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_navi_map, null);
				mapView = (NaviMapView) layout.findViewById(R.id.navi_mapview);
				layout.removeView(mapView);
			}
		}
		return mapView;
	}

	@Override
	public void onEnd(SpeechError error) {

	}

	/**
	 * Like onEnd above, these overlay callbacks have empty bodies on this screen.
	 */
	@Override
	public void setListPosition(int type) {

	}

	@Override
	public void setRoutePosition(int position) {

	}

	@Override
	public void animateTo(GeoPoint point) {

	}

	@Override
	public void showLocationTip(boolean animate) {

	}

	@Override
	public void hideLocationTip() {

	}

	@Override
	public void getGeoCoding(int x, int y) {

	}

	@Override
	public void showDetail(MPoiObject tem) {

	}

	@Override
	public void returnCurPoint(GeoPoint geoPoint) {

	}

	@Override
	public void getPointName(int flag, int position, MMarker o) {

	}

	@Override
	public void callPhone(MMarker marker) {

	}

	@Override
	public void notifyRoute(MMarker marker) {

	}

	/**
	 * Loads the next keyword page when scrolling stops or flings with the last row, the loading
	 * footer, in view, and only while the input bar is shown. pageIndex is incremented first, so
	 * from 1 the next request is page 2; once it passes 10, a toast ends paging.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) {

			if (view.getLastVisiblePosition() + 1 == view.getCount()) {
				// 表明已经滑动到底部了。
				if (inputView.getVisibility() == View.VISIBLE) {
					footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.VISIBLE);
					// 往下一页滑动，滑动的页码＋1.
					if (++pageIndex <= 10) {
						searchDesPoi("" + titleEdit.getText(), pageIndex, false);
					} else {
						Toast.makeText(this, "没有更多数据.", Toast.LENGTH_SHORT).show();
						footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * Index of the first row of the last screenful, for example 5 for 13 rows with 8 visible;
	 * initSimpleAdapter scrolls back to it after rebinding.
	 */
	int lastItem;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		lastItem = totalItemCount - visibleItemCount;

	}

	/**
	 * Empties the menu before each display, then defers to the default preparation.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles items by id: data management, version info, an update check, and exit, which goes
	 * through onBackPressed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);
		int itemID = menuItem.getItemId();
		switch (itemID) {
		case R.id.navi_menu_data: {
			Intent intent = new Intent(this, RsfManageActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.navi_menu_info: {
			Intent intent = new Intent(this, VersionActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.navi_menu_update: {
			UpdateProcess.getInstance(this).checkVersion(true);
			break;
		}
		case R.id.navi_menu_exit: {
			onBackPressed();
			break;
		}
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Switches the search button to voice mode (voice icon, tag 0) when titleEdit is empty and to
	 * search mode (search icon, tag 1) when it has text; onClick parses this tag.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (("" + titleEdit.getText()).equals("")) {
			titleEdit.setBackgroundResource(R.drawable.navi_search_input);
			btn_navi_search.setImageResource(R.drawable.ic_search_voice);
			btn_navi_search.setTag(0);
			titleEdit.setTextColor(0xFFF2F2F2);
		} else {
			btn_navi_search.setImageResource(R.drawable.ic_search);
			btn_navi_search.setTag(1);
			titleEdit.setBackgroundResource(R.drawable.navi_search_input_pressed);
			titleEdit.setTextColor(0xFFFFFFFF);
		}

	}

	/**
	 * Returns false so the buttons that register it still get their clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
