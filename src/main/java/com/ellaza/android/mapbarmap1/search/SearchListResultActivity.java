/*
 * Shows paged search results (points of interest, bus stations or bus lines) in a list and lets
 * the user open one item, a detail page, or a slice of results on the map. onCreate picks one of
 * three sources: state restored from the application-held SearchListHistoryData when
 * "is_back_pressed" is set, the list already held by MRealityActivity when "from" is
 * "realityactivity", or intent extras that start a search on a worker thread. The searchers report
 * through onResult, which hands the list to the main-thread handler; initListView then appends it
 * to ResultAdapter and judgeScorll decides whether more pages may load. Scrolling to the footer
 * raises currentPageNumber and calls loadData again, and onDestroy writes the paging state back
 * for the next restore.
 */
package com.ellaza.android.mapbarmap1.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MRealityActivity;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.SearchListHistoryData;
import com.ellaza.android.mapbarmap1.util.BitmapUtil;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.search.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchListResultActivity extends MapJumpActivity implements SearcherListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener {

	/** 搜索类别 */
	public static final String BUNDLE_KEY_SEARCH_TYPE = "searchType";
	/** 具体搜索类别 */
	public static final String BUNDLE_KEY_SPECIFIC_SEARCH_TYPE = "specificSearchType";
	/** 城市 */
	public static final String BUNDLE_KEY_CITY = "city";
	/** 经度 */
	public static final String BUNDLE_KEY_LONGITUDE = "longitude";
	/** 纬度 */
	public static final String BUNDLE_KEY_LATITUDE = "latitude";
	/** 搜索：关键字 */
	public static final String BUNDLE_KEY_KEYWORD = "keyword";

	/** 类别名称 */
	public static final String BUNDLE_KEY_CATEGORY_NAME = "categoryName";
	/** 类别码 */
	public static final String BUNDLE_KEY_CATEGORY_CODE = "categoryCode";

	/**
	 * Passed as the last argument of every POI search; set by getParas, onCheckedChanged and
	 * initFromHistory, and saved to history as the int 0 or 1 in onDestroy.
	 */
	public String mSearch_order_type = "0"; // 搜索结果排序类型 0 距离优先, 1 价格优先
	/**
	 * True only when the distance/price tab is shown; saved to history so that a restore shows the
	 * tab again.
	 */
	public boolean mShow_tab = false;
	private TextView customer_title;
	private RadioGroup customTab;
	private RadioButton btn_distance_order, btn_price_order;
	/**
	 * Gate read by onScrollStateChanged: cleared when a page request is sent and when the last
	 * page is reached, and set again by judgeScorll, a tab change, onStart and an upward swipe
	 * after a failed load.
	 */
	private boolean isCanScroll = false;
	
	
	private ListView lv_search_result_list;
	private TextView tv_search_result_no_info;
	private LinearLayout ll_progressbar_search_round_typelist;
	/**
	 * Footer row inflated once and then removed or re-added as paging is stopped or resumed; while
	 * attached, the ListView reports one more row than the adapter holds.
	 */
	private LinearLayout list_search_result_loading_item;
	private Button btn_show_map;
	private Button btn_return;

	/**
	 * Both searchers report to this activity through onResult.
	 */
	private POISearcher poiSearcher;
	private BusSearcher busSearcher;
	private ResultAdapter resultAdapter;

	/**
	 * 1 runs searchTypeRound and 2 runs searchTypeKeyword; any other value makes search() do
	 * nothing.
	 */
	private int searchType = -1;
	/**
	 * Picks both the searcher call and the row layout: 1 and 2 are nearby POI searches, 3 and 6
	 * keyword POI searches, 4 bus stations and 5 bus lines.
	 */
	private int specificSearchType = -1;
	private String categoryCode;
	private String categoryName;
	private String keyword;
	/**
	 * Keeps the keyword as received for the title, because keyword itself is blanked for nearby
	 * category searches in getParas.
	 */
	private String word;
	private String cityName;
	private int lon;
	private int lat;
	private final int PAGE_SIZE = 10;
	/**
	 * One-based page of the most recent request; lowered again by initListView when a later page
	 * comes back empty, so the same page is retried.
	 */
	private int currentPageNumber = 1;
	/**
	 * Server total, read from the first object of page 1 and compared with currentTotalCount to
	 * tell when all results have been fetched.
	 */
	private int totalCount = 0;
	/**
	 * Sum of the sizes of the lists received since the last reset; it is not written to history.
	 */
	private int currentTotalCount = 0;
	private ProgressDialog mLoadProgress;

	/**
	 * Position of the row most recently bound by getView; onClick uses it to pick the slice sent
	 * to the map, and initListView uses it to scroll back after a failed load.
	 */
	private int itemPosition;

	int visibleItemCount = 0;
	int totalItemCount = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Parses the SDK level string; from level 11 up no options menu is created, and below that
		// the parent class decides.
		int version = Integer.parseInt(Build.VERSION.SDK);
		if (version >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	Bitmap bmpIco;
	/**
	 * Rows are chosen in getView by how many digits the row number has, plus 3 when the dpi is 160
	 * or less; the three columns become the third, sixth and seventh arguments of
	 * BitmapUtil.drawStr.
	 */
	int[][] icodata = new int[][] { { 22, 0, 0 }, { 18, 0, 0 }, { 14, 0, 0 }, { 18, 0, 2 }, { 14, 0, 2 }, { 10, 0, 0 } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_result_list);
		initGasTab();
		lv_search_result_list = (ListView) findViewById(R.id.lv_search_result_list);
		tv_search_result_no_info = (TextView) findViewById(R.id.tv_search_result_no_info);
		ll_progressbar_search_round_typelist = (LinearLayout) findViewById(R.id.ll_progressbar_search_round_typelist);
		list_search_result_loading_item= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_search_result_loading_item, null);
		
		// The footer is added before setAdapter because older platform versions reject
		// addFooterView once an adapter is set.
		lv_search_result_list.addFooterView(list_search_result_loading_item);
		
		lv_search_result_list.setOnItemClickListener(SearchListResultActivity.this);
		lv_search_result_list.setOnScrollListener(SearchListResultActivity.this);
		// Records the swipe direction, which the map button reads, and re-arms paging after a
		// failed page load.
		lv_search_result_list.setOnTouchListener(new onCustomListTouchListener());
		customer_title = (TextView) findViewById(R.id.customer_title);
		btn_show_map = (Button) findViewById(R.id.btn_show_map);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_show_map.setOnClickListener(this);
		btn_return.setOnClickListener(this);
		poiSearcher = new POISearcherImpl(this);
		poiSearcher.setOnResultListener(this);
		busSearcher = new BusSearcherImpl(this);
		busSearcher.setOnResultListener(this);
		resultAdapter = new ResultAdapter(this, new ArrayList<Object>());
		lv_search_result_list.setAdapter(resultAdapter);

		// A true flag means the screen is rebuilt from the saved history instead of a new search.
		mIsBack = getIntent().getBooleanExtra("is_back_pressed", false);
		if (mIsBack) {
			initFromHistory();
		} else {
			/** 从实景页面跳转过来时直接显示其结果 */
			Intent intetnt = this.getIntent();
			Bundle extras = intetnt.getExtras();
			if (null != extras && "realityactivity".equals(extras.getString("from"))) {
				cityName = extras.getString("cityName");
				categoryName = extras.getString("type");
				// Shows the list that MRealityActivity already fetched; the scroll listener is
				// then removed, so no further pages are requested for it.
				initListView(MRealityActivity.search_result_vPois);
				lv_search_result_list.setOnScrollListener(null);
				
			} else {
				getParas();
				// The progress panel stays visible and the map button disabled until the first
				// result reaches initListView.
				ll_progressbar_search_round_typelist.setVisibility(View.VISIBLE);
				lv_search_result_list.setVisibility(View.GONE);
				btn_show_map.setEnabled(false);
				loadData();
			}
		}

	}

	private void initGasTab() {
		customTab = (RadioGroup) findViewById(R.id.gas_tab);
		btn_distance_order = (RadioButton) findViewById(R.id.btn_distance_order);
		btn_price_order = (RadioButton) findViewById(R.id.btn_price_order);
		customTab.setOnCheckedChangeListener(this);

		mLoadProgress = new ProgressDialog(SearchListResultActivity.this);
		mLoadProgress.setMessage(getString(R.string.search_data_loading));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other button id selects price order.
		if (checkedId == R.id.btn_distance_order) {
			mSearch_order_type = "0";
		} else {
			mSearch_order_type = "1";
		}
		// Resets paging so that the new order starts again at page 1 with an empty adapter list.
		isCanScroll = true;
		currentPageNumber = 1;
		currentTotalCount = 0;
		resultAdapter.currentShowList.clear();
		resultAdapter.currentCount = 0;
		lv_search_result_list.setSelection(0);
		// Removing before adding leaves exactly one copy of the footer, whether or not it was
		// attached.
		lv_search_result_list.removeFooterView(list_search_result_loading_item);
		lv_search_result_list.addFooterView(list_search_result_loading_item);
		lv_search_result_list.setOnScrollListener(SearchListResultActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// prepare gives this worker thread a message queue, which Handlers created on it
				// need. The request runs on its own HttpHandler thread, so this one ends once it is
				// sent.
				Looper.prepare();
				// Only keyword mode (2) searches by keyword; every other type falls back to the
				// nearby search.
				if (searchType == 2) {
					// 关键词模式
					searchTypeKeyword();
				} else {
					// 周边模式
					searchTypeRound();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The icon bitmap is decoded again on each resume and used as the background for the
		// numbered badges drawn in getView.
		bmpIco = BitmapFactory.decodeResource(getResources(), R.drawable.ic_list_pop);
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	private void getParas() {
		Intent intetnt = this.getIntent();
		Bundle extras = intetnt.getExtras();
		if (null != extras) {
			searchType = extras.getInt(BUNDLE_KEY_SEARCH_TYPE);
			specificSearchType = extras.getInt(BUNDLE_KEY_SPECIFIC_SEARCH_TYPE);
			categoryCode = extras.getString(BUNDLE_KEY_CATEGORY_CODE);
			categoryName = extras.getString(BUNDLE_KEY_CATEGORY_NAME);
			keyword = extras.getString(BUNDLE_KEY_KEYWORD);
			word = keyword;
			cityName = extras.getString(BUNDLE_KEY_CITY);
			lon = extras.getInt(BUNDLE_KEY_LONGITUDE);
			lat = extras.getInt(BUNDLE_KEY_LATITUDE);
			// Results for the fixed marker text get the order tab and start in price order ("1");
			// every other keyword uses distance order.
			if (keyword != null && keyword.contains("实时油价(油老婆)")) {
				customTab.setVisibility(View.VISIBLE);
				mShow_tab = true;
				mSearch_order_type = "1";
			} else {
				mShow_tab = false;
				mSearch_order_type = "0";
			}
			if (keyword != null) {
				// A two-character keyword is shown spread out, e.g. "AB" becomes "A", a space,
				// three non-breaking spaces and "B".
				if (keyword.length() == 2) {
					customer_title.setText(keyword.charAt(0) + " \u00a0\u00a0\u00a0" + keyword.charAt(1));
				} else {
					customer_title.setText(keyword);
				}
			} else {
				// With no keyword in the extras, the title falls back to the word saved in
				// history.
				initFromHistory();
				if (word != null && word.length() == 2) {
					customer_title.setText(word.charAt(0) + " \u00a0\u00a0\u00a0" + word.charAt(1));
				} else {
					customer_title.setText(word);
				}
			}
			// A nearby category search sends an empty keyword, so categoryCode drives the query;
			// this runs after the title was set, so the title still shows the original text.
			if (searchType == 1 && specificSearchType == 2) {
				keyword = "";
			}
			// Bus line results have no map view, so the map button is hidden but keeps its layout
			// space.
			if (specificSearchType == 5) {
				btn_show_map.setVisibility(View.INVISIBLE);
			} else {
				btn_show_map.setVisibility(View.VISIBLE);
			}
		}

	}


	@Override
	public void setTitle(int tempTotalCount) {
		String msg;
		if (StringUtil.isNull(keyword)) {
			msg = categoryName;
		} else {
			msg = keyword;
		}
		String title;
		if (null == resultAdapter.currentShowList || resultAdapter.currentShowList.isEmpty()) {
			title = String.format(getResources().getString(R.string.search_without_result_title), msg);
		} else {
			title = String.format(getResources().getString(R.string.search_result_title), msg, tempTotalCount);
		}
		if (specificSearchType == 3) {
			title = getResources().getString(R.string.search_result_list_poi) + title;
		} else if (specificSearchType == 4) {
			title = getResources().getString(R.string.search_result_list_station) + title;
		} else if (specificSearchType == 5) {
			title = getResources().getString(R.string.search_result_list_line) + title;
		}
		this.setTitle(title);
	}

	boolean mIsBack;

	/**
	 * Does nothing when no history was saved; otherwise restores the search parameters, the
	 * adapter's list and count, and the paging flags.
	 */
	public void initFromHistory() {
		MapApplication app = (MapApplication) getApplicationContext();
		SearchListHistoryData searchListHistoryData = app.getSearchListHistoryData();
		if (searchListHistoryData != null) {
			currentPageNumber = searchListHistoryData.getCurrentPageNumber();
			searchType = searchListHistoryData.getSearchType();
			specificSearchType = searchListHistoryData.getSpecificSearchType();
			// The adapter takes the list object held by the history record itself.
			resultAdapter.currentShowList = searchListHistoryData.getListData();
			categoryCode = searchListHistoryData.getCategoryCode();
			categoryName = searchListHistoryData.getCategoryName();
			keyword = searchListHistoryData.getKeyword();
			word = searchListHistoryData.getWord();
			cityName = searchListHistoryData.getCityName();
			lon = searchListHistoryData.getLon();
			lat = searchListHistoryData.getLat();
			isCanScroll = searchListHistoryData.isCanScroll();
			totalCount = searchListHistoryData.getTotalCount();
			resultAdapter.currentCount = searchListHistoryData.getCurrentCount();
			customer_title.setText(searchListHistoryData.getWord());
			if (searchListHistoryData.isShow_tab()) {
				customTab.setVisibility(View.VISIBLE);
				mShow_tab = true;
			}

			flushListView();
			// History mode makes judgeScorll compare the full restored list with the total instead
			// of testing for a short page.
			judgeScorll(resultAdapter.currentShowList, true);
			if (specificSearchType == 5) {
				btn_show_map.setVisibility(View.INVISIBLE);
			} else {
				btn_show_map.setVisibility(View.VISIBLE);
			}
			resultAdapter.notifyDataSetChanged();
			int order_type = searchListHistoryData.getOrder_type();
			// The saved order is applied only when the tab is visible; otherwise distance order is
			// used.
			if (customTab.getVisibility() == View.VISIBLE) {
				if (order_type == 1) {
					mSearch_order_type = "1";
					btn_price_order.setChecked(true);
					btn_distance_order.setChecked(false);
				} else if (order_type == 0) {
					mSearch_order_type = "0";
					btn_distance_order.setChecked(true);
					btn_price_order.setChecked(false);
				}
			} else {
				mSearch_order_type = "0";
			}
		}
	}

	/**
	 * 在主线程中显示搜索结果
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			initListView((List<Object>) msg.obj);
		};
	};
	boolean isLoadFail = false;// 加载失败的标记
	 boolean isListOnScrollUp = false; 

	/**
	 * A non-empty list is appended and the footer dropped once the running count reaches the
	 * total, e.g. a total of 23 is reached after pages of 10, 10 and 3. An empty first page shows
	 * the no-result view; an empty later page shows a toast, removes the footer, sets isLoadFail
	 * and steps currentPageNumber back so that a retry requests the same page.
	 */
	public void initListView(List<Object> listData) {
		if (null != listData && listData.size() > 0) {
			if (currentPageNumber == 1) {
				Object obj = listData.get(0);
				if (obj instanceof POIObject) {
					totalCount = ((POIObject) obj).getTotalCount();
				} else if (obj instanceof BusLineObject) {
					totalCount = ((BusLineObject) obj).getTotalCount();
				}
			}
			currentTotalCount += listData.size();
			if (currentTotalCount == totalCount) {
				lv_search_result_list.removeFooterView(list_search_result_loading_item);
			}
			flushListData(listData);
			flushListView();
			judgeScorll(listData, false);
			btn_show_map.setEnabled(true);
			resultAdapter.notifyDataSetChanged();
		} else {
			if (currentPageNumber <= 1) {
				initResultNoInfoView();
			}else{
				Toast.makeText(this, getString(R.string.map_layout_favorite_list_tv_load_info_failure), Toast.LENGTH_SHORT).show();
				lv_search_result_list.removeFooterView(list_search_result_loading_item);
				// Moves the list back a few rows from the last bound row, away from the bottom
				// where the footer was.
				lv_search_result_list.setSelection((itemPosition-3));
				isLoadFail = true;
				currentPageNumber -= 1;
			}
		}
		if (null != mLoadProgress) {
			mLoadProgress.dismiss();
		}
	}

	private void initResultNoInfoView() {
		ll_progressbar_search_round_typelist.setVisibility(View.GONE);
		tv_search_result_no_info.setVisibility(View.VISIBLE);
		lv_search_result_list.setVisibility(View.GONE);
		btn_show_map.setEnabled(false);// 无数据时地图按钮不可用
	}

	/**
	 * Bus stations and bus lines always stop paging. Other types stop once page number times
	 * PAGE_SIZE reaches 150 (page 15); before that, fresh data stops on a page shorter than
	 * PAGE_SIZE, and history data stops when the restored list size equals the total from its
	 * first item.
	 */
	private void judgeScorll(List<Object> listData, boolean isHosData) {
		if(specificSearchType == 5 || specificSearchType == 4 ){
			/*
			 * 公交线路和公交站，取消上拉加载
			 */
			lv_search_result_list.removeFooterView(list_search_result_loading_item);
			lv_search_result_list.setOnScrollListener(null);
		}else{
			isCanScroll = true;
			int tempTotalCount;
			if (specificSearchType == 5) {
				if (listData.get(0) instanceof BusLineObject) {
					tempTotalCount = ((BusLineObject) listData.get(0)).getTotalCount();
				} else {
					return;
				}
			} else {
				// If the first item is not a POIObject, the method returns and paging stays
				// enabled.
				if (listData.get(0) instanceof POIObject) {
					tempTotalCount = ((POIObject) listData.get(0)).getTotalCount();
				} else {
					return;
				}
			}
			// 最多加载150条结果
			if (isHosData) {
				if ((currentPageNumber * PAGE_SIZE >= 150) || listData.size() == tempTotalCount) {
					setListScorllAndFoot();
				}
			} else {
				if ((currentPageNumber * PAGE_SIZE >= 150) || listData.size() < PAGE_SIZE) {
					setListScorllAndFoot();
				}
			}
		}
	}

	/**
	 * Removing the scroll listener is what ends paging: isCanScroll alone can be set true again
	 * elsewhere.
	 */
	private void setListScorllAndFoot() {
		lv_search_result_list.removeFooterView(list_search_result_loading_item);
		lv_search_result_list.setOnScrollListener(null);
		// The "last page" toast is not shown when the list is rebuilt from history.
		if (!mIsBack) {
			Toast.makeText(this, this.getString(R.string.search_result_list_last_page), Toast.LENGTH_SHORT).show();
		}
		isCanScroll = false;
	}

	/**
	 * currentCount is kept in step with the list because ResultAdapter.getCount returns it instead
	 * of the list size.
	 */
	private void flushListData(List<Object> listData) {
		resultAdapter.currentShowList.addAll(listData);
		resultAdapter.currentCount += listData.size();
	}

	private void flushListView() {
		ll_progressbar_search_round_typelist.setVisibility(View.GONE);
		lv_search_result_list.setVisibility(View.VISIBLE);
		tv_search_result_no_info.setVisibility(View.GONE);
		btn_show_map.setEnabled(true);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Looper.prepare gives the worker thread a message queue, as in onCheckedChanged; the
		// searcher's result comes back through onResult.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				search();
			}
		}).start();
	}

	private void search() {
		switch (searchType) {
		case 1:
			searchTypeRound();
			break;
		case 2:
			searchTypeKeyword();
			break;
		default:
			break;
		}
	}

	private void searchTypeKeyword() {
		switch (specificSearchType) {
		case 3:
			// Keyword types 3 and 6 make the same paged POI request; station and line searches (4
			// and 5) send only city and keyword, with no paging.
			poiSearcher
					.searchPoiByKeyword((keyword), cityName, lat, lon, PAGE_SIZE, currentPageNumber, mSearch_order_type);
			break;
		case 4:
			busSearcher.searchStationByKeyword(cityName, (keyword));
			break;
		case 5:
			// 搜索公交线路
			DisplayMetrics line_dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(line_dm);

			busSearcher.searchLineByKeyword(cityName, (keyword));
			break;
		case 6:
			poiSearcher.searchPoiByKeyword((keyword), cityName, lat, lon, PAGE_SIZE, currentPageNumber,
					mSearch_order_type);
			break;
		default:
			break;
		}
	}

	private void searchTypeRound() {
		switch (specificSearchType) {
		case 1:
			// Cases 1 and 2 make the same call; for 2 the keyword was blanked in getParas, so the
			// category code decides the results.
			poiSearcher.searchNearPoiByLatLon((keyword), cityName, categoryCode, lat, lon, PAGE_SIZE,
					currentPageNumber, mSearch_order_type);
			break;
		case 2:
			poiSearcher.searchNearPoiByLatLon((keyword), cityName, categoryCode, lat, lon, PAGE_SIZE,
					currentPageNumber, mSearch_order_type);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(Object result, int type, int state) {
		Message msg = Message.obtain();
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The size check skips the footer row, whose position equals the list size.
		if (null != resultAdapter.currentShowList && position < resultAdapter.currentShowList.size()) {

			showPosition(position);
			((MapApplication) getApplicationContext()).setPage(currentPageNumber);

		}
	}

	/**
	 * A bus line opens LineDetailActivity through its static setter. Other types send the page
	 * that holds the tapped row to the map: for position 23 in a list of 27, the start is 20 and
	 * the end 30 is cut to 27. The array carries the converted list, start, end, tapped position
	 * and 1.
	 */
	private void showPosition(int position) {
		if (specificSearchType == 5) {// 公交线路
			BusLineObject busObj = (BusLineObject) (resultAdapter.currentShowList.get(position));
			LineDetailActivity.setBusLineObj(busObj);
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_KEY_CITY, cityName);
			goTo(SearchListResultActivity.this,LineDetailActivity.class, bundle);
		} else {
			List<com.ellaza.android.mapbarmap1.pojo.POIObject> listPojoPoi = new ArrayList<com.ellaza.android.mapbarmap1.pojo.POIObject>();
			int startPosition = position / PAGE_SIZE * PAGE_SIZE ;
			int endPosition = ((position / PAGE_SIZE) + 1) * PAGE_SIZE;
			if(endPosition < PAGE_SIZE){
				endPosition =  resultAdapter.currentShowList.size();
			}else if(endPosition > resultAdapter.currentShowList.size()){
				endPosition =  resultAdapter.currentShowList.size();
			}
			if (endPosition > resultAdapter.currentShowList.size()) {
				endPosition = resultAdapter.currentShowList.size();
			}
			for (int i = startPosition; i < endPosition; i++) {
				com.ellaza.android.mapbarmap1.pojo.POIObject pojoPOIObject = PoiTransferUtil
						.transferToOur(resultAdapter.currentShowList.get(i));
				pojoPOIObject.setRegionName(cityName);
				// Station rows get the bus-station type name, since their POIObject is shown on
				// the map like a place.
				if (specificSearchType == 4) {
					pojoPOIObject.setTypeName(this.getResources().getString(R.string.map_layout_search_bus_station));
				}
				listPojoPoi.add(pojoPOIObject);
			}

			Object poiData[] = new Object[] { listPojoPoi, startPosition, endPosition, position, 1 };
			MapApplication app = (MapApplication) getApplicationContext();
			MapViewActivity.setViewType(1);
			app.setIntentData(poiData);
			goTo(SearchListResultActivity.this,MapViewActivity.class, null);

		}
	}

	/**
	 * Returns null when strWord is null, when neither keyword nor categoryName gives text, or when
	 * nothing matched. Otherwise every character of strWord that occurs anywhere in that text is
	 * wrapped in a colored font tag, e.g. the text "ab" with name "cab" colors "a" and "b". A
	 * number prefix "n." is added only for types 4 and 5.
	 */
	private Spanned hightLightKeyword(int position, String strWord, boolean indexShow) {
		Spanned spanned = null;
		if (strWord != null) {
			StringBuffer sb = new StringBuffer();
			if (position != -1) {
				if (indexShow) {
					if(specificSearchType == 5 || specificSearchType == 4){
						sb.append(position + ".");
					}
				}
			}
			boolean bMatch = false;
			String redName;
			if (keyword != null) {
				redName = keyword;
			} else {
				redName = categoryName;
			}
			if (redName != null && !"".equals(redName)) {
				for (int i = 0; i < strWord.length(); i++) {
					// Compares one UTF-16 unit at a time, so any single matching character is
					// colored even when the whole keyword is absent.
					String strTmp = strWord.substring(i, i + 1);
					if (redName.indexOf(strTmp) != -1) {
						bMatch = true;
						sb.append("<font color=\"#6f1c20\">").append(strTmp).append("</font>");
					} else {
						sb.append(strTmp);
					}
				}
			}
			if (bMatch) {
				spanned = Html.fromHtml(sb.toString());
			}
		}
		return spanned;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			goBack(SearchListResultActivity.this);
			break;
		case R.id.btn_show_map:
			// Sends up to PAGE_SIZE rows near the last bound row to the map.
			List<com.ellaza.android.mapbarmap1.pojo.POIObject> listPojoPoi = new ArrayList<com.ellaza.android.mapbarmap1.pojo.POIObject>();
			int startPosition;
			int endPosition;
			// Swiping down (set by the touch listener) binds rows entering at the top, so the
			// slice starts at that row: itemPosition 25 gives rows 25 to 34, cut to the list size.
			if(isListOnScrollUp){// 向上滑动时当前页
				if (itemPosition < PAGE_SIZE) {
					startPosition = 0;
					endPosition = itemPosition + 1;
				} else {
					startPosition = itemPosition;
					endPosition = itemPosition + PAGE_SIZE;
				}
			}else{// 向下滑动时
				// Swiping up binds rows entering at the bottom, so the slice ends at that row:
				// itemPosition 25 gives rows 16 to 25. Below PAGE_SIZE it is rows 0 to
				// itemPosition.
				if (itemPosition < PAGE_SIZE) {
					startPosition = 0;
					endPosition = itemPosition + 1;
				} else {
					startPosition = itemPosition + 1 - PAGE_SIZE;
					endPosition = itemPosition + 1;
				}
			}

			if (endPosition > resultAdapter.currentShowList.size()) {
				endPosition = resultAdapter.currentShowList.size();
			}
			for (int i = startPosition; i < endPosition; i++) {
				com.ellaza.android.mapbarmap1.pojo.POIObject pojoPOIObject = PoiTransferUtil
						.transferToOur(resultAdapter.currentShowList.get(i));
				pojoPOIObject.setRegionName(cityName);
				if (specificSearchType == 4) {
					pojoPOIObject.setTypeName(this.getResources().getString(R.string.map_layout_search_bus_station));
				}
				listPojoPoi.add(pojoPOIObject);
			}
			// Unlike showPosition, the fourth element is the slice start, not a tapped row.
			Object poiData[] = new Object[] { listPojoPoi, startPosition, endPosition, startPosition, 1 };
			MapApplication app = (MapApplication) getApplicationContext();
			MapViewActivity.setViewType(1);
			app.setIntentData(poiData);
			goTo(SearchListResultActivity.this,MapViewActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * getItem and getItemId both return the position, and getCount returns currentCount, so the
	 * outer class must update currentCount whenever currentShowList changes.
	 */
	private class ResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		List<Object> currentShowList;
		int currentCount = 0;

		public ResultAdapter(Context context, List<Object> listData) {
			this.mInflater = LayoutInflater.from(context);
			this.currentShowList = listData;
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
		public int getCount() {
			return currentCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (currentShowList.size() > 0) {
				// Side effect read by onClick and initListView.
				itemPosition = position;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.list_search_result_item, null);
					holder.iv_num_icon = (ImageView) convertView.findViewById(R.id.icon1);
					holder.tv_poi_name = (TextView) convertView.findViewById(R.id.tv_search_result_poi_name);
					holder.tv_poi_addres = (TextView) convertView.findViewById(R.id.tv_search_result_poi_address);
					holder.tv_poi_distance = (TextView) convertView.findViewById(R.id.tv_search_result_poi_distance);
					holder.iv_search_result_go_detail = (ImageView) convertView
							.findViewById(R.id.iv_search_result_go_detail);
					holder.tv_poi_gas_price = (TextView) convertView.findViewById(R.id.tv_search_result_poi_price);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// 显示加油站价格
				if (holder.tv_poi_gas_price != null) {
					holder.tv_poi_gas_price.setVisibility(View.GONE);
					holder.tv_poi_gas_price.setText("");// 复用convertView时清空内容
				}
				if (specificSearchType == 4) {
					POIObject bus = (POIObject) currentShowList.get(position);
					String poi_name = Utils.formatStr(bus.getName());
					Spanned tmp_poi_name = hightLightKeyword(position + 1,
							poi_name, true);
					// A null result means nothing matched, so the plain name is shown with its
					// "n." prefix.
					if (tmp_poi_name == null || "".equals(tmp_poi_name)) {
						holder.tv_poi_name.setText(position + 1 + "." + poi_name);
					} else {
						holder.tv_poi_name.setText(tmp_poi_name);
					}
					// 停靠公交线路
					String address = String.format(getResources().getString(R.string.search_result_list_busstation),
							Utils.formatStr(bus.getAddress()), bus.getLineCount());
					
					holder.tv_poi_addres.setText(address);
					
					// 点击去详情的监听
					addGotoListener(holder.iv_search_result_go_detail, bus);

				} else if (specificSearchType == 5) {
					BusLineObject bus = (BusLineObject) currentShowList.get(position);
					String poi_name = Utils.formatStr(Utils.formatStr(bus.getDetail()));
					Spanned tmp_poi_name = hightLightKeyword(position + 1, poi_name, true);
					if (tmp_poi_name == null || "".equals(tmp_poi_name)) {
						holder.tv_poi_name.setText(position + 1 + "." + poi_name);
					} else {
						holder.tv_poi_name.setText(tmp_poi_name);
					}
					holder.tv_poi_addres.setText(String.format(getResources().getString(
							R.string.search_result_list_busline2), bus.getStationCount()));
				} else {

					POIObject poi = (POIObject) currentShowList.get(position);
					String poi_name = Utils.formatStr(poi.getName());
					Spanned tmp_poi_name = hightLightKeyword(position + 1, poi_name, true);
					// POI rows show no number in the text because the number is drawn on the badge
					// icon below.
					if (tmp_poi_name == null || "".equals(tmp_poi_name)) {
						holder.tv_poi_name.setText(poi_name);
					} else {
						holder.tv_poi_name.setText(tmp_poi_name);
					}
					String address = Utils.formatStr(poi.getAddress());
					holder.tv_poi_addres.setText(address);
					// The distance view is shown only for a positive distance; Chinese kilometre
					// and metre units from Tools.formatKM are replaced with km and m.
					if (poi.getDistance() > 0) {
						holder.tv_poi_distance.setVisibility(View.VISIBLE);
						String distance = Tools.formatKM((int) poi.getDistance());
						if (distance != null) {
							distance = distance.replace("公里", "km").replace("米", "m");
						}
						holder.tv_poi_distance.setText(poi.getDirection() + distance);
					}
					String gas_price = poi.getOtherInfo();
					if (holder.tv_poi_gas_price != null) {
						// A non-empty getOtherInfo value is taken as a price and shown with a yuan
						// sign.
						if (!StringUtil.isNull(gas_price)) {
							holder.tv_poi_gas_price.setVisibility(View.VISIBLE);
							holder.tv_poi_gas_price.setText("￥" + gas_price);
						} else {
							holder.tv_poi_gas_price.setText("");
						}
					}
					int index_id;
					// Row number digits pick the icodata row: positions 0 to 8 (numbers 1 to 9)
					// use 0, 9 to 98 use 1, and higher use 2; e.g. position 12 at 160 dpi gives 1
					// + 3 = 4.
					if (position < 9) {
						index_id = 0;
					} else if (position >= 9 && position < 99) {
						index_id = 1;
					} else {
						index_id = 2;
					}
					if (((MapApplication) getApplicationContext()).getDpi() <= 160) {
						index_id = index_id + 3;
					} else {
						index_id = index_id + 0;
					}
					holder.iv_num_icon.setBackgroundDrawable(BitmapUtil.drawStr("" + (position + 1), bmpIco, 0xFF0473CB,
							icodata[index_id][0], Typeface.DEFAULT_BOLD, icodata[index_id][1], icodata[index_id][2],
							Bitmap.Config.ARGB_8888, ((MapApplication) getApplicationContext()).getDpi()));
					// 点击去详情的监听
					addGotoListener(holder.iv_search_result_go_detail, poi);
				}
				// Each row view carries its list position as its id.
				convertView.setId(position);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_num_icon;
			TextView tv_poi_name;
			TextView tv_poi_addres;
			TextView tv_poi_distance;
			ImageView iv_search_result_go_detail;
			TextView tv_poi_gas_price;
		}

	}

	/***
	 * 点击去详情页面
	 * <p>
	 * 公交站点跳转公交站详情，公交线路不跳转
	 */
	public void addGotoListener(ImageView iv_search_result_go_detail, final POIObject poi) {

		iv_search_result_go_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					com.ellaza.android.mapbarmap1.pojo.POIObject poiObject = PoiTransferUtil.transferToOur(poi);
					poiObject.setRegionName(cityName);
					Bundle bundle = new Bundle();
					bundle.putSerializable("poi", poiObject);
					if (specificSearchType == 4) {
						goTo(SearchListResultActivity.this,StationDetailActivity.class, bundle);
					} else if (specificSearchType != 5) {
						goTo(SearchListResultActivity.this,POIDetailActivity.class, bundle);
					}
				} catch (Exception e) {
					Log.w("SearchListResultActivity", "SearchListResultActivity.addGotoListener() error:"
							+ e.toString());
					e.printStackTrace();
					Toast.makeText(SearchListResultActivity.this,
							SearchListResultActivity.this.getResources().getString(R.string.rsf_without_info),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-arms paging after returning to the screen; if the last page was reached, the scroll
		// listener was removed, so this flag alone starts no loading.
		if(!isCanScroll){
			isCanScroll = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapApplication app = (MapApplication) getApplicationContext();
		SearchListHistoryData searchListHistoryData = app.getSearchListHistoryData();
		if (null == searchListHistoryData) {
			searchListHistoryData = new SearchListHistoryData();
		}
		searchListHistoryData.setCurrentPageNumber(currentPageNumber);
		searchListHistoryData.setSearchType(searchType);
		searchListHistoryData.setSpecificSearchType(specificSearchType);
		searchListHistoryData.setListData(resultAdapter.currentShowList);
		searchListHistoryData.setCategoryCode(categoryCode);
		searchListHistoryData.setCategoryName(categoryName);
		searchListHistoryData.setKeyword(keyword);
		searchListHistoryData.setWord(word);
		searchListHistoryData.setCityName(cityName);
		searchListHistoryData.setLon(lon);
		searchListHistoryData.setLat(lat);
		searchListHistoryData.setShow_tab(mShow_tab);
		// With the tab visible but neither button checked, the record keeps whatever order it held
		// before.
		if (customTab.getVisibility() == View.VISIBLE) {
			if (btn_price_order.isChecked()) {
				searchListHistoryData.setOrder_type(1);
			} else if (btn_distance_order.isChecked()) {
				searchListHistoryData.setOrder_type(0);
			}
		} else {
			searchListHistoryData.setOrder_type(0);
		}
		searchListHistoryData.setCanScroll(isCanScroll);
		searchListHistoryData.setTotalCount(totalCount);
		searchListHistoryData.setCurrentCount(resultAdapter.currentCount);
		app.setSearchListHistoryData(searchListHistoryData);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到列表底部且还有未加载的结果时加载下一页
		if (currentTotalCount < totalCount && view.getLastVisiblePosition() == view.getCount() - 1 && isCanScroll) {
			currentPageNumber += 1;
			isCanScroll = false;
			loadData();

		}

	}
	/**
	 * Remembers the touch-down y; each move sets the swipe direction, and an upward finger move
	 * after a failed load re-adds the footer and re-arms paging, so the next scroll to the bottom
	 * retries that page. Returning false leaves normal scrolling to the ListView.
	 */
	public class onCustomListTouchListener implements View.OnTouchListener {
		int mMotiony = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				mMotiony = y;
				break;
			case MotionEvent.ACTION_MOVE :
				int deltaY = y - mMotiony;
				if (deltaY > 0) {// 手指向下移动时
					isListOnScrollUp = true;
				} else {
					isListOnScrollUp = false;
					if (isLoadFail) {// 加载失败
						isCanScroll = true;
						lv_search_result_list.addFooterView(list_search_result_loading_item);
						isLoadFail = false;
					}
				}
				break;
			default:
				break;
			}
			return false;
		}

	}
}
