/*
 * Drives the map screen's overlay controls from one shared controller. The activity passes itself
 * to setActivityContext, which looks up the buttons, registers this object as their click and
 * touch listener, and builds a floating tip label. Clicks then go through onClick to the map, its
 * controller or the activity: zooming, toggling traffic or gas overlays, and cycling the
 * my-location button through the unlocated, 2D and 3D states held in modeState. Touch-downs on
 * some buttons show the tip next to that button, and a handler message hides it a second later.
 * Zoom changes reported by the map come back through onZoomChanged to refresh the zoom buttons and
 * the scale label.
 */
package com.ellaza.android.mapbarmap1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OnZoomChangeListener;

/**
 * 地图UI控制类
 * <p>
 * 对地图布局的控件做统一控制
 * 
 */
public class MapUIController implements View.OnClickListener, View.OnTouchListener,
		OnZoomChangeListener {
	
	/**
	 * Values of modeState. A click on the my-location button moves from UNLOCATION to the locate
	 * action, and then alternates between LOCATION_2D and LOCATION_3D; dragging the map or tapping
	 * the compass goes back to UNLOCATION.
	 */
	public final static int UNLOCATION = 0; // / 未定位
	public final static int LOCATION_2D = 1; // / 2D定位
	public final static int LOCATION_3D = 2; // / 3D定位

	/* MapControler Max Zoom Level */
	public final static int MAP_MAX_ZOOM = 14;

	/* MapControler Min Zoom Level */
	public final static int MAP_MIN_ZOOM = 0;
	/* Array of scale by meter for each map zoom level */
	private final static int[] mScales = { 1600000, 800000, 320000, 160000, 80000, 32000, 16000,
			8000, 3200, 1600, 800, 400, 200, 50, 25 };

	/**
	 * Mirrors whether the traffic layer is on. Each traffic click flips it, pushes it to the map
	 * and saves it to the default preferences.
	 */
	private boolean pressedTagTMC = false;
	

	/**
	 * Holds one of UNLOCATION, LOCATION_2D or LOCATION_3D. onClick reads it to pick the next
	 * my-location step, and onTouch resets it when the map is dragged.
	 */
	private int modeState = 0;
	private boolean isClickMyLocation = false;

	/**
	 * Static, so every controller instance and the static helpers share the activity set by
	 * setActivityContext. findViewById, getResources and the map accessors all go through it, so
	 * they need it set first.
	 */
	private static MapBaseActivity mapBaseActivity;

	/**
	 * Built eagerly when the class loads. clear sets it to null, and getUiController then builds a
	 * new one.
	 */
	private static MapUIController uiController = new MapUIController();

	private ImageView iv_compass_needle;// 指南针按钮
	private LinearLayout tool_bar;
	private ImageView btn_search;// 搜索按钮
	private ImageView btn_zoom_up;// 放大
	private ImageView btn_zoom_down;// 缩小
	private ImageView btn_user;// 用户
	private ImageView btn_service;// 服务
	private ImageView btn_route;// 路线
	private ImageView btn_traffic;//TMC开关
	private LinearLayout tool_expand;//工具条展开
	private ImageView btn_tool_expand;//工具条展开按钮
	private ImageView btn_screenshot;//截图按钮
	private ImageView btn_imagereader;//app应用
	
	private ImageView iv_reality;//实景按钮
	
	private ImageView btn_show_list;// 显示搜索结果列表按钮
	private ImageView iv_youlaopo;//附近加油加气站
	private ImageView btn_maps_next;// 地图的下一个按钮
	private ImageView btn_maps_back;// 地图的后退按钮
	private View ll_menu_main;// 地图底层上方的布局（布局包括搜索，放大，缩小，定位，更多，路线）
	private View ll_zoom;// 缩放按钮的布局
	private View ll_search_list_step;// 列表和，地图，后退左右的布局
	private View rl_loc_list;// 定位，列表的布局

	private ImageView iv_mylocation;// 定位按钮
	private ImageView iv_nearby_search;// 附近按钮
	private TextView scale_text;// 比例尺
	// 用来显示气泡用的
	private Drawable mTipBackground;// TIP背景
	// tip背景value
	private static TextView mTipTextView;
	// TipTextview 的布局
	private static RelativeLayout.LayoutParams mTipLayoutParams;
	/**
	 * Created in addListener. onTouch passes every event to it first, so a single tap anywhere
	 * this controller listens hides the bubble layout.
	 */
	private GestureDetector mGestureDetector;

	private Drawable mPoiIcon;// toast图标
	private Drawable mStartIcon;
	private Drawable mEndIcon;
	private Drawable mBusStationIcon;
	private Drawable mWalkIcon;
	private Drawable mGotonIcon;
	private Drawable mGetoffIcon;
	private Drawable mAnnotateBg;// menu背景
	/**
	 * Height of the bottom menu, subtracted when placing the tip. Static and set once through
	 * setMenuHeight.
	 */
	private static int menuHeight = 0;// menu高度
	/**
	 * True while the extra tool buttons are visible. The tool-expand click flips it along with the
	 * four buttons' visibility.
	 */
	private boolean isexpand = false;//按钮组展开
	private boolean isYouLaoPo = false;//加油加气

	public final int mIDPoiIcon = 2008;
	public final int mIDStartIcon = 2002;
	public final int mIDEndIcon = 2003;
	public final int mIDBusStationIcon = 2004;
	public final int mIDWalkIcon = 2005;
	public final int mIDGotonIcon = 2007;
	public final int mIDGetoffIcon = 2006;
	
	/**
	 * Keeps only the first nonzero value: a zero is ignored, and once the height is set, later
	 * calls have no effect. For example, calls with 0, then 48, then 60 leave 48.
	 */
	public static void setMenuHeight(int num) {
		if (num != 0 && menuHeight == 0) {
			menuHeight = num;
		}
	}

	public boolean isClickMyLocation() {
		return isClickMyLocation;
	}

	public void setClickMyLocation(boolean isClickMyLocation) {
		this.isClickMyLocation = isClickMyLocation;
	}

	public int getModeState() {
		return modeState;
	}

	public void setModeState(int modeState) {
		this.modeState = modeState;
	}

	/**
	 * Sets only the flag; the button image and the map's traffic layer stay as they are until the
	 * next traffic click, which toggles from this value.
	 */
	public void setPressedTagTMC(boolean pressedTagTMC) {
		this.pressedTagTMC = pressedTagTMC;
	}

	/**
	 * Must run before any other use of the controller. The activity has to be stored first because
	 * initView, addListener and initButtonTip all look views up through it. Views must be found
	 * before addListener, which skips null fields, and the tip must exist before onTouch sets its
	 * text.
	 */
	public static void setActivityContext(MapBaseActivity act) {
		mapBaseActivity = act;
		getUiController().initView();
		getUiController().addListener();
		initButtonTip();
	}

	@Override
	public void onClick(View view) {
		// While the map activity reports clicks as disabled, every button click is ignored.
		if (!MapViewActivity.isOnClickable()) {
			return;
		}
		MapApplication app = (MapApplication) mapBaseActivity
				.getApplicationContext();

		switch (view.getId()) {
		case R.id.iv_compass_needle: {

			// Tapping the compass does the same as leaving 3D mode from the my-location cycle:
			// turn 3D off, reset the compass, fade the needle out and mark the position as
			// unlocated.
			mapBaseActivity.setMoved(false);

			// 关闭3D模式
			mapBaseActivity.disable3D();
			mapBaseActivity.updateCompass(90, 0);
			// 指南针按钮消失
			iv_compass_needle.startAnimation(AnimationUtils.loadAnimation(
					mapBaseActivity, R.anim.compass_fade_out));
			iv_compass_needle.setVisibility(View.GONE);
			// 定位按钮改变方向
			this.iv_mylocation
					.setBackgroundResource(R.drawable.btn_mylocation2);
			this.modeState = UNLOCATION;
		}
			break;

		case R.id.btn_traffic: {
			// Flips the state first, so the image, the map layer and the saved preference all use
			// the new value. commit writes synchronously, so the value is already stored when the
			// handler returns.
			pressedTagTMC = !pressedTagTMC;
			if (pressedTagTMC) {
				btn_traffic.setBackgroundResource(R.drawable.btn_traffic_open);
			} else {
				btn_traffic.setBackgroundResource(R.drawable.btn_traffic);
			}
			this.getMapView().setTraffic(pressedTagTMC);
			// 保存设置
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mapBaseActivity);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(
					mapBaseActivity.getString(R.string.sharedPreferences_key_tmc),
					pressedTagTMC);
			editor.commit();
		}
			break;

		case R.id.iv_mylocation: {
			mapBaseActivity.setMoved(false);
			// UNLOCATION centres on the current position without changing modeState here.
			// LOCATION_2D switches to 3D with the compass needle shown. Any other state, meaning
			// LOCATION_3D, turns 3D off and returns to LOCATION_2D.
			if (modeState == UNLOCATION) {
				// Records that the user asked to locate; other code reads it through
				// isClickMyLocation.
				isClickMyLocation = true;
				compassToNorth(app);
			} else if (modeState == LOCATION_2D) {
				this.iv_compass_needle.setVisibility(View.VISIBLE);
				mapBaseActivity.enable3D();
				mapBaseActivity.updateCompass(60, 300);
				// 定位按钮改变方向
				this.iv_mylocation
						.setBackgroundResource(R.drawable.btn_mylocation3);
				this.modeState = LOCATION_3D;
			} else {
				mapBaseActivity.disable3D();
				mapBaseActivity.updateCompass(90, 0);
				// 指南针按钮消失
				iv_compass_needle.startAnimation(AnimationUtils.loadAnimation(
						mapBaseActivity, R.anim.compass_fade_out));
				iv_compass_needle.setVisibility(View.GONE);
				// 定位按钮恢复到最初的状态
				this.iv_mylocation.setBackgroundResource(R.drawable.btn_mylocation);
				this.modeState = LOCATION_2D;
			}
		}
			break;

		// After each zoom step, updateZoomState re-enables or disables the zoom buttons at the
		// limits and refreshes the scale, and postInvalidate asks for a redraw.
		case R.id.btn_zoom_up: {
			getMapController().zoomIn();
			updateZoomState();
			mapBaseActivity.postInvalidate();
		}
			break;

		case R.id.btn_zoom_down: {
			getMapController().zoomOut();
			updateZoomState();
			mapBaseActivity.postInvalidate();
		}
			break;

		// Stores the current screen orientation in a static field of the reality activity before
		// starting it, so that activity can match the map's orientation.
		case R.id.iv_reality:
			Intent increaseIntent = new Intent();
			increaseIntent.setClass(mapBaseActivity, MRealityActivity.class);
			// 获取当前地图的横竖屏状态
			MRealityActivity.mapViewOrientation = mapBaseActivity
					.getResources().getConfiguration().orientation;
			mapBaseActivity.goTo(mapBaseActivity, increaseIntent);
			break;
		// Shows or hides the traffic, reality, screenshot and app-reader buttons together;
		// isexpand records which state they are in.
		case R.id.btn_tool_expand:
			if(isexpand){
				btn_traffic.setVisibility(View.GONE);
				iv_reality.setVisibility(View.GONE);
				btn_screenshot.setVisibility(View.GONE);
				btn_imagereader.setVisibility(View.GONE);
				isexpand = false;
			}else{
				btn_traffic.setVisibility(View.VISIBLE);
				iv_reality.setVisibility(View.VISIBLE);
				btn_screenshot.setVisibility(View.VISIBLE);
				btn_imagereader.setVisibility(View.VISIBLE);
				isexpand = true;
			}
			break;
		// Adds or removes the same two web overlays on the map's overlay manager, and swaps the
		// button image to the pressed or normal version to match.
		case R.id.btn_youlaopo:
			isYouLaoPo = !isYouLaoPo;
			if(isYouLaoPo){
				((MapApplication) mapBaseActivity.getApplication()).getMapView().getWebOverlayManager().addWebOverlay(((MapApplication) mapBaseActivity.getApplication()).getHtGasSX());
				((MapApplication) mapBaseActivity.getApplication()).getMapView().getWebOverlayManager().addWebOverlay(((MapApplication) mapBaseActivity.getApplication()).getHtGas());
				iv_youlaopo.setBackgroundResource(R.drawable.btn_map_gas_p);
			}else{
				((MapApplication) mapBaseActivity.getApplication()).getMapView().getWebOverlayManager().removeWebOverlay(((MapApplication) mapBaseActivity.getApplication()).getHtGasSX());
				((MapApplication) mapBaseActivity.getApplication()).getMapView().getWebOverlayManager().removeWebOverlay(((MapApplication) mapBaseActivity.getApplication()).getHtGas());
				iv_youlaopo.setBackgroundResource(R.drawable.btn_map_gas);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * 功能说明:获取当前定位并显示
	 *
	 * @param app
	 */
	private void compassToNorth(MapApplication app) {
		// Turns track mode on before anything else. If a position is known, track mode is turned
		// off again after the overlay tap, except when the view type is 3. If no position is known
		// yet, it stays on while cell location is started.
		GeoPoint gp = getMyLocationOverlay().getMyLocation();
		app.setTrackMode(true);
		if (gp != null) {
			// Only zooms in. For example, with a default of 12, a map at level 8 jumps to 12, but
			// a map at 13 stays at 13 before moving to the position.
			if (getMapView().getZoomLevel() < app.getMyLocDefaultZoom()) {
				getMapController().setZoom(app.getMyLocDefaultZoom());
			}
			getMapController().animateTo(gp);
			updateZoomState();
			if(MapViewActivity.getViewType() != 3){
				getMyLocationOverlay().dispatchTap();
				app.setTrackMode(false);
			}
		} else {
			Toast.makeText(mapBaseActivity, R.string.mapview_toast_positioning,
					Toast.LENGTH_SHORT).show();
			// Without a position, shows a "positioning" toast and starts cell location if the
			// activity has a provider.
			if (getCellLocation() != null) {
				getCellLocation().enableLocation();
			}
		}
	}

	/**
	 * 修改收缩按钮的状态和比例尺
	 */
	public void updateZoomState() {
		/* Update zoom button status */
		this.btn_zoom_down.setEnabled(true);
		// Both buttons are enabled first, so only the checks below can disable one. Without this,
		// a button disabled at a limit would stay disabled after zooming away from it.
		this.btn_zoom_up.setEnabled(true);
		int zoom = getMapView().getZoomLevel();
		int z = zoom;
		// Clamped only for the button checks. A reported level of 16 becomes 14, so zoom-in is
		// still disabled above the top level.
		if (z > MapUIController.MAP_MAX_ZOOM) {
			z = MapUIController.MAP_MAX_ZOOM;
		}
		// 最小
		if (z == MapUIController.MAP_MIN_ZOOM) {
			this.btn_zoom_down.setEnabled(false);
		}
		// 最大
		if (z == MapUIController.MAP_MAX_ZOOM) {
			this.btn_zoom_up.setEnabled(false);
		}
		Log.e("11111", "zoom = " + z);

		updateScale();
	}

	/**
	 * 修改比例尺
	 */
	public void updateScale() {
		int zm = getMapView().getZoomLevel();
		// mScales has one entry per level from 0 to 14. Values of 1000 and more are shown in
		// kilometres using integer division: level 5 gives 32000, shown as 32, and level 9 gives
		// 1600, shown as 1. Level 11 gives 400 and uses the metre format.
		int scale = mScales[zm];

		String scaleText;
		// 大于1千米
		if (scale >= 1000) {
			scaleText = String.format(getResources().getString(
					R.string.unit_kilometre), scale / 1000);
		} else {
			scaleText = String.format(
					getResources().getString(R.string.unit_meter), scale);
		}
		scale_text.setText(scaleText);
	}

	public ImageView getIv_compass_needle() {
		return iv_compass_needle;
	}

	public void setIv_compass_needle(ImageView ivCompassNeedle) {
		iv_compass_needle = ivCompassNeedle;
	}

	public LinearLayout getTool_bar() {
		return tool_bar;
	}

	public void setTool_bar(LinearLayout toolBar) {
		tool_bar = toolBar;
	}

	private void initView() {
		// Every view is found through the activity, so the activity's layout must already be set.
		// Views missing from the layout come back null, and addListener skips those.
		this.iv_compass_needle = (ImageView) findViewById(R.id.iv_compass_needle);
		this.tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
		this.btn_search = (ImageView) findViewById(R.id.btn_search);
		this.btn_zoom_up = (ImageView) findViewById(R.id.btn_zoom_up);
		this.btn_zoom_down = (ImageView) findViewById(R.id.btn_zoom_down);
		this.btn_service = (ImageView) findViewById(R.id.iv_btn_service);
		this.btn_user = (ImageView) findViewById(R.id.iv_btn_more);
		this.btn_route = (ImageView) findViewById(R.id.iv_btn_route);

		this.btn_search = (ImageView) findViewById(R.id.btn_search);
		this.btn_traffic = (ImageView)findViewById(R.id.btn_traffic);
		this.tool_expand = (LinearLayout) findViewById(R.id.tool_expand);
		this.btn_tool_expand = (ImageView) findViewById(R.id.btn_tool_expand);
		this.btn_screenshot = (ImageView) findViewById(R.id.btn_screenshot);
		this.btn_imagereader = (ImageView) findViewById(R.id.btn_imagereader);
		
		this.btn_show_list = (ImageView) findViewById(R.id.btn_show_list);
		this.btn_maps_next = (ImageView) findViewById(R.id.btn_maps_next);
		this.btn_maps_back = (ImageView) findViewById(R.id.btn_maps_back);
		this.ll_search_list_step = findViewById(R.id.ll_search_list_step);
		this.ll_zoom = findViewById(R.id.ll_zoom);
		this.ll_menu_main = findViewById(R.id.ll_menu_main);
		this.rl_loc_list = findViewById(R.id.rl_loc_list);

		this.iv_mylocation = (ImageView) findViewById(R.id.iv_mylocation);
		this.iv_reality= (ImageView) findViewById(R.id.iv_reality);
		this.iv_youlaopo = (ImageView)findViewById(R.id.btn_youlaopo);
		this.iv_nearby_search = (ImageView) findViewById(R.id.iv_nearby_search);
		this.scale_text = (TextView) findViewById(R.id.scale_text);
		// 通用 toast bitmap
		mPoiIcon = getResources().getDrawable(R.drawable.ic_maps_indicator_pin_marker);
		// 起点气泡
		mStartIcon = getResources().getDrawable(R.drawable.navi_start);
		// 终点气泡
		mEndIcon = getResources().getDrawable(R.drawable.navi_end);
		// 公交站气泡
		mBusStationIcon = getResources().getDrawable(R.drawable.bus_station);
		// 上车点气泡
		mGotonIcon = getResources().getDrawable(R.drawable.exchange_geton);
		// 步行点气泡
		mWalkIcon = getResources().getDrawable(R.drawable.exchange_walk);
		// 下车点气泡
		mGetoffIcon = getResources().getDrawable(R.drawable.exchange_getoff);
		// Menu背景
		mAnnotateBg = getResources().getDrawable(R.drawable.map_annotate);
		// Sets the anchor of each marker. The start, end, POI and bus-station icons are centred
		// over the point, boarding and walking icons extend to the right of it, and the alighting
		// icon extends to the left of it.
		boundCenterBottom(mPoiIcon);
		boundCenterBottom(mStartIcon);
		boundCenterBottom(mEndIcon);
		boundCenterBottom(mBusStationIcon);
		boundLeftBottom(mGotonIcon);
		boundLeftBottom(mWalkIcon);
		boundRightBottom(mGetoffIcon);
		
		
	}

	/**
	 * Centres the drawable horizontally on the origin with its bottom row at y = 0. For a 30 by 40
	 * image, the bounds are (-15, -39, 15, 1). An odd width puts the extra pixel on the right: 31
	 * gives -15 to 16.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int w2 = width / 2;
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-w2, 1 - height, width - w2, 1);
		return balloon;
	}

	/**
	 * Centres the drawable on the origin in both directions. For a 30 by 40 image, the bounds are
	 * (-15, -20, 15, 20).
	 */
	protected static Drawable boundCenterMiddle(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int w2 = width / 2;
		int height = balloon.getIntrinsicHeight();
		int h2 = height / 2;
		balloon.setBounds(-w2, -h2, width - w2, height - h2);
		return balloon;
	}

	/**
	 * Puts the drawable's bottom-left corner at the origin, so it extends right and up. For a 30
	 * by 40 image, the bounds are (0, -39, 30, 1).
	 */
	protected static Drawable boundLeftBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(0, 1 - height, width, 1);
		return balloon;
	}

	/**
	 * Puts the drawable's bottom-right corner at the origin, so it extends left and up. For a 30
	 * by 40 image, the bounds are (-30, -39, 0, 1).
	 */
	protected static Drawable boundRightBottom(Drawable balloon) {

		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width, 1 - height, 0, 1);
		return balloon;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Runs before the null check below, so single-tap handling still works after clear has
		// nulled the annotation background.
		this.mGestureDetector.onTouchEvent(event);

		// After clear, the annotation background is null, so map-drag handling and button tips
		// stop, but the gesture detector still gets events.
		if (mAnnotateBg != null) {
			int screenHeight = mapBaseActivity.getWindowManager()
					.getDefaultDisplay().getHeight();
			int titleHeight = 0;
			// The action bar's height is subtracted from the tip position only when the bar may be
			// shown and currently is.
			if (MapApplication.mayShowActionBar(mapBaseActivity)
					&& mapBaseActivity.getActionBar().isShowing()) {
				titleHeight = mapBaseActivity.getActionBar().getHeight();
			}
			mAnnotateBg.getIntrinsicWidth();

			switch (v.getId()) {
			// Any touch on the map turns track mode off. A move also resets the my-location button
			// to unlocated and marks the map as moved. Second or third finger downs only mark
			// multi-touch.
			case R.id.map:
				MapApplication app = (MapApplication) mapBaseActivity
						.getApplicationContext();
				app.setTrackMode(false);
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 地图移动时重置定位状态
					this.modeState = UNLOCATION;
					// 定位按钮改变方向
					this.iv_mylocation
							.setBackgroundResource(R.drawable.btn_mylocation2);
					mapBaseActivity.setMoved(true);
					mapBaseActivity.setMultiTouch(true);					
				} else if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN
						|| event.getAction() == MotionEvent.ACTION_POINTER_3_DOWN) {
					mapBaseActivity.setMultiTouch(true);
				}
				// Every branch returns false, so the touch is never consumed. Click listeners and
				// the views' own handling still get the event.
				return false;
			case R.id.btn_zoom_up:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTipTextView.setText(getResources().getString(
							R.string.mapview_zoom_in));
					mTipLayoutParams.leftMargin = ll_zoom.getLeft() - 7;
					// The tip sits at the bottom of the main layout, and this margin lifts it to
					// the middle of the button. For example, with a screen of 800, button top 100,
					// parent top 300, menu 60, no title bar and button height 40, the margin is
					// 800 - 400 - 60 - 0 + 20 = 360.
					mTipLayoutParams.bottomMargin = screenHeight
							- (btn_zoom_up.getTop() + ((View) btn_zoom_up
									.getParent()).getTop()) - menuHeight
							- titleHeight + btn_zoom_up.getHeight() / 2;
					showButtonTip(true);
				}
				return false;
			case R.id.btn_zoom_down:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTipTextView.setText(getResources().getString(
							R.string.mapview_zoom_out));
					mTipLayoutParams.leftMargin = ll_zoom.getLeft() - 7;
					mTipLayoutParams.bottomMargin = screenHeight
							- (btn_zoom_down.getTop() + ((View) btn_zoom_down
									.getParent()).getTop()) - menuHeight
							- titleHeight + btn_zoom_down.getHeight() / 2;
					showButtonTip(true);
				}
				return false;
			case R.id.btn_maps_next:
				Log.e("Goo", "btn_maps_next");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTipTextView.setText(getResources().getString(
							R.string.mapview_next));
					// The next and back buttons use only their parent's top, not the button's own
					// top, when computing the tip height.
					mTipLayoutParams.leftMargin = btn_maps_next.getLeft() - 7;
					mTipLayoutParams.bottomMargin = screenHeight
							- (((View) btn_maps_next.getParent()).getTop())
							- menuHeight - titleHeight
							+ btn_maps_next.getHeight() / 2;
					showButtonTip(true);
				}
				return false;
			case R.id.btn_maps_back:
				Log.e("Goo", "btn_maps_back");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTipTextView.setText(getResources().getString(
							R.string.mapview_back));
					mTipLayoutParams.leftMargin = btn_maps_back.getLeft();
					mTipLayoutParams.bottomMargin = screenHeight
							- (((View) btn_maps_back.getParent()).getTop())
							- menuHeight - titleHeight
							+ btn_maps_back.getHeight() / 2;
					showButtonTip(true);
				}
				return false;
			case R.id.btn_show_list:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTipTextView.setText(getResources().getString(
							R.string.mapview_result_list));
					mTipLayoutParams.leftMargin = rl_loc_list.getLeft() - 12;
					mTipLayoutParams.bottomMargin = screenHeight
							- (btn_show_list.getTop() + ((View) btn_show_list
									.getParent()).getTop()) - menuHeight
							- titleHeight + btn_show_list.getHeight() / 2;
					showButtonTip(true);
				}
				return false;
			case R.id.iv_mylocation:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// This limit stays on the shared tip view after this branch, so later tips for
					// other buttons keep it.
					mTipTextView.setMaxEms(12);
					mTipTextView.setText(getResources().getString(
							R.string.mapview_my_location));
					mTipLayoutParams.leftMargin = rl_loc_list.getLeft() - 12;
					mTipLayoutParams.bottomMargin = screenHeight
							- (iv_mylocation.getTop() + ((View) iv_mylocation
									.getParent()).getTop()) - menuHeight
							- titleHeight + iv_mylocation.getHeight() / 2;
					showButtonTip(true);
				}
				return false;
			}

		}
		// Also reached for views that have no case above, such as the search, route or traffic
		// buttons, so those show no tip.
		return false;
	}

	/**
	 * Builds one hidden tip view inside a wrapper layout and adds it to the main layout. The text
	 * view and its layout params are static, and onTouch changes their text and margins in place.
	 */
	private static void initButtonTip() {
		RelativeLayout map_rl = (RelativeLayout) mapBaseActivity
				.findViewById(R.id.main);
		RelativeLayout mark_ll = new RelativeLayout(mapBaseActivity);
		mTipLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchors the wrapper to the bottom of the main layout, so onTouch positions the tip
		// through leftMargin and bottomMargin.
		mTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout.LayoutParams tv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTipTextView = new TextView(mapBaseActivity);
		mTipTextView.setBackgroundResource(R.drawable.map_annotate);
		mTipTextView.setText(mapBaseActivity.getResources().getString(
				R.string.mapview_my_location));
		mTipTextView.setTextColor(Color.WHITE);
		mTipTextView.setTextSize(10);
		mTipTextView.setSingleLine(false);
		mTipTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTipTextView.setVisibility(View.GONE);

		mark_ll.addView(mTipTextView, tv);

		map_rl.addView(mark_ll, mTipLayoutParams);
	}

	/**
	 * Each call first removes any pending hide message. Repeated presses therefore restart the
	 * one-second timer instead of hiding the tip early.
	 */
	private void showButtonTip(boolean visible) {
		if (mHandler != null) {
			mHandler.removeMessages(18);
			if (visible) {
				mTipTextView.setVisibility(View.VISIBLE);
				// Message 18 comes back to mHandler, which calls this method with false to hide
				// the tip.
				mHandler.sendEmptyMessageDelayed(18, 1000);
			} else {
				mTipTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Registers this controller for clicks on every found button, and for touches on all except
	 * the nearby-search button. A button found null in initView gets no listener.
	 */
	private void addListener() {
		if (iv_compass_needle != null) {
			iv_compass_needle.setOnClickListener(this);
		}
		if (btn_zoom_up != null) {
			btn_zoom_up.setOnClickListener(this);
		}
		if (btn_zoom_up != null) {
			btn_zoom_up.setOnTouchListener(this);
		}
		if (btn_zoom_down != null) {
			btn_zoom_down.setOnClickListener(this);
		}
		if (btn_zoom_down != null) {
			btn_zoom_down.setOnTouchListener(this);
		}
		if (btn_user != null) {
			btn_user.setOnClickListener(this);
		}
		if (btn_user != null) {
			btn_user.setOnTouchListener(this);
		}
		if (btn_service != null) {
			btn_service.setOnClickListener(this);
		}
		if (btn_service != null) {
			btn_service.setOnTouchListener(this);
		}
		if (btn_route != null) {
			btn_route.setOnClickListener(this);
		}
		if (btn_route != null) {
			btn_route.setOnTouchListener(this);
		}
		if (btn_search != null) {
			btn_search.setOnClickListener(this);
		}
		if (btn_search != null) {
			btn_search.setOnTouchListener(this);
		}
		if (btn_traffic != null) {
			btn_traffic.setOnClickListener(this);
		}
		if (btn_traffic != null) {
			btn_traffic.setOnTouchListener(this);
		}
		if (btn_tool_expand != null) {
			btn_tool_expand.setOnClickListener(this);
		}
		if (btn_tool_expand != null) {
			btn_tool_expand.setOnTouchListener(this);
		}
		if (btn_screenshot != null) {
			btn_screenshot.setOnClickListener(this);
		}
		if (btn_screenshot != null) {
			btn_screenshot.setOnTouchListener(this);
		}
		if (btn_imagereader != null) {
			btn_imagereader.setOnClickListener(this);
		}
		if (btn_imagereader != null) {
			btn_imagereader.setOnTouchListener(this);
		}
		
		if (btn_show_list != null) {
			btn_show_list.setOnClickListener(this);
		}
		if (btn_show_list != null) {
			btn_show_list.setOnTouchListener(this);
		}
		if (btn_maps_next != null) {
			btn_maps_next.setOnClickListener(this);
		}
		if (btn_maps_next != null) {
			btn_maps_next.setOnTouchListener(this);
		}
		if (btn_maps_back != null) {
			btn_maps_back.setOnClickListener(this);
		}
		if (btn_maps_back != null) {
			btn_maps_back.setOnTouchListener(this);
		}
		if (iv_mylocation != null) {
			iv_mylocation.setOnClickListener(this);
		}
		if (iv_mylocation != null) {
			iv_mylocation.setOnTouchListener(this);
		}
		if (iv_reality != null) {
			iv_reality.setOnClickListener(this);
		}
		if (iv_reality != null) {
			iv_reality.setOnTouchListener(this);
		}
		if(iv_nearby_search!=null){
			this.iv_nearby_search.setOnClickListener(this);
		}
		if(iv_youlaopo!=null){
			this.iv_youlaopo.setOnClickListener(this);
		}
		if(iv_youlaopo!=null){
			this.iv_youlaopo.setOnTouchListener(this);
		}
		mGestureDetector = new GestureDetector(mapBaseActivity,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// On a single tap, hides the bubble layout and its price view if the
						// activity has one. It then returns the default result.
						if (null != mapBaseActivity.getBubbleLayout()) {
							mapBaseActivity.getBubbleLayout().setVisibility(
									View.GONE);
							((View) mapBaseActivity.getBubbleLayout()
									.findViewById(R.id.map_bubble_price))
									.setVisibility(View.GONE);
						}

						return super.onSingleTapUp(e);
					}
				});
	}

	/**
	 * Any message hides the tip, whatever its code. The no-argument Handler is tied to the looper
	 * of the thread that creates the controller.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showButtonTip(false);
		}

	};

	/**
	 * Rebuilds the instance after clear has set it to null. A rebuilt instance has no views until
	 * setActivityContext runs again.
	 */
	public static MapUIController getUiController() {
		if (uiController == null) {
			uiController = new MapUIController();
		}
		return uiController;
	}

	/**
	 * Private, so instances come only from the static field and getUiController.
	 */
	private MapUIController() {

	}

	/**
	 * 地图主功能未搜索界面
	 * 
	 */
	public void initMapViewUI(int viewState) {
		// Applies the given visibility to the five main-screen buttons. The result-list button is
		// always hidden here.
		getBtn_search().setVisibility(viewState);
		getIv_nearby_search().setVisibility(viewState);
		getBtn_route().setVisibility(viewState);
		getBtn_service().setVisibility(viewState);
		getBtn_user().setVisibility(viewState);
		getBtn_show_list().setVisibility(View.GONE);
		

	}

	/*
	 * 地图选点界面
	 */
	public void initSelectViewUI() {
		// The reverse of the main-screen layout: the five main buttons are hidden and only the
		// result-list button is shown.
		getBtn_search().setVisibility(View.GONE);
		getIv_nearby_search().setVisibility(View.GONE);
		getBtn_route().setVisibility(View.GONE);
		getBtn_service().setVisibility(View.GONE);
		getBtn_user().setVisibility(View.GONE);
		getBtn_show_list().setVisibility(View.VISIBLE);
		
	}

	public void initMapLayOutUI(int visibility) {
		getBtn_maps_back().setVisibility(visibility);
		getBtn_maps_next().setVisibility(visibility);
		getBtn_show_list().setVisibility(visibility);
	}

	/**
	 * Also records the menu height from the search button's image height. Only the first call that
	 * gets a nonzero height has any effect, because of setMenuHeight.
	 */
	public void initMapBasicUI(int visibility) {
		getLl_menu_main().setVisibility(visibility);
		getIv_mylocation().setVisibility(visibility);
		getBtn_zoom_down().setVisibility(visibility);
		getBtn_zoom_up().setVisibility(visibility);
		 getScale_text().setVisibility(visibility);
		getLl_zoom().setVisibility(visibility);
		// 记录menu高度
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_search_normal);
		int bmpHeigt = bmp.getHeight();
		Log.v("MapbarTrunk", "bmpHeigt=" + bmpHeigt);
		setMenuHeight(bmpHeigt);
		// The bitmap is used only for its height, so it is recycled right after.
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	@Override
	public void onZoomChanged(int zoomLevel) {
		// Called by the map when its zoom level changes, so the buttons and scale stay in step
		// with zooms that do not come from this controller's buttons.
		updateZoomState();
	}

	/**
	 * Detaches each drawable from its view callback and drops it, then clears the singleton. The
	 * static activity, tip view and menu height are left in place.
	 */
	public void clear() {
		if (mPoiIcon != null) {
			mPoiIcon.setCallback(null);
			mPoiIcon = null;
		}
		if (mTipBackground != null) {
			mTipBackground.setCallback(null);
			mTipBackground = null;
		}
		if (mStartIcon != null) {
			mStartIcon.setCallback(null);
			mStartIcon = null;
		}
		if (mEndIcon != null) {
			mEndIcon.setCallback(null);
			mEndIcon = null;
		}
		if (mBusStationIcon != null) {
			mBusStationIcon.setCallback(null);
			mBusStationIcon = null;
		}
		if (mGotonIcon != null) {
			mGotonIcon.setCallback(null);
			mGotonIcon = null;
		}
		if (mWalkIcon != null) {
			mWalkIcon.setCallback(null);
			mWalkIcon = null;
		}
		if (mGetoffIcon != null) {
			mGetoffIcon.setCallback(null);
			mGetoffIcon = null;
		}
		if (mAnnotateBg != null) {
			mAnnotateBg.setCallback(null);
			mAnnotateBg = null;
		}
		uiController = null;
	}

	/**
	 * Looks views up through the stored activity, so it depends on setActivityContext having run.
	 */
	public View findViewById(int id) {
		return mapBaseActivity.findViewById(id);
	}

	public Resources getResources() {
		return mapBaseActivity.getResources();
	}

	public ImageView getBtn_search() {
		return btn_search;
	}

	public void setBtn_search(ImageView btnSearch) {
		this.btn_search = btnSearch;
	}

	public ImageView getBtn_zoom_up() {
		return btn_zoom_up;
	}

	public void setBtn_zoom_up(ImageView btnZoomUp) {
		this.btn_zoom_up = btnZoomUp;
	}

	public ImageView getBtn_zoom_down() {
		return btn_zoom_down;
	}

	public void setBtn_zoom_down(ImageView btnZoomDown) {
		this.btn_zoom_down = btnZoomDown;
	}

	public ImageView getBtn_user() {
		return btn_user;
	}

	public void setBtn_user(ImageView btnUser) {
		this.btn_user = btnUser;
	}

	public ImageView getBtn_route() {
		return btn_route;
	}

	public void setBtn_route(ImageView btnRoute) {
		this.btn_route = btnRoute;
	}

	public ImageView getBtn_service() {
		return btn_service;
	}

	public void setBtn_service(ImageView btnService) {
		this.btn_service = btnService;
	}

	public ImageView getIv_mylocation() {
		return iv_mylocation;
	}

	public void setIv_mylocation(ImageView ivMylocation) {
		this.iv_mylocation = ivMylocation;
	}

	public ImageView getIv_nearby_search() {
		return iv_nearby_search;
	}

	public void setIv_nearby_search(ImageView ivNearbySearch) {
		this.iv_nearby_search = ivNearbySearch;
	}

	public ImageView getBtn_traffic() {
		return btn_traffic;
	}

	public void setBtn_traffic(ImageView btnTraffic) {
		this.btn_traffic = btnTraffic;
	}

	public ImageView getBtn_show_list() {
		return btn_show_list;
	}

	public void setBtn_show_list(ImageView btnShowList) {
		this.btn_show_list = btnShowList;
	}

	public ImageView getBtn_maps_next() {
		return btn_maps_next;
	}

	public void setBtn_maps_next(ImageView btnMapsNext) {
		this.btn_maps_next = btnMapsNext;
	}

	public ImageView getBtn_maps_back() {
		return btn_maps_back;
	}

	public void setBtn_maps_back(ImageView btnMapsBack) {
		this.btn_maps_back = btnMapsBack;
	}

	public View getLl_menu_main() {
		return ll_menu_main;
	}

	public void setLl_menu_main(View llMenuMain) {
		this.ll_menu_main = llMenuMain;
	}

	public View getLl_zoom() {
		return ll_zoom;
	}

	public void setLl_zoom(View llZoom) {
		this.ll_zoom = llZoom;
	}

	public View getLl_search_list_step() {
		return ll_search_list_step;
	}

	public void setLl_search_list_step(View llSearchListStep) {
		this.ll_search_list_step = llSearchListStep;
	}

	public TextView getScale_text() {
		return scale_text;
	}

	public void setScale_text(TextView scaleText) {
		this.scale_text = scaleText;
	}

	public Drawable getTipBackground() {
		return mTipBackground;
	}

	public void setTipBackground(Drawable mTipBackground) {
		this.mTipBackground = mTipBackground;
	}

	public Drawable getPoiIcon() {
		return mPoiIcon;
	}

	public void setPoiIcon(Drawable mPoiIcon) {
		this.mPoiIcon = mPoiIcon;
	}

	public Drawable getStartIcon() {
		return mStartIcon;
	}

	public void setStartIcon(Drawable mStartIcon) {
		this.mStartIcon = mStartIcon;
	}

	public Drawable getEndIcon() {
		return mEndIcon;
	}

	public void setEndIcon(Drawable mEndIcon) {
		this.mEndIcon = mEndIcon;
	}

	public Drawable getBusStationIcon() {
		return mBusStationIcon;
	}

	public void setBusStationIcon(Drawable mBusStationIcon) {
		this.mBusStationIcon = mBusStationIcon;
	}

	public Drawable getWalkIcon() {
		return mWalkIcon;
	}

	public void setWalkIcon(Drawable mWalkIcon) {
		this.mWalkIcon = mWalkIcon;
	}

	public Drawable getGotonIcon() {
		return mGotonIcon;
	}

	public void setGotonIcon(Drawable mGotonIcon) {
		this.mGotonIcon = mGotonIcon;
	}

	public Drawable getGetoffIcon() {
		return mGetoffIcon;
	}

	public void setGetoffIcon(Drawable mGetoffIcon) {
		this.mGetoffIcon = mGetoffIcon;
	}

	public Drawable getAnnotateBg() {
		return mAnnotateBg;
	}

	public void setAnnotateBg(Drawable mAnnotateBg) {
		this.mAnnotateBg = mAnnotateBg;
	}

	/**
	 * The map, controller, cell provider and location overlay all come from the stored activity on
	 * each call; none is cached here.
	 */
	protected MapView getMapView() {
		return mapBaseActivity.getMapView();
	}

	public MapController getMapController() {
		return mapBaseActivity.getMapController();
	}

	protected CellLocationProvider getCellLocation() {

		return mapBaseActivity.getCellLocation();
	}

	protected MyLocation getMyLocationOverlay() {
		return mapBaseActivity.getMyLocationOverlay();
	}

	public ImageView getIv_reality() {
		return iv_reality;
	}

	public void setIv_reality(ImageView ivReality) {
		iv_reality = ivReality;
	}

	public ImageView getBtn_tool_expand() {
		return btn_tool_expand;
	}

	public void setBtn_tool_expand(ImageView btnToolExpand) {
		btn_tool_expand = btnToolExpand;
	}

	public ImageView getBtn_screenshot() {
		return btn_screenshot;
	}

	public void setBtn_screenshot(ImageView btnScreenshot) {
		btn_screenshot = btnScreenshot;
	}

	public ImageView getBtn_imagereader() {
		return btn_imagereader;
	}

	public void setBtn_imagereader(ImageView btnImagereader) {
		btn_imagereader = btnImagereader;
	}

	public LinearLayout getTool_expand() {
		return tool_expand;
	}

	public void setTool_expand(LinearLayout toolExpand) {
		tool_expand = toolExpand;
	}

	public ImageView getIv_youlaopo() {
		return iv_youlaopo;
	}

	public void setIv_youlaopo(ImageView iv_youlaopo) {
		this.iv_youlaopo = iv_youlaopo;
	}

}
