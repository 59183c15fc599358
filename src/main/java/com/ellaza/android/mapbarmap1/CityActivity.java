/*
 * Lets the user pick a city from three tabs (recent picks, a province-to-city tree and a name
 * search) and hands the choice back to the caller. City data lives in a local store reached
 * through SuggestionProviderUtil. When the province list there is missing or shorter than the
 * count saved in preferences, getDataFromNet downloads it, writes provinces and their cities, and
 * signals mHandler to fill the tree. The static isRunning flag ties the download callback to a
 * polling Runnable so the tree is not read while rows are still being written. Every pick goes
 * through returnResult, which records it as history, writes the start and end keyword preferences
 * according to mPointType, and then either returns an Intent result or goes back through goBack.
 */
package com.ellaza.android.mapbarmap1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.navi.DebugManager;
import com.ellaza.android.mapbarmap1.pojo.CityInfo;
import com.ellaza.android.mapbarmap1.pojo.MTermDataInfo;
import com.ellaza.android.mapbarmap1.service.ServiceWebActivity;
import com.ellaza.android.mapbarmap1.util.DataAnalyze;
import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.widget.SuggestAble;
import com.ellaza.android.widget.SuggestView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Acts as its own listener for tab changes, clicks, list and expandable-list events, and as the
 * SuggestAble source for the search box, so all user input lands in the methods of this class.
 */
