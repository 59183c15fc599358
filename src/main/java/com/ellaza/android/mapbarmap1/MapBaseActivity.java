/*
 * Builds the main map screen, which a subclass completes through createView, checkState and
 * outCall. The map, location overlays, tip overlay and compass are built on the main thread after
 * onCreate returns; the rest of start-up runs once the map reports it is initialised or five
 * seconds have passed. Two handlers set the order. initHandler message 0 builds the views, and
 * mHandler message 0 runs the post-start steps once, guarded by isInitialized. Messages 1 to 3
 * centre the map on the user, resolve the city and serve a widget my-location request. Position,
 * city, compass state and screen size live on the application object, so other screens read what
 * this one writes; location fixes reach onLocationChanged, which refreshes the my-location tip and
 * re-queries the city after large moves.
 */
package com.ellaza.android.mapbarmap1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.ads.MAdDataManager;
import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.mapbarmap1.util.MapbarLog;
import com.ellaza.android.mapbarmap1.util.NotificationUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.mapbarmap1.util.UpdateStartPng;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.OnLabelClickListener;
import com.ellaza.android.maps.WebOverlayManager;
import com.ellaza.android.maps.vector.GLAnnotIconInfo;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.statistics.data.CollHardInfo;
import com.ellaza.android.web.PWebOverlayItem;
import com.ellaza.android.widget.CompassAnimation;
import com.ellaza.android.widget.MDragLayer;

/**
 * Touch and click events are forwarded to the shared MapUIController, while inverse-geocode
 * results and orientation-sensor events are handled here.
 */
