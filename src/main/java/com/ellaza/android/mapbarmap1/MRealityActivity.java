/*
 * Shows nearby points of interest over a camera scanner screen and lets the user choose which
 * category is scanned. A background thread posts a message every two seconds, and a main-thread
 * handler then pushes the current position into the base scanner. When startScaningResult gets a
 * non-zero point it starts an asynchronous nearby search; onResult stores the list and wakes a
 * second handler, which converts it, adds a bearing to each POI and passes it to setScanResult,
 * and onResultChanged lists at most two POIs plus a "more" row. Category lists come from the
 * application's memory cache, then a file on external storage, then the server, and the chosen
 * category lives in static fields shared by every instance.
 */
package com.ellaza.android.mapbarmap1;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.search.SearchListResultActivity;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.SearchUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.scanner.MScannerActivity;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.search.util.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 实景
 */
public class MRealityActivity extends MScannerActivity implements
		View.OnClickListener, SearcherListener {

	// 记录实景选择的类型.
	public static final String SP_SCANNER_TYPE = "scanner_type";
	public static final String SP_SCANNER_NAME = "scanner_name";
	public static final String SP_TYPENO = "typeNO";
	public static final String SP_SUBTYPENO = "subtypeNO";

	/**
	 * Indexes of the chosen top-level category and of its child in infotypelist; they are static,
	 * so the choice carries over to the next instance of this screen and preselects the dialogs.
	 */
	public static int typeNO = 0;
	public static int subtypeNO = 0;

	/**
	 * Type code sent with each nearby search and the label shown on the type button; both are
	 * replaced together when a sub-category is committed.
	 */
	public static String scanner_type = "110";
	public static String scanner_name = "中餐馆";

	/**
	 * Volatile because the refresh thread reads both flags while lifecycle callbacks on the main
	 * thread write them.
	 */
	private volatile boolean bScanning = true;
	private volatile boolean bDestroyed = false;
	private static String city_name = "";

	/**
	 * Shared holder of the current category code and name, rewritten before each search and on
	 * each sub-category pick.
	 */
	public static InfoTypeObject mInfoTypeObject = new InfoTypeObject();

	/**
	 * Orientation to restore when leaving: 1 requests portrait, 2 landscape, and any other value
	 * leaves the current request as it is.
	 */
	public static int mapViewOrientation = 0;

	// UI组件变量
	private ListView lv_scanner_result_list;
	private TextView tv_scanner_noresult;
	private Button btn_scanner_type;
	private TextView tv_scanner_title;

	// 主要变量
	private Point mPoint;
	/**
	 * Kept so that a second tap on the type button does not open another top-level dialog while
	 * one is showing.
	 */
	private MRotateDialog mChoseDialog;

	private MRotateDialog mSubChoseDialog;

	/**
	 * Preference key for the time the category list was last written to external storage,
	 * formatted as yyyy-MM-dd HH:mm:ss.
	 */
	private final String CATEGORY_CREATE_TIME = "category_create_time";
	/**
	 * Age limit handed to SearchUtil.isCacheOverdue together with the stored write time.
	 */
	private final int overdueDay = 3;

	// 搜索实例对象
	private POISearcher poiSearcher;

	// 搜索结果列表
	public static List<Object> search_result_vPois;

	/**
	 * Raw result of the latest nearby search, set in onResult and read later by handler.
	 */
	private List<Object> resultPoiList;

	// 搜索类别列表
	private List<InfoTypeObject> infotypelist;

	// 扫描展现poi结果.
	public static Vector<MPoiObject> resultPOIs;

	/**
	 * Pending top-level choice while the sub-category dialog is open; it is copied to typeNO only
	 * when a sub-category is picked, so cancelling keeps the old choice.
	 */
	private int tempTypeNO = 0;
	private int tempSubTypeNO = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is a string and is parsed here; from level 11 on, returning false
		// means no options menu is shown.
		int nVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (nVersion >= 11) {
			return false;
		} else { // 小于11级 则使用原先的 菜单
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lv_scanner_result_list = (ListView) findViewById(R.id.lv_scanner_result_list);
		tv_scanner_noresult = (TextView) findViewById(R.id.tv_scanner_noresult);
		btn_scanner_type = (Button) findViewById(R.id.btn_scanner_type);
		
		tv_scanner_title = (TextView) findViewById(R.id.tv_scanner_title);
		// Re-lays the title at the top, to the left of the type button, with wrap-content size.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_scanner_title
				.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.LEFT_OF, btn_scanner_type.getId());
		
		btn_scanner_type.setOnClickListener(this);

		// The searcher reports both nearby POIs and category lists back through onResult.
		poiSearcher = new POISearcherImpl(this);
		poiSearcher.setOnResultListener(this);

		// Shows the saved category name and pushes a fresh position into the scanner.
		setType(scanner_name);

		new Thread() {
			@Override
			public void run() {
				// The loop ends when onDestroy sets bDestroyed, and refreshes only while the
				// screen is started (bScanning); each refresh runs on the handler's thread, not
				// this one.
				while (!bDestroyed) {
					try {
						if (bScanning) {
							mHandler.removeMessages(0);
							mHandler.sendEmptyMessage(0);
						}
						Thread.sleep(2000);
					} catch (Exception e) {

					}

				}
			}
		}.start();

		// Runs after the searcher exists, because it may start a network category request.
		getCategory();
	}

	@Override
	public void onStart() {
		super.onStart();
		bScanning = true;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Only pauses the periodic refresh while the screen is not visible; the thread keeps
		// looping.
		bScanning = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Makes the refresh thread leave its loop within about one two-second sleep.
		bDestroyed = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_scanner_type:
			// Without network the no-connection toast is shown; with network but no category list
			// yet, or with the dialog already open, the tap does nothing.
			if (checkNetState()) {
				if (infotypelist != null && infotypelist.size() > 0
						&& (mChoseDialog == null || !mChoseDialog.isShowing())) {
					int size = infotypelist.size();
					String[] typeNames = new String[size];
					for (int i = 0; i < size; i++) {
						typeNames[i] = infotypelist.get(i).getTypeName();
					}
					// The current typeNO is preselected in the list.
					showChoseDialog(getString(R.string.termdata_type),
							typeNames, typeNO);
				}
				break;
			}
			showToast();
			break;
		default:
			break;
		}
	}

	@Override
	public int getContentViewResId() {
		return R.layout.layer_reality;
	}

	@Override
	public Point getMyLocalPoint() {
		// Converts the application's last position from 1e6-scaled degrees to 1e5-scaled ones,
		// with x as longitude and y as latitude; for example longitude 116397000 becomes x
		// 11639700, and null is returned when no position is known.
		GeoPoint geoPoint = ((MapApplication) getApplicationContext())
				.getMyPosition();
		Point point = null;
		if (geoPoint != null) {
			Point pt = new Point(geoPoint.getLongitudeE6(), geoPoint
					.getLatitudeE6());
			point = new Point(pt.x / 10, pt.y / 10);
		}
		return point;
	}

	@Override
	public int getPreviewResId() {
		return R.id.scanner_preview;
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
	}

	@Override
	public void onBackActivity() {
		if (mapViewOrientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mapViewOrientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		goBack(this);
	}

	@Override
	public void startScaningResult(Point pt) {
		mPoint = pt;
		// A zero coordinate means no usable position, such as the (0,0) point setType pushes; the
		// list is then hidden and the scan result cleared.
		if (pt.x != 0 && pt.y != 0) {
			lv_scanner_result_list.setVisibility(View.VISIBLE);
			tv_scanner_noresult.setVisibility(View.GONE);
			// The search is asynchronous; its result arrives in onResult and is drawn by handler
			// using mPoint as the centre.
			city_name = ((MapApplication) getApplicationContext()).getMyCity();
			poiSearcher.searchNearPoiByLatLon("", city_name, scanner_type,
					pt.y, pt.x, 150, 1, "");

			mInfoTypeObject.setTypeCode(scanner_type);
			mInfoTypeObject.setTypeName(scanner_name);
		} else {
			lv_scanner_result_list.setVisibility(View.GONE);
			tv_scanner_noresult.setVisibility(View.VISIBLE);
			setScanResult(null);
		}
	}

	@Override
	public void onResultChanged(final Vector<MPoiObject> pois) {
		// A new adapter is built for each result; it shows at most three rows, as described in
		// ResultAdapter.
		lv_scanner_result_list.setAdapter(new ResultAdapter(this, pois));

		lv_scanner_result_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						// Rows 0 and 1 are POIs; the only other row is the "more" row at position
						// 2.
						if (position < 2) {
							onTapToItem(pois.elementAt(position));
						} else {
							// 转向lv页面.
							search_result_vPois = obtainPOIObject(pois);
							// The total count is stored on the first converted POI, and the whole
							// list is kept in the static search_result_vPois before the list
							// screen opens.
							POIObject poi = (POIObject) search_result_vPois
									.get(0);
							poi.setTotalCount(search_result_vPois.size());
							Bundle bundle = new Bundle();
							bundle.putString("from", "realityactivity");
							bundle.putString("type", btn_scanner_type.getText()
									.toString());
							bundle.putString("cityName", city_name);
							goTo(MRealityActivity.this,
									SearchListResultActivity.class, bundle);
						}
					}
				});
	}

	/**
	 * 数据格式化(com.ellaza.android.mapbarmap1.pojo.POIObject ->
	 * com.ellaza.android.search.poi.POIObject)
	 * 
	 * @param vPois
	 * @return
	 */
	private List<Object> obtainPOIObject(Vector<MPoiObject> vPois) {
		List<Object> pois = new ArrayList<Object>();
		for (int i = 0; i < vPois.size(); i++) {
			// Every element must be a pojo.POIObject, or the cast throws ClassCastException.
			com.ellaza.android.mapbarmap1.pojo.POIObject poi = (com.ellaza.android.mapbarmap1.pojo.POIObject) vPois
					.elementAt(i);
			pois.add(PoiTransferUtil.transferToPOI(poi));
		}
		return pois;
	}

	/**
	 * 数据格式化(com.ellaza.android.search.poi.POIObject ->
	 * com.ellaza.android.mapbarmap1.pojo.POIObject)
	 * 
	 * @param vPois
	 * @param ctrPoi
	 * @return
	 */
	private Vector<MPoiObject> obtainPoiObject(List<Object> vPois, Point ctrPoi) {
		Vector<MPoiObject> pois = new Vector<MPoiObject>();
		int len = vPois.size();
		String cityName = ((MapApplication)getApplicationContext()).getMyCity();
		for (int i = 0; i < len; i++) {
			// Each POI is tagged with the current city and, in its link field, with the bearing
			// from ctrPoi as a decimal string such as "135".
			MPoiObject poi = PoiTransferUtil.transferToOur(vPois.get(i));
			poi.setRegionName(cityName);
			// ctrPoi must be non-null; handler passes mPoint, which the latest startScaningResult
			// set.
			int rotate = getImgRotate(ctrPoi.x, ctrPoi.y, poi.getLon(), poi
					.getLat());
			poi.setLink(rotate + "");
			pois.addElement(poi);
		}
		return pois;
	}

	/**
	 * 计算图标旋转角度.
	 * 
	 * @param S_x 中心点经度
	 * @param S_y 中心点纬度
	 * @param E_x poi经度
	 * @param E_y poi纬度
	 * @return 角度(0-360)
	 */
	private int getImgRotate(int S_x, int S_y, int E_x, int E_y) {
		double yx;
		// Works on absolute differences and then picks the quadrant, with 0 as north (POI at
		// larger y) and angles growing clockwise; centre (0,0) and POI (10,-10) give
		// atan(10/10)=45, east and south, so 180-45=135, while POI (-10,10) gives 360-45=315.
		double yDelta_a = Math.abs(S_x - E_x);
		double yDelta_b = Math.abs(S_y - E_y);
		// A zero y difference makes the division infinite and atan yield 90, so a POI due east
		// gives 90 and due west 270; if both differences are zero the result is NaN and Math.round
		// returns 0.
		yx = Math.atan(yDelta_a / yDelta_b) * 180.0 / Math.PI;
		if (S_x <= E_x) { // poi在东侧
			if (S_y > E_y) { // poi在南侧
				yx = 180 - yx;
			}
		} else { // poi在西侧
			if (S_y >= E_y) { // poi在南侧
				yx += 180;
			} else {
				yx = 360 - yx;
			}
		}
		return (int) Math.round(yx);
	}

	@Override
	public void onTapToItem(MPoiObject poi) {
		// Cast to pojo.POIObject so it can go into the bundle as a Serializable under the key
		// "poi".
		com.ellaza.android.mapbarmap1.pojo.POIObject mPoi = (com.ellaza.android.mapbarmap1.pojo.POIObject) poi;
		Bundle bundle = new Bundle();
		bundle.putSerializable("poi", mPoi);
		goTo(this, POIDetailActivity.class, bundle);
	}

	private void showChoseDialog(String title, String[] arrs, int checkedItem) {
		if (arrs != null) {
			MRotateDialog.Builder builder = new MRotateDialog.Builder(this);
			builder.setTitle(title);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consumes the search key while the dialog is open; every other key is passed
					// on.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}

			});
			
			builder.setSingleChoiceItems(arrs, checkedItem,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
								// which indexes infotypelist in the same order in which onClick
								// built the names.
								final int size = infotypelist.get(which)
										.getChildren().size();
								final List<InfoTypeObject> subinfotypelist = infotypelist
										.get(which).getChildren();

								tempTypeNO = which;

								String[] typeNames = new String[size];
								for (int i = 0; i < size; i++) {
									typeNames[i] = subinfotypelist.get(i)
											.getTypeName();

								}

								// Reopening the category already in use preselects its current
								// sub-category; a different category starts at 0.
								tempSubTypeNO = typeNO == tempTypeNO ? subtypeNO
										: 0;
								
									showSubChoseDialog(
											getString(R.string.termdata_type),
											typeNames, tempSubTypeNO, which);
									dialog.dismiss();
								

						}
					});
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			mChoseDialog = builder.create();
			mChoseDialog.show();
		}
	}

	private void showSubChoseDialog(String title, String[] arrs,
			int checkedItem, final int parentType) {

		if (arrs != null) {
			MRotateDialog.Builder builder = new MRotateDialog.Builder(this);
			builder.setTitle(title);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}

			});
			builder.setSingleChoiceItems(arrs, checkedItem,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
								// parentType is the top-level index captured when this dialog was
								// built.
								InfoTypeObject tempObject = infotypelist.get(
										parentType).getChildren().get(which);

								// Commits the choice: the static type code, the name and both
								// indexes change together, then setType updates the button and
								// pushes a new position so the next search uses the new code.
								scanner_type = tempObject.getTypeCode();
								mInfoTypeObject.setTypeCode(tempObject
										.getTypeCode());
								mInfoTypeObject.setTypeName(tempObject
										.getTypeName());
								typeNO = tempTypeNO;
								subtypeNO = which;
								scanner_name = tempObject.getTypeName();
								setType(scanner_name);
								dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	private void setType(String typename) {
		btn_scanner_type.setText(typename);
		// (0,0) is the value startScaningResult treats as no position; the real position is set
		// right after, or null when none is known.
		setMyLocalPoint(new Point(0, 0));

		setMyLocalPoint(getMyLocalPoint());
	}

	@Override
	public void onResult(Object arg0, int arg1, int arg2) {
		Message msg = Message.obtain();
		msg.what = 1;
		switch (arg1) {
		// Code 2 carries a nearby POI list; it is only stored here and converted later in handler.
		case 2:
			resultPoiList = (List<Object>) arg0;
			handler.sendEmptyMessage(0);
			break;
		// Code 204 carries the category list: it is written to external storage when mounted, the
		// write time goes to preferences so getCategory can judge the file's age, and the list is
		// kept in the application for later instances.
		case 204:
			infotypelist = (List<InfoTypeObject>) arg0;
			if (infotypelist != null && infotypelist.size() != 0) {
				// 本地缓存
				if (Environment.getExternalStorageState().equals("mounted")) {
					File file = Environment.getExternalStorageDirectory();
					String dir = file.getPath();
					boolean saveToCard = SearchUtil.saveCategory(dir,
							infotypelist);
					if (saveToCard) {
						// 写入首选项.
						SimpleDateFormat sd = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String createTime = sd.format(new Date(System
								.currentTimeMillis()));
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(CATEGORY_CREATE_TIME, createTime);
						editor.commit();
					} else {
						Log.e("SearchRound", "save category error.");
					}
				}
				MapApplication app = (MapApplication) getApplicationContext();
				app.setSearchCategoryList(infotypelist);
			}
			break;
		}
	}

	// 获取分类.
	public void getCategory() {
		// 内存缓存(减少文件的读取)
		MapApplication app = (MapApplication) getApplicationContext();
		// Memory comes first: a list the application already holds is reused without reading the
		// file or asking the network.
		List<InfoTypeObject> tempCategoryList = app.getSearchCategoryList();
		if (tempCategoryList != null && tempCategoryList.size() >= 0) {
			this.infotypelist = tempCategoryList;
			return;
		}

		// 首选项
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing timestamp reads as the empty string and is passed to isCacheOverdue unchanged.
		String createTime = sp.getString(CATEGORY_CREATE_TIME, "");
		boolean isCacheOverdue = SearchUtil.isCacheOverdue(createTime,
				overdueDay);
		// 本地缓存.
		if (isCacheOverdue) {
			// 重新从服务端获取
			if (checkNetState()) {
				poiSearcher.searchNearInfoType();
			} else {
				showToast();
			}
		} else {
			// 读取缓存
			if (Environment.getExternalStorageState().equals("mounted")) {
				File file = Environment.getExternalStorageDirectory();
				String dir = file.getPath();
				// The cache is not overdue, so the file is read; if storage is unmounted or the
				// read gives null, the code falls back to the network.
				tempCategoryList = SearchUtil.readCategory(dir);
				if (tempCategoryList != null && tempCategoryList.size() >= 0) {
					this.infotypelist = tempCategoryList;
					return;
				}
			}
			// 从网络获取
			if (checkNetState()) {
				poiSearcher.searchNearInfoType();
			} else {
				showToast();
			}
		}

	}

	// 处理周边搜索结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Nothing is shown for a null or empty result, so the previous scan result stays on
			// screen.
			if (resultPoiList != null && !resultPoiList.isEmpty()) {
				Vector<MPoiObject> vPois = obtainPoiObject(resultPoiList,
						mPoint);
				if (vPois != null && !vPois.isEmpty()) {
					setScanResult(vPois);
				}
			}
		}
	};

	// 定时刷新当前位置
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Runs on the main thread, so the base scanner is updated there even though the
				// timer loop runs on a worker thread.
				setMyLocalPoint(getMyLocalPoint());
				break;
			}
		};
	};

	private void showToast() {
		// A custom-view toast with the no-connection layout, placed at the right edge with a
		// 50-pixel offset.
		Toast mToast = new Toast(this);
		mToast.setView(LayoutInflater.from(this).inflate(
				R.layout.rotate_alert_noconn, null));
		mToast.setGravity(Gravity.RIGHT, 50, 0);
		mToast.show();

	}

	private class ResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<MPoiObject> mPois = null;
		/**
		 * mCount is the row count: 0 for a null vector, the POI count up to 2, otherwise 3 (two
		 * POIs plus a "more" row), while nCurrentCount keeps the full size; for example 5 POIs
		 * give 3 rows, and the "more" row reports 5.
		 */
		private int mCount = 0;
		private int nCurrentCount = 0;

		public ResultAdapter(Context context, Vector<MPoiObject> vPois) {
			mInflater = LayoutInflater.from(context);
			mPois = vPois;
			if (mPois != null) {
				nCurrentCount = mPois.size();
				if (nCurrentCount > 2) {
					mCount = 3;
				} else {
					mCount = nCurrentCount;
				}
			} else {
				mCount = 0;
			}

		}

		public int getCount() {
			return mCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// 通过返回不同的int值或通过getItemViewType()让列表项自动回收.
		// 涉及方法有:getViewTypeCount(),getItemViewType()
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.reality_list_item,
						null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Position 2 exists only when mCount is 3, so mPois.get is never called with index 2
			// or above.
			if (position == 2) {
				holder.text1.setText(getString(R.string.view_text_moreresult));
				holder.text2.setText(String.format(
						getString(R.string.view_text_allcount), nCurrentCount));
				// text3 is hidden only in the "more" row; because that row has its own view type,
				// the hidden view is never recycled into a POI row, which does not reset
				// visibility.
				holder.text3.setVisibility(View.GONE);
			} else {
				com.ellaza.android.mapbarmap1.pojo.POIObject poi = (com.ellaza.android.mapbarmap1.pojo.POIObject) mPois.get(position);
				String name = Utils.formatStr(poi.getName());
				String address = Utils.formatStr(poi.getAddress());
				holder.text1.setText((position + 1) + "." + name);
				holder.text2.setText(address);
				holder.text3.setText(poi.getDirection()
						+ Tools.formatKM(poi.getDis()));

			}
			convertView.setId(position);
			return convertView;
		}

		public int getItemViewType(int position) {
			if (position == 2) {
				return 1;
			}
			return 0;

		}

		public int getViewTypeCount() {
			// There are two view types only when the "more" row can appear; otherwise positions
			// stay below 2 and getItemViewType always returns 0.
			return mCount == 3 ? 2 : 1;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
			TextView text3;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Statistics hooks are paired: pause here, resume in onResume.
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
}
