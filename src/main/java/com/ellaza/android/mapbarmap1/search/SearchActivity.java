/*
 * Hosts one of two search screens chosen by searchType: nearby search through SearchRound or
 * keyword search through SearchKeyword. A fresh start reads the type from the intent. A start with
 * "is_back_pressed" either switches to nearby search after a valid map point was picked, or
 * restores the type and state from the SearchHistoryData kept in MapApplication. onDestroy writes
 * the current state back there. The helpers post their results to handler, which fills in the
 * center name, the category list or the common keywords.
 */
package com.ellaza.android.mapbarmap1.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.SearchHistoryData;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.share.Share4Renren;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索界面,下级搜索的Activity,包括周边搜索(SearchRound)和关键字搜索(SearchKeyword)
 */
public class SearchActivity extends MapJumpActivity {
	/**
	 * 从Bundle中传值的Key:searchType
	 */
	public static final String BUNDLE_KEY_SEARCH_TYPE = "searchType";
	/**
	 * 从Bundle中传值的Key:centerPOI
	 */
	public static final String BUNDLE_KEY_CENTER_POI = "centerPOI";

	/**
	 * 周边搜索
	 */
	public static final int TYPE_ROUND = 1;
	/**
	 * 关键字搜索
	 */
	public static final int TYPE_KEYWORD = 2;

	/**
	 * 表示外部调用周边搜索(关键字)
	 */
	protected static final int TYPE_ROUND_KEYWORD = 1;
	/**
	 * 表示外部调用周边搜索(分类)
	 */
	protected static final int TYPE_ROUND_CATEGORY = 2;
	/**
	 * 表示外部调用周边搜索 加油服务
	 */
	protected static final int TYPE_SEARCH_ROUND_GAS =7;
	protected static final int TYPE_KEYWORD_KEYWORD = 3;
	protected static final int TYPE_KEYWORD_STATION = 4;
	protected static final int TYPE_KEYWORD_LINE = 5;
	protected static final int TYPE_KEYWORD_COMMON_KEYWORD = 6;
	private SearchHistoryData searchHistoryData = null;
	/**
	 * Request code for the city picker, whose result onActivityResult passes to searchKeyword.
	 */
	private final int REQUESTCODE_CITY_ACTIVITY = 1;
	/**
	 * GET_CENTER and GET_COMMON_KEYWORD are both 1, so handler tells them apart by msg.what: 1
	 * means nearby search results and 2 means keyword results, with arg1 choosing the kind.
	 */
	private final int GET_CENTER = 1;
	private final int GET_CATEGORY = 2;
	private final int GET_COMMON_KEYWORD = 1;
	private int searchType = 0;
	private SearchRound searchRound = null;
	private SearchKeyword searchKeyword = null;
	private MapApplication app;
	/**
	 * These flags are static, so they outlive any single instance and are set from elsewhere
	 * through the static setters.
	 */
	private static boolean backFromMapSelect = false;
	private static boolean normalBackFromMapSelect = false;

