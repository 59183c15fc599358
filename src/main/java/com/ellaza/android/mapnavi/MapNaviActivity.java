/*
 * Runs the turn-by-turn navigation screen. A destination comes from the launch extras, the search
 * box, voice input or a tapped search result, and is handed to the navigation controller that the
 * map view exposes. Routing progress and guidance data are then shown in the title, the bottom
 * bar, the turn list and the compass. Controller, searcher, location and GPS-status callbacks post
 * message codes to mHandler, which does the matching UI work. onCreate builds the views and
 * listeners. onResume reads the extras and starts routing. destroy_2 tears down the controller,
 * map view and listeners.
 */
package com.ellaza.android.mapnavi;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.GpsInfo;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.OnLabelClickListener;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.navi.MRouteInfo;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.navi.NaviData;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.navi.NavigationListener;
import com.ellaza.android.navi.OnMapAttrsChangeListener;
import com.ellaza.android.navi.ProcessEvent;
import com.ellaza.android.navi.net.NaviHttpHandler;
import com.ellaza.android.overlay.MCarItemizedOverlay;
import com.ellaza.android.overlay.MOverlayInterface;
import com.ellaza.android.overlay.MRouteItemizedOverlay;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.widget.CompassAnimation;
import com.ellaza.map.MapLabel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 路径导航
 * 
 */
