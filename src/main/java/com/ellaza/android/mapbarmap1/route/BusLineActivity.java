/*
 * Shows the bus transfer results between a start and an end POI in three tabs: fastest arrival,
 * fewest transfers and least walking. onCreate builds the views and tabs, reads the POIs from the
 * Intent and may restore cached results from MapApplication. It then opens the tab saved in
 * preferences and either shows that tab's cached list or starts a search. Each search posts its
 * result to mHandler, tagged with its search type, and the handler fills that type's list.
 * Switching tabs searches each type at most once while its flag stays set, and onPause and
 * onDestroy save the current tab and the results for the next launch.
 */
package com.ellaza.android.mapbarmap1.route;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.ads.AdView;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.BusData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公交结果列表界面
 */
public class BusLineActivity extends MapJumpActivity implements OnTabChangeListener,
		SearcherListener, OnItemClickListener, OnClickListener {
	/**
	 * Preference key that holds the tag of the tab open at the last onPause; showTab reads it to
	 * pick the starting tab.
	 */
	public static final String MAP_BUS_TAB_KEYWORD = "MAP_BUS_TAB_KEYWORD";

	/**
	 * These three values are the search types passed to searchTransfer and carried as message
	 * arg1; they are not tab indices (tab 0 is fast_arrive, 1 less_change, 2 less_walk).
	 */
	private static final int LESS_WALK = 0;// 公交最少步行
	private static final int LESS_CHANGE = 2;// 公交最少换乘
	private static final int FAST_ARRIVE = 3;// 公交最快到达

	private LinearLayout pubId;// view的id
	private TabHost mTabHost;// tab主组件
	private TextView tv_start_poi_name, tv_end_poi_name;
	private Button btn_return;// 返回按钮
	private ListView lessChangeListView,// 最少换乘
			lessWalkListView,// 最少步行
			fastArriveListView;// 最快到达
	private BusSearcher mBusSearcher;// 搜索器
	private RelativeLayout layout_add;// 广告view的id
	private AdView adView;// 广告view
	private ProgressBar progressBar_bus_line;// 进度条
	private TextView tv_search_result_no_info;// 无结果
	public static final String CITY = "city";// city键
	private List<TransferObject> transferList_change,
			transferList_walk, transferList_fast;// 三种公交换乘结果集
	private POIObject start_poi, // 起点POI
			end_poi; // 终点POI
	/**
	 * Message code for a null search result; onResult posts it and mHandler answers it by showing
	 * the no-result text.
	 */
	private final int GET_NULL = 6;// 结果为空
	private ImageView iv_close;
	/**
	 * Only search() writes this field, so it holds the type of the last search started; the
	 * handler does not read it.
	 */
	private int type = LESS_CHANGE;
	/**
	 * Each flag stays true until search() sends a request of that type, and onTabChanged searches
	 * only while it is set; a failed network check leaves it set, so the next visit to the tab
	 * tries again.
	 */
	private boolean search_less_change = true;
	private boolean search_less_walk = true;
	private boolean search_fast_arrive = true;
	/**
	 * These lists back the adapters, and onItemClick reads rows from them by position, so each
	 * must stay the same object its ListView's adapter was built on.
	 */
	private List<HashMap<String, String>> list_less_change = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list_less_walk = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list_fast_arrive = new ArrayList<HashMap<String, String>>();
	private BusData busLineData = null;
	/**
	 * True only when the Intent extras ask to restore results that onDestroy saved in
	 * MapApplication.
	 */
	private boolean is_back_pressed = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is the API level as a string; returning false on Honeycomb and later
		// shows no options menu there.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {

			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_line);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.title_bus_list));
		((Button) findViewById(R.id.btn_show_map)).setVisibility(View.GONE);

		// Order matters: createTabs pads pubId, which initView looks up, and showTab needs the
		// tabs, the POIs from initInfo and any restored lists.
		initView();
		createTabs();
		initInfo();
		showAds();
		// The restored POIs replace those from the Intent, and setTextInfo runs again so the
		// labels show them.
		if (is_back_pressed) {
			getDataFromApp();
			setTextInfo();
		}
		showTab();
	}

	private void getDataFromApp() {
		MapApplication app = (MapApplication) getApplicationContext();
		busLineData = app.getBusLineData();
		// With nothing saved the fields keep their Intent values, and showTab starts fresh
		// searches.
		if (busLineData != null) {
			transferList_change = busLineData.getTransferList_change();
			transferList_walk = busLineData.getTransferList_walk();
			transferList_fast = busLineData.getTransferList_fast();
			start_poi = busLineData.getStart_poi();
			end_poi = busLineData.getEnd_poi();
		}
	}

	/**
	 * 添加mTabHost
	 * 
	 * @return TabSpec返回spec
	 */
	public TabSpec iniTabs(Class<?> switchclass, String tag, String title,
			int drawable) {
		// The switchclass and title arguments are not used; the tab is only an inflated layout
		// whose background is the given state drawable.
		View tab = LayoutInflater.from(this).inflate(R.layout.layout_tab, null);
		tab.setBackgroundResource(drawable);
		TabSpec tempSpec;

		tempSpec = mTabHost.newTabSpec(tag);
		tempSpec.setIndicator(tab);
		return tempSpec;

	}

	/**
	 * 创建tabs
	 */
	private void createTabs() {

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		if (mTabHost != null) {

			// The add order fixes the indexes that setTabTitleColor and showTab rely on:
			// fast_arrive is 0, less_change 1, less_walk 2.
			TabSpec fastArriveTab = iniTabs(BusLineActivity.class,
					"fast_arrive", "最快到达", R.drawable.btn_bus_fastarrive_state);
			fastArriveTab.setContent(R.id.fastArrive);
			mTabHost.addTab(fastArriveTab);

			TabSpec lessChangeTab = iniTabs(BusLineActivity.class,
					"less_change", "最少换乘", R.drawable.btn_bus_less_change_state);
			lessChangeTab.setContent(R.id.lessChange);
			mTabHost.addTab(lessChangeTab);

			TabSpec lessWalkTab = iniTabs(BusLineActivity.class, "less_walk",
					"最少步行", R.drawable.btn_bus_less_walk_state);
			lessWalkTab.setContent(R.id.lessWalk);
			mTabHost.addTab(lessWalkTab);

			setTabTitleColor(mTabHost.getCurrentTab());
			Drawable db = getResources().getDrawable(R.drawable.btn_bus_tab_a);
			TabWidget tw = mTabHost.getTabWidget();
			Log.v("MapbarTrunk", "TabCount=" + tw.getChildCount());
			// Every tab view gets the intrinsic height of btn_bus_tab_a, and pubId is padded down
			// by the same height so the content starts below the tab row.
			for (int i = 0; i < tw.getTabCount(); i++) {
				View relLayout = tw.getChildTabViewAt(i);
				relLayout.getLayoutParams().height = db.getIntrinsicHeight();
			}
			pubId.setPadding(0, db.getIntrinsicHeight(), 0, 0);

		}
		// The listener is attached after the tabs are added, so adding them calls no onTabChanged
		// and starts no search.
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Gives the selected index its focused background and the other two their normal ones; it
	 * assumes exactly three tabs, and an index outside 0 to 2 changes nothing.
	 */
	private void setTabTitleColor(int currentTab) {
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
				ll_0.setBackgroundResource(R.drawable.btn_bus_foucs_02);
				ll_1.setBackgroundResource(R.drawable.btn_bus_tab_b);
				ll_2.setBackgroundResource(R.drawable.btn_bus_tab_c);
				break;
			case 1:
				ll_0.setBackgroundResource(R.drawable.btn_bus_tab_a);
				ll_1.setBackgroundResource(R.drawable.btn_bus_foucs_03);
				ll_2.setBackgroundResource(R.drawable.btn_bus_tab_c);
				break;
			case 2:
				ll_0.setBackgroundResource(R.drawable.btn_bus_tab_a);
				ll_1.setBackgroundResource(R.drawable.btn_bus_tab_b);
				ll_2.setBackgroundResource(R.drawable.btn_bus_foucs_04);
				break;

			}
		}
	}

	/**
	 * 初始界面上的控件
	 */
	private void initView() {
		pubId = (LinearLayout) findViewById(R.id.pubId);
		tv_start_poi_name = (TextView) findViewById(R.id.tv_start_poi_name);
		tv_end_poi_name = (TextView) findViewById(R.id.tv_end_poi_name);
		lessChangeListView = (ListView) findViewById(R.id.less_change_listview);
		lessWalkListView = (ListView) findViewById(R.id.less_walk_listview);
		fastArriveListView = (ListView) findViewById(R.id.fast_arrive_listview);
		lessChangeListView.setOnItemClickListener(this);
		lessWalkListView.setOnItemClickListener(this);
		fastArriveListView.setOnItemClickListener(this);
		progressBar_bus_line = (ProgressBar) findViewById(R.id.progressBar_bus_line);
		tv_search_result_no_info = (TextView) findViewById(R.id.tv_search_result_no_info);
		mBusSearcher = new BusSearcherImpl(this);
		mBusSearcher.setOnResultListener(this);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);
		adView = (AdView) this.findViewById(R.id.ad);
		iv_close = (ImageView) findViewById(R.id.img_close_pic);
	}

	/**
	 * 获取Intent传递过来的信息
	 */
	private void initInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing flag reads as false, so a plain launch always shows fresh data instead
				// of restored results.
				is_back_pressed = bundle.getBoolean("is_back_pressed", false);
				start_poi = (POIObject) bundle.getSerializable("start_poi");
				end_poi = (POIObject) bundle.getSerializable("end_poi");
				setTextInfo();
			}
		}
	}

	private void showAds() {
	}

	private void setTextInfo() {
		// Each label shows the name, plus a comma and the address when the address is non-null.
		if (start_poi != null) {
			String str = start_poi.getName();
			if (start_poi.getAddress() != null) {
				str = str + "," + start_poi.getAddress();
			}
			tv_start_poi_name.setText(str);
		}
		if (end_poi != null) {
			String str = end_poi.getName();
			if (end_poi.getAddress() != null) {
				str = str + "," + end_poi.getAddress();
			}
			tv_end_poi_name.setText(str);
		}
	}

	private void showTab() {
		// getXml falls back to "fast_arrive", so on first launch the fastest tab opens and is
		// searched.
		if ("fast_arrive".equals(getXml(MAP_BUS_TAB_KEYWORD))) {
			// Cached results are shown without a search, but the tab's search flag stays set, so a
			// later tab change to it still searches.
			if (transferList_fast != null && transferList_fast.size() > 0) {
				initListView(transferList_fast, FAST_ARRIVE);
			} else {
				search(FAST_ARRIVE);
			}
			mTabHost.setCurrentTab(0);
		} else if ("less_change".equals(getXml(MAP_BUS_TAB_KEYWORD))) {
			if (transferList_change != null && transferList_change.size() > 0) {
				initListView(transferList_change, LESS_CHANGE);
			} else {
				search(LESS_CHANGE);
			}
			mTabHost.setCurrentTab(1);
		} else if (getXml(MAP_BUS_TAB_KEYWORD).equals("less_walk")) {
			if (transferList_walk != null && transferList_walk.size() > 0) {
				initListView(transferList_walk, LESS_WALK);
			} else {
				search(LESS_WALK);
			}
			mTabHost.setCurrentTab(2);
		}
	}

	/**
	 * 发起搜索
	 * 
	 * @param type
	 *            有3种类型:公交最少换乘、最少步行、最快到达
	 */
	private void search(final int type) {
		// The toast length 0 is Toast.LENGTH_SHORT.
		if (!checkNetState()) {// 判断网络状态
			Toast.makeText(BusLineActivity.this,
					getResources().getString(R.string.alert_net_failed_checkout_mobile), 0).show();
		} else if (start_poi != null && end_poi != null) {
			// This field holds the type of the most recent search call. Each request's listener
			// passes its own type to the handler as arg1, so a result is shown under its own tab.
			this.type = type;
			tv_search_result_no_info.setVisibility(View.GONE);// 隐藏无公交信息
			progressBar_bus_line.setVisibility(View.VISIBLE);
			// This anonymous listener replaces the activity, which initView set as listener. Each
			// call puts the result code in what and its own captured type in arg1.
			mBusSearcher.setOnResultListener(new SearcherListener() {
				@Override
				public void onResult(Object result, int code, int state) {
					mHandler.sendMessage(mHandler.obtainMessage(code, type, 0, result));
				}
			});
			mBusSearcher.searchTransfer(start_poi.getRegionName(),
					start_poi.getLat(), start_poi.getLon(), end_poi.getLat(),
					end_poi.getLon(), type);
			// The flag is cleared only after a request is sent, so a later tab visit shows the
			// running or finished result and does not search again.
			switch (type) {
			case LESS_WALK:
				search_less_walk = false;
				break;
			case LESS_CHANGE:
				search_less_change = false;
				break;
			case FAST_ARRIVE:
				search_fast_arrive = false;
				break;
			}
		}
	}

	/**
	 * Any result hides the spinner, then the list for this type is rebuilt, and its adapter is
	 * filled from transferList.
	 */
	private void initListView(List<TransferObject> transferList, int type) {
		progressBar_bus_line.setVisibility(View.GONE);
		switch (type) {
		case LESS_WALK:
			// A non-empty list is swapped for a new one so a second result does not add rows after
			// the old ones; an empty list is reused as is.
			if (list_less_walk != null && list_less_walk.size() > 0) {
				list_less_walk = new ArrayList<HashMap<String, String>>();
			}

			if (list_less_walk == null) {
				list_less_walk = new ArrayList<HashMap<String, String>>();
			}
			if (lessWalkListView != null) {
				lessWalkListView.setAdapter(getAdapter(list_less_walk,
						transferList));
			}
			break;
		case LESS_CHANGE:
			if (list_less_change != null && list_less_change.size() > 0) {
				list_less_change = new ArrayList<HashMap<String, String>>();
			}

			if (list_less_change == null) {
				list_less_change = new ArrayList<HashMap<String, String>>();
			}
			if (lessChangeListView != null) {
				lessChangeListView.setAdapter(getAdapter(list_less_change,
						transferList));
			}
			break;
		case FAST_ARRIVE:
			if (list_fast_arrive != null && list_fast_arrive.size() > 0) {
				list_fast_arrive = new ArrayList<HashMap<String, String>>();
			}

			if (list_fast_arrive == null) {
				list_fast_arrive = new ArrayList<HashMap<String, String>>();
			}
			if (fastArriveListView != null) {
				fastArriveListView.setAdapter(getAdapter(list_fast_arrive,
						transferList));
			}
			break;
		}

	}

	/**
	 * 获取Adapter
	 */
	private SimpleAdapter getAdapter(List<HashMap<String, String>> list,
			List<TransferObject> transferList) {
		// Numbering counts only kept entries, so for [A, null, B] the rows are numbered 1 and 2
		// and the list positions still match the ListView positions.
		int number = 1;
		for (int i = 0; i < transferList.size(); i++) {
			TransferObject transferObject = transferList.get(i);
			// Null entries, and entries whose name StringUtil.isNull rejects, get no row.
			if (transferObject != null
					&& !StringUtil.isNull(transferObject.getName())) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("number", String.valueOf(number));
				map.put("distance", transferObject.getDistance() + "km");
				map.put("lineInfo", transferObject.getName());
				// The link is stored but not bound to any view; onItemClick reads it and passes it
				// on to the detail screen.
				map.put("link", transferObject.getLink());
				number++;
				list.add(map);
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.bus_list_item, new String[] { "number", "distance",
						"lineInfo" }, new int[] { R.id.bus_icon,
						R.id.distance_textview, R.id.line_info_textview });
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int point,
			long id) {
		String str_distance;
		String link;
		Bundle bundle = new Bundle();
		// The list is chosen by the current tab tag, because all three ListViews share this
		// listener; any tag other than the first two means the fastest list.
		if (mTabHost.getCurrentTabTag().equals("less_change")) {
			str_distance = list_less_change.get(point).get("distance");
			link = list_less_change.get(point).get("link");
		} else if (mTabHost.getCurrentTabTag().equals("less_walk")) {
			str_distance = list_less_walk.get(point).get("distance");
			link = list_less_walk.get(point).get("link");
		} else {
			str_distance = list_fast_arrive.get(point).get("distance");
			link = list_fast_arrive.get(point).get("link");
		}
		// The distance passes on with its "km" suffix, as shown in the row.
		bundle.putString("distance", str_distance);
		bundle.putString("link", link);
		bundle.putSerializable("start_poi", start_poi);
		bundle.putSerializable("end_poi", end_poi);
		goTo(this, BusDetailActivity.class, bundle);
	}

	/**
	 * 保存xml
	 * 
	 * @param value
	 *            当前选中的tab标签
	 */
	private void updateXml(String value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		editor.putString(MAP_BUS_TAB_KEYWORD, value);
		// commit() writes synchronously, so the tab is stored before onPause returns.
		editor.commit();
	}

	/**
	 * 获取xml
	 */
	private String getXml(String key) {
		// Returns "fast_arrive" when the key was never written, so showTab always matches one of
		// its branches.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				key, "fast_arrive");
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mTabHost != null) {
			// The backgrounds are recolored on every change, even when no search starts.
			setTabTitleColor(mTabHost.getCurrentTab());
		}
		if (tabId.equals("less_change")) {
			if (search_less_change) {
				search(LESS_CHANGE);
			}
		} else if (tabId.equals("less_walk")) {
			if (search_less_walk) {
				search(LESS_WALK);
			}
		} else if (tabId.equals("fast_arrive")) {
			if (search_fast_arrive) {
				search(FAST_ARRIVE);
			}
		}
	}

	/**
	 * Saves the tag of the visible tab so the next onCreate reopens it through showTab.
	 */
	@Override
	protected void onPause() {
		if ("less_change".equals(mTabHost.getCurrentTabTag())) {
			updateXml("less_change");
		} else if ("less_walk".equals(mTabHost.getCurrentTabTag())) {
			updateXml("less_walk");
		} else if ("fast_arrive".equals(mTabHost.getCurrentTabTag())) {
			updateXml("fast_arrive");
		}
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResult(Object result, int type, int state) {
		switch (type) {
		case 100:
			if (result != null) {
				List<TransferObject> transferList = (List<TransferObject>) result;
				Message msg = new Message();
				msg.what = 100;
				msg.obj = transferList;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(GET_NULL);
			}
			break;
		}
	}

	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, so search
	 * results are applied to the views on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// A non-empty list is stored under its arg1 type and displayed; an empty or null
				// list shows the no-result text, and any earlier results stay cached.
				if (msg.obj != null && ((List<TransferObject>) msg.obj).size() > 0) {
					switch (msg.arg1) {
					case LESS_WALK:
						transferList_walk = (List<TransferObject>) msg.obj;
						initListView(transferList_walk, msg.arg1);
						break;
					case LESS_CHANGE:
						transferList_change = (List<TransferObject>) msg.obj;
						initListView(transferList_change, msg.arg1);
						break;
					case FAST_ARRIVE:
						transferList_fast = (List<TransferObject>) msg.obj;
						initListView(transferList_fast, msg.arg1);
						break;
					}
					 // initListView already hid the spinner; the no-result text is hidden here
					 // too, in case an earlier empty result showed it.
					 progressBar_bus_line.setVisibility(View.GONE);
					tv_search_result_no_info.setVisibility(View.GONE);// 隐藏无公交信息
				} else {
					progressBar_bus_line.setVisibility(View.GONE);
					tv_search_result_no_info.setVisibility(View.VISIBLE);// 显示无公交信息
				}
				break;
			case GET_NULL:
				progressBar_bus_line.setVisibility(View.GONE);
				tv_search_result_no_info.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();

		// measure(0, 0) uses UNSPECIFIED specs, so the ad bar's natural height becomes the tab
		// content's bottom padding and the lists do not sit under it.
		layout_add.measure(0, 0);
		findViewById(android.R.id.tabcontent).setPadding(
				0,
				0,
				0,
				layout_add.getMeasuredHeight());
		MapbarExternal.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// The current POIs and all three lists go into MapApplication, where getDataFromApp reads
		// them when the next instance starts with is_back_pressed.
		if(busLineData==null)busLineData = new BusData();
		busLineData.setStart_poi(start_poi);
		busLineData.setEnd_poi(end_poi);
		busLineData.setTransferList_change(transferList_change);
		busLineData.setTransferList_fast(transferList_fast);
		busLineData.setTransferList_walk(transferList_walk);
		MapApplication app = (MapApplication) getApplicationContext();
		app.setBusLineData(busLineData);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_return:
			goBack(this);
			break;
		// Closing the ad hides its bar and clears the bottom padding that onResume added for it.
		case R.id.img_close_pic:
			layout_add.setVisibility(View.GONE);
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
			iv_close.setVisibility(View.GONE);
			findViewById(android.R.id.tabcontent).setPadding(0, 0, 0, 0);
			break;
		}
	}



}
