/*
 * Holds process-wide state shared by the app's screens: the current map views, route endpoints,
 * search, route and history result objects, camera angles, widget flags and device identifiers.
 * Almost every member is a plain field behind a getter and setter, so whichever screen sets a
 * value last decides what every other screen reads. A few getters fill their field lazily on first
 * call (the toolbar model list, the phone identifiers), and getMapCenter only gives a real
 * position once setmMapView has been called. The static helpers at the end inspect and reshape the
 * ActionBar, remembering in default SharedPreferences whether the device has a hardware menu key.
 */
package com.ellaza.android.mapbarmap1;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ellaza.android.mapbarmap1.pojo.BusData;
import com.ellaza.android.mapbarmap1.pojo.DetailData;
import com.ellaza.android.mapbarmap1.pojo.DetailHistoryData;
import com.ellaza.android.mapbarmap1.pojo.DriveData;
import com.ellaza.android.mapbarmap1.pojo.FavoriteHistoryData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.RouteData;
import com.ellaza.android.mapbarmap1.pojo.SearchHistoryData;
import com.ellaza.android.mapbarmap1.pojo.SearchListHistoryData;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.WebOverlayManager;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MapApplication extends Application {
	
	/**
	 * Public and also behind getAvList/setAvList; both routes read and write the same reference,
	 * so a direct assignment is seen by the getter.
	 */
	public List<ActivityPoiItem> avList;  // Activity列表

	private MapBaseActivity baseActivity;
	
	private MapView mapView;

	private Activity commentActivity;

	private POIObject start;
	private POIObject end;
    
    private Location location;
    
    private boolean backLock = false;
	
    private boolean ifTaped = false;
    
    private Activity mapNaviInputActivity;
    private Activity mapNaviActivity;
    private DriveData mDriveData;
    private BusData mBusData;
    /**
     * Created eagerly, so it is non-null until someone reassigns this public field; every caller
     * shares the one instance and its contents.
     */
    public Bundle bundle = new Bundle();
    
    private Bundle friendData;
    private Bundle putShare;

	//地图是否正在更新状态
	private boolean isUpdateLocation=false;

    private boolean isHome = false;
    private boolean isNotify=false;
    
	private boolean from_screen=false;
    
    public boolean isUpdateLocation() {
		return isUpdateLocation;
	}
	public void setUpdateLocation(boolean isUpdateLocation) {
		this.isUpdateLocation = isUpdateLocation;
	}
	public boolean isFrom_screen() {
		return from_screen;
	}
	public void setFrom_screen(boolean from_screen) {
		this.from_screen = from_screen;
	}
	
    /**
     * Overlay type handles stay null until a screen sets them; callers must handle null before the
     * first setter call.
     */
    private WebOverlayManager.PWebOverlayType htGas;
    private WebOverlayManager.PWebOverlayType htHotel;
	private WebOverlayManager.PWebOverlayType htGasSX;
	public WebOverlayManager.PWebOverlayType getHtGas() {
		return htGas;
	}
	public void setHtGas(WebOverlayManager.PWebOverlayType htGas) {
		this.htGas = htGas;
	}
	public WebOverlayManager.PWebOverlayType getHtHotel() {
		return htHotel;
	}
	public void setHtHotel(WebOverlayManager.PWebOverlayType htHotel) {
		this.htHotel = htHotel;
	}
	
	public WebOverlayManager.PWebOverlayType getHtGasSX() {
		return htGasSX;
	}
	public void setHtGasSX(WebOverlayManager.PWebOverlayType htGasSX) {
		this.htGasSX = htGasSX;
	}
	
    //　是否打开指南针
	private boolean compassState=false;

	public boolean isCompassState() {
		return compassState;
	}
	public void setCompassState(boolean compassState) {
		this.compassState = compassState;
	}
	/**
	 * Shared overlay reference, so the location marker set by one screen is the one every other
	 * screen reads back.
	 */
	private MyLocation myLocationOverlay;
	
	public MyLocation getMyLocationOverlay() {
		return myLocationOverlay;
	}
	public void setMyLocationOverlay(MyLocation myLocationOverlay) {
		this.myLocationOverlay = myLocationOverlay;
	}
	
	/**
	 * Map camera starts at rotation 0 and elevation 90; the navigation pair below is kept
	 * separately, so changing one camera never moves the other.
	 */
	private float currentRotation=0;//MapView相机角度
	private float currentElevation=90;

	private float currentNaviRotation=0;//MapView相机角度
	private float currentNaviElevation=90;	
	public float getCurrentRotation() {
		return currentRotation;
	}
	public void setCurrentRotation(float currentRotation) {
		this.currentRotation = currentRotation;
	}
	public float getCurrentElevation() {
		return currentElevation;
	}
	public void setCurrentElevation(float currentElevation) {
		this.currentElevation = currentElevation;
	}
	public float getCurrentNaviRotation() {
		return currentNaviRotation;
	}
	public void setCurrentNaviRotation(float currentNaviRotation) {
		this.currentNaviRotation = currentNaviRotation;
	}
	public float getCurrentNaviElevation() {
		return currentNaviElevation;
	}
	public void setCurrentNaviElevation(float currentNaviElevation) {
		this.currentNaviElevation = currentNaviElevation;
	}
	
    private boolean isHangUp;
    public boolean isHangUp() {
		return isHangUp;
	}
	public void setHangUp(boolean isHangUp) {
		this.isHangUp = isHangUp;
	}
	//　切换城市后是否返回地图
	private boolean cityFromHome=false;
	
    /**
     * 城市分享--切换城市后判断是否返回地图
     * @return
     */
    public boolean isCityFromHome() {
		return cityFromHome;
	}
	public void setCityFromHome(boolean cityFromHome) {
		this.cityFromHome = cityFromHome;
	}
	private int cityCurrentTab=0;
    /**
     * 城市分享--切换城市后，默认选择的Tab（搜索or导航）
     * @return
     */
	public int getCityCurrentTab() {
		return cityCurrentTab;
	}
	public void setCityCurrentTab(int cityCurrentTab) {
		this.cityCurrentTab = cityCurrentTab;
	}
	//是否显示全览标志
	private boolean isRouteShowAll=true;
	/**
	 * Defaults to true, so route screens show the whole route until a caller sets this to false.
	 */
	public boolean isRouteShowAll() {
		return isRouteShowAll;
	}
	public void setRouteShowAll(boolean isRouteShowAll) {
		this.isRouteShowAll = isRouteShowAll;
	}
	public MapBaseActivity getBaseActivity() {
		return baseActivity;
	}
	public void setBaseActivity(MapBaseActivity mBaseActivity) {
		this.baseActivity = mBaseActivity;
	}
	public MapView getMapView() {
		return mapView;
	}
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

    public Bundle getPutShare() {
		return putShare;
	}
	public void setPutShare(Bundle putShare) {
		this.putShare = putShare;
	}
	

	/**
	 * Pager index of the page on screen; starts at 0 and changes only through setPage.
	 */
	private int current_page;  // 当前展示的pager页码
	private int dpi;
	public int getPage() {
		return current_page;
	}
	public void setPage(int current_page) {
		this.current_page = current_page;
	}
	public int getDpi(){
		return dpi;
	}
	public void setDpi(int dpi){
		this.dpi=dpi;
	}
	
	private int index;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	  public Activity getCommentActivity() {
		return commentActivity;
	}
	public void setCommentActivity(Activity commentActivity) {
		this.commentActivity = commentActivity;
	}
	public POIObject getStart() {
			return start;
		}
	public void setStart(POIObject start) {
			this.start = start;
		}
	public POIObject getEnd() {
			return end;
	}
	public void setEnd(POIObject end) {
			this.end = end;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	  
	 public boolean isBackLock() {
		return backLock;
	}
	 public void setBackLock(boolean backLock) {
		this.backLock = backLock;
	}
	  
	private boolean line_share=false;

	 public boolean isLine_share() {
		return line_share;
	}
	public void setLine_share(boolean line_share) {
		this.line_share = line_share;
	}
	  
	 public String getMyLocation() {
		return myLocation;
	}
	public void setMyLocation(String myLocation) {
		this.myLocation = myLocation;
	}
	private String myLocation;
	  
	 public Activity getMapNaviInputActivity() {
		return mapNaviInputActivity;
	}
	public void setMapNaviInputActivity(Activity mapNaviInputActivity) {
		this.mapNaviInputActivity = mapNaviInputActivity;
	}
	public Activity getMapNaviActivity() {
		return mapNaviActivity;
	}
	public void setMapNaviActivity(Activity mapNaviActivity) {
		this.mapNaviActivity = mapNaviActivity;
	}
	
	public boolean isTaped() {
		return ifTaped;
	}
	public void setIfTaped(boolean ifTaped) {
		this.ifTaped = ifTaped;
	}
	public boolean isHome() {
		return isHome;
	}
	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}
	public boolean isNotify() {
		return isNotify;
	}
	public void setNotify(boolean noti) {
		this.isNotify = noti;
	}
	
	private int routeZoom;
	 public int getRouteZoom() {
		return routeZoom;
	}
	public void setRouteZoom(int routeZoom) {
		this.routeZoom = routeZoom;
	}
	 
	 private boolean poiFlag = false;
	 public boolean isPoiFlag() {
		return poiFlag;
	}
	public void setPoiFlag(boolean poiFlag) {
		this.poiFlag = poiFlag;
	}
	
	private ArrayList<HashMap<String, String>> poisNavigation;
	 public ArrayList<HashMap<String, String>> getPoisNavigation() {
		return poisNavigation;
	}
	public void setPoisNavigation(ArrayList<HashMap<String, String>> poisNavigation) {
		this.poisNavigation = poisNavigation;
	}
	

	 /**
	  * Package-private, so classes in this package can read or replace these lists directly as
	  * well as through the getters below.
	  */
	 List<POIObject> pois;
	 List<POIObject> poisNav;
	 public List<POIObject> getPoisNav() {
		 return poisNav;
	 }
	 public void setPoisNav(List<POIObject> poisNav) {
		 this.poisNav = poisNav;
	 }
	 public List<POIObject> getPois() {
		return pois;
	}
	public void setPois(List<POIObject> pois) {
		this.pois = pois;
	}

	private ArrayList<HashMap<String, String>> poisNamesAndAddrs;
	 public ArrayList<HashMap<String, String>> getPoisNamesAndAddrs() {
		return poisNamesAndAddrs;
	}
	public void setPoisNamesAndAddrs(ArrayList<HashMap<String, String>> poisNamesAndAddrs) {
		this.poisNamesAndAddrs = poisNamesAndAddrs;
	}
	
	//判断是否是我的位置
	private boolean isMyPosition;
	 public boolean isMyPosition() {
		return isMyPosition;
	}
	public void setMyPosition(boolean isMyPosition) {
		this.isMyPosition = isMyPosition;
	}
	/**
	 * Defaults to true; only setTrackMode changes it.
	 */
	private boolean isTrackMode = true;
	
	//  实时路况，拍照，定位
	 private Vector<Object> modelHm=null;
	 /**
	  * Built on the first call and reused afterwards, so the labels are resolved with getString
	  * once; a later locale change does not refresh them.
	  */
	 public Vector<Object> getModelHm(){
		 if(modelHm==null) {
			modelHm=new Vector<Object>();
			// Each entry is a two-element String array: index 0 is the drawable resource id
			// written as a decimal string (a reader must parse it back to int), index 1 is the
			// display label.
			String array1[]={String.valueOf(R.drawable.ic_real_time),getString(R.string.real_time_traffic)};
			String array2[]={String.valueOf(R.drawable.ic_gps),getString(R.string.start_gps)};
			String array3[]={String.valueOf(R.drawable.ic_screenshot),getString(R.string.screan_shot)};
			// Entries go in as traffic, screenshot, GPS, not in declaration order, so position 1
			// is the screenshot entry and position 2 the GPS entry.
			modelHm.add(array1);
			modelHm.add(array3);
			modelHm.add(array2);
		 }
		 return modelHm;
	 }
	public boolean isTrackMode() {
		return isTrackMode;
	}
	public void setTrackMode(boolean isTrackMode) {
		this.isTrackMode = isTrackMode;
	}
	
	/**
	 * Fixed at 12; there is no setter.
	 */
	private final int myLocDefaultZoom = 12;
	public int getMyLocDefaultZoom() {
		return myLocDefaultZoom;
	}

	//应用中传递Intent数据
	private Object intentData;

	public Object getIntentData() {
		return intentData;
	}
	public void setIntentData(Object intentData) {
		this.intentData = intentData;
	}
	private int screenWidth;
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	private int screenHeight;
	

	 private GeoPoint myPosition;
	 public GeoPoint getMyPosition() {
		 return myPosition;
	 }
	 public void setMyPosition(GeoPoint myPosition) {
		 this.myPosition = myPosition;
	 }
	 
	 private boolean isFirstCreated = false;
	 public boolean isFirstCreated() {
		return isFirstCreated;
	}
	public void setFirstCreated(boolean isFirstCreated) {
		this.isFirstCreated = isFirstCreated;
	}
	/**
	 * Default coordinates have getters but no setters, so they stay constant for the life of the
	 * process.
	 */
	private double default_lat = 39.5426;

	private double default_lon = 116.2329;

	
	private String myCity;
	public String getMyCity() {
		return myCity;
	}
	public void setMyCity(String myCity) {
		this.myCity = myCity;
	}
	/**
	 * Kept apart from mapSelectedCenter; setting one pair does not update the GeoPoint, and the
	 * reverse is also true.
	 */
	private int mapSelectedLon;
	private int mapSelectedLat;
	
	public int getMapSelectedLon() {
		return mapSelectedLon;
	}
	public void setMapSelectedLon(int mapSelectedLon) {
		this.mapSelectedLon = mapSelectedLon;
	}
	public int getMapSelectedLat() {
		return mapSelectedLat;
	}
	public void setMapSelectedLat(int mapSelectedLat) {
		this.mapSelectedLat = mapSelectedLat;
	}
	public double getDefault_lat() {
		return default_lat;
	}
	public double getDefault_lon() {
		return default_lon;
	}
	

	private String version;

	/**
	 * 返回版本
	 * @return
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * 设置版本
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	 private List<InfoTypeObject> searchCategoryList;
	 
	public List<InfoTypeObject> getSearchCategoryList() {
		return searchCategoryList;
	}
	public void setSearchCategoryList(List<InfoTypeObject> searchCategoryList) {
		this.searchCategoryList = searchCategoryList;
	}
	
	private HashMap<String, String> mapCommonKeywords;
	public HashMap<String, String> getMapCommonKeywords() {
		return mapCommonKeywords;
	}
	public void setMapCommonKeywords(HashMap<String, String> mapCommonKeywords) {
		this.mapCommonKeywords = mapCommonKeywords;
	}
	
	private String imei;
	
	private String devicesoftware; 

	public String getImei() {
		// Asks TelephonyManager only while the cache is null; if the service returns null, the
		// next call asks again.
		if (imei == null) {
			imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		}
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getDevicesoftware() {
		// Same lazy caching as getImei: a null answer from TelephonyManager is not cached.
		if (devicesoftware == null) {
			devicesoftware = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceSoftwareVersion();
		}
		return devicesoftware;
	}
	public void setDevicesoftware(String devicesoftware) {
		this.devicesoftware = devicesoftware;
	}
	public DriveData getmDriveData() {
		return mDriveData;
	}
	public void setmDriveData(DriveData mDriveData) {
		if(this.mDriveData == null) {
			this.mDriveData = new DriveData();
		}
		this.mDriveData = mDriveData;
	}
	public BusData getmBusData() {
		return mBusData;
	}
	public void setmBusData(BusData mBusData) {
		this.mBusData = mBusData;
	}	
	private BusData busLineData;
	public BusData getBusLineData() {
		return busLineData;
	}
	public void setBusLineData(BusData busLineData) {
		this.busLineData = busLineData;
	}
	
	private SearchHistoryData searchHistoryData;
	public SearchHistoryData getSearchHistoryData() {
		return searchHistoryData;
	}
	public void setSearchHistoryData(SearchHistoryData searchHistoryData) {
		this.searchHistoryData = searchHistoryData;
	}
	
	private SearchListHistoryData searchListHistoryData;
	public SearchListHistoryData getSearchListHistoryData() {
		return searchListHistoryData;
	}
	public void setSearchListHistoryData(SearchListHistoryData searchListHistoryData) {
		this.searchListHistoryData = searchListHistoryData;
	}
	
	private DetailHistoryData stationDetailHistoryData;
	public DetailHistoryData getStationDetailHistoryData() {
		return stationDetailHistoryData;
	}
	public void setStationDetailHistoryData(DetailHistoryData stationDetailHistoryData) {
		this.stationDetailHistoryData = stationDetailHistoryData;
	}
	
	private RouteData mRouteData;
	public RouteData getmRouteData() {
		return mRouteData;
	}
	public void setmRouteData(RouteData mRouteData) {
		this.mRouteData = mRouteData;
	}
	private DetailHistoryData lineDetailHistoryData;
	public DetailHistoryData getLineDetailHistoryData() {
		return lineDetailHistoryData;
	}
	public void setLineDetailHistoryData(DetailHistoryData lineDetailHistoryData) {
		this.lineDetailHistoryData = lineDetailHistoryData;
	}
	public DetailData getmDetailData() {
		return mDetailData;
	}
	public void setmDetailData(DetailData mDetailData) {
		this.mDetailData = mDetailData;
	}
	private DetailData mDetailData;
	
	//mapview停住时候，获取mapview的中心点坐标
	private GeoPoint mapSelectedCenter;
	public GeoPoint getMapSelectedCenter() {
		return mapSelectedCenter;
	}
	public void setMapSelectedCenter(GeoPoint mapSelectedCenter) {
		this.mapSelectedCenter = mapSelectedCenter;
	}
	

	/**
	 * A second map view field, separate from mapView; getMapCenter reads only this one, so only
	 * setmMapView affects the center it reports.
	 */
	private MapView mMapView;
	public MapView getmMapView() {
		return mMapView;
	}
	public void setmMapView(MapView mMapView) {
		this.mMapView = mMapView;
	}
	
	/**
	 * Returns the live center of mMapView, or a new GeoPoint(0,0) when setmMapView has not been
	 * called or was given null.
	 */
	public GeoPoint getMapCenter(){
		if(mMapView!=null){
			return mMapView.getMapCenter();
		}
		// A fresh object on each call, so callers may modify it without affecting later results.
		return new GeoPoint(0,0);
		
	}
	
	private FavoriteHistoryData favoriteHistoryData;
	public FavoriteHistoryData getFavoriteHistoryData() {
		return favoriteHistoryData;
	}
	public void setFavoriteHistoryData(FavoriteHistoryData favoriteHistoryData) {
		this.favoriteHistoryData = favoriteHistoryData;
	}
	
	private boolean isWidgetRoute=false;
	
	public boolean isWidgetRoute() {
		return isWidgetRoute;
	}
	public void setWidgetRoute(boolean isWidgetRoute) {
		this.isWidgetRoute = isWidgetRoute;
	}
	private boolean isWidgetMyLocation=false;
	
	public boolean isWidgetMyLocation() {
		return isWidgetMyLocation;
	}
	public void setWidgetMyLocation(boolean isWidgetMyLocation) {
		this.isWidgetMyLocation = isWidgetMyLocation;
	}
	
	/**
	 * Starts at 1; only setWidget_load_image changes it.
	 */
	private int widget_load_image = 1;
	
	public int getWidget_load_image() {
		return widget_load_image;
	}
	public void setWidget_load_image(int widget_load_image) {
		this.widget_load_image = widget_load_image;
	}
	
	private boolean isWidgetNearbySearch=false;
	
	public boolean isWidgetNearbySearch() {
		return isWidgetNearbySearch;
	}
	public void setWidgetNearbySearch(boolean isWidgetNearbySearch) {
		this.isWidgetNearbySearch = isWidgetNearbySearch;
	}
	
	private boolean isWidgetPOISearch=false;
	
	public boolean isWidgetPOISearch() {
		return isWidgetPOISearch;
	}
	public void setWidgetPOISearch(boolean isWidgetPOISearch) {
		this.isWidgetPOISearch = isWidgetPOISearch;
	}
	
	private boolean isWidgetCheckState = false;
	
	public boolean isWidgetCheckState() {
		return isWidgetCheckState;
	}
	public void setWidgetCheckState(boolean isWidgetCheckState) {
		this.isWidgetCheckState = isWidgetCheckState;
	}
	
	/**
	 * Created eagerly, so the getter is non-null until the setter is passed null; the getter hands
	 * out the live map, so callers' puts and removes change shared state.
	 */
	private Map<Integer,List<Object>> widget_poi_hashMap=new HashMap<Integer,List<Object>>();
	
	public Map<Integer, List<Object>> getWidget_poi_hashMap() {
		return widget_poi_hashMap;
	}
	/**
	 * Replaces the whole map reference instead of copying entries; callers still holding the old
	 * map no longer see the current one.
	 */
	public void setWidget_poi_hashMap(
			HashMap<Integer, List<Object>> widget_poi_hashMap) {
		this.widget_poi_hashMap = widget_poi_hashMap;
	}
	
	private Map<Integer,Integer> widget_searchPosition_hashMap=new HashMap<Integer,Integer>();
	
	public Map<Integer,Integer> getWidget_searchPosition_hashMap() {
		return widget_searchPosition_hashMap;
	}
	public void setWidget_searchPosition_hashMap(
			HashMap<Integer,Integer> widget_searchPosition_hashMap) {
		this.widget_searchPosition_hashMap = widget_searchPosition_hashMap;
	}

	//actionbar显示相关
	//判断是否有实体menu键
	public static void judgeActionBar(Activity atv, ActionBar bar) {
		if(bar != null && atv != null) {
			// Inflated with no parent; it gets parents only after setCustomView attaches it and
			// the display options make it shown.
			View mCustomView = atv.getLayoutInflater().inflate(R.layout.action_bar_display_options_custom, null);
			bar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
			// Only the DISPLAY_SHOW_CUSTOM bit changes, because it is the mask; OR with the
			// current options sets that bit. A bar already showing its custom view keeps it
			// shown, so the call is idempotent.
			bar.setDisplayOptions(bar.getDisplayOptions()|ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			// Walks two parents up from the custom view with no null check, unlike
			// removeActionBar, so this expects the view to be attached at least that deep.
			ViewGroup titleRoot = (ViewGroup)mCustomView.getParent().getParent();
			// Logs each child's class and index; each child is cast to ViewGroup, so a child that
			// is not a ViewGroup throws here, outside the try below.
			for(int i = 0 ;i < titleRoot.getChildCount();i++){
				Log.i("shawn", titleRoot.getChildAt(i).getClass().getName() + ":" + i);
				ViewGroup group = (ViewGroup)titleRoot.getChildAt(i);
				for(int j = 0;j < group.getChildCount();j++) {
					Log.i("shawn", group.getChildAt(j).getClass().getName() + ":" + j);
				}
			}
			
			// One level above titleRoot; this is the group that is emptied when a hardware key is
			// found, a level higher than in removeActionBar.
			ViewGroup parentgroup = (ViewGroup)titleRoot.getParent();
			/**menu是parentgroup第1个子容器的第3个子view*/  
			View menuView = ((ViewGroup)parentgroup.getChildAt(0)).getChildAt(2);
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(atv);
			// -1 means no earlier probe has stored a result; any stored 0 or 1 skips the
			// reflection entirely.
			int exists = pre.getInt("actionbar_exists", -1);
			Log.i("shawn", exists + "");
			if(exists != -1) {
				if(exists == 1) {
					Log.i("shawn", exists + "");
					// Removes every child, then sets the width to WRAP_CONTENT so the emptied
					// group takes only the width of its contents.
					parentgroup.removeAllViews();
					parentgroup.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;  
					Log.i("shawn", "removeall");
				}
			}else{
				// Looks up the hidden menu view class by name and asks it whether overflow space
				// is reserved; the answer decides 0 or 1.
				try{
		            @SuppressWarnings("rawtypes")
					  Class clz=Class.forName("com.android.internal.view.menu.ActionMenuView");    
					 @SuppressWarnings("unchecked")
				      Method m=clz.getMethod("isOverflowReserved");    
					  if((Boolean) m.invoke(menuView)){//返回true说明有OverflowMenuButton,也就是说没有MenuKey   
						  exists = 0;//没有实体menu键，保存exists为0  
					}else{//没有OverflowMenuButton,有MenuKey  
						exists = 1;//有实体menu键，保存exists为1  
					}  
					Log.i("shawn", "try : " + exists);
					if(exists == 1) {
						Log.i("shawn", "try : removeall");
						parentgroup.removeAllViews();
						parentgroup.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;  
					}
				}catch(Exception e){
				  // Any exception from the lookup, a missing method, a null or wrongly typed
				  // menuView, or the invoke itself, leaves exists at -1.
				  Log.e("shawn", String.valueOf(e.getMessage()));
				}
				// Saved whether or not the probe worked; a stored -1 makes the next call probe
				// again, while 0 or 1 is reused from then on.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(atv).edit();
				editor.putInt("actionbar_exists", exists);
				editor.commit();
			}
		}
	}
	/**
	 * Attaches and shows the same custom view, then empties its grandparent unconditionally,
	 * without consulting or updating the stored menu-key flag.
	 */
	public static void removeActionBar(Activity atv, ActionBar bar) {
		if(bar != null && atv != null) {
			View mCustomView = atv.getLayoutInflater().inflate(R.layout.action_bar_display_options_custom, null);
			bar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
			bar.setDisplayOptions(bar.getDisplayOptions()|ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			// Both parents are checked first, so this is a no-op if the custom view did not get
			// attached two levels deep.
			if(mCustomView.getParent()!=null&&mCustomView.getParent().getParent()!=null){
				ViewGroup parentgroup = (ViewGroup)mCustomView.getParent().getParent();
				parentgroup.removeAllViews();
				parentgroup.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT; 
			}
		}
	}
	
    /**
     * Queries the window manager by reflection through two hidden platform methods; any exception
     * along the way, including either method being absent, makes the result false.
     */
    public static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        try {
            Class cd = Class.forName("android.view.Display");
             // 如果没有这个方法的话，会抛出NoSuchMethodException异常
            Method method = cd.getDeclaredMethod("getWindowManager", new Class[0]);
            method.setAccessible(true);
            // Invoked with a null receiver, so this works only if getWindowManager is static;
            // otherwise invoke throws and the result stays false.
            Object windowManager = method.invoke(null, new Object[0]);
            Class cIWindowManager = Class.forName("android.view.IWindowManager");
             //如果没有这个方法的话，会抛出NoSuchMethodException异常
            method = cIWindowManager.getMethod("hasNavigationBar", new Class[0]);
            method.setAccessible(true);
            // The result is unboxed from Boolean; a null return throws inside the try and leaves
            // the result false.
            hasNavigationBar = (Boolean) method.invoke(windowManager, new Object[0]);  
         } catch (Exception e) {

        }
         return hasNavigationBar;
    }

    /**
     * Returns true only when none of the checks below applies. For example, API 10 returns false
     * at once; API 14 with a navigation bar returns false before the menu key is checked.
     */
    public static boolean mayShowActionBar(Context context) {

        // ActionBar first appeared in API level 11, so anything older cannot show one.
        if (Build.VERSION.SDK_INT < 11) {
            return false;
        } else if (hasNavigationBar()) {
            return false;
        } else if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
            return false;
        } else {
            return true;
        }
    }
    public Bundle getFriendData() {
		return friendData;
	}
	public void setFriendData(Bundle friendData) {
		this.friendData=friendData;
	}
	public List<ActivityPoiItem> getAvList() {
		return avList;
	}
	public void setAvList(List<ActivityPoiItem> list) {
		this.avList=list;
	}
	

}
