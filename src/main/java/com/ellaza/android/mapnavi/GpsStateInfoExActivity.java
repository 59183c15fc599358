/*
 * Shows live GPS status: a connection state line, the current time, the satellite count, a bar
 * chart of signal strength and a sky plot placing each satellite by azimuth and elevation. All
 * satellite data is read from static GpsInfo fields filled elsewhere. A background thread posts
 * message 1007 about once a second, and mHandler rebuilds both charts from scratch on the main
 * thread. setViewOrientation moves the panels between stacked portrait and side-by-side landscape
 * layouts, and runs again on configuration changes only when the screen size changed. onDestroy
 * clears the loop flag so the thread ends.
 */
package com.ellaza.android.mapnavi;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.GpsInfo;
import com.ellaza.android.statistics.MapbarExternal;

import java.text.SimpleDateFormat;

/**
 * GPS状态查看
 * @func 横竖屏均可用，注意适配
 *
 */
public class GpsStateInfoExActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "GpsStateInfoExActivity";
	
	//卫星状态
	private TextView tv_gps_stateinfo_state;//状态
	private TextView tv_gps_stateinfo_numsatellite;//频道个数
	private TextView tv_gps_stateinfo_speed;//速度
	private TextView tv_gps_stateinfo_time;//时间
	//频道分布（位置信息）
	private ViewGroup rl_gps_stateinfo_satellite_main;
	//频道准确等级
	private ViewGroup rl_gps_stateinfo_accuracy;
	//频道信号强度
	private int accuracyWidth;
	private int accuracyHeight;
	
	private CheckBox cb_text_track;
	private CheckBox cb_text_gps;
	private CheckBox cb_text_cell;
	private Button btn_return;
	
	private LinearLayout ll_state_speed_text;
	private LinearLayout ll_satellite;
	private LinearLayout ll_accuracy;
	private LinearLayout ll_bollow_button;
	private LinearLayout ll_bollow_button_1;
	private LinearLayout ll_bollow_button_2;
	
	private boolean bGpsSetOpen;
	
	/**
	 * Loop flag for the refresh thread; onDestroy sets it false, which ends the loop after its
	 * current sleep.
	 */
	private boolean gpsState_bGpsRuning=true;
	
	private String strConnectting;
	private String strConnected;
	private String strConnectFail;
	private String strGpsOpen;
	private String strGpsClose;
	private String strGpsToOpen;
	private String strCellConnected;
	
	private LayoutInflater mMainInflater;
	
	private int width, height;//屏幕的宽和高
	/**
	 * Last screen size seen, rounded down to even numbers; initSize compares against it to decide
	 * whether to re-layout.
	 */
	private int SCREEN_WIDTH, SCREEN_HEIGHT;
	/**
	 * Sky-plot drawing area: the satellite panel's size minus a 15-pixel inset on each side, set
	 * in initInfo.
	 */
	private int gps_width;//(卫星图宽)
	private int gps_height;//（卫星图高）
	
	
	private RelativeLayout.LayoutParams textRl;
	private RelativeLayout.LayoutParams satelliteRl;
	private RelativeLayout.LayoutParams accuracyRl;
	private RelativeLayout.LayoutParams buttonRl;
	
	private CellLocationProvider mCellLocationProvider;
	
	private boolean isVertical=true; 
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Runs on the main thread for each 1007 message and redraws everything. It clears both
	 * containers first so views don't pile up across refreshes.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			rl_gps_stateinfo_accuracy.removeAllViews();
			rl_gps_stateinfo_satellite_main.removeAllViews();
			
			// 更新GPS信息
			if (!isGPSOpen(GpsStateInfoExActivity.this)) {
				// With the GPS provider off, the shared connected and satellite flags are forced
				// false regardless of what GpsInfo last held.
				GpsInfo.mConnected = false;
				GpsInfo.bSatelliteSatus = false;
			}
			
			tv_gps_stateinfo_time.setText(getString(R.string.gps_state_time)+"："
					+ dateFormat.format(System.currentTimeMillis()));
			
			//不接收卫星信息判断的过程
			if ((GpsInfo.mLastTime != -1 && System.currentTimeMillis()
					- GpsInfo.mLastTime < 15000)) {
				tv_gps_stateinfo_state.setText(strConnected);
				GpsInfo.mConnectedTime = System.currentTimeMillis()
					- GpsInfo.mConnectTime;
			//接收 0 颗卫星信息
			} else if(GpsInfo.mNumSatellite==0){
				GpsInfo.mLastTime = -1;
				tv_gps_stateinfo_state.setText(strConnectFail);
				tv_gps_stateinfo_numsatellite.setText("0");
			//接收 卫星信息
			}else{
				GpsInfo.mLastTime = -1;
				tv_gps_stateinfo_state.setText(strConnectting + "...");
				GpsInfo.mConnectedTime = System.currentTimeMillis()
						- GpsInfo.mConnectTime;
			}
			
			// Bar pitch is the bar width plus a 4-pixel gap: with accuracyWidth 20, bars start at
			// 2, 26 and 50.
			int tmp = accuracyWidth + 4;
			
			/******************************************************/
			//卫星信号强度图标绘制
			int num = GpsInfo.mNumSatellite;
			// Reads index i from every GpsInfo list, so each list must hold at least mNumSatellite
			// entries.
			for(int i=0;i<num;i++){
				int stateID = GpsInfo.mSatelliteIDs.get(i);
				int stateLeft = i * tmp + 2;
				int strength = GpsInfo.mSignalStrengths.get(i);
				rl_gps_stateinfo_accuracy.addView(createItemView(i,stateID,stateLeft,formatStrength(strength)));
			
			//卫星排列图标绘制
				int elevation = GpsInfo.mElevationAngles.get(i);
				int azimuth = GpsInfo.mAzimuths.get(i);
				
				// The horizon sits at 80% of half the plot width and the zenith at the centre. For
				// gps_width 200, (200 - 40) / 2 = 80, and an elevation of 45 gives radius 40. The
				// bracketed part uses integer division.
				float radius = (gps_width - gps_width / 5) / 2
				* (1 - (elevation / 90F));
				float angle = (float) Math.toRadians(azimuth);
				// Azimuth is measured clockwise from up: sin gives the rightward offset and cos
				// the upward one, so azimuth 90 at radius 40 gives l = 40 and t = 0.
				int l = (int) (radius * Math.sin(angle));
				int t = (int) (radius * Math.cos(angle));
				rl_gps_stateinfo_satellite_main.addView(createSatelliteItemView(i,
						GpsInfo.mSatelliteIDs.get(i), l, t));
			}
			
			tv_gps_stateinfo_numsatellite.setText(String.valueOf(GpsInfo.mNumSatellite));
			/*******************************************************/
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_gps_stateinfo_ex);
		initView();
		addListener();
		initInfo();
		initLocationInfo();
		refreshGps();
		initSize();
		setViewOrientation();
		
		new Thread(){
			public void run() {
				while(gpsState_bGpsRuning){
					try {
						// Removing before sending keeps at most one refresh queued. Exceptions,
						// including interruption, are swallowed so the loop simply continues.
						mHandler.removeMessages(1007);
						mHandler.sendEmptyMessage(1007);
						Thread.sleep(1000);
						initLocationInfo();
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}
	// 资源获取
	void initView(){
		mMainInflater = LayoutInflater.from(this);
		
		rl_gps_stateinfo_accuracy = (ViewGroup) findViewById(R.id.rl_gps_stateinfo_accuracy);
		// accuracyHeight and accuracyWidth come straight from the declared layout sizes, so the
		// XML has to give these views exact pixel dimensions.
		RelativeLayout.LayoutParams stateinfoRL=(RelativeLayout.LayoutParams) ((View)findViewById(R.id.rl_gps_stateinfo_accuracy)).getLayoutParams();
		accuracyHeight=stateinfoRL.height;
		RelativeLayout.LayoutParams accuracyRL=(RelativeLayout.LayoutParams) ((View)findViewById(R.id.v_accuracyWidth)).getLayoutParams();
		accuracyWidth=accuracyRL.width;
		
		tv_gps_stateinfo_state=(TextView) findViewById(R.id.tv_gps_stateinfo_state);
		tv_gps_stateinfo_numsatellite=(TextView) findViewById(R.id.tv_gps_stateinfo_numsatellite);
		tv_gps_stateinfo_speed=(TextView) findViewById(R.id.tv_gps_stateinfo_speed);
		tv_gps_stateinfo_time=(TextView) findViewById(R.id.tv_gps_stateinfo_time);
		
		rl_gps_stateinfo_satellite_main = (ViewGroup) findViewById(R.id.rl_gps_stateinfo_satellite_main);
		
		cb_text_track = (CheckBox) findViewById(R.id.cb_text_track);
		cb_text_gps = (CheckBox) findViewById(R.id.cb_text_gps);
		cb_text_cell = (CheckBox) findViewById(R.id.cb_text_cell);
		
		
		ll_state_speed_text=(LinearLayout) findViewById(R.id.ll_state_speed_text);
		ll_satellite=(LinearLayout) findViewById(R.id.ll_satellite);
		ll_accuracy=(LinearLayout) findViewById(R.id.ll_accuracy);
		ll_bollow_button=(LinearLayout) findViewById(R.id.ll_bollow_button);
		ll_bollow_button_1=(LinearLayout) findViewById(R.id.ll_bollow_button_1);
		ll_bollow_button_2=(LinearLayout) findViewById(R.id.ll_bollow_button_2);
		
		btn_return=(Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.gps_title);
	}
	
	// 增加监听器
	void addListener(){
		cb_text_track.setOnClickListener(this);
		cb_text_gps.setOnClickListener(this);
		cb_text_cell.setOnClickListener(this);
	}
	
	// 数据与信息获取
	void initInfo(){
		strConnectting = getString(R.string.view_text_gpsstatus) + getString(R.string.gps_text_connectting);
		strConnected = getString(R.string.view_text_gpsstatus) + getString(R.string.gps_text_connected);
		strCellConnected = getString(R.string.view_text_cellstatus);
		strConnectFail = getString(R.string.view_text_gpsstatus) + getString(R.string.gps_text_connect_fail);
		strGpsOpen = getString(R.string.view_text_gpsstatus) + getString(R.string.gps_text_connect_open);
		strGpsClose = getString(R.string.view_text_gpsstatus) + getString(R.string.gps_text_connect_close);
		strGpsToOpen = getString(R.string.view_text_gpsstatus) + getString(R.string.gps_text_gpsopen);
		// These panel params are kept so setViewOrientation can change their rules later; this
		// needs initView to have run first.
		textRl=(RelativeLayout.LayoutParams) ll_state_speed_text.getLayoutParams();
		satelliteRl=(RelativeLayout.LayoutParams) ll_satellite.getLayoutParams();
		accuracyRl=(RelativeLayout.LayoutParams) ll_accuracy.getLayoutParams();
		buttonRl=(RelativeLayout.LayoutParams) ll_bollow_button.getLayoutParams();
		// The 2 * (10 + 5) inset matches the 15-pixel offset added back in
		// createSatelliteItemView.
		gps_width = satelliteRl.width - 2 * (10 + 5);
		gps_height = satelliteRl.height - 2 * (10 + 5);
	}
	
	private void initLocationInfo(){
	}

	
	/**
	 * Called from onCreate and onResume, so returning from system settings updates the GPS
	 * checkbox and flags.
	 */
	private void refreshGps() {
		if (isGPSOpen(this)) {
			cb_text_gps.setText(strGpsOpen);
			cb_text_gps.setChecked(true);
			bGpsSetOpen = true;
			GpsInfo.bSatelliteSatus = true;
		} else {
			cb_text_gps.setText(strGpsToOpen);
			cb_text_gps.setChecked(false);
			bGpsSetOpen = false;
			rl_gps_stateinfo_accuracy.removeAllViews();
			rl_gps_stateinfo_satellite_main.removeAllViews();
			GpsInfo.bSatelliteSatus = false;
		}
	}

	/**
	 * Reads the comma-separated list of allowed providers from system settings and returns true if
	 * any entry is "gps", ignoring case. For example, "network,gps" gives true, and a missing
	 * setting gives false.
	 */
	public static boolean isGPSOpen(Context content) {
		String gps = Settings.System.getString(content
				.getContentResolver(),
				"location_providers_allowed");
		if (gps != null) {
			String locationProviders[] = gps.split(",");
			if (locationProviders != null && locationProviders.length > 0) {
				for (int i = 0; i < locationProviders.length; i++) {
					if (locationProviders[i]
							.equalsIgnoreCase("gps")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// 当横竖屏切换时，重设宽和高
		private boolean initSize() {
			boolean bRe = false;
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();

			width = display.getWidth();
			height = display.getHeight();
			
			if(width<height){
				isVertical=true;
			}else{
				isVertical=false;
			}

			if (width != SCREEN_WIDTH || height != SCREEN_HEIGHT) {
				//屏幕宽和高都取偶数
				SCREEN_WIDTH = width / 2 * 2;
				SCREEN_HEIGHT = height / 2 * 2;
				bRe = true;
			}
			return bRe;
		}
	
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Re-lays out only when the size actually changed, not on every configuration change.
			if (initSize()) {
				setViewOrientation();
			}
		}
		
		//根据屏幕方向进行布局
		private void setViewOrientation(){
			// Landscape puts the sky plot on the left, centred vertically, with text, chart and
			// buttons to its right. Portrait stacks text, plot and chart. Passing 0 as the anchor
			// clears a rule set by the other branch.
			if(!isVertical){
				textRl.addRule(RelativeLayout.RIGHT_OF, R.id.ll_satellite);
				
				satelliteRl.addRule(RelativeLayout.BELOW, 0);
				satelliteRl.addRule(RelativeLayout.CENTER_IN_PARENT);
				satelliteRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				accuracyRl.addRule(RelativeLayout.RIGHT_OF, R.id.ll_satellite);
				accuracyRl.addRule(RelativeLayout.BELOW, R.id.ll_state_speed_text);
				
				buttonRl.addRule(RelativeLayout.RIGHT_OF, R.id.ll_satellite);
				ll_bollow_button_1.setOrientation(LinearLayout.VERTICAL);
			}else{
				textRl.addRule(RelativeLayout.RIGHT_OF, 0);
				
				satelliteRl.addRule(RelativeLayout.BELOW, R.id.ll_state_speed_text);
				satelliteRl.addRule(RelativeLayout.CENTER_IN_PARENT,0);
				satelliteRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
				
				accuracyRl.addRule(RelativeLayout.RIGHT_OF,0);
				accuracyRl.addRule(RelativeLayout.BELOW, R.id.ll_satellite);
				
				buttonRl.addRule(RelativeLayout.RIGHT_OF,0);
				ll_bollow_button_1.setOrientation(LinearLayout.HORIZONTAL);
			}
			// Posts an immediate refresh so the charts are rebuilt with the new layout.
			mHandler.removeMessages(1007);
			mHandler.sendEmptyMessage(1007);
		}
	
	@Override
	public void onClick(View v) {
		int flag = v.getId();
		switch (flag) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true consumes every key, not only Back.
		return true;
	}
	
	/**
	 * Converts metres per second to rounded km/h, e.g. 10 m/s gives "36km/h".
	 */
	public static String formatKMH(float meter) {
		int km = Math.round(meter * 3600 / 1000);
		return km + "km/h";
	}
	

	/**
	 * Scales a signal strength to a bar height in pixels using integer maths, e.g. 50 gives 21.
	 */
	private int formatStrength(int strength){
		return strength*42/100;
	}
    
	/**
	 * Builds one chart column: a label square of side accuracyWidth with the bar above it,
	 * bottom-aligned to the chart.
	 */
	private View createItemView(int position,int stateID, int stateLeft,int stateHeight) {
		View stateItemView = mMainInflater.inflate(R.layout.gps_stateinfo_item,null);
		View v_gps_stateinfo_item_state=stateItemView.findViewById(R.id.v_gps_stateinfo_item_state);
		
		TextView text = (TextView) stateItemView.findViewById(R.id.tv_gps_stateinfo_item_name);
		text.setText(String.valueOf(stateID));
		
		LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(accuracyWidth, stateHeight);
		v_gps_stateinfo_item_state.setLayoutParams(ll);
		v_gps_stateinfo_item_state.setBackgroundColor(COLORS[position]);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				accuracyWidth, accuracyWidth+stateHeight);
		rl.leftMargin = stateLeft;
		// Bottom-aligns the column: with accuracyHeight 100, accuracyWidth 20 and bar height 21,
		// the top margin is 59, so the column ends at 100.
		rl.topMargin = accuracyHeight - stateHeight -accuracyWidth;
		stateItemView.setLayoutParams(rl);
		return stateItemView;
	}

	/**
	 * Twenty colours, the second ten repeating the first. They are indexed by satellite position,
	 * so a satellite's bar and its sky-plot dot share a colour.
	 */
	public static final int[] COLORS=new int[]{
        -256,
        -32768,
        -65281,
        -16744193,
        -8388353,
        -8323073,
        -8355840,
        -16744384,
        -8355585,
        -8323328,
        -256,
        -32768,
        -65281,
        -16744193,
        -8388353,
        -8323073,
        -8355840,
        -16744384,
        -8355585,
        -8323328,
		};
	
	private View createSatelliteItemView(int position,int num,int satelliteLeft,int satelliteTop) {
		View sateItemView = mMainInflater.inflate(R.layout.stalliate_state, null);

		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setColor(COLORS[position]);
		mDrawable.setBounds(0, 0, accuracyWidth, accuracyWidth);
		sateItemView.setBackgroundDrawable(mDrawable);
		
		TextView text = (TextView) sateItemView.findViewById(R.id.stalliate_num);
		text.setText("" + num);
		
		//以卫星图中心为原点定位，再加15的偏移
		RelativeLayout.LayoutParams r1 = new RelativeLayout.LayoutParams(accuracyWidth,
				accuracyWidth);
		// Converts centre-relative offsets to margins: x adds to the centre, y subtracts because
		// screen y grows downward. Half the dot size is removed to centre the dot, and 15 re-adds
		// the inset taken off in initInfo.
		r1.leftMargin = gps_width / 2 + satelliteLeft
				- accuracyWidth / 2 + 15;
		r1.topMargin = gps_height/2-satelliteTop-accuracyWidth / 2 + 15;

		sateItemView.setLayoutParams(r1);
		return sateItemView;
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshGps();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gpsState_bGpsRuning=false;
	}

	
	
}