public class MapNaviActivity extends MapActivity implements 
		NavigationListener, OnMapAttrsChangeListener, 
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener,
		SearcherListener, View.OnTouchListener,LocationHandlerListener, MOverlayInterface, 
		RecognizerDialogListener, AbsListView.OnScrollListener,TextWatcher,OnLabelClickListener {

	/**
	 * Stores a bundle that initDesLonLat reads in place of the launching intent's extras. That
	 * bundle supplies the route model, origin location, destination name, address and coordinates.
	 */
	public void addBundle(Bundle extra) {
		this.extra = extra;
	}

	/**
	 * 2D正北朝上
	 */
	private static final int NORTH_UP_2D = 2;
	/**
	 * 2D车头朝上
	 */
	private static final int FRONT_UP_2D = 1;
	/**
	 * 3D车头朝上
	 */
	private static final int FRONT_UP_3D = 3;

	/**地图的缩放级别值示意*/
	private static final int[] mScales = {
		1600000, 800000, 320000, 160000, 80000, 32000, 16000, 8000, 3200,
        1600,800, 400, 200, 50, 25
	};
	/*更新位置*/
	private static final int MSG_LOCATION = 0;
	/*初始化UI*/
	private static final int MSG_INIT_ROUTEUI = 1;
	/*根据地址名称搜索返回点数据,用于搜索框,结果为显示搜索框*/
	private static final int MSG_SEARCH_DES = 4;
	/**算路失败*/
	private static final int MSG_SEARCH_FAIELD=5;
	/**开始算路*/
	private static final int MSG_ROUTING=6;
	/**开始gps定位*/
	private static final int MSG_LOCATIONING=7;
	/**取消progressdialog*/
	private static final int MSG_DIALOG_DISMISS=8;
	/**搜索失败*/
	private static final int MSG_SEARCHERROR=9;
	/**刷新城市*/
	private static final int MSG_UPDATECITY=10;
	/**根据poi点算路*/
	private static final int MSG_SEARCROUTE=11;
	/**锁地图*/
	private static final int MSG_LOCKMAP=12;
	/**判断当前显示哪个摄像头的视图*/
	private static final int MSG_WHICHCAMERA = 13;
	
	/**获取当前可见卫星数,并更新ui入口*/
	private static final int MSG_GPSSTATUS = 14;
	
	/**
	 * Request code passed when checkGps opens the system location settings. onActivityResult only
	 * reacts to REQUESTCODE_CITY_ACTIVITY, so coming back from settings runs no extra code here.
	 */
	private static final int REQUESTCODE_GPS=100;
	
	/**
	 * Static counter that MSG_INIT_ROUTEUI resets to 0. onNaviDataChange locks the map only while
	 * it is 0, then increments it, so only the first guidance update after each reset relocks the
	 * map. Being static, every instance of this activity shares it.
	 */
	private static int flag=0;
	/**
	 * Static, starts true and turns false at the first GPS-provider fix in onLocationChanged.
	 * While it is true, requestRoute calls doNotPlayCurrent and a successful route shows a toast.
	 * Nothing in this class sets it back to true.
	 */
	private static boolean cellRouteflag = true;
	
	private LocationManager locationManager;
	private ViewAnimator animator;
	private MapApplication app;
	private TextView btnBottomCurRoad;
	private TextView btnBottomDis;
	private TextView btnBottomDisAr;
	private TextView btnBottomTime;
	private ImageView btnMyStart;
	private ImageView btnNaviAr;
	private Button btnNaviPic;
	private Button btnNaviPicAr;
	private Button btnNext;
	private Button btnPre;
	private ImageView btnZoomDown;
	private ImageView btnZoomUp;
	private TextView btn_navi_bottom_dis_me;
	private TextView btn_navi_bottom_time_me;
	private Button btn_navi_city;
	private Button btn_navi_inputspeak;
	private TextView btn_navi_remadis;
	private TextView btn_navi_remadis_me;
	private ImageButton btn_navi_search;
	private ImageButton btn_navi_showall;
	private ImageButton btn_navi_title_back;
	private TextView btn_navi_title_info;
	private ImageButton btn_navi_title_view;

	private LinearLayout bubbleLayout;
	private ImageButton button;

	private Camera camera;
	private SurfaceView cameraView;
	private String currentCity;
	private Bundle extra;
	private LinearLayout footView;
	LinearLayout headView;
	private MapNaviInputActivity inputAct;
	private View inputView;
	private InverseGeocodeSearcher inverseGeocodeSearcher;
	private boolean isShowSearchList;
	/**
	 * Set by showInfo and the route-overview button. onBackPressed then returns to the turn list,
	 * or closes the camera view, instead of leaving. viewRouteInfo clears it.
	 */
	boolean isViewRouteInfo;
	private ImageView iv_compass;
	private ImageView iv_compass_new;
	private ImageView iv_gps;
	private ImageView iv_traffic;
	/**
	 * Kept by onScroll as totalItemCount minus visibleItemCount. initSimpleAdapter scrolls a
	 * rebuilt search list back to this row, so loading another page keeps the list roughly where
	 * the user was.
	 */
	private int lastItem;
	private LinearLayout layoutBottom;
	private LinearLayout layoutCameraDis;
	private RelativeLayout left_title;
	private SimpleAdapter listAdapter;
	private LinearLayout ll_compass;
	private RelativeLayout ll_zoom_control;
	private CellLocationProvider mCellLocationProvider;
	private GestureDetector mGestureDetector;
	/**
	 * Last GpsStatus snapshot taken by GPSStatusListener. setState reads it when MSG_GPSSTATUS is
	 * handled.
	 */
	GpsStatus mGps;
	private RecognizerDialog mIatDialog;
	private MapController mMapViewController;
	private NaviController mNaviController;
	private NaviMapView mNaviMapView;
	private ProgressDialog mProgressDialog;
	private TelephonyManager mTelephonyManager;
	private TipItemizedOverlay mTipItemizedOverlay;
	/**
	 * Options menu captured in onCreateOptionsMenu. Several handlers clear it or inflate it again,
	 * and onPrepareOptionsMenu reaches its items by position 0 to 4.
	 */
	Menu menu;
	private MyLocationNavi myLocationOverlay;
	private TextView naviInfo;
	private ProgressBar naviSearchProgress;
	private RelativeLayout navi_ar_control;
	private LinearLayout navi_info;
	private TextView navi_scale_text_right;
	/**
	 * Index of the current step in the turn list. dataChangeToUI copies it from each guidance
	 * update, and lockCar and simulation start set it to 2. ResultAdapter highlights this row, and
	 * viewRouteInfo scrolls to it.
	 */
	private int nowIndex;
	private PoiOverLay overlEnd;
	private PoiOverLay overlStart;
	private POIObject poi;
	private POISearcher poiSearcher;
	private ProgressBar progressBarAr;
	private ProgressDialog progressDialog;
	private Animation pushLeftIn;
	private Animation pushLeftOut;
	private Animation pushRightIn;
	private Animation pushRightOut;
	private ResultAdapter resultAdapter;
	private ListView resultList;
	private RelativeLayout rl_btn_navi_showall;
	private RelativeLayout rl_map_gps_stateinfo;
	private List<String> routeInfoList;
	private ListView searchList;
	
	private ArrayList<HashMap<String, Object>> suggestlist;
	private EditText titleEdit;
	private TextView tv_gps;
	
	private int decide_cramer = 0;//判断摄像头  1 显示 ， 0 反之
	
	/**
	 * Records whether btnMyStart was visible when the camera view opened: 1 if it was, 0 if not.
	 * Closing the camera view with 0 posts MSG_WHICHCAMERA, which treats the map as locked again
	 * and restores the title.
	 */
	private int whichCamera = 1;
	
	/**
	 * Address kept by initDesLonLat when it falls back to an address search. requestRoute then
	 * saves the history entry under this text instead of the first search hit's name.
	 */
	private String historyAddress = null;
	
	/**
	 * True only between initDesLonLat starting an address search and the next requestRoute, which
	 * reads it and clears it.
	 */
	private boolean isAddressSearch = false;
	
	/**是否显示地图*/
	private boolean isShowMap = false;


	/**
	 * 控制TitleBar的显示
	 * */
	private boolean showTitle=true;
	
	private boolean ifMax=true;
	
	/**
	 * Page size for keyword searches. When onResult gets fewer than 12 hits it sets pageIndex to
	 * 11, which puts the next scroll past the 10-page cap in onScrollStateChanged.
	 */
	public final int pageSize=12;
	public MapNaviActivity() {
		
	}

	/**
	 * Handler made with no Looper argument, so it runs on the thread that builds the activity,
	 * which is the main thread. Every case below does view work posted from callbacks that may
	 * arrive elsewhere. Codes 2 and 3 have no case and fall to default.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOCATION:
				//初始化gps定位
				initLocation();
				break;
			case MSG_INIT_ROUTEUI:
				//初始化ui
				isShowMap = false;
				// Clearing isShowMap makes a later initDesLonLat route instead of only showing the
				// map. The turn list and markers are rebuilt, the map is unlocked and then lockCar
				// re-centres on the car. Resetting flag lets the next guidance update lock the map
				// once more.
				initRouteInfo();
				mNaviMapView.doLockMap(false);
				lockCar();
				flag=0;
				break;
			case MSG_DIALOG_DISMISS:
				// Any exception from dismiss is swallowed, so a dialog that can no longer be
				// dismissed does not stop this message.
				if (progressDialog!=null) {
					try {
						progressDialog.dismiss();						
					} catch (Exception e) {
					}
				}
				break;
			case MSG_SEARCHERROR:
				// After the toast, requestRoute is still called, with an empty name and zero
				// coordinates.
				DialogUtil.showToast(MapNaviActivity.this,R.string.navi_dest_search_null);
				requestRoute("",0,0,"");
				break;
			// Posted by onResult after it appended a page of keyword hits; onResult creates
			// suggestlist first, so it is non-null here. An empty list gives only a toast.
			// Otherwise the adapter is rebuilt from the whole list, and isShowSearchList records
			// that results are on screen.
			case MSG_SEARCH_DES:
				searchList.invalidate();
				try {
					mProgressDialog.dismiss();					
				} catch (Exception e) {
				}
				if (suggestlist!=null&&suggestlist.size()==0) {
					DialogUtil.showToast(MapNaviActivity.this,getString(R.string.search_no_result));
					break;
				}
				initSimpleAdapter(searchList,suggestlist);
				isShowSearchList = true;
				break;
			// Routing failed. The turn list is dropped and the list button disabled, the route
			// markers and route data are cleared, and the guidance panels are hidden. If
			// dismissing throws, dismiss is tried once more and the dialog reference is dropped.
			case MSG_SEARCH_FAIELD:
				if (progressDialog!=null) {
					try {
						progressDialog.dismiss();
						if (routeInfoList!=null) {
							routeInfoList.clear();
							routeInfoList=null;
							btn_navi_showall.setEnabled(false);
							btn_navi_showall.setBackgroundResource(R.drawable.btn_list_up_disable);							
						}
					} catch (Exception e) {
						progressDialog.dismiss();
						progressDialog=null;
					}						
				}
				DialogUtil.showToast(MapNaviActivity.this,R.string.route_faield);
				cleanOverlay();
				mNaviController.removeRouteInfo();
				mNaviMapView.invalidate();
				setTitleVisiablity(View.INVISIBLE);
				break;
			// Replaces any open progress dialog with the route-computing one. The search result
			// list is hidden first so the dialog is not shown over it.
			case MSG_ROUTING:
				//開始算路
				searchList.setVisibility(View.INVISIBLE);
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				progressDialog=DialogUtil.dialogProgress(MapNaviActivity.this, getString(R.string.navi_route_compute));
				break;
			case MSG_LOCATIONING:
				// 开始gps定位
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				progressDialog=DialogUtil.dialogProgress(MapNaviActivity.this, getString(R.string.search_gps));
				break;
			case MSG_UPDATECITY:
				// 更新城市
				btn_navi_city.setText(currentCity);
				break;
			// poi was set by onResult from the first hit of an address search (searchType 0).
			case MSG_SEARCROUTE:
				// 根据poi点算路
				requestRoute(poi.getName(), poi.getLon(), poi.getLat(), poi.getAddress());
				break;
			// Unlocks, sets operation type 0 and locks again, so the lock call always follows an
			// unlock even if the map was already locked. It also sets navi type 1. It is skipped
			// if the map view or controller is gone.
			case MSG_LOCKMAP:
				if (mNaviMapView!=null&&mNaviController!=null) {
					//锁地图
					mNaviMapView.doLockMap(false);
					mNaviMapView.setMapOperationType(0);
					mNaviMapView.doLockMap(true);
					mNaviController.setNaviType(1);
				}
				break;
			// Posted when leaving the camera view with whichCamera 0. onMapLockState(true) hides
			// the map buttons and may show the camera button. The title is then shown only if the
			// controller still holds a route.
			case MSG_WHICHCAMERA:
				onMapLockState(true);
				mNaviMapView.doLockMap(true);
				MRouteInfo routeBuffer = mNaviController.getRouteInfo();
				if (routeBuffer == null) {
					setTitleVisiablity(View.INVISIBLE);
				}else {
					setTitleVisiablity(View.VISIBLE);
				}
				break;
			// setState rebuilds the shared satellite lists from mGps on this thread, then the
			// capped count of usable satellites is shown.
			case MSG_GPSSTATUS:
				setState() ;
				tv_gps.setText(String.valueOf(GpsInfo.mNumSatellite));
				break;
				
			// Sent at most once per map load. Either the map's initialized callback or the
			// 5-second fallback in initMapView sends it, whichever first sees isInitialized false.
			// It hides the grid background and redraws the route line and car.
			case 111:
				findViewById(R.id.navi_gridbg).setVisibility(View.GONE);
				MRouteItemizedOverlay.refreshRouteLine();
				MCarItemizedOverlay.refreshCar();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The compass button cycles FRONT_UP_2D to NORTH_UP_2D to FRONT_UP_3D and back to FRONT_UP_2D.
	 * changeNaviMode forces FRONT_UP_3D whenever the map locks.
	 */
	private int currentMode = NORTH_UP_2D;

	private float currentDegree=  0f;
	private RotateAnimation myAni=  null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The window title is dropped only when MapApplication says no action bar may be shown.
		if (!MapApplication.mayShowActionBar(this)) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_navi);
		NaviHttpHandler.SERVER_ADDRESS = "http://navi-server.example/";

		// initMapView creates the controller, overlays and every view field that the handler and
		// callbacks use. It must run before anything below can trigger those callbacks.
		initMapView();
		initAnimator();
 
		initGPSStatus();
 
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(this);
		inverseGeocodeSearcher.setOnResultListener(this);
		// Posted rather than called, so initLocation runs only after the current main-thread work,
		// including this onCreate, has finished. initLocation chooses its path by inputAct, which
		// onResume assigns.
		mHandler.sendEmptyMessage(MSG_LOCATION);
		// With ifPause false, the first onResume runs initDesLonLat and starts routing.
		ifPause = false;
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call-state changes reach mPhoneListener, which changes the controller's speak mode while
		// the phone rings.
		mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}	
	/**
	 * Request code for the city picker; onActivityResult copies its CITY_RETURN_VALUE extra onto
	 * the city button.
	 */
	private final static int REQUESTCODE_CITY_ACTIVITY=101;
	/**
	 * Guards message 111 so that only the first of the initialized callback and the delayed
	 * fallback sends it.
	 */
	private boolean isInitialized=false;
	/**
	 * Maps controller process events to UI state. Events 3 and 4 set isWaitingForRoute and show
	 * the routing dialog. Event 5 is a success and event 6 ends without a toast. Event 1, and
	 * event 2 with any other error code, reports a failure through MSG_SEARCH_FAIELD. Event 0
	 * unlocks and drops the markers, and event 7 stops simulation and hides the title.
	 */
	@Override
	public void onNaviProcessEvent(int eventType, ProcessEvent event) {
		switch (eventType) {
		case 0:
			mNaviMapView.doLockMap(false);
			cleanOverlay();
			break;
		case 1:
			isWaitingForRoute = false;
			if (progressDialog != null)
				progressDialog.dismiss();
			mHandler.sendEmptyMessage(MSG_SEARCH_FAIELD);
			break;
		case 2:
			// A same-point error is handled like a finished route. showTitle is set and the route
			// UI is rebuilt, and isWaitingForRoute is left as it was.
			if (ProcessEvent.ERRORCODE_ROUTE_THESAME_POINT == event.getErrorCode()) {
				showTitle = true;
				mHandler.sendEmptyMessage(MSG_INIT_ROUTEUI);
			} else {
				isWaitingForRoute = false;
				if (progressDialog != null)
					progressDialog.dismiss();
				mHandler.sendEmptyMessage(MSG_SEARCH_FAIELD);
			}
			break;
		case 3:
			isWaitingForRoute = true;
			mHandler.sendEmptyMessage(MSG_ROUTING);
			break;
		case 4:
			isWaitingForRoute = true;
			mHandler.sendEmptyMessage(MSG_ROUTING);
			break;
		// The current instruction is announced. The toast appears only while cellRouteflag is
		// true. MSG_INIT_ROUTEUI is queued before MSG_DIALOG_DISMISS, so the route UI is rebuilt
		// before the dialog is closed. The map ends up locked on the car.
		case 5:
			mNaviController.playCurrent();
			showTitle = true;
			isWaitingForRoute = false;
			if (cellRouteflag) {
				DialogUtil.showToast(MapNaviActivity.this, R.string.route_ok);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			mHandler.sendEmptyMessage(MSG_INIT_ROUTEUI);
			mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
			findViewById(R.id.btn_navi_showall).setEnabled(true);
			findViewById(R.id.btn_navi_showall).setBackgroundResource(R.drawable.btn_list);
			mNaviMapView.doLockMap(true);
			break;
		case 6:
			showTitle = true;
			isWaitingForRoute = false;
			if (progressDialog != null)
				progressDialog.dismiss();
			mHandler.sendEmptyMessage(MSG_INIT_ROUTEUI);
			mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
			break;
		// Stops any running simulation, hides the guidance panels and unlocks the map.
		case 7:
			if (mNaviController.isSimulating()) {
				mNaviController.stopSimulation();
			}
			setTitleVisiablity(View.INVISIBLE);
			mNaviMapView.doLockMap(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNaviDataChange(NaviData mRouteInfo) {
		if (mRouteInfo!=null) {
			// Removing before sending keeps at most one pending dismiss, however fast guidance
			// updates arrive.
			mHandler.removeMessages(MSG_DIALOG_DISMISS);
			mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
		}
		if (mRouteInfo != null) {
			// Locks the map only on the first update after MSG_INIT_ROUTEUI reset flag to 0.
			if (flag==0) {
				flag++;
				mNaviMapView.doLockMap(true);
			}
			dataChangeToUI(mRouteInfo);
			// The no-argument updateCompass makes the compass visible first, because the
			// two-argument overload animates only a visible compass. Both values it passes come
			// from the application object, where updateCompass(float, float) last stored them.
			if (mNaviController.isSimulating()) {
				updateCompass();
				updateCompass(app.getCurrentNaviElevation(), app.getCurrentNaviRotation());
	        }
		}
	}

	/**
	 * 导航数据更新到界面
	 * @param mRouteInfo 当前导航数据
	 */
	private void dataChangeToUI(NaviData mRouteInfo) {
		// mTurnType indexes MNaviElements.imgActions directly.
		btnNaviPic.setBackgroundResource(MNaviElements.imgActions[mRouteInfo.mTurnType]);
		// The AR icon table is keyed by the turn type as a string. A type with no AR icon falls
		// back to the straight icon.
		if (MNaviElements.arActions.containsKey(""+mRouteInfo.mTurnType)) {
			btnNaviPicAr.setBackgroundResource(MNaviElements.arActions.get(""+mRouteInfo.mTurnType));
		} else {
			btnNaviPicAr.setBackgroundResource(R.drawable.ar_straight);
		}
		if (mRouteInfo.mNextRoadName!=null&&!"".equals(mRouteInfo.mNextRoadName.trim())) {
			naviInfo.setText(mRouteInfo.mNextRoadName);
		} else {
			naviInfo.setText(getString(R.string.no_roadname));
		}
		btnBottomDis.setText(formatKM(mRouteInfo.mDistanceToNextTurn,btn_navi_bottom_dis_me));
		btnBottomDisAr.setText(formatKM(mRouteInfo.mDistanceToNextTurn));
		if (mRouteInfo.mCurrentRoadName!=null&&!"".equals(mRouteInfo.mCurrentRoadName.trim())) {
			btnBottomCurRoad.setText(mRouteInfo.mCurrentRoadName.trim());
		} else {
			btnBottomCurRoad.setText(getString(R.string.no_roadname));
		}
		btnBottomTime.setText(formatTime(mRouteInfo.mRemainTime,btn_navi_bottom_time_me));
		btn_navi_remadis.setText(formatKM(mRouteInfo.mDistanceToEnd,btn_navi_remadis_me));
		// A remaining distance of 0 hides the guidance panels. setTitleVisiablity would refuse to
		// show them again while the remaining-distance text starts with 0.
		if (mRouteInfo.mDistanceToEnd==0) {
			setTitleVisiablity(View.INVISIBLE);
		}
		// The bar's max is the step distance set in changeRouteUIInfo, so progress grows as the
		// next turn nears. For example, max 500 with 120 m left gives 380.
		progressBarAr.setProgress(progressBarAr.getMax()-mRouteInfo.mDistanceToNextTurn);
		nowIndex=mRouteInfo.mPoisitionForDetail;
	}

	/**
	 * Runs on the worker thread that requestRoute starts. It scans the saved navigation history
	 * and deletes every entry whose name equals the new destination's name. It returns false in
	 * every case, so requestRoute then always inserts the destination.
	 */
	private boolean isSavedDes(com.ellaza.android.mapbarmap1.pojo.POIObject poi) {
		Vector<com.ellaza.android.mapbarmap1.pojo.POIObject> vPois=FavoriteProviderUtil.getAlls(this,FavoriteProviderConfigs.NAVI_SEARCH_HISTORY_FLAG,FavoriteProviderConfigs.DEFAULT_MARK);
		if (vPois!=null) {
			for (int i = 0; i < vPois.size(); i++) {
				com.ellaza.android.mapbarmap1.pojo.POIObject savedPoi=vPois.get(i);
				if (savedPoi.getName().equals(poi.getName())) {
					ArrayList<Integer> delIds=new ArrayList<Integer>();
					delIds.add(savedPoi.getFavID());
					FavoriteProviderUtil.deleteFavortite(this, delIds, FavoriteProviderConfigs.NAVI_SEARCH_HISTORY_FLAG, FavoriteProviderConfigs.DEFAULT_MARK);
				}
			}
		}
		return false;
	}

	/**
	 * 算路
	 * @param name 目的地名称
	 * @param lon 目的地经度
	 * @param lat 目的地维度
	 * @param address 目的地地址
	 */
	public void requestRoute(final String name, final int lon,final int lat,final String address) {
		// This local poi is separate from the poi field. lon and lat are the controller's integer
		// coordinates, which other methods here build as degrees times 100000.
		final com.ellaza.android.mapbarmap1.pojo.POIObject poi=new com.ellaza.android.mapbarmap1.pojo.POIObject();
		poi.setLon(lon);
		poi.setLat(lat);
		// In an address search the history entry is named with the typed address, and the
		// coordinates are those of the first hit.
		if (isAddressSearch) {
			poi.setName(historyAddress);
		} else {
			poi.setAddress(address);
			poi.setName(name);
		}
		isAddressSearch = false;
		// The favourite write runs off the UI thread. Looper.prepare lets code that needs a Looper
		// run on it; the thread ends after the insert.
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				if (!isSavedDes(poi)) {
					FavoriteProviderUtil.insertSuggestion(MapNaviActivity.this,poi,FavoriteProviderConfigs.NAVI_SEARCH_HISTORY_FLAG, FavoriteProviderConfigs.DEFAULT_MARK);
				}
			}
		}.start();
		// 设置目的点
		if (mNaviController.isSimulating()) {
			 mNaviController.stopSimulation();
		}
		// The destination is set only after any running simulation has been stopped.
		mNaviController.setDestPoint(poi);
		// Until the first GPS fix clears cellRouteflag, the controller is told not to announce the
		// current instruction.
		if (cellRouteflag) {
			mNaviController.doNotPlayCurrent();
		}
		// showTitle stays false until process event 2 (same point), 5 or 6 sets it. Until then
		// onMapLockState does not show the guidance panels while routing.
		showTitle = false;
		if (mNaviMapView!=null)
			mNaviMapView.doLockMap(true);
		// routeModel comes from the "model" extra read in initDesLonLat, default 0.
		mNaviController.startRoute(routeModel);
	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
		updateCompass4OrientationChange();
	}
	
	/**
	 * Moves the compasses for the current orientation. In landscape the rotating compass goes
	 * under navi_info and the compass column gets a top margin of 10. In portrait it goes under
	 * left_title when that is visible, otherwise under navi_info, with a margin of 120. Callers
	 * run this after changing left_title visibility because the anchor depends on it.
	 */
	private void updateCompass4OrientationChange() {
		RelativeLayout.LayoutParams compass = (RelativeLayout.LayoutParams) ll_compass.getLayoutParams();
		RelativeLayout.LayoutParams compass_new = (RelativeLayout.LayoutParams) iv_compass_new.getLayoutParams();
		Configuration cf = this.getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			compass.topMargin = 10;//在这里改变下坐标大小，横屏是不一样的
			// addRule replaces any earlier anchor for the same verb, so switching between
			// left_title and navi_info needs no removeRule.
			compass_new.addRule(RelativeLayout.ALIGN_LEFT, R.id.navi_info);
			compass_new.addRule(RelativeLayout.BELOW, R.id.navi_info);
		} else {
			if (left_title.getVisibility() == View.VISIBLE) {
				compass_new.addRule(RelativeLayout.ALIGN_LEFT, R.id.left_title);
				compass_new.addRule(RelativeLayout.BELOW, R.id.left_title);
			} else {
				compass_new.addRule(RelativeLayout.ALIGN_LEFT, R.id.navi_info);
				compass_new.addRule(RelativeLayout.BELOW, R.id.navi_info);
			}
			compass.topMargin = 120;
		}
	}
	
	/**
	 * When an input activity is registered, locations are forwarded from it to this activity.
	 * Otherwise this activity builds its own MyLocationNavi overlay and a cell-based provider that
	 * feeds that overlay; both report back through the LocationHandlerListener methods here. Each
	 * call in that branch creates new instances.
	 */
	private void initLocation() {
		if (inputAct!=null) {
			inputAct.addLocationListener(this);
		} else {
			// MyLocationNavi gets this activity twice, as context and as location listener.
			myLocationOverlay = new MyLocationNavi(this,this);
			if (myLocationOverlay!=null) {
				myLocationOverlay.enableMyLocation();
			}
			mCellLocationProvider=new CellLocationProvider(this);
			mCellLocationProvider.addLocationListener(myLocationOverlay);
			mCellLocationProvider.enableLocation();
		}
	}

	/**
	 * Dispatches every click listener set in initMapView. IDs registered there but missing from
	 * the switch, such as the bottom bar and the info panels, do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_navi_title_pic:
			//播报当前导航信息
			mNaviController.playCurrent();
			break;
		case R.id.iv_compass:
			//指南针切换
			switch (currentMode) {
			// Front-up 2D to north-up: navi type 0, and the rotating compass fades out and is
			// hidden if the type had to change. North-up to 3D: elevation 30 and navi type 1. 3D
			// to front-up 2D: elevation 90, flat, and navi type 1.
			case FRONT_UP_2D:
				iv_compass
						.setBackgroundResource(R.drawable.navi_north_up_2d);
				currentMode = NORTH_UP_2D;
				if (mNaviController.getNaviType() != 0) {
					mNaviController.setNaviType(0);
					iv_compass_new.startAnimation(AnimationUtils.loadAnimation(this, R.anim.compass_fade_out));
					iv_compass_new.setVisibility(View.GONE);
				}
				break;
			case NORTH_UP_2D:
				iv_compass
						.setBackgroundResource(R.drawable.navi_front_up_3d);
				currentMode = FRONT_UP_3D;

				enable3D();

				if (mNaviController.getNaviType() != 1) {
					mNaviController.setNaviType(1);
					updateCompass();
				}

				break;
			case FRONT_UP_3D:
				iv_compass
						.setBackgroundResource(R.drawable.navi_front_up_2d);
				currentMode = FRONT_UP_2D;
				disable3D();
				if (mNaviController.getNaviType() != 1) {
					mNaviController.setNaviType(1);
					updateCompass();
				}
				break;
			default:
				break;
			}
			break;
		case R.id.btn_traffic:
			//路况开关
			changeTmcState(null);
			break;
		case R.id.iv_gps:
			Intent intent=new Intent();
			intent.setClass(this, GpsStateInfoExActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_navi_city:
			Intent intentCity=new Intent();
			intentCity.setClass(this, CityActivity.class);
			startActivityForResult(intentCity, REQUESTCODE_CITY_ACTIVITY);
			break;
		case R.id.btn_navi_search:
			// onTextChanged keeps the tag at 0 for an empty box, which opens voice input, and at 1
			// otherwise, which runs a keyword search for page 1.
			int type=Integer.parseInt(btn_navi_search.getTag().toString());
			if (type==0) {
				mIatDialog.show();
				break;
			}
			// Concatenating with an empty string means key is never null, so only the blank check
			// can trigger the toast.
			String key=""+titleEdit.getText();
			if (key==null||"".equals(key.trim())) {
				DialogUtil.showToast(MapNaviActivity.this, R.string.input_null);
				break;
			}
			searchDesPoi(key,1,true);
			InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(btn_navi_search.getWindowToken(), 0);
			break;
		case R.id.btn_navi_inputspeak:
			titleEdit.setText("");
			inputView.setVisibility(View.VISIBLE);
			mIatDialog.show();
			break;
		case R.id.btn_navi_ar:
			//AR
			MRouteInfo routeBuffer = mNaviController.getRouteInfo();
			// Without a route the AR distance row stays hidden. changeCameraView below shows it
			// again.
			if (routeBuffer == null) {
				layoutCameraDis.setVisibility(View.INVISIBLE);
			} 
			// On the first press the AR button is swapped for the close button and the camera
			// surface is shown. Showing a SurfaceView creates its surface, which makes
			// SufaceListener open the camera.
			if (decide_cramer == 0) {
				
				if (btnMyStart.getVisibility() == View.VISIBLE) {
					whichCamera = 1;
				} else {
					whichCamera = 0;
				}
				btnNaviAr.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				cameraView.setVisibility(View.VISIBLE);
				decide_cramer = 1;
			}
			
			changeCameraView(true);
			break;
		case R.id.btn_navi_arsj:
			
			// Closes the camera view only if it is open: it stops the preview, hides the surface
			// and restores the AR button. whichCamera 0 also restores the locked-map state.
			if (decide_cramer == 1) {
				if (whichCamera == 0) {
					mHandler.sendEmptyMessage(MSG_WHICHCAMERA);
				} 
				camera.stopPreview();
				cameraView.setVisibility(View.GONE);
				decide_cramer = 0;
				button.setVisibility(View.INVISIBLE);
				btnNaviAr.setVisibility(View.VISIBLE);
			}
			
			changeCameraView(false);
			break;
		case R.id.btn_maps_up:
			// 地图放大
			mNaviMapView.zoomIn();
			updateZoom();
			break;
		case R.id.btn_maps_down:
			// 地图缩小
			mNaviMapView.zoomOut();
			updateZoom();
			break;

		case R.id.btn_navi_showall:
			//信息列表
			if (menu!=null) {
				menu.clear();
			}
			viewRouteInfo();
			break;
			
		case R.id.btn_navi_start:
			//自车
			lockCar();
			break;
		// The menu is restored before going back because other screens here cleared it.
		case R.id.btn_navi_title_back:
			//后退
			if (menu!=null) {
				menu.clear();
				MenuInflater mi = getMenuInflater();
				mi.inflate(R.menu.navi_main_menu, menu);
			}
			onBackPressed();
			break;
		// isMultiClick is reset so the turn list takes taps again. onBackPressed leaves the turn
		// list page. isViewRouteInfo is set so the next back returns to the list, and then the
		// whole route is shown.
		case R.id.btn_navi_title_view:
			//路线概览
			isMultiClick = false;
			this.onBackPressed();
			isViewRouteInfo =true;
			viewGeneralInfo();
			break;
		}

	}
	
	/**
	 * 控制除转向详情界面的显示
	 * @param isCamera 为true时，表示是ar界面，false时则表示正常对话导航界面
	 */
	private void changeCameraView(boolean isCamera) {
		// AR mode hides the top title row and shows the AR turn icon and distance. Normal mode
		// reverses this. The compass anchor is recomputed because left_title visibility changed.
		if (isCamera) {
			//AR
			left_title.setVisibility(View.GONE);
			navi_info.setBackgroundResource(R.drawable.destinfo_bkg_bottom_2);
			btnNaviPicAr.setVisibility(View.VISIBLE);
			layoutCameraDis.setVisibility(View.VISIBLE);
		} else {
			//正常
			left_title.setVisibility(View.VISIBLE);
			navi_info.setBackgroundResource(R.drawable.destinfo_bkg_bottom);
			btnNaviPicAr.setVisibility(View.INVISIBLE);
			layoutCameraDis.setVisibility(View.INVISIBLE);
		}
		updateCompass4OrientationChange();
	}
	
	/**
	 * 判断屏幕方向
	 * @return 非横屏时为true
	 */
	private boolean getScreenOr() {
		Configuration config = getResources().getConfiguration();
		if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Re-centres on the car. The search bar is hidden, the map is locked with operation type 0 and
	 * navi type 1, and MSG_LOCKMAP is queued to repeat the unlock-lock sequence after current
	 * work. nowIndex goes back to 2.
	 */
	private void lockCar() {
		if (inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.INVISIBLE);
		}
		mNaviMapView.setMapOperationType(0);
		mNaviMapView.doLockMap(true);
		mNaviController.setNaviType(1);
		// The same lock is applied again later through the handler, after whatever the current
		// caller still does.
		mHandler.sendEmptyMessage(MSG_LOCKMAP);
		updateCompass();
		nowIndex=2;
		updateZoom();
	}

	/**
	 * Hides the rotating compass; the stored elevation and rotation are left as they are.
	 */
	private void compassToNorth() {
		iv_compass_new.setVisibility(View.GONE);
	}
	
	/**
	 * Only shows the rotating compass; updateCompass(float, float) does the animation.
	 */
	private void updateCompass() {
		if (iv_compass_new.getVisibility() != View.VISIBLE) {
			iv_compass_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 查询当前路线的概览
	 */
	private void viewGeneralInfo() {
		// 预览路线
		mNaviController.setNaviType(0);
		// Operation type 1 with navi type 0 is the free-browsing combination used for previews and
		// turn details here.
		mNaviMapView.setMapOperationType(1);
		compassToNorth();
		MRouteInfo mRouteInfo = mNaviController.getRouteInfo();
		if (mRouteInfo!=null) {
			// Route coordinates are scaled by 10 into GeoPoint, as everywhere in this activity.
			// The route's own zoom level is applied so the whole route fits.
			GeoPoint center=new GeoPoint(mRouteInfo.getMLat()*10, mRouteInfo.getMLon()*10);
			mNaviMapView.setCenter(center);
			mMapViewController.setZoom(mRouteInfo.getMZoomLevel());
			updateZoom();
		}
	}

	/**
	 * Chooses how onResult treats POI results. 0 routes straight to the first hit of an address
	 * search. 1 appends a page of keyword hits to the suggestion list.
	 */
	private int searchType=0;
	/**
	 * num is the page number, with 12 results per page. The city defaults to a nationwide string
	 * resource unless the city button has text. With loading true a new dialog is opened, stored
	 * in mProgressDialog, which MSG_SEARCH_DES dismisses, and paging restarts at page 1 with an
	 * empty list.
	 */
	private void searchDesPoi(String key,int num,boolean loading) {
		String city=getString(R.string.city_china);
		if (btn_navi_city!=null&&!"".equals(btn_navi_city.getText())) {
			city=""+btn_navi_city.getText().toString();
		}
		if (loading) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// The dialog is kept in mProgressDialog, while the dismiss just above acts on
			// progressDialog.
			mProgressDialog=DialogUtil.dialogProgress(this, getString(R.string.progress_content_searching));
			pageIndex=1;
			if (suggestlist!=null) {
				suggestlist.clear();				
			}
		}
		searchType=1;
		poiSearcher.searchPoiByKeyword(key, city, 0, 0, 12, num*1, "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// The picked city is shown on the city button; searchDesPoi then uses that text as the
		// search city.
		case REQUESTCODE_CITY_ACTIVITY:
			if (intent!=null&&!"".equals(intent)) {
				String city=intent.getStringExtra("CITY_RETURN_VALUE");
				btn_navi_city.setText(""+city);
			}
			break;
		}
	}
	
	/**
	 * 设置title部分视图的显示
	 * @param vis
	 */
	private void setTitleVisiablity(int vis) {
		// Showing is refused while the remaining-distance text starts with 0. formatKM with a unit
		// view writes at least "1" for 1000 m or more, so only a remaining distance of 0 m is
		// blocked this way.
		if (vis==View.VISIBLE&&btn_navi_remadis!=null) {
			if (btn_navi_remadis.getText()!=null&&(""+btn_navi_remadis.getText()).trim().startsWith("0")) {
				return;
			}
		}
		// 顶部转向信息
		if (cameraView.getVisibility()!=View.VISIBLE) {
			// The top title row is changed only outside AR, where changeCameraView owns it.
			if(vis!=View.VISIBLE)
				left_title.setVisibility(View.GONE);
			else 
				left_title.setVisibility(vis);
			navi_info.setBackgroundResource(R.drawable.destinfo_bkg_bottom);
			updateCompass4OrientationChange();
		}
		// INVISIBLE is widened to GONE, so the hidden panels also give up their layout space.
		if (vis == View.INVISIBLE) {
			vis = View.GONE;
		}
		naviInfo.setVisibility(vis);
		navi_info.setVisibility(vis);
		layoutBottom.setVisibility(vis);
	}

	/** 
	 * 地理位置变动回调
	 * 
	 * @param loc
	 *            Location 地理位置信息
	 */
	@Override
	public void onLocationChanged(Location loc, boolean bCellLoc) {
		// Speed is kept in the shared GpsInfo, and the time is stamped only for fixes from the GPS
		// provider.
		if (loc != null) {
			GpsInfo.mSpeed = loc.getSpeed();

			if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(loc.getProvider())) {
				GpsInfo.mLastTime = System.currentTimeMillis();
			}
		}
		// Only fixes with latitude and longitude both above zero close the progress dialog, and
		// not while routing is under way.
		if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0
				&& !isWaitingForRoute) {
			mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
		}
		// Only the first cell fix, while locationIndex is 0, is used. It becomes the route origin
		// and map centre, unless routing is in progress, and it is reverse-geocoded to find the
		// city.
		if ("cell".equalsIgnoreCase(loc.getProvider())) {
			if (locationIndex==0) {
				locationIndex++;
				com.ellaza.android.mapbarmap1.pojo.POIObject poi=new com.ellaza.android.mapbarmap1.pojo.POIObject();
				// Degrees become integers times 100000, and GeoPoint gets a further times 10. For
				// example, latitude 39.9 becomes 3990000 and then 39900000.
				poi.setLon((int) (loc.getLongitude() * 100000));
				poi.setLat((int) (loc.getLatitude() * 100000));
				if (!isWaitingForRoute) {
					mNaviController.setOrigPoint(poi);
					mNaviMapView.setCenter(new GeoPoint(poi.getLat()*10, poi.getLon()*10));
				}
				inverseGeocodeSearcher.getInverseGeocding((int) (loc.getLatitude() * 100000),
						(int) (loc.getLongitude() * 100000));
			}
		} else {
			//把定位信息给导航更新当前起点坐标并实时导航
			if (mNaviController != null) {
				// Only GPS-provider fixes reach the controller; fixes from other providers are not
				// forwarded. The first one also clears cellRouteflag.
				if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(loc.getProvider())) {
					cellRouteflag = false;
					mNaviController.onLocationChanged(loc, bCellLoc);
					if (mNaviMapView != null) {
						updateCompass();
					}
				}
			}
		}
	}


	@Override
	public void setSatelliteSatus(GpsStatus gps) {

	}

	/**
	 * Blocks repeated taps on the turn list. The first tap sets it, and viewRouteInfo and the
	 * overview button clear it.
	 */
	private boolean isMultiClick=false;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The gesture detector sees every touch first, so a single tap anywhere hides the bubble.
		mGestureDetector.onTouchEvent(event);
		if (view == mNaviMapView) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				//地图解锁
				mNaviMapView.doLockMap(false);
				//详情面板动画
				changeNaviView(false);
				if (iv_compass_new.getVisibility()!=View.VISIBLE) {
					iv_compass_new.setVisibility(View.VISIBLE);
				}
			}
		}
		// Returning false lets the touched view handle the event too, so dragging still pans the
		// map after this unlocks it.
		return false;
	}

	private void changeNaviView(boolean isNavi) {
		if (!isNavi) {
			setTitleVisiablity(View.INVISIBLE);
		}
	}
	
	/**
	 * 底部工具栏
	 * @param vis
	 */
	private void setBtnsVisibility(int vis) {
		// While the camera view is visible, only hiding calls take effect, so the map buttons
		// cannot reappear over the AR view.
		if (cameraView.getVisibility() != View.VISIBLE || vis != View.VISIBLE) {
			btn_navi_showall.setVisibility(vis);
			btnZoomDown.setVisibility(vis);
			btnZoomUp.setVisibility(vis);
			btnMyStart.setVisibility(vis);
			ll_zoom_control.setVisibility(vis);
			ll_compass.setVisibility(vis);
			iv_traffic.setVisibility(vis);
			rl_map_gps_stateinfo.setVisibility(vis);
		}
	}
	
	private class ResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		int currentCount = 0;

		public ResultAdapter(Context context, List<String> listData) {
			this.mInflater = LayoutInflater.from(context);
			// The count is copied once. Rows read routeInfoList by position, so the list must
			// still have this many entries while this adapter is attached.
			currentCount = listData.size();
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
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.layout_navi_list_item, null);
			}
			String info = routeInfoList.get(position);
			String[] infos = new String[4];
			// An entry without "@" keeps the four-element array of nulls, so no field is filled
			// in.
			if (info != null && info.contains("@")) {
				infos = info.split("@");
			}
			
			TextView tv_poi_name = (TextView) convertView
					.findViewById(R.id.tv_search_result_poi_name);
			tv_poi_name.setText(infos[0]);
			
			ImageView navi_list_item_pic = (ImageView) convertView.findViewById(R.id.navi_list_item_pic);
			TextView tv_poi_dis = (TextView) convertView
					.findViewById(R.id.tv_search_result_poi_address);
			TextView tv_search_result_poi_address = (TextView) convertView
					.findViewById(R.id.tv_search_result_poi_address);
			
			// Row 0 is the start and shows no distance. Every other row resets to black on white
			// before the current-row check, because recycled rows may keep the highlight colours.
			if (position == 0) {
				tv_poi_dis.setVisibility(View.GONE);
			} else {
				tv_poi_dis.setText(getString(R.string.navi_go)+formatKM(Double.parseDouble(infos[2]),null));
				tv_poi_dis.setVisibility(View.VISIBLE);
				tv_poi_name.setTextColor(Color.BLACK);
				tv_poi_dis.setTextColor(Color.BLACK);
				convertView.setBackgroundColor(Color.WHITE);
			}
			Log.i("NaviResultAdapter",position+"");
			// The current step is drawn white on blue with the overlay icon.
			if (nowIndex == position) {
				tv_search_result_poi_address.setTextColor(Color.WHITE);
				tv_poi_name.setTextColor(Color.WHITE);
				// Entries built without text have only three fields, so they fall back to the
				// normal icon.
				navi_list_item_pic.setImageResource(Integer.parseInt(infos.length > 3 ? infos[3] : infos[1]));
				convertView.setBackgroundColor(0xff009ace);
			} else {
				navi_list_item_pic.setImageResource(Integer.parseInt(infos[1]));
			}
						
			convertView.setId(position);
			return convertView;
		}
	}

	/**
	 * Counts origin fixes. Cell fixes set the origin only while it is 0. initDesLonLat raises it
	 * when a location came in the extras, so a later cell fix no longer moves the origin.
	 */
	private int locationIndex=0;
	/**
	 * Returns false when the GPS provider is off, after showing a dialog that offers the location
	 * settings; otherwise returns true. Simulation starts only on true.
	 */
	private boolean checkGps() {
		if (locationManager==null) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		}
		boolean isGPS_on=true;
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			//没打开GPS dialog
			DialogUtil.DialogOnClickListener myOnClickListerner=new DialogUtil.DialogOnClickListener() {
				
				@Override
				public void onDialogClick(DialogInterface dialog, int whichButton,
						int source) {
					// For source -5 the listener opens the system location settings and waits for
					// a result.
					if (source==-5) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(intent, REQUESTCODE_GPS);
					}
				}
			};
			//提示打开GPS
			DialogUtil.dialogMessage(this, getString(R.string.navi_gps_title),
							getString(R.string.mapbar_alert_location_gps),
							getString(R.string.net_setting), null,
							getString(R.string.skip), myOnClickListerner);
			isGPS_on=false;
		} 
		return isGPS_on;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem mMenuItem) {
		// The superclass result is returned unchanged, whichever item was handled.
		boolean b=super.onOptionsItemSelected(mMenuItem);
		int itemID=mMenuItem.getItemId();
		switch (itemID) {
		case R.id.navi_menu_info:
			//转向详情
			if (menu!=null) {
				menu.clear();
			}
			viewRouteInfo();
			break;
		case R.id.navi_menu_exit:
			//退出
			showConfirmDialog();
			break;
		case R.id.navi_menu_simulation:
			// Starting or stopping simulation first closes the search bar and result list and
			// shows the action bar again.
			if (searchList.getVisibility()==View.VISIBLE||inputView.getVisibility()==View.VISIBLE) {
				searchList.setVisibility(View.INVISIBLE);
				inputView.setVisibility(View.INVISIBLE);
				if (MapApplication.mayShowActionBar(this)) {
					getActionBar().show();
				}
			}
			//开启模拟导航
			if (mNaviController.getRouteInfo()!=null) {
				//判断当前模拟导航状态  关闭 打开
				if (mNaviController.isSimulating()) {
					mNaviController.stopSimulation();
					compassToNorth();
					mNaviController.setNaviType(0);
					setTitleVisiablity(View.INVISIBLE);
				} else {
					// Simulation starts only with GPS enabled, and only when the controller holds
					// a route. It sets navi type 1 and operation type 0 so the map follows the
					// simulated car, and hides the AR button.
					if(checkGps()){
						nowIndex=2;
						mNaviMapView.setMapOperationType(0);
						mNaviController.setNaviType(1);
						startSimulation(mMenuItem);
						
						btnNaviAr.setVisibility(View.INVISIBLE);
						
					}
				}
			}
			break;
		case R.id.navi_menu_search:
			if (mNaviController!=null&&!mNaviController.isSimulating()) {
				if (MapApplication.mayShowActionBar(this)) {
					if (getActionBar().isShowing()) {
						getActionBar().hide();
					}
				}
				showSearchBar();
			}
			break;
		// This item clears the current route.
		case R.id.navi_menu_tmc:
			// 清除路线
			clearRoute();
			break;
		// Toggles speakMode between 0 and 2 and hands it to the controller. 2 is also the mode the
		// phone listener sets while a call rings.
		case R.id.navi_menu_more:
			if (speakMode==2?true:false) {
				speakMode=0;
			} else {
				speakMode=2;
			}
			mNaviController.setSpeakMode(speakMode);
			break;
		}
		return b;
	}
	
	/**
	 * 清除算路信息
	 */
	private void clearRoute() {
		// A running simulation is stopped and the compass reset first. Then the title is blocked,
		// the markers, turn list and controller route are cleared, and the list button and AR
		// widgets are disabled.
		if (mNaviController.isSimulating()) {
			mNaviController.stopSimulation();
			compassToNorth();
			mNaviController.setNaviType(0);
			setTitleVisiablity(View.INVISIBLE);
		} 
		// With showTitle false, a later map lock does not bring the guidance panels back for the
		// cleared route.
		showTitle = false;
		setTitleVisiablity(View.INVISIBLE);
		cleanOverlay();
		if (routeInfoList!=null) {
			routeInfoList.clear();
			routeInfoList=null;
		}
		mNaviController.removeRouteInfo();
		mNaviMapView.invalidate();
		btn_navi_showall.setEnabled(false);
		btn_navi_showall.setBackgroundResource(R.drawable.btn_list_up_disable);		
		btnNaviPicAr.setVisibility(View.INVISIBLE);
		layoutCameraDis.setVisibility(View.INVISIBLE);

		System.gc();
	}
	
	/**
	 * Shows the search bar and asks for the soft keyboard on the edit box.
	 */
	private void showSearchBar() {
		inputView.setVisibility(View.VISIBLE);
		titleEdit.requestFocus();
		InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		// Focus is requested again after the keyboard toggle so the edit box keeps it.
		titleEdit.requestFocus();
	}

	/**
	 * Flips the map's traffic layer and the traffic icon. The menu title changes only when an item
	 * is passed; the button path passes null.
	 */
	private void changeTmcState(MenuItem mMenuItem) {
		if (mNaviMapView.isTraffic()) {
			if (mMenuItem!=null)
				mMenuItem.setTitle(getString(R.string.open_tmc)  + getString(R.string.map_layout_mode_list_tv_route));
			iv_traffic.setImageResource(R.drawable.tmc_default);
			mNaviMapView.setTraffic(false);
		} else {
			if (mMenuItem!=null)
				mMenuItem.setTitle(getString(R.string.shut_tmc) +  getString(R.string.map_layout_mode_list_tv_route));
			iv_traffic.setImageResource(R.drawable.tmc_pressed);
			mNaviMapView.setTraffic(true);
		}
	}
	/**
	 * Slides the turn list in, or toasts when there is no route list. The header shows total
	 * distance and time. For example, 12345 m and 5400 s give "12.3km,约 1 h 30 min", 19
	 * characters, so the header font drops to 24 px. The guidance panels are hidden while the list
	 * is shown.
	 */
	private void viewRouteInfo() {
		isMultiClick=false;
		isViewRouteInfo=false;
		if (routeInfoList==null) {
			DialogUtil.showToast(this, R.string.route_nodata);
		} else {
			// A fresh adapter takes the current size of routeInfoList.
			resultAdapter=new ResultAdapter(this, routeInfoList);
			resultList.setAdapter(resultAdapter);
			resultList.setSelection(nowIndex);
			animator.setInAnimation(pushLeftIn);
			animator.setOutAnimation(pushLeftOut);
			animator.showNext();
			MRouteInfo mRouteInfo=mNaviController.getRouteInfo();
			if (mRouteInfo!=null) {
				// tTime always starts with a non-empty prefix, so the time is always appended.
				String tInfo=formatKM(mRouteInfo.getDis(),null);
				String tTime="约 "+formatTime(mRouteInfo.getTime());
				if (tTime!=null&&!"".equals(tTime)) {
					tInfo+=","+tTime;
				}
				// Headers longer than 18 characters switch to a fixed 24 px size; shorter ones
				// keep the current size.
				if (tInfo.length()>18) {
					btn_navi_title_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
				}
				btn_navi_title_info.setText(tInfo);
				btn_navi_title_info.setVisibility(View.VISIBLE);			
				setTitleVisiablity(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 开始模拟导航
	 * @param mMenuItem
	 */
	private void startSimulation(MenuItem mMenuItem) {
		// The item's title is switched to the stop-simulation text. onPrepareOptionsMenu also sets
		// it from isSimulating each time the menu opens.
		if (mMenuItem != null) {			
			if (mMenuItem!=null) {
				
				mMenuItem.setTitle(getString(R.string.navi_menu_simulation_stop));
			}
		}
		//设置模拟导航的速度
		mNaviController.setSimulationSpeed(0.6f);
		// The speed is set before start so the simulation runs at 0.6 from its first step.
		mNaviController.startSimulation();
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		destroy_2();
		// When launched with a "referer" extra, the whole process is ended after teardown.
		if (getIntent()!=null&&getIntent().getStringExtra("referer")!=null) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * activity回收需要处理的事件
	 */
	private void destroy_2() {
		// The shared elevation and rotation are reset to flat, 90, and north, 0, so a later
		// navigation screen starts its compass from there.
		app.setCurrentNaviElevation(90);
		app.setCurrentNaviRotation(0);
		if (mIatDialog != null)
			mIatDialog.unInit();
		if (mCellLocationProvider != null) {
			mCellLocationProvider.clearLocationListener();
			mCellLocationProvider.disableLocation();
			mCellLocationProvider=null;
		}
		cleanOverlay();
		if (routeInfoList!=null) {
			routeInfoList.clear();
			routeInfoList=null;
		}
		if (myLocationOverlay!=null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay = null;
		}
		if (mNaviController!=null) {
			mNaviController.removeRouteInfo();
			mNaviController.destroy();
		}
		if (mNaviMapView!=null) {
			mNaviMapView.destory();
			mNaviMapView = null;
		}
		if (locationManager!=null) {
			locationManager.removeGpsStatusListener(statusLis);
		}
		// finish is called even from onDestroy; nothing else runs after it here.
		finish();
	}
	
	/**
	 * Splits a duration in seconds into a number and a unit. With a view, the unit goes into the
	 * view and only the number is returned; without one, the unit is appended. Under 60 s gives 1
	 * min. 150 s gives round(2.5), which is 3 min. 5400 s gives round(1.5), which is 2 h.
	 */
	public static String formatTime(int time,TextView txt) {
		String s = "";
		if (time < 60) {
			if (txt!=null) {
				txt.setText("min");
				s += 1;
			}else 
				s += "1min";
		} else if (time < 3600) {
			if (txt!=null) {
				txt.setText("min");
				s += Math.round(time / 60.0);
			}else 
				s += Math.round(time / 60.0)+"min";
			
		}
		else {
			if (txt!=null) {
				txt.setText("h");
				s += Math.round(time / 3600.0);
			}else 
				s += Math.round(time / 3600.0) + "h";
		}
		return s;
	}


	/**
	 * Long form with hours and minutes, and days above 24 h. For example 5400 gives "1 h 30 min",
	 * 7200 gives "2 h", and 90061 gives "1 day 1 h 1 min". Because a day is a whole number of
	 * hours, time % 3600 equals the leftover's % 3600.
	 */
	public static String formatTime(int time) {
		if (time < 60)
			return "1 min";
		else if (time < 3600)
			return Math.round(time / 60.0) + " min";
		else if (time < 3600 * 24) {
			// An exact number of hours drops the minutes.
			if (time % 3600 == 0)
				return (time / 3600) + " h";
			return (time / 3600) + " h " + Math.round((time % 3600) / 60.0) + " min";
		} else {
			// Days are whole divisions by 86400, and the remainder is written in hours and
			// minutes.
			String strTime = "";
			if (time % ((3600 * 24)) == 0)
				return (time / (3600 * 24)) + " day";
			else {
				strTime = (time / (3600 * 24)) + " day ";
				int leaveTime = time % (3600 * 24);
				if (leaveTime < 60)
					return strTime + "1 min";
				else if (leaveTime < 3600)
					return strTime + Math.round(leaveTime / 60.0) + " min";
				// Leftover minutes are rounded, so 3661 s of leftover shows as 1 h 1 min.
				return strTime + ((time % 3600 == 0) ? ((leaveTime / 3600) + " h") : ((leaveTime / 3600) + " h " + Math.round((time % 3600) / 60.0) + " min"));
			}
		}
	}

	/**
	 * Rebuilds the route UI from the controller's current route. It sets the list button,
	 * remaining distance, time and first road names, places the start and end markers, and fills
	 * routeInfoList. With no route it only disables the list button, and routeInfoList keeps its
	 * previous value.
	 */
	private void initRouteInfo() {
		// 当前路线信息
		MRouteInfo mRouteInfo = mNaviController.getRouteInfo();
		// The list button follows isRouteExist, which is checked separately from the route-info
		// null test below.
		if (!mNaviController.isRouteExist()) {
			btn_navi_showall.setBackgroundResource(R.drawable.btn_list_up_disable);
			btn_navi_showall.setEnabled(false);
		} else {
			btn_navi_showall.setBackgroundResource(R.drawable.btn_list);
			btn_navi_showall.setEnabled(true);
		}
		if (mRouteInfo != null) {
			mNaviController.setNaviType(1);
			updateCompass();
			
			// 目的地距离
			btn_navi_remadis.setText(formatKM(mRouteInfo.getDis(),btn_navi_remadis_me));
			btnBottomTime.setText(formatTime(mRouteInfo.getTime(),btn_navi_bottom_time_me));
			// 当前转向信息
			Vector<MRouteInfo.RouteSegInfo> segs = mRouteInfo.getSegInfos();
			// Road names are taken from the first segment only when there are at least two
			// segments.
			if (segs != null && segs.size() > 1) {
				MRouteInfo.RouteSegInfo seg = segs.get(0);
				naviInfo.setText(seg.getNextRoadName());
				if(seg.getCurRoadName()!=null&&!"".equals(seg.getCurRoadName().trim()))
					btnBottomCurRoad.setText(seg.getCurRoadName());
				else
					btnBottomCurRoad.setText(getString(R.string.no_roadname));
			}
			
			Vector<MRouteInfo.MActionInfo> mActionInfos=mRouteInfo.getActInfos();
			// A new list replaces the old one on each call, so ResultAdapter must be rebuilt
			// afterwards.
			routeInfoList=new ArrayList<String>();
			if (mActionInfos != null && !mActionInfos.isEmpty()) {
				for (int i = 0; i < mActionInfos.size(); i++) {
					MRouteInfo.MActionInfo rsi=mActionInfos.get(i);
					if (rsi!=null) {
						// An empty or placeholder name on the first step is replaced with the
						// start-point hint string.
						if (((i==0&&"暂无地名".equals(rsi.getInfo()))||(i==0&&"".equals(rsi.getInfo())))) {
							rsi.setInfo(getString(R.string.map_layout_route_suggestview_start_hint));
						}
						if (i==0) {
							// Action points hold x as longitude and y as latitude, scaled by 10
							// into GeoPoint. The first step gets the start marker and the last the
							// end marker. A single-step route gets only the start marker because
							// of the else.
							GeoPoint p1=new GeoPoint((int)(rsi.getActPoint().y*10), (int)(rsi.getActPoint().x*10));
							overlStart.addOverlayItem(new OverlayItem(p1, "起点", "", 0, 2002, null));
						} else if (i==mActionInfos.size()-1) {
							GeoPoint p1=new GeoPoint((int)(rsi.getActPoint().y*10), (int)(rsi.getActPoint().x*10));
							overlEnd.addOverlayItem(new OverlayItem(p1, "终点", "", 0, 2003, null));
						}
						// Step 2 fills the turn icon, distance and AR progress range, the same
						// step nowIndex points to after lockCar.
						if (i==2) {
							changeRouteUIInfo(rsi);
						}
						// Steps without text get the no-address label and only three fields, so
						// ResultAdapter falls back to the normal icon for them.
						if (rsi.getInfo()==null||"".equals(rsi.getInfo())) {
							routeInfoList.add(getString(R.string.no_address)+"@"+MNaviElements.imgActions_white[rsi.getAction()]+"@"+rsi.getDis());
						} else {
							routeInfoList.add(rsi.getInfo()+"@"+MNaviElements.imgActions_white[rsi.getAction()]+"@"+rsi.getDis()+"@"+MNaviElements.imgActions_white_overlay[rsi.getAction()]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets the turn panel from one route step. The step distance also becomes the AR progress
	 * bar's max, which dataChangeToUI counts down from.
	 */
	private void changeRouteUIInfo(MRouteInfo.MActionInfo rsi) {
		if (rsi!=null) {
			btnNaviPic.setBackgroundResource(MNaviElements.imgActions[rsi.getAction()]);
			btnBottomDis.setText(formatKM(rsi.getDis(),btn_navi_bottom_dis_me));
			btnBottomDisAr.setText(formatKM(rsi.getDis()));
			progressBarAr.setMax(rsi.getDis());
		}
	}
	
	/**
	 * Left animations move forward into the turn list, and right ones move back in onBackPressed.
	 */
	private void initAnimator(){
		animator = (ViewAnimator) findViewById(R.id.animator);
		pushLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		pushLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		pushRightIn = AnimationUtils.loadAnimation(this, R.anim.i_slide_in_right);
        pushRightOut = AnimationUtils.loadAnimation(this, R.anim.i_slide_out_right);
	}

	/**
	 * Result callback shared by the reverse-geocode and POI searchers.
	 */
	@Override
	public void onResult(Object result,int type,int subtype) {
		switch (type) {
		// Reverse-geocode result. The city is only stored in currentCity; the city button takes it
		// only through MSG_UPDATECITY.
		case 201:
			if (result != null) {
				InverseGecodeObject inverseDetail = (InverseGecodeObject) result;
				if (btn_navi_city != null) {
					currentCity = inverseDetail.getCity();
				}
			}
			break;
		default:
			// POI results are told apart by searchType, set by whichever search ran last.
			switch (searchType) {
			case 0:
				List<POIObject> poiList = (List<POIObject>) result;
				if (poiList==null||poiList.size() == 0) {
					mHandler.sendEmptyMessage(MSG_SEARCHERROR);
				} else {
					poi=poiList.get(0);
					if (poi==null) {
						mHandler.sendEmptyMessage(MSG_SEARCHERROR);
					} else {
						mHandler.sendEmptyMessage(MSG_SEARCROUTE);
					}
				}
				break;
			case 1:
				List<POIObject> poiList2 = (List<POIObject>) result;
				if (poiList2 == null) {
					poiList2 = new ArrayList<POIObject>();
				}
				// A short page means no more results. pageIndex 11 makes the next increment in
				// onScrollStateChanged exceed the 10-page cap.
				if (poiList2.size() < pageSize) {
					pageIndex = 11;
				}
				if (suggestlist == null) {
					suggestlist = new ArrayList<HashMap<String, Object>>();
				}
				// Coordinates are stored as "lon,lat" text, which onItemClick splits back into
				// integers.
				for (POIObject poi : poiList2) {
					HashMap<String, Object> hmp = new HashMap<String, Object>();
					hmp.put("item_title", poi.getName());
					hmp.put("item_tip", poi.getAddress());
					hmp.put("poi_lonlat", poi.getLon() + ","
							+ poi.getLat());
					suggestlist.add(hmp);
				}
				// 返回结果
				mHandler.sendEmptyMessage(MSG_SEARCH_DES);
				break;
			}
		}

	}

	/**
	 * Handles taps in both the turn list and the search result list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Turn list: the first tap returns to the map page and shows that step. Further taps are
		// ignored until isMultiClick is cleared.
		if (R.id.navi_result_list == parent.getId()) {
			// 转向详情列表
			if (!isMultiClick) {
				isMultiClick = true;
				onBackPressed();
				showInfo(view, index);
			}
		} else if (R.id.lv_navi_result == parent.getId() && suggestlist != null && suggestlist.size() != 0
				&& index != suggestlist.size()) {
			// 搜索结果列表
			HashMap<String, Object> hm = suggestlist.get(index);
			if (hm == null) {
				hm = new HashMap<String, Object>();
			}
			// A hit with no coordinates is routed with 0,0; the same happens when the text does
			// not split into exactly two parts.
			String lonlat = "" + hm.get("poi_lonlat");
			int lon=0,lat=0;
			if (lonlat!=null&&!"".equals(lonlat.trim())) {
				String[] ll=lonlat.split(",");
				// Search list: the index check skips the footer row, which sits at position
				// suggestlist.size(). isShowSearchList is set to true here even though the list is
				// being hidden.
				if (ll.length==2) {
					lon=Integer.parseInt(ll[0]);
					lat=Integer.parseInt(ll[1]);
				}
			}
			searchList.setVisibility(View.INVISIBLE);
			inputView.setVisibility(View.INVISIBLE);
			isShowSearchList = true;
			if (MapApplication.mayShowActionBar(this)) {
				getActionBar().show();
			}
			requestRoute("" + hm.get("item_title"), lon, lat, "" + hm.get("item_tip"));
		}
	}
	
    /**
     * Shows one route step on the map. The index is clamped into the step list, the map is rotated
     * to the car angle at that step and centred on it at maximum zoom, and the controller's arrow
     * is shown there. The map is unlocked so it stays put, and isViewRouteInfo makes back return
     * to the list.
     */
    private void showInfo(View v,int index) {
    	mNaviMapView.setMapOperationType(1);
    	MRouteInfo mRouteInfo=mNaviController.getRouteInfo();
    	if (mRouteInfo != null) {
			Vector<MRouteInfo.MActionInfo> vSegInfos = mRouteInfo.getActInfos();
			if (vSegInfos != null && !vSegInfos.isEmpty()) {
				// For example, index -1 becomes 0, and index 9 on a 5-step route becomes 4.
				if(index<=0){
					index = 0;
				}else if(index>=vSegInfos.size()-1){
					index = vSegInfos.size()-1;
				}
				MRouteInfo.MActionInfo actInfo = vSegInfos.get(index);
				if (actInfo != null) {
					int arrowPosition = actInfo.getArrowPosition();
					float carAngle = actInfo.getCarAngle();
					Point ctrPt = actInfo.getActPoint();
										
					// Rotation is set before centring and zooming.
					mNaviMapView.setRotate(carAngle);
					mNaviMapView.setMapCenter(new GeoPoint(ctrPt.y*10, ctrPt.x*10));
					mMapViewController.setZoom(mNaviMapView.getMaxZoomLevel());
					mNaviController.showArrow(arrowPosition);
					mNaviMapView.doLockMap(false);
					changeRouteUIInfo(actInfo);
					isViewRouteInfo =true;
				}
			}
		}
    }


	/**
	 * Ties the camera to the AR surface. The camera opens when the surface is created and is
	 * released when it is destroyed. Each surface change takes one accelerometer reading to pick
	 * the preview rotation.
	 */
	private final class SufaceListener implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Every size or format change registers the sensor listener again for one more
			// reading.
			startSensor();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// The camera opens only if none is held. A surface created again later reuses an
				// open camera and only restarts its preview.
				if (camera == null) {
					camera = Camera.open();
					camera.setPreviewDisplay(cameraView.getHolder());
					// -1 matches no sensor result, so the first reading always applies a rotation.
					previousOrientation = -1;
				}
				camera.startPreview();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}	

		private int orientation = -1;
		private int previousOrientation = -1;
		private void getWH(Camera.Parameters parameters, double deviceX) {
			double minRate = 10;
			List<Camera.Size> supportSizes = parameters.getSupportedPictureSizes();
			for (int i = 0; i < supportSizes.size(); i++) {
				Camera.Size tmp = supportSizes.get(i);
				double systemX = (double) tmp.height * tmp.width;
				double rate = Math.abs(systemX - deviceX);
				if (rate <= minRate) {
					minRate = rate;
					int width = tmp.width;
					int height = tmp.height;
				}
			}
		}
		
		private SensorManager sensorMgr;
		/**
		 * value is 0, 90 or 180 degrees from the sensor. The preview is stopped while rotating and
		 * restarted afterwards, and setDisplayOrientation is called only on API level 8 or later.
		 */
		private void changeOrientation(int value) {
			String orientation = "landscape";
			if (getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE) {
            	orientation = "portrait";
			}
            // Nothing is done once surfaceDestroyed has released the camera.
            if (camera!=null) {
            	camera.stopPreview();
            	camera.getParameters().set("orientation", orientation);
				camera.getParameters().setRotation(value);
				camera.getParameters().set("rotation", value);
				if (Build.VERSION.SDK_INT >= 8)
					camera.setDisplayOrientation(value);
			    camera.startPreview();
            }
		}
		/**
		 * Registers for accelerometer readings at game rate. The listener removes itself on its
		 * first event.
		 */
		private void startSensor() {
			sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
			final Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorMgr.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		/**
		 * One-shot listener: it unregisters before handling, so it acts on one reading per surface
		 * change.
		 */
		private SensorEventListener sensorListener = new SensorEventListener() {
		    @Override
		    public void onSensorChanged(SensorEvent e) {
		    	// Unregistering first stops later readings from rotating the preview again until
		    	// the next surface change.
		    	sensorMgr.unregisterListener(sensorListener);
				// The x reading is truncated to an int. At 5 or more the preview rotation is 0, at
				// -5 or less it is 180, and otherwise 90. For example 9.8 gives 0, -7 gives 180
				// and 4.9 truncates to 4, giving 90.
				int x = (int)e.values[0];
				if (x >= 5) {
					orientation = 0;
				} else if (x <= -5) {
					orientation = 2;
				} else {
					orientation = 1;
				}				
				// The preview is rotated only when the bucket differs from the last one applied.
				if (previousOrientation != orientation) {
					changeOrientation(orientation*90);
					previousOrientation = orientation;
				}
		    }			
		    @Override
		    public void onAccuracyChanged(Sensor s, int accuracy) { }
		};
	}

	/**
	 * Back is handled in priority order. First leave the turn list page. Then, after a step or
	 * overview, close the camera view or reopen the list. With a referer, stop simulation or
	 * return to the referer. Otherwise stop simulation, then close the camera view, then hand back
	 * to the input activity, and finally fall through to the default.
	 */
	@Override
	public void onBackPressed() {
		String referer = getIntent().getStringExtra("referer");
		// Child 0 is the map page; any other child is the turn list. Going back also restores the
		// menu and resets search paging.
		if (animator.getDisplayedChild() != 0) {
			animator.setInAnimation(pushRightIn);
			animator.setOutAnimation(pushRightOut);
			animator.showPrevious();
			btn_navi_title_info.setVisibility(View.GONE);
			if (menu!=null) {
				menu.clear();
				MenuInflater mi = getMenuInflater();
				mi.inflate(R.menu.navi_main_menu, menu);
			}
			if (suggestlist!=null) {
				suggestlist.clear();
				pageIndex = 1;
			}
		} else if (isViewRouteInfo) {
			// The close steps here match the AR close button, and changeArView then restores the
			// map widgets.
			if (cameraView.getVisibility() == View.VISIBLE) {
				if (whichCamera == 0) {
					mHandler.sendEmptyMessage(MSG_WHICHCAMERA);
				}
				button.setVisibility(View.VISIBLE);
				camera.stopPreview();
				cameraView.setVisibility(View.GONE);
				decide_cramer = 0;
				button.setVisibility(View.INVISIBLE);

				changeArView();
			} else {
				viewRouteInfo();
			}
		} else if (referer != null) {
			// The first back only stops a running simulation. The next one starts the referer
			// activity with the intent passed in the "intent" extra and then finishes this one.
			if (mNaviController.isSimulating()) {
				 mNaviController.stopSimulation();
			} else {
				// Only the class name is replaced; the stored intent is otherwise sent as given.
				Intent intent = (Intent) getIntent().getParcelableExtra("intent");
				intent.setClassName(this, referer);
				this.startActivity(intent);
				super.onBackPressed();
			}
		} else if (mNaviController.isSimulating()) {
			mNaviController.stopSimulation();
		} else if (cameraView.getVisibility() == View.VISIBLE) {
			
			if (whichCamera == 0) {
				mHandler.sendEmptyMessage(MSG_WHICHCAMERA);
			}
			button.setVisibility(View.VISIBLE);
			camera.stopPreview();
			cameraView.setVisibility(View.GONE);
			decide_cramer = 0;
			button.setVisibility(View.INVISIBLE);

			changeArView();
		} else {
			// This activity registers itself with the input activity and the application before
			// finishing. The reorder flag brings an existing input activity to the front instead
			// of starting a new one.
			if(inputAct!=null){
				Intent cast=new Intent();
				cast.setAction("com.ellaza.android.MAPNAVI");
				sendBroadcast(cast);
				// The broadcast with the MAPNAVI action is sent just before this.
				inputAct.addNaviActivity(this);
				app.setMapNaviActivity(this);
				this.finish();
				System.gc();
				mNaviMapView.setMapOperationType(0);
				Intent intent = new Intent();
				intent.setClass(this, MapNaviInputActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				super.onBackPressed();				
			}
		}
	}

	@Override
	public void getGeoCoding(int x, int y) {
	}

	@Override
	public void showDetail(MPoiObject pi) {
	}


	@Override
	public void returnCurPoint(GeoPoint point) {
	}

	@Override
	public void getPointName(int x, int y, com.ellaza.android.overlay.MMarker marker) {
	}


	@Override
	public void animateTo(GeoPoint point) {
	}		

	public void bubbleDismiss() {
		if (bubbleLayout != null) {
			bubbleLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes null to both marker overlays. Route clear, route failure, process event 0 and
	 * teardown all go through here.
	 */
	public void cleanOverlay() {
		overlEnd.addOverlayItem(null);		
		overlStart.addOverlayItem(null);		
	}
	
	/**
	 * Shows a tip for a marker with a POI, replacing any earlier tip. A non-blank phone number
	 * marks the marker as callable.
	 */
	public void showTip(MMarker marker) {
		if (marker != null && marker.mPoi!=null) {
			String phone=marker.mPoi.getPhone();
			if (phone!=null&&!"".equals(phone.trim())) {
				marker.mIsAvailPhone=true;
			}
			mTipItemizedOverlay.clean();
			mTipItemizedOverlay.addOverlay(marker);
		}
	}

	public TipItemizedOverlay getTipItemizedOverlay() {
		return mTipItemizedOverlay;
	}
	
	/**
	 * Simulation is paused whenever the screen stops; onRestart resumes it.
	 */
	@Override
	protected void onStop() {
		mNaviController.pauseSimulation();
		super.onStop();
	}
	/**
	 * Clearing ifPause makes the next onResume read the destination again and route.
	 */
	public void resetFlag(){
		ifPause = false;
	}
	/**
	 * Set in onPause. While it is true, onResume skips initDesLonLat, so returning from another
	 * screen does not route again.
	 */
	private boolean ifPause = false;
	@Override
	protected void onPause() {
		ifPause = true;
		isShowMap = false;
		mNaviController.pauseSimulation();
		super.onPause();
		MapbarExternal.onPause(this);
	}

	/**
	 * 设置gps input activity
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The application and input activity are fetched on every resume, which also sets app
		// before the callbacks that use it.
		app = (MapApplication) this.getApplicationContext();
		inputAct = (MapNaviInputActivity) app.getMapNaviInputActivity();
		if (inputAct != null) {
			//关闭定位提醒程序
			inputAct.dismissDialog();
			inputAct.addMapView(mNaviMapView);
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Save mode turns off road-name announcements, and the stored speakMode is applied again
		// on each resume.
		boolean save_mode = sp.getBoolean("save_mode", false);  // 省流量模式播放 默认:关

		if (mNaviController != null) {
			// 语音播放
			// 关闭：false  打开：true
			mNaviController.setPlayRoad(!save_mode);
			mNaviController.setSpeakMode(speakMode);
			// A simulation paused by onPause or onStop continues here.
			if (mNaviController.isPauseSimulation()) {
				mNaviController.rePlaySimulation();
			}
		}

		// Only the first resume, or one after resetFlag, reads the destination.
		if (!ifPause) {
			initDesLonLat();
		}
		if (!GpsInfo.bSatelliteSatus) {
			tv_gps.setText(String.valueOf(0));
		} 
		updateCompass4OrientationChange();
		if (MapApplication.mayShowActionBar(this)) {
			ActionBar bar = getActionBar();
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bg));
		}

		// One-shot request from preferences: the route is cleared and the flag written back to
		// false so it runs only once.
		if (sp.getBoolean("isClearTrue", false)) {
			clearRoute();
			SharedPreferences.Editor editor=sp.edit();
			editor.putBoolean("isClearTrue", false);
			editor.commit();
		}
		MapbarExternal.onResume(this);
	}
	
	/**
	 * Resumes the simulation paused in onStop before the superclass restart.
	 */
	@Override
	protected void onRestart() {
		mNaviController.rePlaySimulation();
		super.onRestart();
	}
	/**
	 * Returns true for keys handled here, and otherwise the superclass result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = true;
		// The search key opens the search bar unless simulating, and is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if(!mNaviController.isSimulating())
				showSearchBar();
		} else if (mIatDialog.isShowing()) {
			mIatDialog.dismiss();
			bool = super.onKeyDown(keyCode, event);
		} else if(keyCode==KeyEvent.KEYCODE_BACK&&(searchList.getVisibility()==View.VISIBLE||inputView.getVisibility()==View.VISIBLE)){
			// Back with the search UI open only closes it and restores the action bar, and is
			// consumed.
			searchList.setVisibility(View.INVISIBLE);
			inputView.setVisibility(View.INVISIBLE); 
			if (MapApplication.mayShowActionBar(this)) {
				getActionBar().show();
			}
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	
	/**
	 * Asks before quitting. On confirm the input activity drops its references to this map and
	 * activity and is destroyed, then this activity finishes. Cancel only closes the dialog.
	 */
	private void showConfirmDialog() {
		AtomicReference<DialogUtil.DialogOnClickListener> myOnClickListerner=new AtomicReference<DialogUtil.DialogOnClickListener>(new DialogUtil.DialogOnClickListener() {			
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton,int source) {
				// Confirm and cancel arrive as source -5 and -7; other values do nothing.
				if (source == -5) {
					dialog.dismiss();
					if (inputAct != null) {
						inputAct.addMapView(null);
						inputAct.addNaviActivity(null);
						inputAct.onDestroy();
					}
					MapNaviActivity.this.finish();
				} else if (source == -7) {
					dialog.dismiss();
				}
			}
		});
		DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.mapbar_confirm_quit),
						getString(R.string.button_text_ok), null,
						getString(R.string.button_text_cancel), myOnClickListerner.get());
	}
	/**
	 * Plain location updates are treated as not cell-based.
	 */
	@Override
	public void onLocationChanged(Location location) {
		onLocationChanged(location, false);
	}
	@Override
	public void showLocationTip(boolean bShowWaitPrompt) {
		
	}
	@Override
	public void hideLocationTip() {
		
	}
	@Override
	public void notifyRoute(com.ellaza.android.overlay.MMarker marker) {
		
	}
	@Override
	public void setListPosition(int position) {
		
	}
	@Override
	public void setRoutePosition(int Position) {
		
	}
	@Override
	public void callPhone(com.ellaza.android.overlay.MMarker marker) {
		
	}
	/**
	 * True from routing start (events 3 and 4) until success or failure. While it is set, location
	 * fixes neither move the origin nor close dialogs, and search paging is paused.
	 */
	private boolean isWaitingForRoute=false;
	/**
	 * Route model from the "model" extra, passed unchanged to startRoute.
	 */
	private int routeModel=0;
	
	/**
	 * Refreshes the scale text and enables both zoom buttons, then disables zoom-out at level 0
	 * and zoom-in at or above the maximum level.
	 */
	private void updateZoom() {
		updateScale();
		btnZoomUp.setEnabled(true);
		btnZoomDown.setEnabled(true);
		
		// Level 0 is the smallest zoom, so zoom-out is disabled.
		if (mNaviMapView.getZoomLevel() == 0) {
			btnZoomDown.setEnabled(false);
		}
		
		if (mNaviMapView.getZoomLevel() >= mNaviMapView.getMaxZoomLevel()) {
			btnZoomUp.setEnabled(false);
			if (ifMax) {
				ifMax = true;
			}
		}
	}
	/**
	 * 更新修改scale的方法
	 */
	public void updateScale() {
		// The zoom level indexes mScales directly; its 15 entries cover levels 0 to 14.
		int zm = getMapView().getZoomLevel();
		int scale = mScales[zm];
		String scaleText;
		// Values of 1000 or more are shown in whole kilometres, for example level 5 is 32000,
		// shown as 32. Smaller values are shown in metres, for example level 13 is 50.
		if (scale >= 1000) {
			scaleText = String.format(this.getResources().getString(R.string.unit_kilometre), scale / 1000);
		} else {
			scaleText = String.format(this.getResources().getString(R.string.unit_meter), scale);
		}
		this.getMapView().getProjection().metersToEquatorPixels(scale);
		navi_scale_text_right.setText(scaleText);	
	}

	public MapView getMapView() {
		return mNaviMapView;
	}

	public MapController getMapController() {
		return mMapViewController;
	}

	/**
	 * 语音输入回调 
	 * @param results 句子集合
	 * @param isLast 是否是最后一个
	 * 
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// All recognized fragments are appended to what is already typed. The text change then
		// flips the search button to text mode through onTextChanged.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		titleEdit.append(builder);
		// The cursor moves to the end so further input continues after the recognized text.
		titleEdit.setSelection(titleEdit.length());
	}
	/**
	 * 语音识别结束事件
	 * @param speechError 错误信息
	 */
	@Override
	public void onEnd(SpeechError speechError) {
		
	}
	/**
	 * Search page counter, starting at 1, raised by scrolling and capped at 10; 11 marks the list
	 * as exhausted.
	 */
	private int pageIndex=1;
	/**
	 * Reads the destination and starts routing.
	 */
	private void initDesLonLat() {
		Bundle bundle;
		// A bundle set through addBundle wins over the intent extras.
		if (extra != null) {
			bundle = extra;
		} else {
			bundle = getIntent().getExtras();
		}
		// The "model" value is read before anything else and is used by every later requestRoute.
		routeModel = bundle.getInt("model", 0);
		Location myLoc=(Location) bundle.getParcelable("loc");
		// A passed-in location becomes the origin and map centre unless routing is already in
		// progress. locationIndex is raised so later cell fixes do not replace it.
		if (myLoc != null) {
			locationIndex++;
			com.ellaza.android.mapbarmap1.pojo.POIObject poi=new com.ellaza.android.mapbarmap1.pojo.POIObject();
			poi.setLon((int) (myLoc.getLongitude() * 100000));
			poi.setLat((int) (myLoc.getLatitude() * 100000));
			if (!isWaitingForRoute) {
				mNaviController.setOrigPoint(poi);
				locationIndex++;
				mNaviMapView.setCenter(new GeoPoint(poi.getLat()*10, poi.getLon()*10));
			}
		}
		// The city always comes from the intent itself, even when a bundle was set through
		// addBundle.
		String city=getIntent().getStringExtra("city");
		if (city!=null&&!"".equals(city.trim())) {
			btn_navi_city.setText(city);
		}
		
		// Browse-only mode from the "showMap" extra: north-up and unlocked, with no routing.
		if (isShowMap) {
			mNaviController.setNaviType(0);
			compassToNorth();
			//地图不锁定
			mNaviMapView.doLockMap(false);
		} else {
			//算路
			String name=bundle.getString("name");
			String address=bundle.getString("address");
			String lonlat=bundle.getString("lonlat");
			Log.e("tag","**name="+name);
			Log.e("tag","**address="+address);
			Log.e("tag","**lonlat="+lonlat);
			int lon=0,lat=0;
			// "lonlat" is "lon,lat" in integer units. Any other shape leaves both at 0.
			if (lonlat!=null&&!"".equals(lonlat.trim())) {
				String[] ll=lonlat.split(",");
				if (ll.length==2) {
					lon=Integer.parseInt(ll[0]);
					lat=Integer.parseInt(ll[1]);
				}
			}
			// Routes directly only with both coordinates non-zero and a name. An address alone
			// starts a POI search that routes to its first hit. With neither, a toast is shown.
			if (lon!=0&&lat!=0&&!StringUtil.isNull(name)) {
				requestRoute(name, lon, lat, address);
			} else if(!StringUtil.isNull(address)){
				isAddressSearch = true;
				historyAddress = address;
				searchType=0;
				mHandler.sendEmptyMessage(MSG_INIT_ROUTEUI);
				// The address search asks for 10 results on page 1 with a fixed nationwide city
				// string; onResult handles it as searchType 0.
				poiSearcher.searchPoiByKeyword(address, "全国", 0, 0, 10, 1, "");
			} else {
				DialogUtil.showToast(this, R.string.navi_dest_error);
			}
		}
	}
	/**
	 * 搜索结果列表滑动回调
	 */
	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {
		// Paging runs only with the search bar open and no route being computed, when scrolling
		// stops or flings.
		if(!isWaitingForRoute&&inputView.getVisibility()==View.VISIBLE){
			if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE||
					scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				// The count includes the footer, so with 12 results and the footer the count is
				// 13. Last visible position 12 then matches and the next page is requested.
				if (view.getLastVisiblePosition()+1 == view.getCount()) {
					footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.VISIBLE);
					pageIndex++;
					// Up to page 10 more results are requested without a dialog. Past that, a
					// toast is shown and the loading footer is hidden.
					if (pageIndex <= 10) {
						searchDesPoi(""+titleEdit.getText(),pageIndex,false);
					} else {
						// 没有更多数据
						Toast.makeText(this, "没有更多数据.", Toast.LENGTH_SHORT).show();
						footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept so initSimpleAdapter can restore the scroll position after adding a page.
		lastItem = totalItemCount - visibleItemCount;
	}
	
	
	/**
	 * Rebuilds the adapter from the whole accumulated list, but only while the search bar is
	 * visible, and hides the loading indicators.
	 */
	private void initSimpleAdapter(ListView lv,ArrayList<HashMap<String, Object>> list) {
		if (inputView.getVisibility()==View.VISIBLE) {
			naviSearchProgress.setVisibility(View.INVISIBLE);
			searchList.setVisibility(View.VISIBLE);
			footView.findViewById(R.id.ll_search_result_loading).setVisibility(View.GONE);
			listAdapter=new SimpleAdapter(this,list, R.layout.list_navi_result_item, 
					new String[]{"item_title","item_tip"}, 
					new int[]{R.id.text1,R.id.text2});
			lv.setAdapter(listAdapter);	
			if (list.size()>0) {
				lv.setSelection(lastItem);				
			}
		}
	}
	
	/**
	 * Ringing sets speak mode 2, and going off-hook restores the stored speakMode. Any exception,
	 * such as a missing controller, is swallowed.
	 */
	private PhoneStateListener mPhoneListener=new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				switch (state) {
				// Only these two call states are handled; others leave the mode unchanged.
				case TelephonyManager.CALL_STATE_RINGING:
					mNaviController.setSpeakMode(2);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					mNaviController.setSpeakMode(speakMode);
					break;
				}
			} catch (Exception e) {
				
			}
		}
	};
	/**
	 * Speak mode applied to the controller: 0 or 2. onPrepareOptionsMenu shows mute or unmute from
	 * it.
	 */
	private int speakMode=0;

	/**
	 * Finds every view, wires click, touch, scroll and search listeners, and attaches the tip,
	 * start and end overlays to the map view. It builds the voice dialog and the initial route UI,
	 * and applies browse-only mode from the "showMap" extra.
	 */
	private void initMapView() {
		mNaviMapView = (NaviMapView) findViewById(R.id.navi_mapview);
		// 延时隐藏地图网格背景，防止地图初始化回调未到达
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Fallback if the map's initialized callback has not arrived within 5000 ms.
				// isInitialized keeps message 111 from being sent twice.
				if(!isInitialized){
					isInitialized=true;
					mHandler.removeMessages(111);
					mHandler.sendEmptyMessage(111);
				}
			}
		}, 5000);
		mMapViewController = mNaviMapView.getController();
		mNaviController = mNaviMapView.getNaviController();
		mNaviController.setNavigationListener(this);
		mNaviController.setNaviType(0);
		mNaviMapView.setOnMapAttrsChangeListener(this);
		
		mNaviMapView.setOnTouchListener(this);
		
		// Zoom 13 is the starting level before any route or location moves the map.
		mMapViewController.setZoom(13);
		bubbleLayout = (LinearLayout) getLayoutInflater().inflate( R.layout.bubble_navi, null);
		bubbleLayout.setVisibility(View.GONE);
		
		mNaviMapView.setOnLabelClickListener(this);

		// Detects single taps for touches passed through onTouch, so the bubble closes on any
		// single tap there.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (bubbleLayout != null) {
					bubbleLayout.setVisibility(View.GONE);
				}
				return super.onSingleTapUp(e);
			}
		});

		Drawable defaultMarker = getResources().getDrawable( R.drawable.tip_pointer_button_top);
		mTipItemizedOverlay = new TipItemizedOverlay(defaultMarker, this);
		mNaviMapView.getOverlays().add(mTipItemizedOverlay);
		
		resultList=(ListView) findViewById(R.id.navi_result_list);
		
		resultList.setOnItemClickListener(this);
		
		layoutCameraDis = (LinearLayout)findViewById(R.id.ll_navi_ar_dis);
		btnMyStart = (ImageView) findViewById(R.id.btn_navi_start);
		btnMyStart.setOnClickListener(this);
		
		btnZoomDown = (ImageView) findViewById(R.id.btn_maps_down);
		btnZoomDown.setOnClickListener(this);
		
		btnZoomUp = (ImageView) findViewById(R.id.btn_maps_up);
		btnZoomUp.setOnClickListener(this);
		
		btnNaviAr = (ImageView) findViewById(R.id.btn_navi_ar);
		btnNaviAr.setOnClickListener(this);
		
		button = (ImageButton)findViewById(R.id.btn_navi_arsj);
		button.setOnClickListener(this);
		
		cameraView = (SurfaceView)findViewById(R.id.surface_camera);
		cameraView.getHolder().addCallback(new SufaceListener());
		cameraView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		btnNaviPic = (Button)findViewById(R.id.btn_navi_title_pic);
		btnNaviPicAr = (Button) findViewById(R.id.btn_navi_title_pic_ar);
		btnNaviPic.setOnTouchListener(this);
		btnNaviPic.setOnClickListener(this);
		
		layoutBottom = (LinearLayout) findViewById(R.id.btn_navi_bottom);
		layoutBottom.setOnClickListener(this);
		
		btnBottomDis = (TextView) findViewById(R.id.btn_navi_bottom_dis);
		btnBottomDisAr = (TextView) findViewById(R.id.btn_navi_bottom_dis_ar); 
		btnBottomCurRoad = (TextView) findViewById(R.id.btn_navi_bottom_curRoad);
		btnBottomTime = (TextView) findViewById(R.id.btn_navi_bottom_time);
		btn_navi_remadis = (TextView) findViewById(R.id.btn_navi_remadis);
		naviInfo = ((TextView) findViewById(R.id.btn_navi_title_text));
		naviInfo.setOnTouchListener(this);
		naviInfo.setOnClickListener(this);
		btn_navi_showall = ((ImageButton) findViewById(R.id.btn_navi_showall));
		btn_navi_showall.setOnClickListener(this);
		btn_navi_title_info = (TextView) findViewById(R.id.btn_navi_title_info);
		btn_navi_title_view = (ImageButton) findViewById(R.id.btn_navi_title_view);
		btn_navi_title_back = (ImageButton) findViewById(R.id.btn_navi_title_back);
		btn_navi_title_view.setOnClickListener(this);
		btn_navi_title_back.setOnClickListener(this);

		iv_traffic = (ImageView) findViewById(R.id.btn_traffic); // 路况
		iv_traffic.setOnClickListener(this);
		iv_compass = (ImageView) findViewById(R.id.iv_compass); // 指南针
		iv_compass.setOnClickListener(this);
		iv_gps = (ImageView) findViewById(R.id.iv_gps); // gps
		iv_gps.setOnClickListener(this);
		
		tv_gps = (TextView) findViewById(R.id.tv_gps);
		ll_compass = (LinearLayout) findViewById(R.id.ll_compass);

		rl_map_gps_stateinfo = (RelativeLayout) findViewById(R.id.rl_map_gps_stateinfo); // gps信息

		inputView = findViewById(R.id.navi_title_input); // 搜索
		progressBarAr = (ProgressBar) findViewById(R.id.progressbar_updown_ar); // 摄像头进度
		navi_info = (LinearLayout)findViewById(R.id.navi_info);
		navi_info.setOnClickListener(this);
		RelativeLayout navi_left_dis_latout = (RelativeLayout)findViewById(R.id.navi_left_dis_latout);
		navi_left_dis_latout.setOnClickListener(this);
		btn_navi_search=(ImageButton) findViewById(R.id.btn_navi_search);
		// Starts in voice mode; onTextChanged switches the tag as text is entered or cleared.
		btn_navi_search.setTag(0);
		btn_navi_search.setOnClickListener(this);
		
		
		btn_navi_bottom_time_me = (TextView) findViewById(R.id.btn_navi_bottom_time_me);
		
		btn_navi_inputspeak = (Button) findViewById(R.id.btn_navi_inputspeak);
		btn_navi_inputspeak.setOnClickListener(this);
		btn_navi_city = (Button) findViewById(R.id.btn_navi_city);
		btn_navi_city.setOnClickListener(this);
		
		btn_navi_remadis_me = (TextView) findViewById(R.id.btn_navi_remadis_me);
		btn_navi_bottom_dis_me = (TextView) findViewById(R.id.btn_navi_bottom_dis_me);
		
		poiSearcher = new POISearcherImpl(this);
		poiSearcher.setOnResultListener(this);
		searchList=(ListView) findViewById(R.id.lv_navi_result);
		
		searchList.setOnItemClickListener(this);
		searchList.setOnScrollListener(this);
		searchList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftInput(MapNaviActivity.this,titleEdit);
				return false;
			}
		});
		footView =(LinearLayout) View.inflate(this, R.layout.list_search_result_loading_item, null);
		searchList.addFooterView(footView, null, true);
		searchList.setFooterDividersEnabled(false);
		
		naviSearchProgress=(ProgressBar) findViewById(R.id.progressBar_start_search);
		titleEdit=(EditText) findViewById(R.id.navi_title_edit);
		titleEdit.addTextChangedListener(this);

		ll_zoom_control = (RelativeLayout) findViewById(R.id.navi_zoom_control);
		navi_ar_control = (RelativeLayout) findViewById(R.id.navi_ar_control);
		left_title = (RelativeLayout) findViewById(R.id.left_title);
		iv_compass_new = (ImageView) findViewById(R.id.iv_compass_new);
		// Only the exact string "true" turns on browse mode. It also hides the title row and
		// guidance panels from the start.
		String showMap = getIntent().getStringExtra("showMap");
		if (showMap!=null&&"true".equals(showMap)) {
			isShowMap=true;
			left_title.setVisibility(View.GONE);
			naviInfo.setVisibility(View.GONE);
			navi_info.setVisibility(View.GONE);
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mIatDialog = new RecognizerDialog(this,"appid=YOUR_SPEECH_APP_ID");
		mIatDialog.setListener(this);
		mIatDialog.setEngine("mapbar", "ptt=0", null);
		mIatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		
		/* 起点终点 */
		Drawable markerStart = this.getResources().getDrawable(
				R.drawable.navi_start);
		// The bounds run from minus the height to 0 vertically, so the drawable lies above its
		// origin with its bottom-left corner at the origin.
		markerStart.setBounds(0, -markerStart.getIntrinsicHeight(),
				markerStart.getIntrinsicWidth(), 0);
		overlStart = new PoiOverLay(markerStart);
		mNaviMapView.getOverlays().add(overlStart);

		Drawable markerEnd = this.getResources().getDrawable(
				R.drawable.navi_end);
		markerEnd.setBounds(0, -markerEnd.getIntrinsicHeight(),
				markerEnd.getIntrinsicWidth(), 0);
		overlEnd = new PoiOverLay(markerEnd);
		mNaviMapView.getOverlays().add(overlEnd);
		
		// Builds whatever route the controller already holds, then leaves the map unlocked until
		// routing locks it.
		initRouteInfo();
		mNaviMapView.doLockMap(false);

		navi_scale_text_right = (TextView) findViewById(R.id.navi_scale_text_right);
	}

	/**
	 * Keeps the menu so other handlers can clear it or inflate it again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.navi_main_menu, menu);
		this.menu = menu;
		return true;
	}
	/**
	 * 菜单
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns false, which hides the menu, while the turn-list header is shown. Otherwise
		// items are set by position. Item 0 is the simulation toggle, disabled in AR or without a
		// route list. Item 1 is disabled while simulating. Items 2 and 3 need a route list. Item 4
		// shows the mute state.
		boolean b = super.onPrepareOptionsMenu(menu);
		
		// The header is visible only while the turn list page is shown.
		if (btn_navi_title_info.getVisibility()==View.VISIBLE) {
			b=false;
		} else {
			{//模拟导航
				MenuItem item=null;
				if (mNaviController.isSimulating()&&menu.size()>0) {
					//停止模拟导航
					item = menu.getItem(0);
					item.setTitle(getString(R.string.navi_menu_simulation_stop));
				} else {
					//模拟导航
					item = menu.getItem(0);
					item.setTitle(getString(R.string.navi_menu_simulation));
				}
			}

			{
				//设置模式
				MenuItem item=null;
				// speakMode 2 shows the unmute choice, and any other value shows mute.
				if (speakMode==2) {
					item = menu.getItem(4);
					//暂停播放
					item.setTitle(R.string.navi_menu_more_stop_mute);
					item.setIcon(R.drawable.da_ic_menu_mute);
				} else {
					item = menu.getItem(4);
					//开始播放
					item.setTitle(R.string.navi_menu_more_mute);
					item.setIcon(R.drawable.da_ic_menu_unmute);
				}
			}


			// An empty or missing route list disables items 2 and 3.
			if (routeInfoList==null||routeInfoList.size()==0) {
				menu.getItem(2).setEnabled(false);
				menu.getItem(3).setEnabled(false);
			} else {
				menu.getItem(2).setEnabled(true);
				menu.getItem(3).setEnabled(true);
			}


			// Item 1 is disabled while a simulation runs.
			if (mNaviController.isSimulating()) {
				menu.getItem(1).setEnabled(false);
			} else {
				menu.getItem(1).setEnabled(true);
			}

			// The simulation item is off in the camera view and without a route list.
			if (cameraView.getVisibility()==View.VISIBLE||routeInfoList==null||routeInfoList.size()==0) {
				menu.getItem(0).setEnabled(false);
			} else {
				menu.getItem(0).setEnabled(true);
			}
		}

		return b;
	}
	
	@Override
	public void afterTextChanged(Editable s) { 
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
	}
	/**
	 * An empty box shows the voice icon with tag 0 and dim text colour. Any text shows the search
	 * icon with tag 1 and white text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if ((""+titleEdit.getText()).equals("")) {
			titleEdit.setBackgroundResource(R.drawable.navi_search_input);
			btn_navi_search.setImageResource(R.drawable.ic_search_voice);
			btn_navi_search.setTag(0);
			titleEdit.setTextColor(0xfff2f2f2);
		} else {
			btn_navi_search.setImageResource(R.drawable.ic_search);
			btn_navi_search.setTag(1);
			titleEdit.setBackgroundResource(R.drawable.navi_search_input_pressed);
			titleEdit.setTextColor(0xffffffff);
		}
	}
	
	/**
	 * Turns a tapped map label into a POI marker offset by 5 and 10, shows it as the tip and asks
	 * for a redraw.
	 */
	@Override
	public void onLabelClick(MapLabel label) {
		if(label!=null){
			com.ellaza.android.mapbarmap1.pojo.POIObject poi=new com.ellaza.android.mapbarmap1.pojo.POIObject();
			poi.setName(label.strLabel);
			poi.setAddress(label.strInfo);
			poi.setLat(label.getLatitude());
			poi.setLon(label.getLongitude());
			poi.setNid(label.strId);
			MMarker marker=new MMarker(poi);
			// The offsets shift the tip bubble from the label point.
			marker.offsetX=5;
			marker.offsetY=10;
			showTip(marker);
			mNaviMapView.postInvalidate();
		}
	}
	@Override
	public void onChangeStart() {
	}
	@Override
	public void onChangeStop() {
	}
	/**
	 * Animates the compass with the new elevation and the rotation stored in the application.
	 */
	@Override
	public void onElevationChanged(float elevation) {
		updateCompass(elevation, app.getCurrentNaviRotation());
	}
	/**
	 * Called when the map locks or unlocks. Locking hides the map buttons and shows the AR button
	 * unless simulating or in AR. Unlocking hides the guidance panels, shows the map buttons and
	 * hides the AR button.
	 */
	@Override
	public void onMapLockState(boolean action) {
		if (action) {
			setBtnsVisibility(View.GONE);
			// The AR button reappears only when no simulation runs and the camera close button is
			// hidden.
			if (!mNaviController.isSimulating()&&button.getVisibility()!=View.VISIBLE) {
				btnNaviAr.setVisibility(View.VISIBLE);
			}
			ifMax = false;
			// The panels are shown only when showTitle allows it and a route list exists;
			// otherwise they are hidden again straight away.
			if (showTitle){
				setTitleVisiablity(View.VISIBLE);
				if (routeInfoList==null||routeInfoList.size()==0) {
					setTitleVisiablity(View.INVISIBLE);
				} 
			}
		} else {
			setTitleVisiablity(View.INVISIBLE);
			setBtnsVisibility(View.VISIBLE);
			ifMax = true;
			btnNaviAr.setVisibility(View.GONE);
		}
		changeNaviMode(action);
	}
	/**
	 * Locking always forces 3D front-up unless already there; unlocking keeps the current mode.
	 */
	private void changeNaviMode(boolean isState){
		if(isState&&currentMode!=FRONT_UP_3D){
			enable3D();
			iv_compass.setBackgroundResource(R.drawable.navi_front_up_3d);
			currentMode = FRONT_UP_3D;
		}
	}
	@Override
	public void onMapShowExpandView(boolean action) {
	}
	@Override
	public void onMapSizeChanged(int width, int height) {
	}
	@Override
	public void onMapZoomChanged(int zoomLevel) {
		updateZoom();
	}
	/**
	 * ar模块
	 */
	private void changeArView(){
		// Hides the compass, traffic, GPS and map buttons while the camera view is visible and
		// shows them otherwise. The AR turn icon and distance follow the opposite rule.
		int visibility = View.VISIBLE;
		if (cameraView.getVisibility() == View.VISIBLE) {
			visibility = View.INVISIBLE;
		}
		ll_compass.setVisibility(visibility);

		iv_traffic.setVisibility(visibility);
		rl_map_gps_stateinfo.setVisibility(visibility);		

		setBtnsVisibility(visibility);

		ifMax = true;

		if (cameraView.getVisibility() == View.VISIBLE) {
			btnNaviPicAr.setVisibility(View.VISIBLE);
			layoutCameraDis.setVisibility(View.VISIBLE);
		} else {
			btnNaviPicAr.setVisibility(View.INVISIBLE);
			layoutCameraDis.setVisibility(View.INVISIBLE);
		}
	}
	@SuppressWarnings("unused")
	private boolean isGpsTest = false;
	@SuppressWarnings("unused")
	private void testGps() {
		if (isGpsTest) {
			stopGpsTest();
		} else {
			startGpsTest();
		}
	}
	private GPSStatusListener statusLis=null;
	private void startGpsTest() {
		if (isGpsTest) {
			return;
		}
		isGpsTest = true;
	}
	private void stopGpsTest() {
		if (!isGpsTest) {
			return;
		}
		isGpsTest = false;
	}
	/**
	 * Appends one timestamped line in GBK encoding. Failures are only printed, and the stream is
	 * closed in finally.
	 */
	@SuppressWarnings("unused")
	private void writeDebug(String word) {
		long t1 = System.currentTimeMillis();
		SimpleDateFormat mSdfLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

		OutputStream os = null;
		try {
			// Opened in append mode, so each call adds a line to the same file.
			File file = new File("/sdcard/mapbar/navitest.txt");
			os = new FileOutputStream(file, true);

			StringBuilder sb = new StringBuilder();
			sb.append(mSdfLog.format(t1)).append(" ");
			sb.append(word).append("\n");

			os.write(sb.toString().getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Under 1000 m shows whole metres, such as 850 giving "850m". Above that, kilometres are
	 * rounded to one decimal and the decimal is dropped when it is 0. For example 1250 becomes
	 * 12.5, rounded to 13, giving "1.3km", and 2000 becomes 20, giving "2km".
	 */
	public static String formatKM(int meter) {
		String s = "";
		if (meter < 1000) {
			s += meter + "m";
		} else {
			double km = (meter * 10.0) / 1000.0;
			int tmp = (int) Math.round(km);
			s += (tmp % 10 == 0) ? (tmp/10 + "km") : (tmp/10.0 + "km");
		}
		return s;
	}
	
	/**
	 * Same rounding as formatKM(int). With a view, the unit goes into the view and only the number
	 * is returned, such as "1.3" with km in the view.
	 */
	public static String formatKM(int meter,TextView txt) {
		String s = "";
		if (meter < 1000) {
			if (txt!=null) {
				txt.setText("m");
				s += meter;
			} else
				s += meter +"m";
		} else {
			double km = (meter * 10.0) / 1000.0;
			int tmp = (int) Math.round(km);
			if(txt!=null)
				txt.setText("km");
			if (txt!=null)
				s += (tmp % 10 == 0) ? ("" + tmp/10) : ("" + tmp/10.0);
			else
				s += (tmp % 10 == 0) ? (tmp/10 + "km") : (tmp/10.0 + "km");
		}
		return s;
	}
	
	/**
	 * Double version. Under 1000 m a whole value drops its decimals, so 12.0 gives "12m", while
	 * 12.5 gives "12.5m". From 1000 m it rounds like the int versions.
	 */
	public static String formatKM(double meter,TextView txt) {
		String s = "";
		if (meter < 1000) {
			if (txt!=null)
				txt.setText("m");
			// The test checks whether the value has no fraction. Values with more than one decimal
			// digit are printed as given.
			if ((meter * 10.0) % 10.0 == 0.0)
				if(txt!=null)
					s  += (int)meter ;
				else
					s  += (int)meter + "m";
			else
				if(txt!=null)
					s += meter;
				else
					s += meter + "m";
		} else {
			double km = (meter * 10.0) / 1000.0;
			int tmp = (int) Math.round(km);
			if(txt!=null)
				txt.setText("km");
			if(txt!=null)
				s += (tmp % 10 == 0) ? ("" + tmp / 10) : ("" + tmp / 10.0);
			else 
				s += (tmp % 10 == 0) ? (tmp / 10 + "km") : (tmp / 10.0 + "km");
		}
		return s;
	}
	/**
	 * 获取gps信息
	 */
	void initGPSStatus() {
		// Registers one status listener for the activity's life; destroy_2 removes it.
		if (locationManager == null)
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (statusLis == null) {
			statusLis = new GPSStatusListener();
			locationManager.addGpsStatusListener(statusLis);
		}
	}
	/**
	 * On each satellite-status event it snapshots the status into mGps and queues one
	 * MSG_GPSSTATUS, dropping any that is still pending.
	 */
	private class GPSStatusListener implements GpsStatus.Listener {
		@Override
		public void onGpsStatusChanged(int event) {
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				GpsStatus gps = locationManager.getGpsStatus(null);
				mGps = gps;
				// Removing first keeps at most one pending status update, however often events
				// come.
				mHandler.removeMessages(MSG_GPSSTATUS);
				mHandler.sendEmptyMessage(MSG_GPSSTATUS);
			}
		}
	}
	/**
	 * 更新卫星状态信息
	 */
	private synchronized void setState() {
		// Rebuilds the shared satellite lists in GpsInfo from mGps. New lists are made each time,
		// and only satellites whose SNR is above 0 after truncation to an int are kept.
		// bSatelliteSatus is left false when no snapshot exists yet.
		GpsInfo.bSatelliteSatus = false;

		if (mGps != null) {
			GpsInfo.bSatelliteSatus = true;
			Iterator<GpsSatellite> iter = mGps.getSatellites().iterator();
			GpsInfo.mSatelliteIDs = new ArrayList<Integer>();
			GpsInfo.mSignalStrengths = new ArrayList<Integer>();
			GpsInfo.mAzimuths = new ArrayList<Integer>();
			GpsInfo.mElevationAngles = new ArrayList<Integer>();

			// At most 24 satellites are collected.
			while (iter.hasNext() && GpsInfo.mSatelliteIDs.size() < 24) {
				GpsSatellite sate = iter.next();
				if ((int) sate.getSnr() > 0) {
					GpsInfo.mSatelliteIDs.add(sate.getPrn());
					GpsInfo.mSignalStrengths.add((int) sate.getSnr());
					GpsInfo.mAzimuths.add((int) sate.getAzimuth());
					GpsInfo.mElevationAngles.add((int) sate.getElevation());
				}
			}

			// The displayed count is capped at 15, so 18 usable satellites show as 15.
			if (GpsInfo.mSatelliteIDs.size() > 15) {
				GpsInfo.mNumSatellite = 15;
			} else {
				GpsInfo.mNumSatellite = GpsInfo.mSatelliteIDs.size();
			}
		}

	}
	/**
	 * 指北針事件
	 */
	@Override
	public void onMoveChanged() {}
	/**
	 * Animates the compass with the new rotation and the elevation stored in the application.
	 */
	@Override
	public void onRotationChanged(float rotation) {
		updateCompass(app.getCurrentNaviElevation(), rotation);
	}
	@Override
	public void onZoomChanged(float zoom, PointF center) {
	}
	
	// 是否开启了3D效果
	private boolean is3DMode() {
		return mNaviMapView != null ? mNaviMapView.getCamera().is3DMode()	: false;
	}
	// 启用3D效果
	private void enable3D() {
		// Elevation 30 tilts the view for 3D; disable3D puts it back to 90, the same value
		// destroy_2 stores.
		if (mNaviMapView != null) {
			mNaviMapView.getCamera().setElevation(30);
		}
	}
	// 关闭3D效果
	public void disable3D() {
		// Elevation 90 is the flat view, used for both 2D compass modes.
		if (mNaviMapView != null) {
			mNaviMapView.getCamera().setElevation(90);		
		}
	}
	
	/**
	 * Gives the map view a load listener. Its initialized callback sends message 111 once, and
	 * annotation clicks are passed to the tip overlay.
	 */
	@Override
	public MapViewBase.OnLoadListener onLoadListener() {
		return new MapViewBase.OnLoadListener() {
			
			@Override
			public void onInitialized(boolean initialized) {
				// Only a successful initialization counts; the 5-second fallback covers the case
				// where none arrives.
				if(initialized){
					if(!isInitialized){
						isInitialized=true;
						mHandler.removeMessages(111);
						mHandler.sendEmptyMessage(111);
					}
				}
			}
			
			@Override
			public void onCanCoverCenter(boolean canCover) {
				
			}

			@Override
			public void onAnnotationClicked(String layer,int labelId, int annoId, int annoType) {
				if (mTipItemizedOverlay!=null) {
					mTipItemizedOverlay.onAnnotationClicked(layer,labelId, annoId, annoType);
				}
			}
		};
	}
	/**
	 * Works only while the rotating compass is visible. The values are stored in the application,
	 * where other callbacks read the half they do not receive, and are applied to the shared
	 * animation.
	 */
	public void updateCompass(float elevation,float rotation){
		if (iv_compass_new.getVisibility()==View.VISIBLE) {
			app.setCurrentNaviElevation(elevation);
			myNewAni.setElevationDegree(elevation);
			app.setCurrentNaviRotation(rotation);
			myNewAni.setRotationDegree(rotation);
			iv_compass_new.startAnimation(myNewAni);
		}
	}
	/**
	 * One animation instance is reused for every compass update; each call sets new angles and
	 * starts it again.
	 */
	private CompassAnimation myNewAni = new CompassAnimation();
}
