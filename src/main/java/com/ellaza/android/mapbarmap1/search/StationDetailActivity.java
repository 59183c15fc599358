/*
 * Shows one bus station's name and address and lists the bus lines that stop there, then lets the
 * user open a line, map the station, search nearby, plan a route, start navigation, report an
 * error or share it. onCreate sets up views, listeners and the BusSearcher before isBack decides
 * between a fresh search and restoring saved state. Search results go from onResult through the
 * handler to toAdapterList and initLineList. mPoi, listLine and routeTabIsOK are shared across
 * these steps, and onDestroy saves mPoi and listLine into the application so that a later start
 * with is_back_pressed can rebuild the screen without searching.
 */
package com.ellaza.android.mapbarmap1.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.DetailHistoryData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.util.BaseUtils;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.share.beans.RenrenShareParameter;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationDetailActivity extends MapJumpActivity 
							implements SearcherListener,View.OnClickListener, 
							AdapterView.OnItemClickListener{

	private Button btn_return;// 返回
	private TextView tv_title;//标题
	/**
	 *  通过key 在二级页面获取 poi
	 */
	public static final String BUNDLE_KEY_STATION_POI="poi";
	public static final String BUNDLE_KEY_STATION_NEED_SEARCH="yes";
	/**
	 * POI对象
	 */
	public POIObject mPoi;
	
	/**
	 * False until a search returns code 200 or history is restored; while it is false,
	 * showAddressTabData starts a new line search.
	 */
	private boolean routeTabIsOK;


	private TextView tv_search_station_detail_name;
	private TextView tv_search_station_detail_address;
	private ImageView bt_search_station_detail_nearby;
	private ImageView iv_route_assign;
	private ImageView iv_error_report;
	private ImageView bt_search_station_detail_sms;
	//公交路线
	private ListView lv_search_station_detail_route;
	
	private ImageView bt_search_station_detail_navigate;
	private BusSearcher busSearcher;
	//地图按钮
	private Button btn_show_map;
	
	/**
	 * Rows backing the list adapter, each holding one line under the key "route". It stays null
	 * until a successful non-empty search, and onItemClick indexes into it by list position.
	 */
	private ArrayList<HashMap<String, String>> listLine = null;	
	
	
	private ProgressBar progressbar_station_detail_route;
	private ScrollView sv_station;
	
	private TextView tv_station_detail_route_no_info;
	
	/**
	 * 如果版本是高版本就不显示menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		 // Build.VERSION.SDK is parsed as an integer: on API 11 or higher this returns false, so
		 // no menu is shown. A value such as "10" falls through to the superclass.
		 return Integer.parseInt(Build.VERSION.SDK) >= 11 ? false : super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_station_detail);
		// May be null if the starter gave no POI; parmIsOK reports that case with a toast.
		mPoi = (POIObject) getIntent().getSerializableExtra(BUNDLE_KEY_STATION_POI);
		initView();
		addListener();
		// Created before isBack runs, because isBack can reach showAddressTabData, which calls
		// busSearcher.
		busSearcher = new BusSearcherImpl(this);		
		busSearcher.setOnResultListener(this);
		isBack();
		
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btn_return = (Button) findViewById(R.id.btn_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.station_title);
		tv_search_station_detail_name = (TextView) findViewById(R.id.tv_search_station_detail_name);
		tv_search_station_detail_address = (TextView) findViewById(R.id.tv_search_station_detail_address);
		//公交路线
		lv_search_station_detail_route = (ListView) findViewById(R.id.lv_search_station_detail_route);
		
		btn_show_map = (Button) findViewById(R.id.btn_show_map);
		btn_show_map.setVisibility(View.VISIBLE);
		
		bt_search_station_detail_nearby = (ImageView) findViewById(R.id.bt_search_station_detail_nearby);
		iv_route_assign = (ImageView) findViewById(R.id.iv_route_assign);
		
		bt_search_station_detail_navigate = (ImageView) findViewById(R.id.bt_search_station_detail_navigate);
		bt_search_station_detail_sms = (ImageView) findViewById(R.id.bt_search_station_detail_sms);
		iv_error_report = (ImageView) findViewById(R.id.iv_error_report);
		progressbar_station_detail_route = (ProgressBar) findViewById(R.id.progressbar_station_detail_route);
		sv_station = (ScrollView) findViewById(R.id.sv_station);
		tv_station_detail_route_no_info = (TextView) findViewById(R.id.tv_station_detail_route_no_info);
		// measure(0, 0) passes unspecified size specs, so the button reports its natural height
		// before layout; that height becomes the list's bottom padding.
		bt_search_station_detail_navigate.measure(0, 0);
		findViewById(R.id.lv_search_station_detail_route).setPadding(0,0,0,bt_search_station_detail_navigate.getMeasuredHeight());
	}

	/**
	 * 给每个控件添加监听
	 */
	private void addListener() {
		btn_return.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		btn_show_map.setOnClickListener(this);
		bt_search_station_detail_nearby.setOnClickListener(this);
		iv_route_assign.setOnClickListener(this);
		bt_search_station_detail_navigate.setOnClickListener(this);
		bt_search_station_detail_sms.setOnClickListener(this);
		iv_error_report.setOnClickListener(this);
		lv_search_station_detail_route.setOnItemClickListener(this);
	}

	/**
	 * 决定是用前一页面传过来的数据，还是重新请求网络
	 */
	private void isBack(){
		// Defaults to false, so a normal start searches again, and only a start flagged this way
		// reuses saved history.
		boolean isBack = getIntent().getBooleanExtra("is_back_pressed", false);
		if(isBack){
			initFromHistory();
		}else{
			if (parmIsOK()) {
				showAddressTabData();
			}
		}
	}
	public boolean parmIsOK() {
		boolean result = false;
		if (mPoi!=null) {
			result = true;
		} else {
			Log.w("mapbar", "SearchStationDetailActivity. mPoi is null");
			Toast.makeText( getApplicationContext(), getString(R.string.mapview_get_address_fail), Toast.LENGTH_SHORT).show();;
		}
		return result;
	}


	/**
	 * 显示地址详情数据
	 */
	private void showAddressTabData() {
		// Keeps the action buttons disabled until initLineList receives a non-empty list. If no
		// lines arrive, they stay disabled.
		setViewEnabled(false);
		if (mPoi != null) {
			String name = mPoi.getName();
			tv_search_station_detail_name.setText(name);
			tv_search_station_detail_address.setText(getString(R.string.detail_label_address) + mPoi.getAddress());
			// Searches only when lines are not already known; a restore sets routeTabIsOK first,
			// so this is skipped.
			if (!routeTabIsOK) {
				progressbar_station_detail_route.setVisibility(View.VISIBLE);
				lv_search_station_detail_route.setVisibility(View.GONE);
				if(checkNetState()){
					busSearcher.searchLineByStation(mPoi.getRegionName(),mPoi.getName());
				}else{
					progressbar_station_detail_route.setVisibility(View.GONE);
					lv_search_station_detail_route.setVisibility(View.GONE);
					tv_station_detail_route_no_info.setVisibility(View.VISIBLE);
					Toast.makeText(this, getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Null and empty lists take the same path, which shows the no-info text.
			initLineList(null);
		}
	}
	
	
	/**
	 * 接收公车站搜索回来结果
	 */
	public void onResult(Object arg0, int type, int errorCode) {
		// Passes the result to the handler so the views are touched on the thread that created the
		// handler, which is the activity's thread; the type argument is dropped.
		Message msg = Message.obtain();
		msg.arg1 = errorCode;
		msg.obj = arg0;
		handler.sendMessage(msg);
	}
	
	/**
	 * UI处理
	 * 接收公车站信息
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			lv_search_station_detail_route.setVisibility(View.VISIBLE);
			progressbar_station_detail_route.setVisibility(View.GONE);
			// Unchecked cast; only a List of BusLineObject is expected in obj.
			List<BusLineObject> busLineObject = (List<BusLineObject>) msg.obj;
			// Only code 200 counts as success. For any other code, routeTabIsOK stays false and
			// listLine keeps its old value, so initLineList shows the previous rows or, when
			// listLine is null, the no-info text.
			if (msg.arg1 == 200) {
				routeTabIsOK = true;
				if ((busLineObject!=null)&&(busLineObject.size()>0)) {
					listLine = toAdapterList(busLineObject);
				}
			}
			initLineList(listLine);
		};
	};
	
	/**
	 * 将搜索结果的list转换成ListView.ListAdapter的list
	 */
	public ArrayList<HashMap<String, String>> toAdapterList(
			List<BusLineObject> busLineObject) {
		ArrayList<HashMap<String, String>> tempListLine = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < busLineObject.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Only each line's detail text is kept, under the same "route" key that the
			// SimpleAdapter maps to search_type_key.
			map.put("route", busLineObject.get(i).getDetail());
			tempListLine.add(map);
		}
		return tempListLine;
	}
	
	public void initLineList(
			ArrayList<HashMap<String, String>> listLine) {
		// For example, three rows get an adapter and re-enable the buttons, while null or zero
		// rows hide the list and spinner and show the no-info text.
		if ((listLine!=null)&&(listLine.size()>0)) {
			setViewEnabled(true);
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listLine,
					R.layout.list_search_route_item, 
					new String[] { "route" },
					new int[] { R.id.search_type_key});
			lv_search_station_detail_route.setAdapter(listItemAdapter);
			//重新聚焦到最上面
			handler.post(mScrollView);
		} else {
			lv_search_station_detail_route.setVisibility(View.GONE);
			progressbar_station_detail_route.setVisibility(View.GONE);
			tv_station_detail_route_no_info.setVisibility(View.VISIBLE);
		}
	}

	private Runnable mScrollView = new Runnable() {
		public void run() {
			sv_station.scrollTo(0, 0);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0,
			View arg1, int arg2, long arg3) {
		try{
			// The click position maps straight into listLine because the adapter was built from
			// the same list. Any exception, such as a null listLine or mPoi, is logged and
			// swallowed.
			HashMap<String, String> mapRoute = listLine.get(arg2);
			BusLineObject busObj = new BusLineObject();
			busObj.setDetail(mapRoute.get("route"));
			// The line object reaches LineDetailActivity through a static setter; the bundle
			// carries only the city.
			LineDetailActivity.setBusLineObj(busObj); 
			Bundle bundle = new Bundle();
			bundle.putString("city", mPoi.getRegionName());
			goTo(this, LineDetailActivity.class, bundle);
		}catch(Exception e){
			Log.w("StationDetailActivity", "onItemClick error "+e.toString());
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		Bundle bundle = new Bundle();
		switch (viewId) {
		case R.id.iv_error_report:
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("favoritePoi", mPoi);
			goTo(this, POIReportErrorsActivity.class, mBundle);
			break;
		case R.id.iv_route_assign:
		{
			// A POI whose name contains this literal becomes the route's start, and any other POI
			// becomes its end.
			if (mPoi!=null && mPoi.getName().contains("我的位置")) {
				goRoute(mPoi, null);
			} else {
				goRoute(null, mPoi);
			}
			break;
		}
		case R.id.btn_return:// 返回
			goBack(this);
			break;
		case R.id.btn_show_map:
		{
			List<POIObject> listPojoPoi = new ArrayList<POIObject>();
			listPojoPoi.add(mPoi);
			// Slot 0 holds a one-element POI list and slot 1 holds index 0 into it. The view type
			// is set before the map activity is opened.
			Object[] poiData = new Object[2];
			poiData[0] = listPojoPoi;
			poiData[1] = 0;
			MapApplication app = (MapApplication) getApplicationContext();
			MapViewActivity.setViewType(11);
			app.setIntentData(poiData);
			goTo(this, MapViewActivity.class,null);
			break;
		}
		case R.id.bt_search_station_detail_nearby:
			if (checkNetState()) {
				bundle.putInt("searchType", 1);
				bundle.putSerializable("centerPOI", mPoi);
				goTo(this, SearchActivity.class, bundle);
			} else {
				Toast.makeText(this,getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_search_station_detail_navigate: //开始导航
		{
			// Without GPS, a dialog is shown whose button opens the system location settings, and
			// break skips the navigation launch.
			if (!CommonUtils.checkGPS(this)) {
				DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.navi_boot_gps), null, getString(R.string.navi_set_gps), null, new DialogUtil.DialogOnClickListener() {					
					@Override
					public void onDialogClick(DialogInterface dialog, int whichButton,
							int source) {
						
						Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ); 
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
				break;
			}
			String packName = "com.ellaza.android.navigation";
			if (BaseUtils.checkApkExist(this, packName)) {
				
			}
			// The wait dialog stays up until onResume dismisses it when the user returns to this
			// activity.
			intentProgress = DialogUtil.dialogProgress(this, getString(R.string.mapnavi_launch_tip));
			
			Intent intent = null;
			if (mPoi != null) {
				try {
					intent = new Intent();
					// 填名称
					String lonlat = mPoi.getLon() + ","	+ mPoi.getLat();
					
					intent.putExtra("name", mPoi.getName());
					intent.putExtra("address", mPoi.getAddress());
					intent.putExtra("city", mPoi.getRegionName());
					intent.putExtra("lonlat", lonlat);
					MapApplication app = (MapApplication) getApplicationContext();
					intent.setClass(this, MapNaviActivity.class);
					startActivity(intent);
				} catch (Exception e1) {
					// Any failure while building or starting the navigation intent only shows a
					// toast.
					Toast.makeText(this,getResources().getString(R.string.dialog_route_message), 2000).show();
				}
			}
			
			break;
		}
		case R.id.bt_search_station_detail_sms:// 分享
			String content = new String();
			String link = new String();
			try {
				//		如果poi名称是我的位置 拼接上地址
				String name = mPoi.getName();
				// The address is appended and written back into mPoi, so the link and share
				// parameters below also carry it.
				if(name!=null&&name.startsWith("我的位置")){
					name = name+"\n"+mPoi.getAddress();
					mPoi.setName(name);
				}
				content = (getString(R.string.share_preface)) 
				+ "\n" + name + "\n" ;
				// Raw coordinates are divided by 100000.0, so a lat of 3990000 becomes 39.9. The
				// name is URL-encoded as UTF-8.
				link = "http://www.maps.example/maps?q="
					+ String.valueOf(mPoi.getLat() / 100000.0) + ","
					+ String.valueOf(mPoi.getLon() / 100000.0) + "("
					+ URLEncoder.encode(mPoi.getName(), "utf-8") + ")&z=14&isCust=0";
			
		
			} catch (UnsupportedEncodingException e2) {
				// If encoding fails, content is already set but link remains an empty string, and
				// the share still starts.
				e2.printStackTrace();
			}	
				Intent share_intent = new Intent(this, ShareDialogActivity.class);
				share_intent.putExtra(Configs.EXTRA_RENREN_PARAMS,new RenrenShareParameter(mPoi.getNid(), mPoi.getLat(), mPoi.getLon(), mPoi.getName(), "", mPoi.getAddress()));
				share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE,23);
				share_intent.putExtra(Configs.EXTRA_CONTENT,content+"\n"+link);
				startActivity(share_intent);
			
			
					
			break;
		
		}
	}

	/**
	 * Both keys are always written, even when one POI is null.
	 */
	private void goRoute(POIObject start,POIObject end){
		Bundle bundle = new Bundle();
		bundle.putSerializable("start_poi", start);
		bundle.putSerializable("end_poi", end);
		goTo(this, RouteActivity.class, bundle);
	}
	
	/**
	 * Toggles the six action controls together; the return button, title and line list are not
	 * affected.
	 */
	private void setViewEnabled(boolean b){
		btn_show_map.setEnabled(b);
		bt_search_station_detail_nearby.setEnabled(b);;
		iv_route_assign.setEnabled(b);;
		bt_search_station_detail_navigate.setEnabled(b);;
		bt_search_station_detail_sms.setEnabled(b);;
		iv_error_report.setEnabled(b);;
	}
	//导航启动的等待框
	private ProgressDialog intentProgress;
	
	protected void onResume(){
		super.onResume();
		// Closes the navigation wait dialog once the user comes back from the launched screen.
		if(intentProgress!=null){
			intentProgress.dismiss();
		}
		MapbarExternal.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}
	
	public void initFromHistory(){
		MapApplication app = (MapApplication) getApplicationContext();
		DetailHistoryData historyData = app.getStationDetailHistoryData();
		// With no saved history, nothing is filled in and no search is started.
		if(historyData!=null){
			mPoi = historyData.getCurrentPOI();
			listLine =  historyData.getListLine();
			// Set first, so showAddressTabData does not search again for the kept lines.
			routeTabIsOK = true;
			showAddressTabData();
			// Shows the restored rows; if the saved list was null or empty, the no-info text
			// appears and the buttons stay disabled.
			if (listLine != null) {
				initLineList(listLine);
			}
			
			initLineList(listLine);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each destroy overwrites the application's saved snapshot, which is stored even when mPoi
		// or listLine is null.
		DetailHistoryData historyData = new DetailHistoryData();
		historyData.setCurrentPOI(mPoi);
		historyData.setListLine(listLine);
		MapApplication app = (MapApplication) getApplicationContext();
		app.setStationDetailHistoryData(historyData);
	}
}