	/**
	 * 初始化方法，在此方法中执行根据所选搜索类型作布局并将适配器填充至列表的功能
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MapApplication) getApplicationContext();
		Intent intent = getIntent();
		boolean is_back_pressed = intent.getBooleanExtra("is_back_pressed",false);
		if(is_back_pressed){
			// A return counts as normal only when the application holds positive map-selected
			// coordinates and a city.
			normalBackFromMapSelect = checkMapSelectLatAndLon();
			if(backFromMapSelect && normalBackFromMapSelect){ //mapselect界面以常规后退方式过来，并且正常选择某点
				searchType = TYPE_ROUND;
			}else{
				MapApplication app = (MapApplication)getApplicationContext();
				searchHistoryData = app.getSearchHistoryData();
				if(searchHistoryData != null){
					searchType = searchHistoryData.getSearchType();
				}
			}
		}else{
			searchType = intent.getIntExtra(BUNDLE_KEY_SEARCH_TYPE, 0);
		}
		setTitle(searchType);
		
		//加载周边搜索界面
		if(searchType == TYPE_ROUND){
			setContentView(R.layout.layer_search_round);
			View view = (View)findViewById(R.id.ll_search_round_main);
			searchRound = new SearchRound(this,handler,intent);
			// Nearby search is restored from history when the user came back without a map
			// selection, or came from map selection without a valid point; a valid point instead
			// takes the fresh-start path with receiveParm.
			if((is_back_pressed && !backFromMapSelect) || (is_back_pressed && backFromMapSelect && !normalBackFromMapSelect)){ //is from history
				searchRound.initView(view);
				searchRound.addListener();
				searchRound.initFromHistory(searchHistoryData);
			}else{//normal enter		
				searchRound.receiveParm();
				searchRound.initView(view);
				searchRound.addListener();
				searchRound.initCenterPoi();
				searchRound.getCategory();
			}
		}else{
			// Android requires requestWindowFeature to be called before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layer_search_keyword);
			View view = (View)findViewById(R.id.ll_search_keyword_main);
			searchKeyword = new SearchKeyword(this,handler,intent);
			// The keyword screen restores from history whenever it is reopened by a back press.
			if(is_back_pressed){
				searchKeyword.initView(view);
				searchKeyword.addListener();
				searchKeyword.initFromHistory(searchHistoryData);
			}else{
				searchKeyword.receiveParm();
				searchKeyword.initView(view);
				searchKeyword.addListener();
				searchKeyword.initCity();
				searchKeyword.getCommonKeywords();
			}
		}
		// Clears the flag so a later creation is not taken as a return from map selection.
		setBackFromMapSelect(false);
	}
	@Override
	public void setTitle(int searchType) {
		// Only nearby search sets the activity title, using the search-around label.
		if(searchType == TYPE_ROUND){
			String str_around = (String)getResources().getString(R.string.map_layout_detail_button_search_around);
			setTitle(str_around);
		}else{
			String str_search = (String)getResources().getString(R.string.map_layout_search_round_button_search);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Every result is first offered to the Renren connect center when it exists, and any
			// exception there is only printed.
			if(Share4Renren.mRmConnectCenter != null)
			Share4Renren.mRmConnectCenter.onActivityResult(requestCode, resultCode, intent);
			} catch (Exception e) {
			e.printStackTrace();
			}
		switch (resultCode){
		case RESULT_OK:
			switch (requestCode){
			case REQUESTCODE_CITY_ACTIVITY:
				String city = intent.getStringExtra("CITY_RETURN_VALUE");
				// A null or empty city from the picker leaves the current city unchanged.
				if(city != null && !city.equals("")){
					searchKeyword.updateCity(city);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The widget nearby-search flag is one-shot: it enables service details and clicks on
		// MapViewActivity once, then is cleared.
		if(app.isWidgetNearbySearch()){
			MapViewActivity.isShowServiceDetail = true;
			MapViewActivity.setOnClickable(true);
			app.setWidgetNearbySearch(false);
		}
		MapbarExternal.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MapbarExternal.onPause(this);
	}
	/**
	 * 回收资源.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Saves the search state for a later return from map selection. A history object is
		// created if none exists, and exceptions are caught so destruction still completes.
		try {		
			MapApplication app = (MapApplication)getApplicationContext();
			///保存本次数据,供从地图选点回退使用
			SearchHistoryData searchHistoryData = app.getSearchHistoryData();
			if(searchHistoryData == null){
				searchHistoryData = new SearchHistoryData();
			}
			searchHistoryData.setSearchType(searchType);
			// Nearby search saves its center, keyword, type code and type name, while keyword
			// search saves only its center and keyword; both release any speech dialog first.
			if(searchType == TYPE_ROUND){
			    if(searchRound.getmIatDialog() != null)
				searchRound.getmIatDialog().unInit();
				searchHistoryData.setCenterPOI(searchRound.getCenterPOI());
				searchHistoryData.setKeyword(searchRound.getSv_search_round_keyword().getText().toString());
				searchHistoryData.setTypeCode(searchRound.getTypeCode());
				searchHistoryData.setTypeName(searchRound.getTypeName());
			}else{
			    if(searchKeyword.getmIatDialog() != null)
				searchKeyword.getmIatDialog().unInit();
				searchHistoryData.setCenterPOI(searchKeyword.getCenterPOI());
				searchHistoryData.setKeyword(searchKeyword.getSv_search_keyword_keyword().getText().toString());
			}
			app.setSearchHistoryData(searchHistoryData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	public int getGET_CENTER() {
		return GET_CENTER;
	}
	public int getGET_CATEGORY() {
		return GET_CATEGORY;
	}
	public int getGET_COMMON_KEYWORD() {
		return GET_COMMON_KEYWORD;
	}
	public int getSearchType() {
		return searchType;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
	public boolean checkMapSelectLatAndLon(){
		MapApplication app = (MapApplication)getApplicationContext();
		// All three conditions must hold; for example, a longitude of 0 or an empty city gives
		// false.
		if(app.getMapSelectedLon()>0 && app.getMapSelectedLat()>0 && !StringUtil.isNull(app.getMyCity()))
			return true;
		else
			return false;
	}
	public static boolean isBackFromMapSelect() {
		return backFromMapSelect;
	}
	public static void setBackFromMapSelect(boolean fromMapSelect) {
		SearchActivity.backFromMapSelect = fromMapSelect;
	}
	public static boolean isNormalBackFromMapSelect() {
		return normalBackFromMapSelect;
	}
	public static void setNormalBackFromMapSelect(boolean normalBackFromMapSelect) {
		SearchActivity.normalBackFromMapSelect = normalBackFromMapSelect;
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GET_CENTER:
				switch(msg.arg1){
				case GET_CENTER:
					String centerName = (String)msg.obj;
					searchRound.getProgressbar_search_round_center().setVisibility(View.GONE);
					searchRound.getTv_search_round_center().setVisibility(View.VISIBLE);
					searchRound.getTv_search_round_center().setText(centerName);
					// The center view is still shown when the name is empty, and a location
					// failure toast is added.
					if(StringUtil.isNull(centerName)){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
					}
					break;
				case GET_CATEGORY:
					List<InfoTypeObject> infotypelist = (List<InfoTypeObject>)msg.obj;
					searchRound.getLl_progressbar_search_round_typelist().setVisibility(View.GONE);
					searchRound.getLv_search_round_typelist().setVisibility(View.VISIBLE);
					// A null or empty category list leaves the list empty, logs an error and asks
					// the user to check the network.
					if(infotypelist != null && infotypelist.size() > 0){
						searchRound.setTypelistAdapter(infotypelist);
					}else{
						Log.e("SearchActivity","SearchActivity.handleMessage："+"获取分类数据失败，结果为空");
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.rsf_checkout_net), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				break;
			// Keyword search results arrive here, and GET_COMMON_KEYWORD carries a map of common
			// keywords for the list adapter.
			case 2:
				switch(msg.arg1){
				case GET_COMMON_KEYWORD:
					searchKeyword.getLl_progressbar_search_keyword_typelist().setVisibility(View.GONE);
					searchKeyword.getLv_search_keyword_typelist().setVisibility(View.VISIBLE);
					HashMap<String,String> tempKeywords = (HashMap<String,String>)msg.obj;
					if(tempKeywords != null && tempKeywords.size() > 0){
						searchKeyword.setKeywordlistAdapter(tempKeywords);
					}else{
						Log.e("SearchActivity","SearchActivity.handleMessage："+"获取热门关键词失败，结果为空");
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.rsf_checkout_net), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				break;
			}
		
		}
	};
}