public abstract class MapBaseActivity extends MapActivity implements View.OnClickListener, View.OnTouchListener, SearcherListener,
		OnLabelClickListener, SensorEventListener {
	/**
	 * mHandler message code that onResume sends when a widget my-location request follows a pause.
	 */
	private static final int WIDGET_MY_LOCATION = 3;
	/**
	 * Static, so every instance shares it; onPause sets it and onResume clears it, which lets
	 * onResume tell whether a widget request came after a real pause.
	 */
	private static boolean isOnPause = false;
	/**
	 * Public static flag raised when a widget my-location request is being served; this class only
	 * ever sets it to true.
	 */
	public static boolean isFinish = false;
	/**
	 * Advertising and statistics address built in onCreate from the install channel;
	 * sendUserRequest posts to it.
	 */
	public String USER_ADDRESS;
	private InverseGeocodeSearcher inverseGeocodeSearcher;
	/**
	 * Stored in 1e-5 degree units (an E6 value divided by 10); zero means no anchor has been set
	 * yet.
	 */
	private int city_lat, city_lon; // 上次查询城市时的当前经纬度位置，如果偏移超过阈值，就再次查询城市名称
	private MapApplication app;
	private MapView mMapView;
	private TipItemizedOverlay mTipItemizedOverlay;
	private ImageView gridbg_splash, gridbg_splash_new;
	private MapController mMapController;
	private MyLocation myLocationOverlay;
	private PoiViewController mPoiView;
	private LineViewController mLineView;
	private ProgressDialog intentProgress;
	private CellLocationProvider mCellLocationProvider;
	private SensorManager sensorMgr;
	private Sensor sensor;
	/**
	 * Elevation in degrees applied to the camera on every throttled sensor update while in 3D
	 * mode.
	 */
	private int defaultDegree = 60;
	/**
	 * isMultiTouch also acts as the sensor switch, because sensor events are ignored while it is
	 * true; isMoved is a one-shot flag that the elevation and rotation listeners consume.
	 */
	private boolean isMultiTouch = true, is3DView = false, isMoved = false;
	private long lCompassTime = 0;// 降低罗盘感应频率，与罗盘图片动画频率，相匹配
	private MDragLayer mDragLayer;
	private LinearLayout bubbleLayout; 
	/**
	 * Preference keys for the saved map centre (E6 units) and zoom; initMapView reads them, and
	 * the getters expose them to whoever saves them.
	 */
	private String key_lon = "key_store_lon";
	private String key_lat = "key_store_lat";
	private String key_zoom = "key_store_zoom"; 
	private final MapJumpActivity mapJumpActivity = new MapJumpActivity();
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper even when the splash thread sends them.
	 */
	private Handler initHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Shows the start image first, so something is on screen while the heavier map
				// setup below runs inside the same message.
				gridbg_splash = (ImageView) findViewById(R.id.gridbg_splash);
				gridbg_splash.setVisibility(View.VISIBLE);
				UpdateStartPng.checkPng(MapBaseActivity.this, gridbg_splash);
				app = (MapApplication) getApplicationContext();
				// If the package name is not found, the error is only logged and the version is
				// never set on the application.
				try {
					String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					app.setVersion(version);// 设置系统版本号
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				// Order matters: initMapView sets mMapView and app before the controllers,
				// location overlay and tip overlay use them, and createView runs last so the
				// subclass sees a finished map.
				initMapView();
				MapUIController.setActivityContext(MapBaseActivity.this);
				mPoiView = new PoiViewController(MapBaseActivity.this);
				mLineView = new LineViewController(MapBaseActivity.this);
				initLocation();
				Drawable defaultMarker = getResources().getDrawable(R.drawable.tip_pointer_button_top);
				mTipItemizedOverlay = new TipItemizedOverlay(defaultMarker, MapBaseActivity.this);
				mTipItemizedOverlay.setOnTop(true);
				mMapView.getOverlays().add(mTipItemizedOverlay);
				app.setmMapView(mMapView);
				Log.e("createView", "initHandler");
				createView();
				getMapView().setVisibility(View.VISIBLE);
				// Fallback for a map that never reports onInitialized: after five seconds the
				// post-start step runs anyway, and the shared isInitialized flag stops it from
				// running twice.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isInitialized) {
							isInitialized = true;
							mHandler.sendEmptyMessage(0);
						}
					}
				}, 5000);
				break;
			}
		}
	};
	/**
	 * Set by whichever fires first, onInitialized or the five-second fallback; both run on the
	 * main thread, so the check-and-set needs no lock.
	 */
	private boolean isInitialized = false;
	/**
	 * One animation object is reused for every compass update; updateCompass changes its angles
	 * before each start.
	 */
	private CompassAnimation myAni = new CompassAnimation();
	/**
	 * Subclass hook, called from initHandler once the map, overlays and controllers exist.
	 */
	public abstract void createView();
	/**
	 * Main-thread handler: 0 finishes start-up, 1 refreshes the zoom state and centres on the
	 * user, 2 fills in the city, 3 serves a widget my-location request.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				gridbg_splash.setVisibility(View.GONE);// 主界面创建完成后，把第一张splash隐藏掉
				// Leaves fullscreen splash mode and unlocks orientation only now that the main
				// screen is built.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				getUiController().initMapBasicUI(0);
				// checkState runs once per application life, because the first-created flag is set
				// here and only clear resets it.
				if (!app.isFirstCreated()) {
					checkState();
					app.setFirstCreated(true);
				}
				SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(MapBaseActivity.this);
				boolean isGpsOpen = sp.getBoolean("isGpsOpen", false);
				boolean isWifiOpen = sp.getBoolean("isWifiOpen", false);
				// The launching intent goes to outCall only when both the GPS and Wi-Fi
				// preferences are true; both default to false.
				if (isGpsOpen && isWifiOpen) {
					Intent mIntent = getIntent();
					outCall(mIntent);
				}
				sendUserRequest();
				break;
			case 1:
				MapUIController.getUiController().updateZoomState();
				getMapController().animateTo(getMyPosition());
				break;
			case 2:
				// Takes the overlay's city when none is stored. If the city is still empty and the
				// network is up, it asks the inverse geocoder, whose answer arrives in onResult.
				// Coordinates are sent as E6 values divided by 10, so a latitude of 39915000 is
				// sent as 3991500.
				if (getMyCity() == null || "".equals(getMyCity().trim())) {
					setMyCity(myLocationOverlay.getLocationCity());
				}
				if (getMyCity() == null || "".equals(getMyCity())) {
					if (CommonUtils.checkNet(MapBaseActivity.this)) {
						inverseGeocodeSearcher.getInverseGeocding(getMyPosition().getLatitudeE6() / 10,
								getMyPosition().getLongitudeE6() / 10);
					}
				}
				break;
			case 3:
				// With a fix already known, the my-location tip opens and the map zooms, then
				// message 1 centres on the position.
				if (myLocationOverlay != null) {
					if (myLocationOverlay.getMyLocation() != null) {
						app.setWidgetMyLocation(false);
						myLocationOverlay.dispatchTap();
						mMapController.setZoom(app.getMyLocDefaultZoom());
						if (mHandler != null) {
							mHandler.sendEmptyMessage(1);
						}
					} else {
						// With no fix yet, a new overlay takes the old one's place and its
						// location sources, and the centring and zoom wait for its first fix.
						myLocationOverlay.disableMyLocation();
						myLocationOverlay.disableCompass();
						mMapView.getOverlays().remove(myLocationOverlay);
						// The provider's listeners are cleared before the new overlay is
						// registered, so fixes stop reaching the discarded overlay.
						mCellLocationProvider.clearLocationListener();
						myLocationOverlay = new MyLocation(MapBaseActivity.this, mMapView, MapBaseActivity.this);
						myLocationOverlay.enableMyLocation();
						if (app.isCompassState()) {
							myLocationOverlay.enableCompass();
						}
						app.setMyLocationOverlay(myLocationOverlay);
						mCellLocationProvider.addLocationListener(myLocationOverlay);
						mMapView.getOverlays().add(myLocationOverlay);
						// Same first-fix steps as in initLocation, except that isFinish is not
						// raised.
						myLocationOverlay.runOnFirstFix(new Runnable() {
							public void run() {
								if (getMyPosition() == null) {
									setMyPosition(myLocationOverlay.getMyLocation());
								}
								if (getMyPosition() != null && app.isTrackMode()) {
									mMapController.animateTo(getMyPosition());
									if (app.isWidgetMyLocation()) {
										app.setWidgetMyLocation(false);
									}
									myLocationOverlay.dispatchTap();
									mMapController.setZoom(app.getMyLocDefaultZoom());
									if (mHandler != null) {
										mHandler.sendEmptyMessage(1);
									}
								}
								mHandler.sendEmptyMessage(2);
							}
						});
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	private boolean isUsed = true;
	/**
	 * Anchor for updateMylocTip in 1e-5 degree units; zero means no anchor has been set yet.
	 */
	private int loc_lat = 0, loc_lon = 0;
	/**
	 * Tied to this activity: onStop shows its notification, and onResume and clear cancel it.
	 */
	private NotificationUtil noti = new NotificationUtil(this);

	/**
	 * 是否处于3D地图模式
	 */
	public boolean is3DView(){
		// Reads the camera rather than the is3DView field, so it reports the map's actual mode,
		// and false before the map exists.
		return mMapView == null?false:mMapView.getCamera().is3DMode();
	}

	/**
	 * 他人调用时，关闭Root地图的多点触控功能，进入3D地图模式
	 */
	public synchronized void enable3D(){
		// Turning multi-touch off is what lets onSensorChanged act; the camera is only tilted on
		// the next sensor update.
		isMultiTouch = false;
		is3DView = true;
	}
	
	/**
	 * 从3D模式退出到2D地图模式
	 */
	public synchronized void disable3D(){
		is3DView = false;
		isMultiTouch = true;
		// Resets the camera to north-up and a straight-down 90-degree view.
		mMapView.getCamera().setHeading(0);
		mMapView.getCamera().setElevation(90);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Arms the one-shot compass update in the elevation and rotation listeners set up in
	 * initMapView.
	 */
	public void setMoved(boolean isMoved) {
		this.isMoved = isMoved;
	}

	/**
	 * 更新指南针的过渡动画
	 */
	public void updateCompass(float elevation, float rotation) {
		// Stores both angles on the application, so a later listener call can update one angle
		// while keeping the other.
		app.setCurrentElevation(elevation);//俯仰角，用于指南针在无感应时的显示角度
		myAni.setElevationDegree(elevation);
		app.setCurrentRotation(rotation);//罗盘，用于指南针在无感应时的显示
		myAni.setRotationDegree(rotation);
		if (getUiController().getIv_compass_needle().getVisibility() != View.VISIBLE) {
			getUiController().getIv_compass_needle().setVisibility(View.VISIBLE);//指南针之前隐藏，这里显示出来
		}
		getUiController().getIv_compass_needle().startAnimation(myAni);//执行指南针显示
	}

	/**
	 * 是否启用多点触控
	 * 
	 * @param isMultiTouch
	 */
	public void setMultiTouch(boolean isMultiTouch) {
		this.isMultiTouch = isMultiTouch;
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Does nothing until enable3D or setMultiTouch(false) has run. Events arriving within 200
		// ms of the last handled one are dropped, so at most about five per second get through.
		if (mMapView != null && !isMultiTouch) {
			if (System.currentTimeMillis() - lCompassTime > 200) {// 修改接口调用频率，降低罗盘动画频率
				lCompassTime = System.currentTimeMillis();
				float x = sensorEvent.values[0];// 偏航角，能产生旋转指南针的动画
				float y = sensorEvent.values[1];
				float z = sensorEvent.values[2];
				Log.d("Mapbar", "x=" + x + ", y=" + y + ",z " + z);
				// In 3D mode the yaw becomes the camera heading, truncated to whole degrees, with
				// a fixed 60-degree elevation; otherwise the map is only redrawn.
				if(is3DView){
					mMapView.getCamera().setHeading((int)x);// 方向角
					mMapView.getCamera().setElevation(defaultDegree);// 俯仰角
					updateCompass(defaultDegree, x);
				} else {
					mMapView.postInvalidate();
				}

			}
		}
	}


	public ProgressDialog getIntentProgress() {
		return intentProgress;
	}

	public void setIntentProgress(ProgressDialog intentProgress) {
		this.intentProgress = intentProgress;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When there is no room for an action bar, the title is removed and the window stays
		// fullscreen until mHandler message 0 clears the flag.
		super.onCreate(savedInstanceState);
		if (!MapApplication.mayShowActionBar(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.maps);
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorMgr != null) {
			// Stays null on devices without an orientation sensor; onPause and onResume check for
			// that.
			sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		
		// The channel string must have at least two space-separated parts, a numeric type and then
		// a name. Type 1 puts the name in the source parameter, and any other number puts it in
		// the user parameter. With fewer than two parts or a non-numeric type, onCreate throws.
		String channel = CollHardInfo.getChannel(this);
		String cht = channel.split(" ")[0];
		String chn = channel.split(" ")[1];
		if (Integer.parseInt(cht) == 1) {
			USER_ADDRESS = "http://ad.example/ad/?source=" + chn + "&user=&tp=38_1";
		} else {
			USER_ADDRESS = "http://ad.example/ad/?source=&user=" + chn + "&tp=38_1";
		}
		
		MapbarLog.i(USER_ADDRESS);
		// The ad manager reads its server address from this static field.
		MAdDataManager.ADSERVER = USER_ADDRESS;

		// Reverse-lookup results come back to onResult.
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(this);
		inverseGeocodeSearcher.setOnResultListener(this);

		// The heavier setup is deferred to initHandler so that onCreate can return first.
		showSplash();
	}

	/**
	 * Subclass hook, run once per application life from mHandler message 0.
	 */
	public abstract void checkState();
	
	/**
	 * 创建地图
	 */
	@Override
	public MapViewBase.OnLoadListener onLoadListener() {
		// Map load callbacks: only onInitialized affects start-up order, and annotation clicks go
		// to the tip overlay once it exists.
		return new MapViewBase.OnLoadListener() {
			@Override
			public void onCanCoverCenter(boolean canCoverCenter) {

			}

			@Override
			public void onInitialized(boolean success) {
				// A failed initialisation sends nothing here and leaves start-up to the
				// five-second fallback.
				if (success && !isInitialized) {
					isInitialized = true;
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onAnnotationClicked(String annotationName, int count, int offsetX, int offsetY) {
				if (mTipItemizedOverlay != null) {
					mTipItemizedOverlay.onAnnotationClicked(annotationName, count, offsetX, offsetY);
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the application because initHandler may not have run yet. The compass is
		// switched back on only when it is recorded as off and an overlay exists.
		app = (MapApplication) getApplicationContext();
		if (!app.isCompassState()) {
			if (app.getMyLocationOverlay() != null) {
				app.getMyLocationOverlay().enableCompass();
				app.setCompassState(true);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Posts the notification whenever the screen goes to the background, and switches the
		// compass off.
		noti.showNoti();
		if (app.isCompassState()) {
			if (app.getMyLocationOverlay() != null) {
				app.getMyLocationOverlay().disableCompass();
				app.setCompassState(false);
			}
		}
	}

	/**
	 * The thread only posts a message, so all view work still runs on the main thread after
	 * onCreate has returned.
	 */
	private void showSplash() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				initHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 用户信息统计
	 */
	public void sendUserRequest() {
		// Fires one uncached, uncompressed POST to the advertising address and ignores the
		// response.
		HttpHandler http = new MapHttpHandler(this);
		http.setRequest(USER_ADDRESS, HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int statusCode, String status, byte[] response) {

			}
		});
		http.execute();
	}

	private void initMapView() {
		UpdateStartPng.recycle();
		mMapView = (MapView) findViewById(R.id.map);

		mMapController = mMapView.getController();
		// These listeners run on every map change, but the compass is only updated after
		// setMoved(true), and the flag is cleared so one gesture produces one update.
		mMapView.setOnMapAttrsChangeListener(new MapView.SimpleOnMapAttrsChangeListener() {
			@Override
			public void onElevationChanged(float elevation) {
				MapbarLog.i("-----仰角变了----" + elevation);
				if (isMoved) {
					updateCompass(elevation, app.getCurrentRotation());
					isMoved = false;
				}
			}

			@Override
			public void onRotationChanged(float rotation) {
				MapbarLog.i("-----方向变了----" + rotation);
				if (isMoved) {
					updateCompass(app.getCurrentElevation(), rotation);
					isMoved = false;
				}
			}

			@Override
			public void onMapZoomChanged(int zoomLevel) {
				super.onMapZoomChanged(zoomLevel);
				getUiController().onZoomChanged(zoomLevel);
			}

			// Sets the my-location button state: when the map is centred on an updated position,
			// mode 1 in 2D or mode 2 in 3D; anything else gives mode 0.
			public void onMoveChanged(){
				super.onMoveChanged();
				if(app.isUpdateLocation() && CommonUtils.equalGeoPoint(app.getMyPosition(), mMapView.getMapCenter())){
					if (isMultiTouch) {
						getUiController().getIv_mylocation().setBackgroundResource(R.drawable.btn_mylocation);
						getUiController().setModeState(1);
					} else {
						getUiController().getIv_mylocation().setBackgroundResource(R.drawable.btn_mylocation3);
						getUiController().setModeState(2);
					}
				} else {
					getUiController().getIv_mylocation().setBackgroundResource(R.drawable.btn_mylocation2);
					getUiController().setModeState(0);
				}
			};
		});
		// Registers the map and this activity on the application for other screens.
		app.setMapView(mMapView);
		app.setBaseActivity(this);
		mMapView.setOnTouchListener(this);

		// The bubble is inflated detached and hidden; the web-item click handler places it on the
		// map.
		bubbleLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.bubble, null);
		bubbleLayout.setVisibility(View.GONE);
		initImageReader(bubbleLayout);

		mMapView.setOnLabelClickListener(this);

		// Only on the first creation per application life, the map starts at the saved centre or
		// the application's default (degrees times 1E6). Zoom is the saved value capped at 14, so
		// a saved 17 becomes 14, and no saved value gives 1. The centre is also stored as the
		// user's position until a fix arrives.
		if (!app.isFirstCreated()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			int ctrLat = sp.getInt(key_lat, (int) (app.getDefault_lat() * 1E6));
			int ctrLon = sp.getInt(key_lon, (int) (app.getDefault_lon() * 1E6));
			GeoPoint point = new GeoPoint(ctrLat, ctrLon);
			mMapController.setCenter(point);
			app.setMyPosition(point);			
			app.setmMapView(mMapView);
			
			int zoomLevel = sp.getInt(key_zoom, 1);
			if (zoomLevel > 14) {
				zoomLevel = 14;
			}
			mMapController.setZoom(zoomLevel);
			// Runs only on first creation and stores the screen size on the application.
			getDisplayMetrics(this);
		}
	}

	
	/**
	 * Attaches icons to the three web overlay types, then installs the click handler that fills in
	 * and places the info bubble.
	 */
	private void initImageReader(LinearLayout bubbleLayout) {
		final Drawable mBgGas = getResources().getDrawable(R.drawable.tip_gas);
		final Drawable mBgHotel = getResources().getDrawable(R.drawable.tip_hotel);
		final Drawable mBgGasSX = getResources().getDrawable(R.drawable.tip_gas_sx);
		
		MapApplication ma = (MapApplication) getApplication();
		ma.setHtGas(WebOverlayManager.PWebOverlayType.GreaseType.setIconDrawable(mBgGas)); 
		ma.setHtHotel(WebOverlayManager.PWebOverlayType.HotelType.setIconDrawable(mBgHotel));
		ma.setHtGasSX(WebOverlayManager.PWebOverlayType.GreaseSXType.setIconDrawable(mBgGasSX));
	 
		mMapView.getWebOverlayManager().setOnWebItemClickListener(new WebOverlayManager.SimpleOnWebItemClickListener() {  
			public void onClick(WebOverlayManager.PWebOverlayType type, PWebOverlayItem item) {
				if (item != null) {
					String pid = item.getPid();
					String title = item.getTitle();
					GeoPoint geoPoint = item.getPoint();
					
					// Double quotes are stripped from the id and title before they are shown and
					// passed on.
					if(pid != null) {
						pid = pid.replaceAll("\"", "");
					}
					
					if(title != null) {
						title = title.replaceAll("\"", "");
					}
					
					// Each click replaces the map's label listener with one bound to this item's
					// id, title, catalog and point.
					mMapView.setOnLableListener(new OnClickOverlayListener(MapBaseActivity.this, bubbleLayout, pid, title, type.getCatalogName(), geoPoint));

					TextView bubbleName = (TextView) bubbleLayout.findViewById(R.id.map_bubble_title);
					bubbleName.setText(title);
					item.mAnnot.setTitle(title);
					String price = item.getInfo();
					TextView bubblePrice = (TextView) bubbleLayout.findViewById(R.id.map_bubble_price);
					// A price appears in the bubble and as an annotation subtitle, prefixed with
					// the yuan sign. With no price, both are cleared and the price line collapses.
					if (price != null) {
						bubblePrice.setVisibility(View.VISIBLE);
						bubblePrice.setText("￥" + price);
						item.mAnnot.setSubtitle("￥" + price, 0xFF7A0606);
					} else {
						bubblePrice.setText("");
						bubblePrice.setVisibility(View.GONE);
						item.mAnnot.setSubtitle("");
					}
					GLOverlayManager.selectAnnotation(item.mAnnot);
					// The offset is x -5, with y -95 when there is a price and -75 without. At 160
					// dpi or below, 25 is added to y and 5 to x, so a priced item there ends at x
					// 0, y -70.
					MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams) bubbleLayout.getLayoutParams();
					geoLayoutParams.point = geoPoint;
					geoLayoutParams.x = -5;
					if (price != null) {
						geoLayoutParams.y = -95;
					} else {
						geoLayoutParams.y = -75;
					}
					if (((MapApplication) getApplicationContext()).getDpi() <= 160) {
						geoLayoutParams.y += 25;
						geoLayoutParams.x += 5;
					} else {
						geoLayoutParams.y += 0;
					}
					mMapView.updateViewLayout(bubbleLayout, geoLayoutParams);
					bubbleLayout.setVisibility(View.VISIBLE);
					bubbleLayout.setSelected(true);
					// Redraws the map so the selected annotation and the bubble appear.
					MapBaseActivity.this.postInvalidate();
				}
			}
			
		});  
	}
	
	/**
	 * The overlay is created, enabled, added to the map and given its first-fix task before the
	 * cell provider is attached and enabled.
	 */
	private void initLocation() {
		myLocationOverlay = new MyLocation(this, mMapView, this);// 显示定位
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			app.setMyLocationOverlay(myLocationOverlay);
			// Turns the compass on only when the application records it as off, then records it as
			// on.
			if (!app.isCompassState()) {
				myLocationOverlay.enableCompass();
				app.setCompassState(true);
			}
		}
		mMapView.getOverlays().add(myLocationOverlay);
		// On the first fix, fills in the position if none is set. In track mode it then centres
		// and zooms on that position, opens the my-location tip and ends a pending widget request.
		// Message 2 then resolves the city.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				if (getMyPosition() == null) {
					setMyPosition(myLocationOverlay.getMyLocation());
				}
				if (getMyPosition() != null && app.isTrackMode()) {
					mMapController.animateTo(getMyPosition());
					MapbarLog.i("-------定位返回的经纬度为:----" + getMyPosition().getLatitudeE6() + "," + getMyPosition().getLongitudeE6());
					if (app.isWidgetMyLocation()) {
						isFinish = true;
						app.setWidgetMyLocation(false);
					}
					myLocationOverlay.dispatchTap();
					mMapController.setZoom(app.getMyLocDefaultZoom());
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1);
					}
				}
				mHandler.sendEmptyMessage(2);
			}
		});
		// Cell-based positioning is attached as another source of fixes for the overlay.
		mCellLocationProvider = new CellLocationProvider(this);
		mCellLocationProvider.addLocationListener(myLocationOverlay);
		mCellLocationProvider.enableLocation();
	}

	/**
	 * Only one tip shows at a time, because the overlay is cleared before the marker is added. A
	 * non-blank phone number marks the marker as callable; a null marker, or one without a POI, is
	 * ignored.
	 */
	public void showTip(MMarker marker) {
		if (marker != null) {
			if (marker.mPoi != null) {
				String phone = marker.mPoi.getPhone();
				if (phone != null && !"".equals(phone.trim())) {
					marker.mIsAvailPhone = true;
				}
				mTipItemizedOverlay.clean();
				mTipItemizedOverlay.addOverlay(marker);
			}
		}
	}

	/**
	 * 显示带电话信息的，detail表示先现实更详细的信息tip
	 * @param marker
	 * @param isDetail :true 表示先显示详细信息
	 */
	public void showTip(MMarker marker, boolean isDetail) {
		// Unlike the other overload, this one sets the detail flag before the marker is added.
		if (marker != null) {
			if (marker.mPoi != null) {
				String phone = marker.mPoi.getPhone();
				if (phone != null && !"".equals(phone.trim())) {
					marker.mIsAvailPhone = true;
				}
				marker.mIsDetailTip = isDetail;
				mTipItemizedOverlay.clean();
				mTipItemizedOverlay.addOverlay(marker);
			}
		}
	}

	/**
	 * Drops a pin at the given point. The POI stores the E6 coordinates divided by 10, and the
	 * annotation is registered before the tip is shown; the map then pans there and hides any
	 * web-item bubble.
	 */
	public void returnCurPoint(GeoPoint gp){
		POIObject poi = new POIObject();
		poi.setLat(gp.getLatitudeE6()/10);
		poi.setLon(gp.getLongitudeE6()/10);
		poi.setName(getResources().getString(R.string.mapview_get_point));
		
		GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
		mIconInfo.iconId = 1101;
		MMarker marker = new MMarker(poi,mIconInfo);
		GLOverlayManager.addAnnotation(marker.mAnnot);
		marker.offsetY = 0;
		marker.mIsDetailTip = false;
		showTip(marker);
		mMapController.animateTo(gp);
		
		bubbleLayout.setVisibility(View.GONE);
	}
 
	/**
	 * Screen size in pixels from the default display, stored on the application.
	 */
	private void getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setScreenWidth(dm.widthPixels);
		setScreenHeight(dm.heightPixels);
	}
 
	/**
	 * Hides both paging buttons for zero or one item. Otherwise it shows them, disabling back at
	 * the first position and next at the last; with size 5, position 0 disables back and position
	 * 4 disables next.
	 */
	public void updateListGuiderState(int size, int mPoiListPosition) {
		if (size <= 1) {
			getUiController().getBtn_maps_back().setVisibility(View.INVISIBLE);
			getUiController().getBtn_maps_next().setVisibility(View.INVISIBLE);
		} else {
			getUiController().getBtn_maps_back().setVisibility(View.VISIBLE);
			getUiController().getBtn_maps_next().setVisibility(View.VISIBLE);
			getUiController().getBtn_maps_back().setEnabled(true);
			getUiController().getBtn_maps_next().setEnabled(true);
			if (mPoiListPosition == 0) {
				getUiController().getBtn_maps_back().setEnabled(false);
			}
			if (mPoiListPosition == (size - 1)) {
				getUiController().getBtn_maps_next().setEnabled(false);
			}
		}
	}

	/**
	 * Variant for lists that start at startPosition: back is disabled at or before that start, and
	 * next at or after size - 1. With start 2, size 5 and position 2, only next stays enabled.
	 */
	public void updateListGuiderState(int startPosition, int size, int mPoiListPosition) {
		if (size <= 1) {
			getUiController().getBtn_maps_back().setVisibility(View.INVISIBLE);
			getUiController().getBtn_maps_next().setVisibility(View.INVISIBLE);
		} else {
			getUiController().getBtn_maps_back().setVisibility(View.VISIBLE);
			getUiController().getBtn_maps_next().setVisibility(View.VISIBLE);
			getUiController().getBtn_maps_back().setEnabled(true);
			getUiController().getBtn_maps_next().setEnabled(true);
			if (mPoiListPosition <= startPosition) {
				getUiController().getBtn_maps_back().setEnabled(false);
			}
			if (mPoiListPosition >= (size - 1)) {
				getUiController().getBtn_maps_next().setEnabled(false);
			}
		}
	}
	
	 
	/**
	 * Only inverse-geocode results arrive here, so the cast expects that type; a null result
	 * leaves the city unchanged.
	 */
	@Override
	public void onResult(Object result, int succ, int code) {
		if (result != null) {
			InverseGecodeObject inverseDetail = (InverseGecodeObject) result;
			String city = inverseDetail.getCity();
			setMyCity(city);
		}
	}
	
	/**
	 * Subclass hook that handles the launching intent, called from mHandler message 0.
	 */
	public abstract void outCall(Intent intent);
	
	public MapUIController getUiController() {
		// The controller is a shared singleton and is not owned by this activity.
		return MapUIController.getUiController();
	}
	
	/**
	 * All navigation calls delegate to one history holder kept for each activity.
	 */
	public void goTo(Context ctx, Class<?> clazz, Bundle extras) {
		mapJumpActivity.goTo(ctx, clazz, extras);
	}
	
	public void goTo(Context ctx, Intent targetIntent) {
		mapJumpActivity.goTo(ctx, targetIntent);
	}
	
	public void goBack(Activity activity) {
		mapJumpActivity.goBack(activity);
	}
	
	public void goBack(Activity activity, Boolean ifFinish) {
		mapJumpActivity.goBack(activity, ifFinish);
	}
	
	public MapJumpActivity getMapJumpActivity() {
		return mapJumpActivity;
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the jump history without finishing this activity.
		mapJumpActivity.goBack(this, false);
	}

	/**
	 * In track mode, each fix pans the map. The fix is recorded on the application, with city and
	 * address taken from the location's extras when present. The my-location tip and the city are
	 * then checked against their anchors.
	 */
	public void onLocationChanged(Location location) {
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(MapBaseActivity.this);
		int is_a = prefs.getInt("SET_PORMPT_CHECKED", 1);
		if (is_a != 0) {
			if (check3GNetState()) {
				if (isUsed) {
				}
			}
		}
		if (myLocationOverlay != null) {
			GeoPoint myPos = myLocationOverlay.getMyLocation();
			if (app.isTrackMode() && mMapController != null) {
				mMapController.animateTo(myPos);
			}
			
			app.setLocation(location);
			// Expects the location to carry an extras bundle.
			Bundle bundle = location.getExtras();
			if (!StringUtil.isNull(bundle.getString("city"))) {
				app.setMyCity(bundle.getString("city"));
			}
			if (!StringUtil.isNull(bundle.getString("address"))) {
				app.setMyLocation(bundle.getString("address"));
			}
			app.setMyPosition(myPos);
			app.setUpdateLocation(true);
			updateMylocTip(myPos);
			updateCity(myPos);
		}
		
	}

	/**
	 * Returns true only for an active network whose type name is mobile and whose extra info is
	 * not exactly wifi; having no manager, no active network or any other type gives false.
	 */
	private boolean check3GNetState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				// NETWORK_TYPE_UNKNOWN 网络类型未知
				// NETWORK_TYPE_GPRS GPRS网络
				// NETWORK_TYPE_EDGE EDGE网络
				// NETWORK_TYPE_UMTS UMTS网络
				// NETWORK_TYPE_HSDPA
				// HSDPA网络
				// NETWORK_TYPE_HSUPA HSUPA网络
				// NETWORK_TYPE_HSPA HSPA网络
				// NETWORK_TYPE_CDMA CDMA网络
				// NETWORK_TYPE_EVDO_0 EVDO网络, revision 0
				// NETWORK_TYPE_EVDO_A EVDO网络, revision A
				// NETWORK_TYPE_1xRTT 1xRTT网络
				// TypeName为3G或者WIFI等等
				activeNetInfo.getTypeName();
				if (activeNetInfo.getTypeName().equalsIgnoreCase("mobile")) {
					String networkType = activeNetInfo.getExtraInfo();
					if ("wifi".equals(networkType)) {
						// 不做任何事情
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tapping the label toggles the checkbox. A click with source -5 while checked stores 0 under
	 * SET_PORMPT_CHECKED, the value onLocationChanged reads with a default of 1; source -7
	 * finishes the activity.
	 */
	private void showPromptNetChargeDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View item = layoutInflater.inflate(R.layout.layer_prompt_net, null, false);
		final CheckBox check = (CheckBox) item.findViewById(R.id.checkbox1);
		TextView textCheck = (TextView) item.findViewById(R.id.textCheck);
		textCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});

		DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				if (source == -5) {
					if (check.isChecked()) {
						SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(MapBaseActivity.this);
						SharedPreferences.Editor editor = mSetting.edit();
						editor.putInt("SET_PORMPT_CHECKED", 0);
						editor.commit();
					}
				} else if (source == -7) {
					MapBaseActivity.this.finish();
				}
			}
		};
		DialogUtil.dialogCustom(this, getString(R.string.mapbar_prompt), item, getString(R.string.cmd_ok), null,
				getString(R.string.menu_text_clean), myOnClickListerner).show();
	}

	/**
	 * Works in 1e-5 degree units, and the first call only sets the anchor. A later fix within 1000
	 * units of the anchor on both axes refreshes the current tip when its name is blank or starts
	 * with the my-location text; a larger move re-anchors and hides the tip. Zero or negative
	 * coordinates never pass the > 0 check, so they only re-anchor.
	 */
	private void updateMylocTip(GeoPoint myPos) {
		if (loc_lat > 0 && loc_lon > 0) {
			int temp_city_lon = myPos.getLongitudeE6() / 10;
			int temp_city_lat = myPos.getLatitudeE6() / 10;
			if (Math.abs(temp_city_lon - loc_lon) <= 1000 && Math.abs(temp_city_lat - loc_lat) <= 1000) {
				// 定位后，更新“我的位置”tip
				MMarker marker = getTipItemizedOverlay().getCurrentMarker();
				if (marker != null) {
					POIObject poi = marker.mPoi;
					if (StringUtil.isNull(poi.getName())
							|| poi.getName().startsWith(MapBaseActivity.this.getString(R.string.mapview_my_location))) {
						// The tip is rebuilt, not edited: the POI takes the new position and any
						// known address, and a fresh marker with the tip background and offsetY
						// raised by 20 replaces it.
						poi.setLat(myPos.getLatitudeE6() / 10);
						poi.setLon(myPos.getLongitudeE6() / 10);
						if(!StringUtil.isNull(app.getMyLocation())){
							poi.setAddress(app.getMyLocation());
						}
						getTipItemizedOverlay().clean();
						GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
						mIconInfo.iconId = 1101;
						MMarker curMarker = new MMarker(poi, mIconInfo);
						GLOverlayManager.addAnnotation(curMarker.mAnnot);
						curMarker.mFlag = 0;
						curMarker.setMarker(getUiController().getTipBackground());
						curMarker.offsetY += 20;
						showTip(curMarker); 
						getTipItemizedOverlay().setIsMyLocation(true);
					}
				}
			} else {
				loc_lon = temp_city_lon;
				loc_lat = temp_city_lat;
				getTipItemizedOverlay().hideLocationTip();
			}
		} else {
			loc_lon = myPos.getLongitudeE6() / 10;
			loc_lat = myPos.getLatitudeE6() / 10;
		}
	}

	/**
	 * Stops the location sources and drops the map and tip overlay. Resetting the first-created
	 * flag makes the next start restore the saved map position and run checkState again.
	 */
	public void clear() {
		app.setFirstCreated(false);
		noti.cancelNotify();
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		if (mCellLocationProvider != null) {
			mCellLocationProvider.disableLocation();
		}
		mTipItemizedOverlay = null;
		mMapView = null;
	}

	public NotificationUtil getNoti() {
		return noti;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sensor listening stops while paused, and only the last branch of onResume registers it
		// again.
		isOnPause = true;
		if (sensor != null && sensorMgr != null) {
			sensorMgr.unregisterListener(this, sensor);
		}
	}

	/**
	 * There are three paths. A widget request after a pause sends message 3, and a widget request
	 * without a pause only raises isFinish. Otherwise, a pending notification is either cancelled
	 * for route and search widgets, or sends the user back to the last history screen, ending the
	 * resume there without registering the sensor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		app = (MapApplication) this.getApplicationContext();
		MapJumpActivity mapJump = this.getMapJumpActivity();
		if (app.isWidgetMyLocation() && isOnPause) {
			isFinish = true;
			isOnPause = false;
			MapViewActivity.setOnClickable(true);
			if (app.isNotify()) {
				noti.cancelNotify();
			}
			mHandler.sendEmptyMessage(WIDGET_MY_LOCATION);
		} else {
			if (app.isWidgetMyLocation()) {
				isFinish = true;
			} else {
				isOnPause = false;
				if (app.isWidgetRoute() || app.isWidgetPOISearch() || app.isWidgetNearbySearch()) {
					// 关于导航之间的跳转问题
					if (app.isNotify()) {
						noti.cancelNotify();
						MapViewActivity.setOnClickable(true);
					}
				} else {
					if (app.isNotify()) {
						jumpToLastActivity(mapJump);
						MapViewActivity.setOnClickable(true);
						return;
					}
				}
				if (sensor != null && sensorMgr != null) {
					sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
	}

	/**
	 * Reopens the newest screen in the jump history, stored by class name, bringing an existing
	 * instance to the front with is_back_pressed set; with no history, only the notification is
	 * cancelled.
	 */
	private void jumpToLastActivity(MapJumpActivity mapJump) {
		if (mapJump.getHistorySize() == 0) {
			noti.cancelNotify();
		} else {
			Intent targetIntent = new Intent();
			Class<?> targetClazz = null;
			try {
				targetClazz = Class.forName((String) mapJump.getHistory().get(mapJump.getHistorySize() - 1));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			targetIntent.putExtra("is_back_pressed", true);
			targetIntent.setClass(this, targetClazz);
			targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(targetIntent);
			noti.cancelNotify();
		}
	}

	/**
	 * Also uses 1e-5 degree units: the first call sets the anchor. A move of 10000 units or more
	 * on either axis re-anchors and, if the network is up, asks for the city; from 3991500, a move
	 * to 4001500 triggers a lookup but 4001499 does not.
	 */
	private void updateCity(GeoPoint myPos) {
		if (city_lat > 0 && city_lon > 0) {
			int temp_city_lon = myPos.getLongitudeE6() / 10;
			int temp_city_lat = myPos.getLatitudeE6() / 10;
			if (Math.abs(temp_city_lon - city_lon) >= 10000 || Math.abs(temp_city_lat - city_lat) >= 10000) {
				city_lon = temp_city_lon;
				city_lat = temp_city_lat;
				if (CommonUtils.checkNet(MapBaseActivity.this)) {
					inverseGeocodeSearcher.getInverseGeocding(temp_city_lat, temp_city_lon);
				}
			}
		} else {
			city_lon = myPos.getLongitudeE6() / 10;
			city_lat = myPos.getLatitudeE6() / 10;
		}
	}

	/**
	 * Touches on the map go to the shared UI controller, whose return value decides whether the
	 * event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return getUiController().onTouch(v, event);
	}

	@Override
	public void onClick(View v) {
		getUiController().onClick(v);
	}

	public String getKey_lon() {
		return key_lon;
	}

	public String getKey_lat() {
		return key_lat;
	}

	public String getKey_zoom() {
		return key_zoom;
	}

	protected MapView getMapView() {
		return mMapView;
	}

	
	public void setMapView(MapView mMapView) {
		this.mMapView = mMapView;
	}

	public MapController getMapController() {
		return mMapController;
	}

	protected CellLocationProvider getCellLocation() {
		return mCellLocationProvider;
	}

	protected MyLocation getMyLocationOverlay() {
		return myLocationOverlay;
	}

	public LinearLayout getBubbleLayout() {
		return bubbleLayout;
	}

	public TipItemizedOverlay getTipItemizedOverlay() {
		return mTipItemizedOverlay;
	}

	/**
	 * Screen size is stored on the application, so these methods read and write shared values.
	 */
	public int getScreenWidth() {
		return app.getScreenWidth();
	}

	public void setScreenWidth(int screenW) {
		app.setScreenWidth(screenW);
	}

	public int getScreenHeight() {
		return app.getScreenHeight();
	}

	public void setScreenHeight(int screenH) {
		app.setScreenHeight(screenH);
	}

	/**
	 * Position and city also live on the application and are shared with other screens.
	 */
	public GeoPoint getMyPosition() {
		return app.getMyPosition();
	}

	public void setMyPosition(GeoPoint myPos) {
		app.setMyPosition(myPos);
	}
	
	public String getMyCity() {
		return app.getMyCity();
	}
	
	public void setMyCity(String city) {
		app.setMyCity(city);
	}
	
	public PoiViewController getPoiView() {
		return mPoiView;
	}

	public LineViewController getLineView() {
		return mLineView;
	}

	public MapApplication getApp() {
		return app;
	}

 	/**
 	 * Does nothing once clear has dropped the map view.
 	 */
 	public void postInvalidate(){
		if(mMapView != null){
			mMapView.postInvalidate();
		}
	}

	/**
	 * Only drops the sensor references; onPause is where the listener is unregistered.
	 */
	@Override
	public synchronized void destroy(){
		if(sensorMgr != null){
			sensorMgr = null;
		}
		if(sensor != null){
			sensor = null;
		}
	}
}