public class CityActivity extends MapJumpActivity implements
														TabHost.OnTabChangeListener, View.OnClickListener,
														ExpandableListView.OnChildClickListener, SuggestAble ,
														ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener,
														AdapterView.OnItemClickListener{
	
	/**
	 * Children of whichever group the adapter last counted in getChildrenCount; getChildView and
	 * onChildClick index into it by childPosition, so it only matches the group that was counted
	 * most recently.
	 */
	private Vector<CityInfo> vChilds;
	private ExpandableListView city_alls_list;
	private ListView city_history_list;
	private ListView city_search_list;
	/**
	 * Set the first time the search tab is shown, so the check for an empty city store on that tab
	 * runs once per activity instance.
	 */
	private boolean isShowAll = false;
	private SuggestView city_search_key;
	private Button city_search_go;
	private ImageButton btn_key_clean;
	/**
	 * Names from the last successful search; onItemClick maps a tapped row position straight into
	 * this array, so it must stay in step with the adapter set in onClick.
	 */
	private String[] mSearchCitys;
	/**
	 * Backs the history list adapter; initInfo drops entries without a location, so row positions
	 * match this list after that filtering.
	 */
	private ArrayList<CityInfo> mHistoryCitys;
	private ProgressBar progressbar_city_list;
	private TabHost tabs;
	private MapApplication app;
	/**
	 * Static, so it is shared by every instance; true from the start of a download response until
	 * its rows are written, and polled by the Runnable in onTabChanged.
	 */
	private static boolean isRunning = false;
	public final String SERVER_ADDRESS = "http://service.example/";
	public final String HOT_SEARCH = "search/?gb=02&";
	private final String TAG = "CityAcitivty";

	/**
	 * Preference keys whose values are written as name@location by updateXmlCity.
	 */
	public static final String MAP_SEARCH_START_KEYWORD = "MAP_SEARCH_START_KEYWORD";
	public static final String MAP_SEARCH_END_KEYWORD = "MAP_SEARCH_END_KEYWORD";
	/**
	 * Extra keys of the result Intent built in returnResult: the chosen city name and its location
	 * string.
	 */
	public static final String BUNDLE_KEY_CITY_LATLON = "BUNDLE_KEY_CITY_LATLON";
	public static final String BUNDLE_KEY_CITY_RETURN_VALUE = "CITY_RETURN_VALUE";
	/**
	 * Static cache of searchable city names, filled once from the store by getCityName and kept
	 * for as long as the process lives; keys and values hold the same name.
	 */
	public static HashMap<String, String> searchCity = new HashMap<String, String>();
	/**
	 * Chooses which keyword preferences updateXmlCity writes: 0 the start key, 1 the end key, 2
	 * both. It is public and static, so the value set last stays in effect for later instances.
	 */
	public static int mPointType = 2;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is the API level as a string; returning false from API 11 on means no
		// options menu is shown there.
		if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 11){
            return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}
	/**
	 * create a tab of city activity
	 * @param switchclass
	 * @param tag
	 * @param title
	 * @param drawable background of the tab
	 * @return TabHost.TabSpec
	 */
	public TabHost.TabSpec iniTabs(Class<?> switchclass, String tag, String title, int drawable) {
		
		// Only tag and drawable shape the result: the inflated layout_tab view gets the drawable
		// as background and becomes the indicator, while the caller sets the content with
		// setContent.
		View tab = LayoutInflater.from(this).inflate(R.layout.layout_tab, null);
		tab.setBackgroundResource(drawable);
		TabHost.TabSpec tempSpec = tabs.newTabSpec(tag);
		tempSpec.setIndicator(tab);
		
		return tempSpec;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application object carries the saved tab index and the from-home flag between
		// instances; see onSaveInstanceState.
		app = (MapApplication) getApplicationContext();
		setContentView(R.layout.activity_city);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.title_city));
		((Button) findViewById(R.id.btn_return)).setVisibility(View.GONE);

		((Button) findViewById(R.id.btn_return)).setVisibility(View.GONE);
		tabs = (TabHost) findViewById(R.id.tabhost);
		// setup() must run before addTab because this TabHost is found by id rather than hosted by
		// a TabActivity.
		tabs.setup();// initialize TabHost
		
		// Tabs are added in the order history, alls, search, giving indices 0, 1 and 2;
		// setTabTitleColor and the saved tab index both rely on that order.
		TabHost.TabSpec history = iniTabs(CityActivity.class, "history" ,"历史" ,R.drawable.btn_city_history_state);
		history.setContent(R.id.city_history_main);
		tabs.addTab(history); 
		
		TabHost.TabSpec alls = iniTabs(CityActivity.class, "alls" ,"全部" ,R.drawable.btn_city_all_state);
		alls.setContent(R.id.city_alls_main);
		tabs.addTab(alls); 
		
		TabHost.TabSpec search = iniTabs(CityActivity.class, "search" ,"搜索" ,R.drawable.btn_city_search_state);
		search.setContent(R.id.city_search_main);
		tabs.addTab(search); 
		
		// Every tab is forced to the intrinsic height of this drawable, and the content is padded
		// down by the same height so it starts below the tab bar.
		Drawable db = getResources().getDrawable(R.drawable.btn_city_all);
		TabWidget tw = tabs.getTabWidget();
		for(int i = 0;i< tw.getTabCount();i++) {
			View relLayout = tw.getChildTabViewAt(i);
			
			relLayout.getLayoutParams().height = db.getIntrinsicHeight();
		}
		
		tabs.getTabContentView().setPadding(0, db.getIntrinsicHeight(), 2, 0);
		
		tabs.setOnTabChangedListener(this);
		city_history_list = (ListView) findViewById(R.id.city_history_list);
		city_alls_list = (ExpandableListView) findViewById(R.id.city_alls_list);
		city_search_list = (ListView) findViewById(R.id.city_search_list);
		
		city_search_key = (SuggestView) findViewById(R.id.city_search_key);
		city_search_go = (Button) findViewById(R.id.city_search_go);
		btn_key_clean = (ImageButton) findViewById(R.id.btn_key_clean);
		progressbar_city_list = (ProgressBar) findViewById(R.id.progressbar_city_list);
		
		city_history_list.setOnItemClickListener(this);
		city_search_list.setOnItemClickListener(this);
		city_search_go.setOnClickListener(this);
		city_search_go.setBackgroundResource(R.drawable.ic_nearby_search_disable);
		btn_key_clean.setOnClickListener(this);
		
		city_alls_list.setOnChildClickListener(this);
		city_alls_list.setOnGroupExpandListener(this);
		city_alls_list.setOnGroupClickListener(this);
		
		
		city_search_key.setDropDownItemResourceId(R.layout.station_spinner_item);
		
		// The search box pulls its suggestions from getSuggestList below.
		city_search_key.setProvider(this);
		city_search_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking a suggestion only hides the keyboard; the search itself still waits for
				// the go button.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(city_search_key.getWindowToken(), 0);
			}
			
		});
		
		city_search_key.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the go button enabled only while the text is usable, and shows the clear
				// button only while the trimmed text is non-empty; clearing the text through
				// btn_key_clean comes back here and hides both again.
				String txt = s.toString();
				if(Utils.isStrAvail(txt)){	
					city_search_go.setEnabled(true);
					city_search_go.setBackgroundResource(R.drawable.ic_nearby_search_state);
				}
				else{
					city_search_go.setEnabled(false);
					city_search_go.setBackgroundResource(R.drawable.ic_nearby_search_disable);
				}
				if(!city_search_key.getText().toString().trim().equals("")){
			        btn_key_clean.setVisibility(View.VISIBLE);
				}else{
					btn_key_clean.setVisibility(View.GONE);
				}
			}
			
		});
		
		// Paints the tab backgrounds before any tab change has fired, since onTabChanged is what
		// repaints them later.
		setTabTitleColor(tabs.getCurrentTab());
		
		initInfo();	//init history city infomations .
		
		btn_key_clean.setVisibility(View.GONE);
		// The flag is set only by onSaveInstanceState, so the tab index is restored after a
		// recreate and then cleared so that a later fresh launch starts on the default tab.
		if(app.isCityFromHome()){
			tabs.setCurrentTab(app.getCityCurrentTab());
			app.setCityFromHome(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	/**
	 * Marks the selected tab by giving its title its pressed background and the other two their
	 * plain ones. It needs exactly three tabs at indices 0 to 2; any other index leaves the
	 * backgrounds unchanged.
	 */
	private void setTabTitleColor(int currentTab){
		if (tabs != null) {
			TabWidget tw = tabs.getTabWidget();
			View relLayout_0 = tw.getChildTabViewAt(0);
			LinearLayout ll_0 = (LinearLayout) relLayout_0.findViewById(R.id.tab_title);
			View relLayout_1 = tw.getChildTabViewAt(1);
			LinearLayout ll_1 = (LinearLayout) relLayout_1.findViewById(R.id.tab_title);
			View relLayout_2 = tw.getChildTabViewAt(2);
			LinearLayout ll_2 = (LinearLayout) relLayout_2.findViewById(R.id.tab_title);
			switch(currentTab){
			case 0:
				ll_0.setBackgroundResource(R.drawable.btn_city_history_p);
				ll_1.setBackgroundResource(R.drawable.btn_city_all);
				ll_2.setBackgroundResource(R.drawable.btn_city_search);
				break;
			case 1:
				ll_0.setBackgroundResource(R.drawable.btn_city_history);
				ll_1.setBackgroundResource(R.drawable.btn_city_all_p);
				ll_2.setBackgroundResource(R.drawable.btn_city_search);
				break;
			case 2:
				ll_0.setBackgroundResource(R.drawable.btn_city_history);
				ll_1.setBackgroundResource(R.drawable.btn_city_all);
				ll_2.setBackgroundResource(R.drawable.btn_city_search_p);
				break;
			}
		}
		
	}
	/**
	 * history city information
	 */
	private void initInfo() {

		// Loads the stored history entries (type 1), then refreshes each location from the city
		// data (type 2) or drops the entry if neither source has a location.
		mHistoryCitys = SuggestionProviderUtil.getCityList(this, null, 1);

		if(mHistoryCitys != null) {
			
			// Walks backwards so that remove(i) only shifts entries that have already been
			// visited.
			for(int i=mHistoryCitys.size() -1 ; i >= 0; i--) {
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(this, mHistoryCitys.get(i).getName(),
						2, -1, 1);
				if (vCityInfo != null && vCityInfo.size() != 0) {
					mHistoryCitys.get(i).setLocation(vCityInfo.get(0).getLocation());
				} else if (!Utils.isStrAvail(mHistoryCitys.get(i).getLocation())) {
					//如果 剖面点为null不显示数据库中该条记录
					mHistoryCitys.remove(i);
				} 
			}
			// The adapter is set only when something is left, so an empty history shows an empty
			// list and no divider.
			if(mHistoryCitys.size()>0){
				city_history_list.setAdapter(new ArrayAdapter<CityInfo>(this,
						R.layout.item_list_text, mHistoryCitys));
				city_history_list.addFooterView(new View(this));
				findViewById(R.id.groupsdividerid).setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void onTabChanged(String tab) {
		// Repaints the tab titles first, then loads data only for the tab that was opened: the
		// province tree for alls, and a one-time store check for search.
		setTabTitleColor(tabs.getCurrentTab());
		
		if (tab.equals("alls")) {
			Vector<CityInfo> vCityInfo = SuggestionProviderUtil
					.getCitys(this, null, 2,
							-1, 1);
			// The province count saved by the last download, defaulting to 32 when none was saved.
			// If the store holds at least that many provinces, the tree is shown straight away;
			// for example a saved 34 against 30 stored rows takes the download path.
			final int length = PreferenceManager.getDefaultSharedPreferences(CityActivity.this)
					.getInt("province_size", 32);
			Log.e("CityAcitivty", "length = " + length);
			Log.e("CityAcitivty", "vCityInfo = " + vCityInfo);
			if ((vCityInfo != null) && (vCityInfo.size() >= length)) {
				Log.e("CityAcitivty", "else");
				progressbar_city_list.setVisibility(View.GONE);
				city_alls_list.setVisibility(View.VISIBLE);
				city_alls_list.setAdapter(new MyExpandableListAdapter(this,
						vCityInfo));

			} else {
				Log.e("CityAcitivty", "vCityInfo.size() = " + (vCityInfo == null ? 0 : vCityInfo.size()));
				progressbar_city_list.setVisibility(View.VISIBLE);
				city_alls_list.setVisibility(View.GONE);
				
				// 等待正在进行的请求结束后再读取数据库或重新请求
				Runnable updateCity = new Runnable() {
					
					public void run() {
						// isRunning is static. It is set at the start of every onResponse and
						// cleared after all rows are inserted or when the response is unusable, so
						// this poll retries every 100 ms until the database writes finish before it
						// reads or requests again.
						if (!isRunning) {
							Vector<CityInfo> vCityInfo = SuggestionProviderUtil
							.getCitys(CityActivity.this, null, 2,
									-1, 0);
							// After the wait the count must equal the saved one exactly; otherwise
							// the whole list is requested again.
							if ((vCityInfo != null) && (vCityInfo.size() == length)) {
								progressbar_city_list.setVisibility(View.GONE);
								city_alls_list.setVisibility(View.VISIBLE);
								city_alls_list.setAdapter(new MyExpandableListAdapter(CityActivity.this,
								vCityInfo));
							}else{

								getDataFromNet("http://service.example/search/?gb=02&&tp=11_1&ch=UTF-8&st=pro&al=1&lonlat=1",
										3, 0, 1,getString(R.string.dialog_title1), getString(R.string.dialog_city_message));
							}
						}else{
							mHandler.postDelayed(this, 100);
						}
					}
				};
				// The poll starts after 100 ms, while message 1 shows at once whatever provinces
				// the store already holds.
				mHandler.postDelayed(updateCity,  100);
				mHandler.sendEmptyMessage(1);
			}
		} 
		if (tab.equals("search")) {
			// Sets the go button state to match text that may have been typed before the tab was
			// opened.
			if(!"".equals(city_search_key.getText().toString())){	
				city_search_go.setEnabled(true);
			}
			else{
				city_search_go.setEnabled(false);
			}
			if (!isShowAll) {
				isShowAll = true;
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil
						.getCitys(this, null, 2,
								-1, 1);

				// A null result means the store has no provinces, so the city list is downloaded
				// once, on the first visit to this tab.
				if (vCityInfo == null) {
					getDataFromNet("http://service.example/search/?gb=02&&tp=11_1&ch=UTF-8&st=pro&al=1&lonlat=1", 3, 0, 1,
							getString(R.string.dialog_title1),
							getString(R.string.dialog_city_message));
				}
			}
		}
	}

	/**
	 * HTTP status of the last response; the handler's default branch uses it to choose between two
	 * failure toasts.
	 */
	private int currentHttpState = 0;
	/**
	 * 从服务器获取全国城市信息并写入数据库
	 * 
	 * @param url
	 *            请求链接
	 * @param dataType
	 *            请求数据类型
	 */
	private void getDataFromNet(String url, int resultType, int methodType,
			final int dataType, String progressTitle, String progressContent) {
		
		// Only dataType changes how the response is handled; the other parameters do not affect
		// the request built here. The request is sent as POST without cache or gzip.
		HttpHandler http = new MapHttpHandler(this);
		
		Log.e("aa", "url = " + url);
		progressbar_city_list.setVisibility(View.VISIBLE);
		city_alls_list.setVisibility(View.GONE);
		
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);

		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] result) {
				// Raised before any row is written so the polling Runnable in onTabChanged keeps
				// waiting, and lowered on each exit path below.
				isRunning = true;
				currentHttpState = responseCode;
				
				if (result != null) {
					switch (dataType) {
					
					case 1:
						String data = new String(result);
						// A null parse result counts as a failure: the status code is sent as the
						// message, so a 200 with unreadable data reaches the handler's default
						// branch and shows get_data_fail.
						Vector<MTermDataInfo> vMTermDataInfo = DataAnalyze.getCityList(data);
						
						Log.e("data","" + data);
	
						Log.e("data", "vMTermDataInfo = " + vMTermDataInfo);
						if(vMTermDataInfo != null) {
							int size = vMTermDataInfo.size();
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CityActivity.this);
							SharedPreferences.Editor editor = sp.edit();
							// The province count is saved before rows are inserted; onTabChanged
							// later compares the stored row count with it to decide whether the
							// data is complete.
							editor.putInt("province_size", size);
							editor.commit();
							Log.e("cityactivity", "size = " + size);
							for(int provinceIndex=0; provinceIndex< size;provinceIndex++ ) {
								MTermDataInfo mTermDataInfo = vMTermDataInfo.elementAt(provinceIndex);
	
								// Each province is stored with parent -1 and no location, then
								// looked up again by name so its id can serve as the parent of its
								// cities.
								SuggestionProviderUtil.insertCity(CityActivity.this, mTermDataInfo.name,
										2, -1, null);
								int parentID = SuggestionProviderUtil.getParentID(CityActivity.this,
												mTermDataInfo.name, 2);
								String[] values = mTermDataInfo.values;
								if (values != null) {
									int len = values.length;
									for (int valueIndex = 0; valueIndex < len; valueIndex++) {
	
										// Each value has the form name@location; for example "A@B"
										// stores city A with location B under the current
										// province.
										String city[] = values[valueIndex].split("\\@");
										SuggestionProviderUtil.insertCity(
												CityActivity.this, city[0],
												2,
												parentID, city[1]);
									}
								}
							}
							isRunning = false;
							// dataType 1 is also message 1, which makes the handler load the
							// provinces into the tree.
							mHandler.sendEmptyMessage(dataType);
						} else {
							isRunning = false;
							mHandler.sendEmptyMessage(currentHttpState);
							Log.e("ddddd", "1111");
						}
						
						break;
					default:
						break;
					}

				} else {
					isRunning = false;
					mHandler.sendEmptyMessage(currentHttpState);
				}
			}
		});
		
		http.execute();

	}

	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. What 1 shows the provinces; any other value, including an HTTP status, hides
	 * the progress bar and shows a failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil
				.getCitys(CityActivity.this, null, 2,
						-1, 0);
				if(vCityInfo != null) {
					progressbar_city_list.setVisibility(View.GONE);
					city_alls_list.setVisibility(View.VISIBLE);
					city_alls_list.setAdapter(new MyExpandableListAdapter(CityActivity.this,
											vCityInfo));
				}
				break;
			default:
				progressbar_city_list.setVisibility(View.GONE);
				city_alls_list.setVisibility(View.VISIBLE);
				String txt = getString(R.string.connect_service_fail);
				// A 200 status means the server answered but its data could not be used, so the
				// message differs from a connection failure.
				if(currentHttpState == 200) {
					txt = getString(R.string.get_data_fail);
				}
				Log.e("111", "txt = " + txt);
				Log.e("111", "msg.what = " + msg.what);
				Toast.makeText(CityActivity.this, txt, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
  
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.city_search_go:
			String cityName = city_search_key.getText().toString();
			// A blank or spaces-only query is refused before any lookup, and the go button is
			// disabled again.
			if("".equals(cityName.trim())) {
				Toast.makeText(this, getString(R.string.input_null), Toast.LENGTH_SHORT).show();
				city_search_go.setEnabled(false);
				city_search_go.setBackgroundResource(R.drawable.ic_nearby_search_disable);
				return;
			}
			// Matches names among the type-2 city rows; a null result clears the old results so
			// that stale rows can't be tapped.
			mSearchCitys = SuggestionProviderUtil.searchCitys(this, cityName,
					2);

			if (mSearchCitys == null) {
				Toast.makeText(this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
				city_search_go.setEnabled(false);
				city_search_go.setBackgroundResource(R.drawable.ic_nearby_search_disable);
				city_search_list.setAdapter(null);
				return;
			} 
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(city_search_key.getWindowToken(), 0);
			city_search_list.setAdapter(new ArrayAdapter<String>(this,
					R.layout.item_list_text, mSearchCitys));
			break;
		case R.id.city_search_key:
			if(city_search_key.getText().toString().length() > 0){
				city_search_key.setVisibility(View.VISIBLE);
			}else{
				city_search_key.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_key_clean:
			city_search_key.setText("");
			break;
		}
	}
	

	public ArrayList<String[]> getCityName(String key) {
		// Scans the cached names for ones starting with key (case-sensitive) and returns each hit
		// as a fresh {name, ""} pair. For example key "Su" over Suzhou and Shanghai yields one
		// pair, Suzhou. Results come in HashMap order.
		ArrayList<String[]> mApp = new ArrayList<String[]>();
		HashMap<String,String> result = new HashMap<String, String>();
		String skey[] = new String[2];
		// 城市表下载后首次联想时，从数据库填入城市名
		if (searchCity.isEmpty()) {
			String[] citys = SuggestionProviderUtil.searchCitys(this, null, 2);
			for (int i = 0; citys != null && i < citys.length; i++) {
				searchCity.put(citys[i], citys[i]);
			}
		}
		HashMap<String, String> cityInfo = searchCity;
		// The key and value iterators walk the same map in the same order, and since keys and
		// values are equal the pairing always matches.
		Iterator<String> it = cityInfo.keySet().iterator();
		Iterator<String> cit = cityInfo.values().iterator();
		while (it.hasNext()) {   
            String sc = it.next().toString();  
            String vf = cit.next().toString();
            
            if(sc.startsWith(key)){
            	skey[0] = vf;
            	skey[1] = "";
            	
            	mApp.add(skey);
            	// A new array for each hit so that entries already added to mApp are not
            	// overwritten.
            	skey = new String[2];
            }
        }   
		return mApp;
	}
	
	
	public String[] formatString(ArrayList<String> array) {
		// Copies the list into a new array in the same order; an empty list gives a zero-length
		// array.
		int len = array.size();
		String[] format = new String[len];
		for (int i = 0; i < len; i++) {
			format[i] = array.get(i);
		}
		return format;
	}

	/**
	 * 城市信息选择后返回传值
	 * 
	 * @param mCityInfo
	 *            选择的城市返回信息
	 */
	private void returnResult(CityInfo mCityInfo) {

		// A null city finishes with no result set, so the caller gets the default canceled result.
		if (mCityInfo != null) {
			getIntent();
			updateXmlCity(mCityInfo);
			//update dateBase info city
			SuggestionProviderUtil.insertSuggestion(this, mCityInfo.getName(),
					1, null);
			// web_key 0 marks an entry from ServiceWebActivity: the name goes to that activity and
			// the key is removed so later openings take the Intent-result path.
			int webkey = PreferenceManager.getDefaultSharedPreferences(this).getInt("web_key", -1);
			//从 web 页面跳入
			if(webkey == 0){
				ServiceWebActivity.setCityName(mCityInfo.getName());
				goBack(this);
				PreferenceManager.getDefaultSharedPreferences(this).edit().remove("web_key").commit();
			}else{
				Intent intent2 = new Intent();
				intent2.putExtra(BUNDLE_KEY_CITY_RETURN_VALUE,
						mCityInfo.getName());
				intent2.putExtra(BUNDLE_KEY_CITY_LATLON, mCityInfo.getLocation());
				// The caller receives the city name and its location under the two BUNDLE_KEY
				// extras.
				setResult(RESULT_OK, intent2);
				finish();
			}
			

		} else {
			finish();
		}
	}

	/**
	 * 更新xml配置文件
	 * 
	 * @param cityInfo
	 *            更改的配置信息
	 */
	private void updateXmlCity(CityInfo cityInfo) {
		SharedPreferences sp = PreferenceManager.
				getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		// Writes name@location to the start key, the end key or both, depending on mPointType; any
		// other value writes nothing but still commits.
		if (mPointType == 0) {
			editor.putString(MAP_SEARCH_START_KEYWORD, cityInfo.getName() + "@" + cityInfo.getLocation());
		} else if (mPointType == 1) {
			editor.putString(MAP_SEARCH_END_KEYWORD, cityInfo.getName() + "@" + cityInfo.getLocation());
			DebugManager.println("CityActivity","cityName="+cityInfo.getName() + "@" + cityInfo.getLocation());
		} else if(mPointType == 2) {
			editor.putString(MAP_SEARCH_START_KEYWORD, cityInfo.getName() + "@" + cityInfo.getLocation());
			editor.putString(MAP_SEARCH_END_KEYWORD, cityInfo.getName() + "@" + cityInfo.getLocation());
		}
		editor.commit();
	}
	/**
	 * 省市列表中选择城市
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Uses the vChilds vector that getChildrenCount filled for the group being shown.
		CityInfo mCityInfo = vChilds.elementAt(childPosition);
		returnResult(mCityInfo);

		return true;
	}
	/**
	 * Index of the group that onGroupClick last opened; -1 before the first click.
	 */
	private int currentGroup=-1;
	/**
	 * Feeds the province tree: groups come from vContainer and children from a store query per
	 * group id, which is written to the activity's vChilds field.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
        
        private LayoutInflater mInflater;
        private Vector<CityInfo> vContainer;
        public MyExpandableListAdapter(Context context, Vector<CityInfo> arrs){
            mInflater = LayoutInflater.from(context);
            vContainer = arrs;
        }

        /**
         * Returns null rather than throwing for a position past the end of the list.
         */
        private String getGroupName(int groupPosition){
            if(vContainer!=null && groupPosition < vContainer.size()){
            	return vContainer.elementAt(groupPosition).getName();
            }
            return null;
            
        }

        private String getChildName(int groupPosition, int childPosition){
            String name = null;
        	if(vChilds!=null){
            	CityInfo city = vChilds.elementAt(groupPosition);
            	name = city.getName();
            }
            return name;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildName(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
        	// Queries the store for the cities whose parent is this province's id each time it is
        	// called, and replaces vChilds with the result; a null result counts as zero children.
        	int childCount = 0;
            
    		if(vContainer!=null){
            	CityInfo city  = vContainer.elementAt(groupPosition);
            	vChilds = SuggestionProviderUtil.getCitys(CityActivity.this, null, 2, city.getId(),
        				0);
            	if(vChilds != null) {
            		childCount = vChilds.size();
            	}
            }
        	return childCount;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // Child rows are bound from vChilds, so they show the cities of the group most
            // recently passed to getChildrenCount.
            CityInfo mCityInfo = vChilds.elementAt(childPosition);
            // Inflates once per recycled view and keeps the looked-up views in a ViewHolder tag so
            // that scrolling does not repeat findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.expandablelist_children_item, null);
                holder = new ViewHolder();
                holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);
				holder.parent_item_text= (TextView) convertView.findViewById(R.id.expandablelist_parent_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon);
			    convertView.setTag(holder);
                holder.separate_child_line=(ImageView)convertView.findViewById(R.id.childrendividerid);
                holder.white_shadow_up=(ImageView)convertView.findViewById(R.id.white_shadow_up);
			    holder.white_shadow=(ImageView)convertView.findViewById(R.id.white_shadow);                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_text.setText(mCityInfo.getName());
            // The last child shows the bottom shadow with no divider. Other children show a
            // divider; in the group that onGroupClick opened, child 0 also gets the upper shadow
            // and the rest do not.
            if(!isLastChild){
            	if(groupPosition==neartype&&childPosition!=0&&isclose){
	     		    holder.separate_child_line.setVisibility(View.VISIBLE);
	     		    holder.white_shadow.setVisibility(View.GONE);
			    	holder.white_shadow_up.setVisibility(View.GONE);
			    	
	    		}else{
			    	holder.white_shadow_up.setVisibility(View.VISIBLE);
			    	holder.separate_child_line.setVisibility(View.VISIBLE);
			    	holder.white_shadow.setVisibility(View.GONE);
	    	    }
            }
            else{
            	holder.separate_child_line.setVisibility(View.GONE);
            	holder.white_shadow.setVisibility(View.VISIBLE);
        		holder.white_shadow_up.setVisibility(View.GONE);

            }
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupName(groupPosition);
        }

        @Override
        public int getGroupCount() {
        	int groupsSize = 0;
            if(vContainer!=null){
            	groupsSize  = vContainer.size();
            }
            return groupsSize;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
         	ViewHolder holder;
            CityInfo mCityInfo  = vContainer.elementAt(groupPosition);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.expandablelist_groups_item, null);
                holder = new ViewHolder();
                holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);
				holder.parent_item_text= (TextView) convertView.findViewById(R.id.expandablelist_parent_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon3);
			    convertView.setTag(holder);
			    holder.separate_group_line = (ImageView) convertView.findViewById(R.id.groupsdividerid);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A collapsed group shows the open icon and its divider; an expanded one shows the
            // close icon and hides the divider so that its children follow directly.
            if(!isExpanded){
            holder.icon.setImageResource(R.drawable.ic_list_open);
            holder.icon.setTag("IMAGE_VIEW");
			holder.separate_group_line.setVisibility(View.VISIBLE);
            }
            else{
            	holder.icon.setImageResource(R.drawable.ic_list_close);
                holder.icon.setTag("IMAGE_VIEW");
                holder.separate_group_line.setVisibility(View.GONE);
            }
            
            String groupName = mCityInfo.getName();
            holder.item_text.setText(groupName);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves, which stay stable as long as the adapter's list is
            // not changed while it is displayed.
            return true;
        }
        
        public boolean performAction(int currentLevel){
            return true;
        }
        
        public CityInfo getValue(int groupPosition, int childPosition){
            CityInfo value = null;
            if(vChilds!=null && childPosition<vChilds.size()){
                value = vChilds.elementAt(groupPosition);
            }
            return value;
        }
        public CityInfo getValue(int groupPosition){
            CityInfo value = null;
            if(vContainer!=null&&groupPosition<vContainer.size()){
            	value  = vContainer.elementAt(groupPosition);
            }
            return value;
        }
        private class ViewHolder {
			TextView item_text;
			TextView parent_item_text;
			ImageView icon;
			ImageView separate_child_line;
			ImageView separate_group_line;
		    ImageView white_shadow_up;
		    ImageView white_shadow;
		}
    }

	public ArrayList<String[]> getSuggestList(String key) {
      // Returns null for a key that Utils.isStrAvail rejects, so no prefix scan runs on it.
      return Utils.isStrAvail(key) ? getCityName(key)
		: null;
	}

	public void getURLSuggestList(String key) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search and Back leave the same way returnResult does without a pick: back to the web
		// page when web_key is 0, otherwise finish. The method returns true for every key code.
		if(keyCode==KeyEvent.KEYCODE_SEARCH ||keyCode==KeyEvent.KEYCODE_BACK){
			int webkey = PreferenceManager.getDefaultSharedPreferences(this).getInt("web_key", -1);
			//从 web 页面跳入
			if(webkey == 0){
				goBack(this);
				PreferenceManager.getDefaultSharedPreferences(this).edit().remove("web_key").commit();
			}else{
				finish();
			}
			
		}
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	
		// Records the tab and raises the from-home flag so that onCreate can reopen the same tab
		// after the activity is recreated.
		app.setCityCurrentTab(tabs.getCurrentTab());
		app.setCityFromHome(true);
		super.onSaveInstanceState(outState);
	}
	
	public void onGroupExpand(int groupPosition){
	    // Converts the group index to its flat list position and scrolls the group header to the
	    // top of the list.
	    long packed=ExpandableListView.getPackedPositionForGroup(groupPosition);
	    int position=city_alls_list.getFlatListPosition(packed);
	    city_alls_list.setSelectionFromTop(position,0);
	 }

	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {   
		// Keeps at most one group open through clicks. Example: with group 3 open, clicking 5
		// collapses 3 and expands 5; clicking 5 again collapses it and clears isclose.
		if(groupPosition!=currentGroup){    
			if(currentGroup!=-1){
		        city_alls_list.collapseGroup(this.currentGroup);     		      
	        }
			city_alls_list.expandGroup(groupPosition);      
	        currentGroup = groupPosition;
	        isclose=true;
	        neartype=groupPosition;
		}else if(groupPosition!=-1){
			if (city_alls_list.isGroupExpanded(groupPosition)) { 
				city_alls_list.collapseGroup(groupPosition);  
				isclose=false;
				}
			else {
				 city_alls_list.expandGroup(groupPosition);
				 isclose=true;
		         neartype=groupPosition; 
			}
				     
		}
		// Returning true stops the list's own toggle, so only the expand and collapse calls above
		// change the state.
		return true;
	} 
	/**
	 * Static state read by getChildView: neartype is the last group opened here, and isclose is
	 * true while it is expanded.
	 */
	public static int neartype=0;
	public static boolean isclose=true;
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		int adapterId = adapter.getId();
		switch(adapterId){
		case R.id.city_history_list:

			// Position maps straight into mHistoryCitys, the list behind the adapter set in
			// initInfo.
			CityInfo cityInfo = mHistoryCitys.get(position);
			//没有剖面点信息，从数据库中取出
			if (!Utils.isStrAvail(cityInfo.getLocation())) {
				// Entries without a location are resolved by name from the city rows; if nothing
				// matches, the tap does nothing.
				Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(this, cityInfo.getName(),
						2,  -1, 1);
				if(vCityInfo != null && vCityInfo.size()>0) {
					returnResult(vCityInfo.elementAt(0));
				}
			} else {
				returnResult(cityInfo);
			}
			break;
		case R.id.city_search_list:
			// The tapped name is looked up again to get a full CityInfo with location, and the
			// first match is returned to the caller.
			final String cityName = mSearchCitys[position];

			Vector<CityInfo> vCityInfo = SuggestionProviderUtil.getCitys(
					this, cityName, 2, -1, 1);
			returnResult(vCityInfo.elementAt(0));
			break;
		}

	}
	
}
