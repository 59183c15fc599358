/*
 * Shows the step-by-step list of a driving or walking route between a start and an end POI.
 * Driving has three tabs (fastest, shortest and cheapest) and walking has a single list. onCreate
 * reads both POIs from the intent. When is_back_pressed is set, it instead restores the POIs and
 * earlier results from the DriveData held by MapApplication, then builds the tabs and either
 * starts a RouteSearcher search or replays a handler message. Each search records its kind in
 * who_request_data; onResult stores the RouteObject in the matching slot and posts to mHandler,
 * which fills that tab's ListView through ResultAdapter and parseStr. onDestroy writes every slot
 * back to the application, onPause saves the selected driving tab, and row taps, map, share and
 * navigation buttons hand the current route on.
 */
package com.ellaza.android.mapbarmap1.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapBaseActivity;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.DriveData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.BaseUtils;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.DialogUtil.DialogOnClickListener;
import com.ellaza.android.mapbarmap1.util.RouteInfo;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteObject.SegInfo;
import com.ellaza.android.search.route.RouteSearcher;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.util.List;

/**
 * 驾车或步行路线详情
 * 
 */
public class DriveOrWalkActivity extends MapJumpActivity implements
		OnTabChangeListener, OnItemClickListener, OnClickListener,
		SearcherListener {
	/**
	 * Route kinds passed to searchRoute and kept in who_request_data. onResult and to_look switch
	 * on the same numbers written as literals 0, 1, 3 and 5, so these values must stay in step
	 * with them.
	 */
	private static final int FAST = 0;
	private static final int SHORT = 1;
	private static final int WALK = 3;
	private static final int CHEAP = 5;
	/**
	 * Request code for MapNaviActivity; a canceled result with this code closes the launch
	 * progress dialog.
	 */
	private static final int DISSMISSDIALOG = 10;
	/**
	 * Put into who_request_data when a walking route's getDis is over 10, which steers mHandler to
	 * its toast case.
	 */
	private static final int ROUTE_IS_TOO_LONG = 1000;
	public static final String BUNDLE_KEY_START_POI = "start_poi";
	public static final String BUNDLE_KEY_END_POI = "end_poi";
	public static final String ISWALK = "iswalk";
	private ListView fast_listview;
	private ListView short_listview;
	private ListView cheap_listview;
	private Button btn_return;
	private Button btn_show_map;
	private ImageView iv_share;
	private ImageView iv_navigation;
	private ImageView iv_error_report;
	private ProgressDialog intentProgress;
	private LinearLayout fast_tab, short_tab, cheap_tab;
	private TabHost mTabHost;
	private LinearLayout pubId;
	private TextView start_tv;
	private TextView end_tv;
	private ImageView car_img;
	private TextView distance_tv;
	/**
	 * Set to true by the share and show-map buttons; it is public and static, so other screens can
	 * read it.
	 */
	public static boolean isClickShareButton = false;
	private RouteSearcher routeSearcher;
	private POIObject start_poi, end_poi;
	private ProgressBar progressBar_fast;
	private TextView tv_search_result_no_info;
	private LinearLayout ll_end_info;
	/**
	 * Kind of the last search or replay: FAST, SHORT, WALK, CHEAP or ROUTE_IS_TOO_LONG. mHandler,
	 * onResult and to_look all branch on this value rather than on a message, so it must be set
	 * before each search or replayed message.
	 */
	private int who_request_data;
	private DriveData mDriveData;
	/** 传给导航的路线方式 */
	private int model = 0;
	/**
	 * One cached result per kind. Null means not fetched yet, which makes onTabChanged go to the
	 * network instead of redrawing.
	 */
	private RouteObject routeObject_fast = null, routeObject_short = null,
			routeObject_cheap = null, routeObject_walk = null;
	/** 是否步行 */
	private boolean iswalk = false;
	/** 是否是从浏览界面返回回来，如果是从而浏览结果界面返回过来的，就把结果保持，否则点击按钮，从网络重新获取 */
	private boolean is_back_pressed = false;
	/**
	 * Case value in mHandler whose branch only hides the progress bar.
	 */
	private final int GET_NULL = 6;
	/**
	 * Sent to LineReportErrorsActivity as requestType. It is "1" for driving and becomes "3" in
	 * onCreate for walking.
	 */
	private String requestType = "1";
	/**
	 * Route chosen by to_look. It is kept between calls, so a who_request_data outside the four
	 * route kinds reuses the previous choice.
	 */
	RouteObject routeObject = null;

	/**
	 * Shared-preferences key holding the tag of the last driving tab. onPause writes it and
	 * showTab reads it.
	 */
	private static final String MAP_DRIVE_TAB_KEYWORD = "MAP_DRIVE_TAB_KEYWORD";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is the API level as a string. On Honeycomb (11) or later, returning
		// false shows no options menu.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			return false;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_or_walk_detail);
		// initView must run first, because initInfo calls setTextInfo, which writes into the text
		// views found there.
		initView();
		initInfo();
		// On a return from the result view, cached data replaces what the intent gave, including
		// iswalk. This must come before createTabs, which builds its tabs by iswalk.
		if (is_back_pressed) {
			getDataFromApp();
			if (start_poi != null && end_poi != null) {
				setTextInfo();
			}
		}
		createTabs();

		/** 如果是步行，就把导航按钮隐藏掉 */
		if (iswalk) {
			// Walking has no navigation button, reports errors as type 3 and uses only the short
			// tab.
			iv_navigation.setVisibility(View.GONE);
			setTitle(getResources().getString(R.string.title_walk_list));
			TextView title = (TextView) this.findViewById(R.id.tv_title);
			title.setText(getString(R.string.title_walk_list));
			requestType = "3";
			/** 从浏览页面返回过来，如果不为空，就从app直接取数据，否则重新获取数据 */
			if (is_back_pressed) {
				// The empty message reaches handleMessage, which reads the who_request_data
				// restored by getDataFromApp to pick the cached list.
				mHandler.sendMessage(new Message());
			} else {
				getDataFromNet(WALK);
			}

		} else {
			TextView title = (TextView) this.findViewById(R.id.tv_title);
			title.setText(getString(R.string.title_drive_list));
			fast_tab.setVisibility(View.VISIBLE);
			cheap_tab.setVisibility(View.VISIBLE);
			setTitle(getResources().getString(R.string.title_drive_list));
			// showTab both loads the data and selects the saved tab.
			showTab();
		}

	}

	/**
	 * Copies every cached route slot, the walking flag, the last request kind and both POIs from
	 * the DriveData that onDestroy left on MapApplication. With no cached data nothing changes and
	 * the intent values stay.
	 */
	private void getDataFromApp() {
		MapApplication app = (MapApplication)getApplicationContext();
		mDriveData = app.getmDriveData();

		if (mDriveData != null) {
			// 每种方式检索出来的结果
			routeObject_fast = mDriveData.getRouteObject_fast();
			routeObject_short = mDriveData.getRouteObject_short();
			routeObject_cheap = mDriveData.getRouteObject_cheap();
			routeObject_walk = mDriveData.getRouteObject_walk();

			// 是步行，还是驾车
			iswalk = mDriveData.isIswalk();

			who_request_data = mDriveData.getWho_request_data();

			start_poi = mDriveData.getStart_poi();
			end_poi = mDriveData.getEnd_poi();
		}

	}

	// 显示上次选中的选项卡
	private void showTab() {
		// getXml falls back to FAST_TAB when nothing is saved, so a first launch opens the fastest
		// tab. A stored value matching none of the three tags loads nothing.
		if (FAST_TAB.equals(getXml(MAP_DRIVE_TAB_KEYWORD))) {
			if (is_back_pressed) {
				mHandler.sendMessage(new Message());
			} else {
				getDataFromNet(FAST);
			}
			// Indexes 0, 1 and 2 match the order in which createTabs adds the fast, short and
			// cheap tabs.
			mTabHost.setCurrentTab(0);
		} else if (SHORT_TAB.equals(getXml(MAP_DRIVE_TAB_KEYWORD))) {
			if (is_back_pressed) {
				mHandler.sendMessage(new Message());
			} else {
				getDataFromNet(SHORT);
			}
			mTabHost.setCurrentTab(1);
		} else if (CHEAP_TAB.equals(getXml(MAP_DRIVE_TAB_KEYWORD))) {
			if (is_back_pressed) {
				mHandler.sendMessage(new Message());
			} else {
				getDataFromNet(CHEAP);
			}
			mTabHost.setCurrentTab(2);
		}
	}

	private void initView() {
		start_tv = (TextView) this.findViewById(R.id.start_tv);
		end_tv = (TextView) this.findViewById(R.id.end_tv);
		pubId = (LinearLayout) findViewById(R.id.pubId);

		fast_listview = (ListView) this.findViewById(R.id.fast_listview);
		short_listview = (ListView) this.findViewById(R.id.short_listview);
		cheap_listview = (ListView) this.findViewById(R.id.cheap_listview);
		fast_listview.setOnItemClickListener(this);
		short_listview.setOnItemClickListener(this);
		cheap_listview.setOnItemClickListener(this);

		btn_return = (Button) this.findViewById(R.id.btn_return);

		btn_return.setOnClickListener(this);

		btn_show_map = (Button) this.findViewById(R.id.btn_show_map);
		btn_show_map.setOnClickListener(this);
		btn_show_map.setVisibility(View.VISIBLE);
		iv_navigation = (ImageView) this.findViewById(R.id.iv_navigation);
		iv_navigation.setOnClickListener(this);
		iv_share = (ImageView) this.findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_error_report = (ImageView) this.findViewById(R.id.iv_error_report);
		iv_error_report.setOnClickListener(this);
		ll_end_info = (LinearLayout) this.findViewById(R.id.ll_end_info);
		/** 解决底部遮挡问题 */
		iv_share.measure(0, 0);
		ll_end_info.measure(0, 0);
		this.findViewById(android.R.id.tabcontent).setPadding(
				0,
				0,
				0,
				iv_share.getMeasuredHeight()
						+ ll_end_info.getMeasuredHeight());
		progressBar_fast = (ProgressBar) findViewById(R.id.progressBar_fast);
		// The spinner starts visible and is hidden by setProgressBar or mHandler once a result or
		// a replay arrives.
		progressBar_fast.setVisibility(View.VISIBLE);
		tv_search_result_no_info = (TextView) findViewById(R.id.tv_search_drive_result_no_info);
		tv_search_result_no_info.setVisibility(View.GONE);
		distance_tv = (TextView) findViewById(R.id.distance_tv);

		fast_tab = (LinearLayout) findViewById(R.id.fast_tab);
		cheap_tab = (LinearLayout) findViewById(R.id.cheap_tab);
		short_tab = (LinearLayout) findViewById(R.id.short_tab);
		// The activity is its own result listener, so onResult receives every search started by
		// getDataFromNet.
		routeSearcher = new RouteSearcherImpl(this);
		routeSearcher.setOnResultListener(this);

	}

	/**
	 * Reads is_back_pressed, iswalk and both POIs from the intent extras. A POI is only
	 * overwritten when its extra is present, and the header text is filled only when both POIs are
	 * known.
	 */
	private void initInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				/** 是否从浏览结果界面返回，如果是 则不需要重新从网络获取数据，数据在上个界面超按返回时以存储到mDriveData里了 */
				is_back_pressed = bundle.getBoolean("is_back_pressed", false);
				// A missing extra leaves iswalk false, meaning driving.
				iswalk = bundle.getBoolean(ISWALK);
				if (bundle.getSerializable(BUNDLE_KEY_START_POI) != null) {
					start_poi = (POIObject) bundle
							.getSerializable(BUNDLE_KEY_START_POI);
				}
				if (bundle.getSerializable(BUNDLE_KEY_END_POI) != null) {
					end_poi = (POIObject) bundle
							.getSerializable(BUNDLE_KEY_END_POI);
				}
				if (start_poi != null && end_poi != null) {
					setTextInfo();
				}
			}
		}
	}

	private void setTextInfo() {
		if (start_poi != null) {
			String name = start_poi.getName();
			// The start name is cut at its first "(", so "A(B)" shows only "A". The end name below
			// is shown whole.
			int len = name.indexOf("(");
			String myName = "";
			if (len != -1) {
				myName = name.substring(0, len);
			} else {
				myName = start_poi.getName();
			}
			StringBuffer sb = new StringBuffer(myName);
			// The address follows a comma only when it is not null and not blank after trimming.
			// For example, name "A" with address "B" gives "A,B".
			if (start_poi.getAddress() != null
					&& !"".equals(start_poi.getAddress().trim())) {
				sb.append(",").append(start_poi.getAddress());
			}
			start_tv.setText(sb.toString());
		}
		if (end_poi != null) {
			StringBuffer sb = new StringBuffer(end_poi.getName());
			if (end_poi.getAddress() != null
					&& !"".equals(end_poi.getAddress().trim())) {
				sb.append(",").append(end_poi.getAddress());
			}
			end_tv.setText(sb.toString());
		}

	}

	/**
	 * 从网络获取驾车或步行路线
	 */
	private void getDataFromNet(int type) {
		// With no network only a toast shows; who_request_data and the spinner stay as they were.
		if (!checkNetState()) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.alert_net_failed_checkout_mobile),
					Toast.LENGTH_SHORT).show();
		} else {
			// Set before the search so that onResult stores the answer in this kind's slot.
			who_request_data = type;
			DisplayMetrics route_dm;
			int route_screen_width, route_screen_height;
			route_dm = new DisplayMetrics();
			// Screen width and height in pixels are sent with the route request.
			getWindowManager().getDefaultDisplay().getMetrics(route_dm);
			route_screen_width = route_dm.widthPixels;
			route_screen_height = route_dm.heightPixels;
			// Without both POIs no search starts, but the spinner is still shown below.
			if (start_poi != null && end_poi != null) {
				routeSearcher.searchRoute(null, start_poi.getName(),
						end_poi.getName(), start_poi.getLat(),
						start_poi.getLon(), end_poi.getLat(), end_poi.getLon(),
						type, route_screen_height, route_screen_width);
			}
			setProgressBar(type, View.VISIBLE);
		}
	}

	/**
	 * timeliness 最快 shortest 最短 money 最经济
	 * 
	 * @param type
	 * @param state
	 */
	private void setProgressBar(int type, int state) {
		tv_search_result_no_info.setVisibility(View.GONE);
		// Showing the spinner hides that tab's list, and hiding the spinner shows the list again.
		// WALK shares the short tab because walking has only that tab.
		switch (type) {
		case FAST:
			progressBar_fast.setVisibility(state);
			if (state == View.GONE) {
				fast_tab.setVisibility(View.VISIBLE);
			} else {
				fast_tab.setVisibility(View.GONE);
			}
			break;
		case SHORT:
		case WALK:
			progressBar_fast.setVisibility(state);
			if (state == View.GONE) {
				short_tab.setVisibility(View.VISIBLE);
			} else {
				short_tab.setVisibility(View.GONE);
			}
			break;
		case CHEAP:

			progressBar_fast.setVisibility(state);
			if (state == View.GONE) {
				cheap_tab.setVisibility(View.VISIBLE);
			} else {
				cheap_tab.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a tab spec whose indicator is an inflated layout_tab view, with the given drawable as
	 * its background.
	 */
	public TabHost.TabSpec iniTabs(Class<?> switchclass, String tag,
			String title, int drawable) {

		View tab = LayoutInflater.from(DriveOrWalkActivity.this).inflate(
				R.layout.layout_tab, null);

		tab.setBackgroundResource(drawable);

		TabHost.TabSpec tempSpec = mTabHost.newTabSpec(tag);

		tempSpec.setIndicator(tab);

		return tempSpec;
	}

	private void createTabs() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		// Walking gets one short tab. Its indicator heights and pubId's padding are set to 0, so
		// no tab bar shows.
		if (iswalk) {
			TabHost.TabSpec shortTab = mTabHost.newTabSpec(SHORT_TAB);
			shortTab.setContent(R.id.short_tab);
			shortTab.setIndicator(getResources().getString(R.string.shortest));
			mTabHost.addTab(shortTab);
			pubId.setPadding(0, 0, 0, 0);
			TabWidget tabWidget = mTabHost.getTabWidget();
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				tabWidget.getChildAt(i).getLayoutParams().height = 0;
			}
		} else {

			TabHost.TabSpec fastTab = iniTabs(DriveOrWalkActivity.class,
					FAST_TAB, "最快", R.drawable.btn_car_fast_state);
			fastTab.setContent(R.id.fast_tab);
			if (fastTab != null && mTabHost != null) {
				mTabHost.addTab(fastTab);
			}
			TabHost.TabSpec shortTab = iniTabs(DriveOrWalkActivity.class,
					SHORT_TAB, "最短", R.drawable.btn_car_shot_state);
			shortTab.setContent(R.id.short_tab);

			mTabHost.addTab(shortTab);
			TabHost.TabSpec cheapTab = iniTabs(DriveOrWalkActivity.class,
					CHEAP_TAB, "最经济", R.drawable.btn_car_good_state);
			cheapTab.setContent(R.id.cheap_tab);
			mTabHost.addTab(cheapTab);

			// 每个选项卡的大小
			Drawable db = getResources().getDrawable(R.drawable.btn_car_fast);
			TabWidget tw = mTabHost.getTabWidget();
			for (int i = 0; i < tw.getTabCount(); i++) {
				View relLayout = tw.getChildTabViewAt(i);
				relLayout.getLayoutParams().height = db.getIntrinsicHeight();
			}
			pubId.setPadding(0, db.getIntrinsicHeight(), 0, 0);

			// The change listener is set only in this driving branch.
			mTabHost.setOnTabChangedListener(this);
			// Paints the title backgrounds for the tab that is already selected.
			setTabTitleColor(mTabHost.getCurrentTab());
		}
	}

	// 根据当前选项卡设置各选项卡标题的背景
	private void setTabTitleColor(int currentTab) {
		// Reads children 0 to 2, so three tabs must exist; only the driving branch of createTabs
		// adds them. The selected tab gets its "_p" drawable and the other two their plain one.
		if (mTabHost != null) {
			TabWidget tw = mTabHost.getTabWidget();
			View relLayout_0 = tw.getChildTabViewAt(0);
			LinearLayout ll_0 = (LinearLayout) relLayout_0
					.findViewById(R.id.tab_title);

			View relLayout_1 = tw.getChildTabViewAt(1);
			LinearLayout ll_1 = (LinearLayout) relLayout_1
					.findViewById(R.id.tab_title);

			View relLayout_2 = tw.getChildTabViewAt(2);
			LinearLayout ll_2 = (LinearLayout) relLayout_2
					.findViewById(R.id.tab_title);
			switch (currentTab) {
			case 0:
				ll_0.setBackgroundResource(R.drawable.btn_car_fast_p);

				ll_1.setBackgroundResource(R.drawable.btn_car_shot);
				ll_2.setBackgroundResource(R.drawable.btn_car_good);
				break;
			case 1:
				ll_0.setBackgroundResource(R.drawable.btn_car_fast);

				ll_1.setBackgroundResource(R.drawable.btn_car_shot_p);
				ll_2.setBackgroundResource(R.drawable.btn_car_good);
				break;
			case 2:
				ll_0.setBackgroundResource(R.drawable.btn_car_fast);

				ll_1.setBackgroundResource(R.drawable.btn_car_shot);
				ll_2.setBackgroundResource(R.drawable.btn_car_good_p);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 对返回的字符串进行解析，把其中的数字和英文加上字体标记突出显示
	 */
	private Spanned parseStr(String text) {
		if (text == null) {
			return null;
		}
		// Each highlighted run is wrapped in this bold font tag, and the whole string is then
		// passed through Html.fromHtml.
		String start = "<font color=\"0x6f1c20\"><b>";
		String end = "</b></font>";
		// Worked example: "行驶1.5km请左转" keeps 行驶 as is and then puts the run "1.5km" in bold. A
		// comma follows because the next character is 请, and then 请左转 is added. A run is written
		// out when the character after it is not a letter or digit, or at the end of the text.
		StringBuilder sb = new StringBuilder();
		String value = "";
		for (int i = 0; i < text.length(); i++) {
			// 非字母和数字
			if (isString(text.charAt(i)) < 0) {
				if (i > 1) {
					// 如果在索引上一位是转或者行，之后是进，，就插入","
					if (((text.charAt(i - 1) == '转' || text.charAt(i - 1) == '行') && text
							.charAt(i) == '进')) {
						sb.append(',');
					}
					// 如果前面是“进入”，就把后面所有的字符都突出显示
					if (text.charAt(i - 2) == '进' && text.charAt(i - 1) == '入') {
						String s = text.substring(i, text.length());
						sb.append(start).append(s).append(end);
						break;
					}
				}
				sb.append(text.charAt(i));
			} else {
				// 前面是“进入”
				if (i > 1 && text.charAt(i - 2) == '进' && text.charAt(i - 1) == '入') {
					// 把后面的字符全都突出显示
					String s = text.substring(i, text.length());
					sb.append(start).append(s).append(end);
					break;
				}
				// Letters and digits collect in value until the next character is neither, and
				// then the run is written in bold.
				if (i + 1 < text.length()) {
					// 后面是数字或者字母
					if (isString(text.charAt(i + 1)) > 0) {
						value = value + text.charAt(i);
					}
					// 下一位非字母数字
					else {
						value = value + text.charAt(i);
						// 下一位是“请”时在后面加上逗号
						if (text.charAt(i + 1) == '请') {
							sb.append(start).append(value).append(end)
									.append(',');
						} else {
							sb.append(start).append(value).append(end);
						}
						value = "";
					}
				} else {
					// At the last character the run is closed with that character included, so
					// text ending in "500m" ends with a bold "500m".
					sb.append(start).append(value).append(text.charAt(i))
							.append(end);
				}
			}
		}
		return Html.fromHtml(sb.toString());
	}

	/**
	 * -1表示不是字母或者数字， 1是字母 2是数字
	 */
	private int isString(char c) {
		// Only ASCII letters count; full-width or other letters fall through to -1.
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
			return 1;
		}
		// 判断为数字字符或者是小数点
		if ((c >= '0' && c <= '9') || c == '.') {
			return 2;
		}
		return -1;
	}

	/** tab切换 */
	@Override
	public void onTabChanged(String tabId) {
		// Each tab either shows its cached route through mHandler or fetches it. model records the
		// kind that is later passed to navigation, and in walking mode the short tag maps to WALK.
		if (tabId != null) {
			setTabTitleColor(mTabHost.getCurrentTab());
			if (SHORT_TAB.equals(tabId)) {
				if (iswalk) {
					model = WALK;
					if (routeObject_walk == null) {
						getDataFromNet(WALK);
					} else {
						who_request_data = WALK;
						mHandler.sendMessage(new Message());
					}
				} else {
					model = SHORT;
					if (routeObject_short == null) {
						getDataFromNet(SHORT);
					} else {
						who_request_data = SHORT;
						mHandler.sendMessage(new Message());
					}
				}
			} else if (CHEAP_TAB.equals(tabId)) {
				model = CHEAP;
				if (routeObject_cheap == null) {
					getDataFromNet(CHEAP);
				} else {
					who_request_data = CHEAP;
					mHandler.sendMessage(new Message());
				}
			} else {
				model = FAST;
				if (routeObject_fast == null) {
					getDataFromNet(FAST);
				} else {
					who_request_data = FAST;
					mHandler.sendMessage(new Message());
				}
			}
		}
	}

	/**
	 * 跳转到地图页面显示所选路段
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A row tap shows that step on the map at zoom 12 rather than the whole route.
		MapApplication app = (MapApplication) getApplicationContext();
		app.setRouteZoom(12);
		app.setRouteShowAll(false);

		// Rows skip the first segment, so row position p is segment index p + 1.
		to_look(position + 1, false);// 根据选择的listview的item跳转
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			// Share and show-map both pass index 0; isShare chooses between the share flow and the
			// map view.
			isClickShareButton = true;
			to_look(0, true);
			break;
		case R.id.iv_navigation:
			// With GPS on, a start point whose name is not the fixed 我的位置 first goes through a
			// confirm dialog; otherwise navigation starts at once.
			if (CommonUtils.checkGPS(this)) {
				if (BaseUtils.checkApkExist(this, "com.ellaza.android.navigation")) {
			 	}
				if (!"我的位置".equals(start_poi.getName())) {
					showNavigationDialog();
				} else {
					routeToNavigation();
				}
			} else {
				// With GPS off, a dialog offers to open the system location settings.
				DialogUtil.dialogMessage(this,
						getString(R.string.mapbar_prompt),
						getString(R.string.navi_boot_gps), null,
						getString(R.string.navi_set_gps), null,
						new DialogOnClickListener() {

							@Override
							public void onDialogClick(DialogInterface dialog,
									int whichButton, int source) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						});
			}

			break;
		case R.id.iv_error_report:
			/** 进入报错页面 */
			Bundle bundle = new Bundle();
			// The error report screen receives the header texts as shown, plus the request type.
			bundle.putString("ROUTE_START", start_tv.getText().toString());
			bundle.putString("ROUTE_END", end_tv.getText().toString());
			bundle.putString("requestType", requestType);
			goTo(this, LineReportErrorsActivity.class, bundle);
			break;
		case R.id.btn_return:
			goBack(this);
			break;
		case R.id.btn_show_map:
			isClickShareButton = true;
			to_look(0, false);
			break;
		}

	}

	private void showNavigationDialog() {
		DialogOnClickListener myOnClickListerner = new DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				// Source -5 starts navigation and -7 closes the dialog; any other value does
				// nothing.
				if (source == -5) {
					routeToNavigation();
				} else if (source == -7) {
					dialog.dismiss();
				}
			}
		};
		DialogUtil.dialogMessage(
				this,
				getResources().getString(R.string.mapbar_prompt),
				getResources().getString(
						R.string.dialog_navagation_switch_startpoi),
				this.getString(R.string.button_text_ok), null,
				this.getString(R.string.button_text_cancel), myOnClickListerner);
	}

	private void routeToNavigation() {
		// Navigation is refused with a toast when the destination name is the fixed 我的位置.
		if (!"我的位置".equals(end_poi.getName())) {
			if (!this.isFinishing()) {
				// This dialog stays up until onActivityResult sees a canceled result for
				// DISSMISSDIALOG.
				intentProgress = DialogUtil.dialogProgress(
						DriveOrWalkActivity.this,
						getString(R.string.mapnavi_launch_tip));
			}
			Intent intent = new Intent();
			// Longitude comes first, so lon 116.4 and lat 39.9 give "116.4,39.9".
			String latlon = end_poi.getLon() + "," + end_poi.getLat();
			MapApplication app = (MapApplication) getApplicationContext();
			GeoPoint p = app.getMyPosition();
			if (p != null) {
				Location myloc = new Location("");
				// E6 integers are divided by 1,000,000, so 39900000 becomes 39.9 degrees.
				myloc.setLatitude(((double) p.getLatitudeE6()) / 1000000);
				myloc.setLongitude(((double) p.getLongitudeE6()) / 1000000);
				intent.putExtra("loc", myloc);
			}
			intent.putExtra("name", end_poi.getName());
			intent.putExtra("address", end_poi.getAddress());
			intent.putExtra("city", end_poi.getRegionName());
			intent.putExtra("lonlat", latlon);
			// model holds the kind of the last tab picked through onTabChanged, or 0 if no change
			// has happened.
			intent.putExtra("model", model);
			intent.setClass(DriveOrWalkActivity.this, MapNaviActivity.class);
			startActivityForResult(intent, DISSMISSDIALOG);
		} else {
			DialogUtil.showToast(this, R.string.toast_navigation_invalid);
		}
	}

	@Override
	public void onBackPressed() {
		// With the "back" extra set, goBack runs before the default back handling.
		if (getIntent().getBooleanExtra("back", false)) {
			goBack(this);
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a canceled result from navigation closes the progress dialog; other results leave
		// it open.
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == DISSMISSDIALOG) {
				if (intentProgress != null) {
					intentProgress.dismiss();
				}
			}
		}
	}

	/**
	 * Turns the inner segments of one route into rows, leaving out the first and last segments. A
	 * route with 5 segments gives 3 rows.
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private RouteObject mRouteObject;
		private int mCount;

		public ResultAdapter(Context context, RouteObject routeObject) {

			mInflater = LayoutInflater.from(context);
			if (routeObject != null) {
				mRouteObject = routeObject;
				// mHandler only builds this adapter for lists with more than two segments, so the
				// count stays positive.
				mCount = routeObject.getSegInfos().size() - 2;
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {

			return mCount;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bus_detail_item, null);
				holder = new ViewHolder();

				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.info.setTypeface(Typeface.MONOSPACE);

				holder.info.setPadding(4, 6, 4, 6);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mRouteObject != null) {

				try {
					// Row position p shows segment p + 1, with its icon chosen by using the action
					// as an index into RouteInfo.imgActions.
					if (position < mRouteObject.getSegInfos().size() - 2) {

						SegInfo segInfo = (SegInfo) mRouteObject.getSegInfos().get(
								position + 1);

						holder.icon1
								.setImageResource(RouteInfo.imgActions[segInfo
										.getAction()]);
						SegInfo segInfo1 = (SegInfo) mRouteObject.getSegInfos().get(
								position + 1);
						String name = Utils.formatStr(segInfo1.getInfo());
						Spanned tmpName = parseStr(name);
						// The segment text is replaced by the plain text of its parsed form. Later
						// reads of getInfo, such as the share text, see this version, and showing
						// the row again parses that form.
						segInfo1.setInfo(tmpName.toString());
						if (tmpName != null && !"".equals(tmpName)) {
							holder.info.setText(tmpName);
						} else {
							holder.info.setText(name);
						}
					}
				} catch (Exception e) {

				}
			}

			// The row view's id is set to its position.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {

			ImageView icon1;
			TextView info;
		}
	}

	private static final String FAST_TAB = "fast_tab";
	private static final String SHORT_TAB = "short_tab";
	private static final String CHEAP_TAB = "cheap_tab";

	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The message itself is not read; the case comes from who_request_data, so a replay
			// only needs that field set. Each route case hides the spinner, shows the tab's list
			// and fills it only when there are more than two segments, because the adapter drops
			// the first and last.
			switch (who_request_data) {
			case FAST:
				setProgressBar(FAST, View.GONE);
				if (routeObject_fast != null) {
					List<SegInfo> vetSegInfo = routeObject_fast.getSegInfos();
					if (vetSegInfo != null && vetSegInfo.size() > 2) {
						showDistance(routeObject_fast.getDis(), FAST);
						fast_listview.setAdapter(new ResultAdapter(
								DriveOrWalkActivity.this, routeObject_fast));
						tv_search_result_no_info.setVisibility(View.GONE);
						progressBar_fast.setVisibility(View.GONE);
					} else {
						tv_search_result_no_info.setVisibility(View.GONE);
					}
				} else {
					tv_search_result_no_info.setVisibility(View.GONE);
				}
				break;
			case SHORT:
				setProgressBar(SHORT, View.GONE);
				if (routeObject_short != null) {
					List<SegInfo> vetSegInfo = routeObject_short.getSegInfos();
					if (vetSegInfo != null && vetSegInfo.size() > 2) {
						showDistance(routeObject_short.getDis(), SHORT);
						short_listview.setAdapter(new ResultAdapter(
								DriveOrWalkActivity.this, routeObject_short));
						tv_search_result_no_info.setVisibility(View.GONE);
						progressBar_fast.setVisibility(View.GONE);
					} else {
						tv_search_result_no_info.setVisibility(View.GONE);
					}
				} else {
					tv_search_result_no_info.setVisibility(View.GONE);
				}
				break;
			case CHEAP:
				setProgressBar(CHEAP, View.GONE);
				if (routeObject_cheap != null) {
					List<SegInfo> vetSegInfo = routeObject_cheap.getSegInfos();
					if (vetSegInfo != null && vetSegInfo.size() > 2) {
						showDistance(routeObject_cheap.getDis(), CHEAP);
						cheap_listview.setAdapter(new ResultAdapter(
								DriveOrWalkActivity.this, routeObject_cheap));
						tv_search_result_no_info.setVisibility(View.GONE);
						progressBar_fast.setVisibility(View.GONE);
					} else {
						tv_search_result_no_info.setVisibility(View.GONE);
					}
				} else {
					tv_search_result_no_info.setVisibility(View.GONE);
				}
				break;
			// Walking results go into short_listview, the only tab walking has.
			case WALK:
				setProgressBar(WALK, View.GONE);
				if (routeObject_walk != null) {
					List<SegInfo> vetSegInfo = routeObject_walk.getSegInfos();
					if (vetSegInfo != null && vetSegInfo.size() > 2) {
						showDistance(routeObject_walk.getDis(), WALK);
						short_listview.setAdapter(new ResultAdapter(
								DriveOrWalkActivity.this, routeObject_walk));
						tv_search_result_no_info.setVisibility(View.GONE);
						progressBar_fast.setVisibility(View.GONE);
					} else {
						progressBar_fast.setVisibility(View.GONE);
						tv_search_result_no_info.setVisibility(View.GONE);
					}
				} else {
					progressBar_fast.setVisibility(View.GONE);
					tv_search_result_no_info.setVisibility(View.GONE);
				}
				break;
			
			case GET_NULL:
				progressBar_fast.setVisibility(View.GONE);
				tv_search_result_no_info.setVisibility(View.GONE);
				break;
			// Reached when onResult finds a walking route whose getDis is over 10.
			case ROUTE_IS_TOO_LONG:
				Toast.makeText(DriveOrWalkActivity.this, R.string.foot_fail,
						Toast.LENGTH_SHORT).show();
				progressBar_fast.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	public void onResult(final Object result, int type, int state) {

		switch (type) {
		// Only type 200 is handled. The inner cases 0, 1, 3 and 5 are FAST, SHORT, WALK and CHEAP.
		case 200:{
			switch (who_request_data) {
			case 0:
				routeObject_fast = (RouteObject)result;
				break;
			case 1:
				//最短
				routeObject_short = (RouteObject)result;
				break;
			case 3: {
				if (result != null) {
					routeObject_walk = (RouteObject)result;
					// A walking distance over 10 switches who_request_data to ROUTE_IS_TOO_LONG,
					// so later handler messages run the toast case until a new search or tab
					// change sets the field again.
					if (routeObject_walk.getDis() > 10 && mHandler != null) {
						who_request_data = ROUTE_IS_TOO_LONG;
						mHandler.sendEmptyMessage(who_request_data);
					}
				} else {	 //显示未获取到数据
					mHandler.sendEmptyMessage(GET_NULL);
				}
				}
				break;
			case 5:
				//最经济
				routeObject_cheap = (RouteObject)result;
				break;
			}
			// Every non-null result posts a message so the list is drawn on the handler's thread,
			// which is the main thread the activity was created on. A null result posts GET_NULL
			// instead.
			if(result!=null){
				RouteObject routeObject = (RouteObject)result;
				List<SegInfo> v = routeObject.getSegInfos();
				
				Message msg = new Message();
				msg.obj = v;
				mHandler.sendMessage(msg);
			}else{
				mHandler.sendEmptyMessage(GET_NULL);
			}
		
		}	break;
		default:
			break;
		}
	}

	private void showDistance(double distance, int which) {
		switch (which) {
		case FAST:
		case SHORT:
		case CHEAP:
			// car_img, when set, gets the car icon for driving kinds and the walking icon for
			// WALK.
			if (car_img != null) {
				car_img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_car));
			}
			break;
		case WALK:

			if (car_img != null) {
				car_img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_bus_foot));
			}
			break;
		}

		String distanceLabel = getString(R.string.total_distance);
		// Below 0.1 of getDis's unit, whole metres are shown, so 0.05 gives "50m". Otherwise one
		// truncated decimal is shown in km: 12.37 gives (int)123.7 = 123, then "12.3km".
		if (distance * 1000 < 100) {
			distance_tv.setText(distanceLabel + (int) (distance * 1000) + "m");
		} else {
			distance_tv.setText(distanceLabel + (int) (distance * 10) / 10.0
					+ "km");
		}
	}

	@Override
	protected void onDestroy() {
		// Saves every slot, the walking flag, the last kind and both POIs into MapApplication, so
		// a later launch with is_back_pressed can restore them through getDataFromApp.
		if (mDriveData == null) {
			mDriveData = new DriveData();
		}
		mDriveData.setIswalk(iswalk);
		mDriveData.setRouteObject_cheap(routeObject_cheap);
		mDriveData.setRouteObject_fast(routeObject_fast);
		mDriveData.setRouteObject_short(routeObject_short);
		mDriveData.setRouteObject_walk(routeObject_walk);

		mDriveData.setWho_request_data(who_request_data);

		mDriveData.setStart_poi(start_poi);
		mDriveData.setEnd_poi(end_poi);

		MapApplication app = (MapApplication)getApplicationContext();
		app.setmDriveData(mDriveData);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		/** 在程序暂停时将当前的tabhost的tag存储起来 */
		if (!iswalk) {
			/** 如果是驾车，就把它的tabhost的当前tag值存储起来 */
			if (FAST_TAB.equals(mTabHost.getCurrentTabTag())) {
				updateXml(FAST_TAB);
			} else if (SHORT_TAB.equals(mTabHost.getCurrentTabTag())) {
				updateXml(SHORT_TAB);
			} else if (CHEAP_TAB.equals(mTabHost.getCurrentTabTag())) {
				updateXml(CHEAP_TAB);
			}
		}
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	// MAP_DRIVE_TAB_KEYWORD表示驾车时存储各选项卡tag值key
	/** 实现每次重开界面时不需要把各选项卡默认选中第一个表示最快选项卡但需要定格在上次重之前打开的列表 */
	private void updateXml(String value) {
		// The default shared preferences file holds the tag; commit writes it before returning.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MAP_DRIVE_TAB_KEYWORD, value);
		editor.commit();
	}

	/**
	 * Returns FAST_TAB when no tag was saved.
	 */
	private String getXml(String key) {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				key, FAST_TAB);
	}

	/**
	 * Picks the route of the current kind. It then either stores { route, index, false } on
	 * MapApplication and opens MapViewActivity in view type 2, or starts the share flow. With no
	 * route, a failure toast shows.
	 */
	private void to_look(int index, Boolean isShare) {
		
		switch (who_request_data) {
		case 0:
			routeObject = routeObject_fast;
			break;
		case 1:
			routeObject = routeObject_short;
			break;
		case 3:
			routeObject = routeObject_walk;
			
			break;
		case 5:
			routeObject = routeObject_cheap;
			break;
		}
		
		if (routeObject != null) {
			if (!isShare) {
				//点击结果列表
				Object[] obj = { routeObject, index, isShare};
				MapApplication app = (MapApplication) getApplicationContext();
				MapViewActivity.setViewType(2);
				app.setIntentData(obj);
				
				goTo(this, MapViewActivity.class, null);
			} else {
				if (routeObject != null) {
					//点击分享 线路
					sendToFriend(routeObject);
				} else {
					Toast.makeText(DriveOrWalkActivity.this, "路线信息为空，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			String failText = getResources().getString(R.string.get_data_fail);
			Toast.makeText(this, failText, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送给好友<br>
	 * 先在地图上显示路线，再打开分享界面
	 * 
	 */
	private void sendToFriend(final RouteObject ro) {
		// Draws the route on the shared MapBaseActivity's line view, zooms to the route's level
		// and centres between its first and last points. After 10 ms it opens ShareDialogActivity
		// with every segment's info, one per line, under the share_line heading. Nothing happens
		// without a base activity and line view.
		MapApplication mApp = (MapApplication) this.getApplication();
		mApp.getMapView();
		final MapBaseActivity mapBaseActivity = mApp.getBaseActivity();

		Object[] objs = { ro, 0, true};
		if (objs == null || objs.length != 3 || objs[0] == null) {
			return;
		}

		final RouteObject route_data = (RouteObject) objs[0];

		if (mapBaseActivity != null && mapBaseActivity.getLineView() != null) {
			MapViewActivity.drawLine = true;
			mapBaseActivity.getLineView().setRouteObject(route_data);
			mapBaseActivity.getLineView().setRoutePosition(
					StringUtil.str2Int("" + objs[1]));
			mapBaseActivity.getLineView().showLineUI();
			int ZoomLevel = route_data.getMZoomLevel();
			mapBaseActivity.getUiController().getMapController()
					.setZoom(ZoomLevel);
			mapBaseActivity.getUiController().updateScale();
			mapBaseActivity.getUiController().getMapController()
					.animateTo(getLineCenter(ro));

			// objs[2] is true here, so the share screen opens whenever the line view exists.
			if ((Boolean) objs[2]) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						StringBuffer strEmailBody = new StringBuffer();
						strEmailBody.append(getString(R.string.share_line)
								+ "\n");
						for (int i = 0; i < route_data.getSegInfos().size(); i++) {
							strEmailBody.append(
									((SegInfo) route_data.getSegInfos().get(i)).getInfo())
									.append("\n");
						}
						Intent share_intent = new Intent(
								DriveOrWalkActivity.this,
								ShareDialogActivity.class);
						// Share type 21 is passed on as given.
						share_intent
								.putExtra(
										Configs.EXTRA_RENREN_SHARE_TYPE,
										21);
						share_intent.putExtra(Configs.EXTRA_CONTENT,
								strEmailBody.toString());
						startActivity(share_intent);
					}
				}, 10);
			}
		}
	}

	
	/**
	 * Averages the action points of the first and last segments with integer division, using x as
	 * longitude and y as latitude, then multiplies each by 10. For example, y values 100 and 201
	 * give 150 and then 1500. The segment list must not be empty.
	 */
	private static GeoPoint getLineCenter(RouteObject routeData) {
		List<SegInfo> SegInfoList = routeData.getSegInfos();
		int startLat = SegInfoList.get(0).getActPoint().y;
		int startLon = SegInfoList.get(0).getActPoint().x;

		int endLat = SegInfoList.get(SegInfoList.size() - 1)
				.getActPoint().y;
		int endLon = SegInfoList.get(SegInfoList.size() - 1)
				.getActPoint().x;

		int lat = (startLat + endLat) / 2;
		int lon = (startLon + endLon) / 2;
		GeoPoint point = new GeoPoint(lat * 10, lon * 10);
		return point;
	}
}
