/*
 * Shows one bus line's details: a line search is started from the static busLineObj, which
 * setBusLineObj must fill before the screen opens. onResult passes results through mHandler, so
 * showData fills the text and the station list on the main thread. Tapping a station row opens the
 * map at that stop. A station's detail icon runs a keyword search, and the first result whose name
 * matches exactly opens StationDetailActivity. onDestroy saves the line and city in
 * MapApplication, so a relaunch with is_back_pressed redraws them from there without searching.
 */
package com.ellaza.android.mapbarmap1.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.search.util.Tools;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapBaseActivity;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.DetailHistoryData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.DriveOrWalkActivity;
import com.ellaza.android.mapbarmap1.route.LineReportErrorsActivity;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteObject.SegInfo;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One instance serves as the searcher callback, the click listener and the list item listener, so
 * every result and tap comes back to the methods below.
 */
public class LineDetailActivity extends MapJumpActivity implements
		SearcherListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView iv_error_report;
	private ImageView iv_share;
	private TextView tv_line_detail;
	private BusSearcherImpl busSearcher;
	private POISearcher poiSearcher;
	private ListView lv_station_name;
	private Button btn_back;
	private Button btn_look;
	private TextView tv_no_info;
	private TextView tv_line_name;
	/**
	 * Holds the line search result or the line restored from history and stays null until one
	 * arrives; the map, share and route actions read it.
	 */
	private BusLineObject lineDetail;
	/**
	 * Created in onCreate; message what 0 carries a line detail and what 1 carries a station
	 * search result list.
	 */
	private Handler mHandler;
	/**
	 * Taken from the "city" extra or from history, then passed to every search and stored on
	 * routes built by ConvertToBusObject.
	 */
	private String cityName;
	private ProgressBar progressbar_line_detail;
	public static final int BUNDLE_FROM_SEARCHLIST = 1;
	public static final String BUNDLE_KEY_NAME = "from";
	public static final String BUNDLE_KEY_CITY = "city";
	private ScrollView sv_busline;
	/**
	 * Static, so it outlives any one screen; its getDetail value is both the search query and the
	 * title shown by showData.
	 */
	private static BusLineObject busLineObj;
	/**
	 * Set when a station's detail icon is tapped and cleared after a match or an empty result;
	 * while non-null, a station lookup is pending.
	 */
	String station_full_name = null;
	int station_name_poistion;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is a string, so it is parsed. From Honeycomb on, returning false shows
		// no options menu, and older devices get the base class menu.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_line_detail);
		// onResult only posts messages here, so view updates run on the main thread that created
		// this handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showData((BusLineObject) msg.obj);
					break;
				// 站点搜索结果返回
				case 1:
					// station_full_name 在 addGotoListener 中点击时赋值
					if (msg.obj != null && station_full_name != null) {
						List stationList = (List) msg.obj;
						for (Object obj_station : stationList) {
							POIObject stationObject = PoiTransferUtil
									.transferToOur(obj_station);
							if (stationObject.getName().equals(
									station_full_name)) {
								// The search result gets this screen's city before it is handed
								// on.
								stationObject.setRegionName(cityName);
								Bundle bundle = new Bundle();
								bundle.putSerializable("poi", stationObject);
								goTo(LineDetailActivity.this,
										StationDetailActivity.class, bundle);
								station_full_name = null;
							}
						}
					} else {
						// A null result or a result with no pending tap clears the name, so a
						// later result cannot open a stale station.
						station_full_name = null;
					}
					break;
				}
			}
		};
		// Views must be bound before listeners are attached and before isBack, which may call
		// showData right away.
		initView();
		addListener();
		// Both searchers report back to this activity's onResult.
		busSearcher = new BusSearcherImpl(this);
		busSearcher.setOnResultListener(this);
		poiSearcher = new POISearcherImpl(this);
		poiSearcher.setOnResultListener(this);
		isBack();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		btn_look = (Button) findViewById(R.id.btn_look);
		tv_line_name = (TextView) findViewById(R.id.tv_line_name);
		tv_line_detail = (TextView) findViewById(R.id.tv_line_detail);
		lv_station_name = (ListView) findViewById(R.id.lv_station_name);
		sv_busline = (ScrollView) findViewById(R.id.sv_busline);
		progressbar_line_detail = (ProgressBar) findViewById(R.id.progressbar_search_line_detail);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_error_report = (ImageView) findViewById(R.id.iv_error_report);
		// measure(0, 0) asks for the icon's size with no limit before layout; that height becomes
		// the list's bottom padding.
		iv_share.measure(0, 0);
		findViewById(R.id.lv_station_name).setPadding(0, 0, 0,
				iv_share.getMeasuredHeight());
	}

	private void addListener() {
		btn_back.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_error_report.setOnClickListener(this);
		lv_station_name.setOnItemClickListener(this);
	}

	/**
	 * A true is_back_pressed extra restores from saved history. Otherwise a search runs only when
	 * a "city" extra exists, and with neither, nothing is loaded.
	 */
	private void isBack() {
		boolean isBack = getIntent().getBooleanExtra(
				"is_back_pressed", false);
		if (isBack) {
			initFromHistory();
		} else {
			if (getIntent().getStringExtra("city") != null) {
				initLineInfo();
			}
		}
	}

	private void initLineInfo() {
		// The action buttons stay disabled until showData gets a line detail that is not null.
		setViewEnable(false);
		if (getIntent() != null) {
			cityName = getIntent().getStringExtra("city");
		}

		// With no busLineObj set, no request is made and the progress bar stays visible.
		if (busLineObj != null) {
			DisplayMetrics line_dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(line_dm);
			int line_screen_width = line_dm.widthPixels;
			int line_screen_height = line_dm.heightPixels;
			// Without a network, no search is sent: the bar is hidden, the line name is shown with
			// the no-info text, and a toast appears.
			if (checkNetState()) {
				busSearcher.searchLineDetailByLine(busLineObj.getDetail(),
						cityName, line_screen_height, line_screen_width);
			} else {
				progressbar_line_detail.setVisibility(View.GONE);
				tv_line_name.setText(busLineObj.getDetail());
				tv_no_info.setVisibility(View.VISIBLE);
				Toast.makeText(this,
						getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onResult(Object result, int type, int code) {
		// Type 102 results are cast to BusLineObject and stored in lineDetail before the message
		// is posted; type 206 results go on as a station list. Other types are ignored.
		switch (type) {
		case 102:
			lineDetail = (BusLineObject) result;
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = 0;
			mHandler.sendMessage(msg);
			break;
		case 206:
			List list = (List) result;
			Message message = Message.obtain();
			message.obj = result;
			message.what = 1;
			mHandler.sendMessage(message);
			break;
		}
	}

	public void showData(BusLineObject lineDetail) {
		progressbar_line_detail.setVisibility(View.GONE);
		// The title always comes from the static busLineObj, not from the result passed in.
		tv_line_name.setText(busLineObj.getDetail());
		if (lineDetail == null || lineDetail.getDetail() == null) {
			tv_no_info.setVisibility(View.VISIBLE);
		} else {
			setViewEnable(true);
			// Segments separated by ';' are joined with newlines and no trailing one, e.g. "a;b;c"
			// becomes "a\nb\nc".
			String[] lines = lineDetail.getDetail().split(";");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < lines.length; i++) {
				if (i == lines.length - 1) {
					sb.append(lines[i]);
				} else {
					sb.append(lines[i]).append("\n");
				}
				
			}
			tv_line_detail.setText(sb);
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			if (lineDetail.getTurnDetail() != null) {
				String[] stations = lineDetail.getTurnDetail().split(";");
				for (int j = 0; j < stations.length; j++) {
					HashMap<String, Object> hmp = new HashMap<String, Object>();
					if (stations[j] == null) {
						return;
					}
					// Each station entry has the form "name@x,y"; only the name before '@' is kept
					// here.
					String stationName = stations[j].split("@")[0];
					hmp.put("stationName", stationName);
					list.add(hmp);
				}
				new SimpleAdapter(this, list,
						R.layout.bus_line_detail_item,
						new String[] { "stationName", },
						new int[] { R.id.tv_station_name_detail });
				// The list's data comes from ConvertToBusObject, which parses the same turn detail
				// again.
				StationAdapter adapter = new StationAdapter(this,
						ConvertToBusObject(lineDetail));
				lv_station_name.setAdapter(adapter);

				// 滚动到顶端
				mHandler.post(mScrollView);
			}
		}
	}

	/**
	 * 将搜索返回的公交线路数据转换为 RouteObject，
	 * 用于地图上的线路显示和公交站点列表。
	 */
	public RouteObject ConvertToBusObject(BusLineObject lineDetail) {
		// Every "name@x,y" entry adds a SegInfo with the station name and point, the same point to
		// linePath and the name to mRedPOIs, so index i refers to the same station in all three.
		// Returns null when lineDetail or its turn detail is null.
		RouteObject routeObj = null;
		if (lineDetail == null) {
			return null;
		} else {
			routeObj = new RouteObject();
			Vector<SegInfo> vSegInfos = new Vector<SegInfo>();
			// 从起点到终点的路线点
			ArrayList<Point> linePath = new ArrayList<Point>();
			// 公交站点名称列表
			List<String> mRedPOIs = new ArrayList<String>();
			
			if (lineDetail.getTurnDetail() == null) {
				return null;
			}
			String[] strs = lineDetail.getTurnDetail().split(";");
			// strs 存放公交线路上的所有站点
			for (int i = 0; i < strs.length; i++) {
				// Each entry must contain '@' followed by "x,y", e.g. "A@100,200" gives name "A"
				// and coordinates "100" and "200", each converted by Tools.getLocationNum.
				String[] opis = strs[i].split("@");
				// opis 存放每个站点的名称和经纬度
				SegInfo segInfo = new SegInfo(1, opis[0]);
				mRedPOIs.add(opis[0]);
				String[] locs = opis[1].split(",");
				Point point = new Point(Tools.getLocationNum(locs[0]),
						Tools.getLocationNum(locs[1]));
				segInfo.setActPoint(point);
				linePath.add(point);
				vSegInfos.add(segInfo);
			}
			
			routeObj.setSegInfos(vSegInfos);

			routeObj.setLinePath(linePath);
			routeObj.setmRedPOIs(mRedPOIs);
			routeObj.setMLat(lineDetail.getCenterLat());
			routeObj.setMLon(lineDetail.getCenterLon());
			routeObj.setMZoomLevel(lineDetail.getLevel());
			// The city is set on this route; the route built in onClick for btn_look carries none.
			routeObj.setCity(cityName);

		}
		return routeObj;
	}

	public void addGotoListener(ImageView iv_search_result_go_detail,
			final Point point, final String station_name) {
		// A tap stores the station name and then starts a keyword search; the handler's what 1
		// branch finishes the lookup.
		iv_search_result_go_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 按站点名称搜索，查看站点详情
				try {
					// Stored before the search starts so that the result can be matched against
					// it.
					station_full_name = station_name;
					busSearcher.searchStationByKeyword(cityName, station_name);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							LineDetailActivity.this,
							getResources().getString(R.string.rsf_without_info),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/*
	 * 公交站点列表适配器
	 */
	private class StationAdapter extends BaseAdapter {
		/**
		 * Built by ConvertToBusObject; its mRedPOIs and linePath run in parallel, so a row
		 * position indexes both.
		 */
		RouteObject routeObject;
		private LayoutInflater mInflater;

		public StationAdapter(Context mContext, RouteObject routeObject) {
			this.routeObject = routeObject;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return routeObject.getmRedPOIs().size();
		}

		@Override
		public Object getItem(int position) {
			// The item is the position itself; onItemClick uses only the position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (routeObject.getmRedPOIs().size() > 0) {
				// New rows are inflated once and keep their views in a ViewHolder tag; recycled
				// rows reuse it.
				if (convertView == null) {
					holder = new ViewHolder();

					convertView = mInflater.inflate(
							R.layout.bus_line_detail_item, null);
					holder.tv_station_name_item = (TextView) convertView
							.findViewById(R.id.tv_station_name_detail);
					holder.iv_station_detail = (ImageView) convertView
							.findViewById(R.id.iv_station_detail);
					

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// 填充数据
				String station_name = routeObject.getmRedPOIs().get(position);
				if (station_name != null && !"".equals(station_name)) {
					holder.tv_station_name_item.setText(station_name);
				} else {
					// A null or empty name is shown as a single space.
					holder.tv_station_name_item.setText(" ");
				}
				Point point = routeObject.getLinePath().get(position);
				// The listener is bound again on every call because a recycled row may now show a
				// different station.
				addGotoListener(holder.iv_station_detail, point, station_name);
				
				// The row's id is set to its position.
				convertView.setId(position);
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_station_name_item;
		ImageView iv_station_detail;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped position goes to the map as the route index, with route zoom 12 and show-all
		// off, handed over as MapApplication intent data instead of intent extras.
		MapApplication app = (MapApplication) getApplication();
		app.setRouteZoom(12);
		RouteObject routeobject = null;
		// The route is rebuilt from lineDetail on each tap.
		routeobject = ConvertToBusObject(lineDetail);
		MapViewActivity.setViewType(2);
		Object[] objs = { routeobject, position, false };
		MapApplication myApp = ((MapApplication) getApplicationContext());
		myApp.setIntentData(objs);
		myApp.setRouteShowAll(false);
		goTo(LineDetailActivity.this, MapViewActivity.class, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sharing goes through to_look with isShare true.
		case R.id.iv_share:
			to_look(0, true);
			break;
		case R.id.iv_error_report:
			Bundle bundle = new Bundle();
			// The report screen gets the line name as ROUTE_START, a blank ROUTE_END and
			// requestType "2".
			bundle.putString("ROUTE_START", tv_line_name.getText().toString());
			bundle.putString("ROUTE_END", " ");
			bundle.putString("requestType", "2");
			goTo(this, LineReportErrorsActivity.class, bundle);
			break;
		case R.id.btn_back:
			goBack(this);
			break;

		// 路线图
		case R.id.btn_look:
			// This route's path comes from lineLatlon, not from the station points.
			if (lineDetail != null
					&& !StringUtil.isNull(lineDetail.getTurnDetail())) {
				RouteObject routeObj = new RouteObject();
				Vector<SegInfo> vSegInfos = new Vector<SegInfo>();
				ArrayList<Point> linePath = new ArrayList<Point>();
				List<String> mRedPOIs = new ArrayList<String>();
				String[] strs = lineDetail.getTurnDetail().split(";");			
				
				 // The first "x,y" pair is absolute and each later pair is a change from the point
				 // before, e.g. "100,200;5,-3;2,4" gives (100,200), (105,197), (107,201).
				 String strLineLatLon[]=lineDetail.getLineLatlon().split(";"); // 线路坐标数组
				 
				 int lineLatLonSize = strLineLatLon.length;  // 数组长度
				 // 第一个点为起点的绝对坐标
				 String tempString[] = strLineLatLon[0].split(",");
				 int firstLat = Integer.parseInt(tempString[0]);  // x
				 int firstLon = Integer.parseInt(tempString[1]); // y
				 Point pt = new Point(firstLat, firstLon);
				 linePath.add(pt);
				 
				 int nextX = 0;
				 int nextY = 0;
				 
				 int lastX = 0;  // 上一个点 的 x
				 int lastY = 0;  // 上一个点 的 y

				 // 其余各点为相对上一个点的增量
				 for(int i = 1; i < lineLatLonSize; i++){
					 tempString = strLineLatLon[i].split(",");
					 // Taking point i-1 from linePath adds the changes up along the line.
					 lastX = linePath.get(i - 1).x;
					 nextX = lastX + Integer.parseInt(tempString[0]);
					 lastY = linePath.get(i-1).y;
					 nextY = lastY + Integer.parseInt(tempString[1]);
					 pt = new Point(nextX, nextY);
					 linePath.add(pt);
				 }
				
				
				// Stations only provide SegInfos and names here; their points do not join
				// linePath.
				for (int i = 0; i < strs.length; i++) {
					String[] opis = strs[i].split("@");
					
					String poiName = opis[0];

					SegInfo segInfo = new SegInfo(1, poiName);
					mRedPOIs.add(opis[0]);

					String[] locs = opis[1].split(",");
					// Station coordinates go through Tools.getLocationNum, while the path pairs
					// above use plain Integer.parseInt.
					int locationX = Tools.getLocationNum(locs[0]);
					int locationY = Tools.getLocationNum(locs[1]);

					Point pt1 = new Point(locationX, locationY);
					segInfo.setActPoint(pt1);

					vSegInfos.add(segInfo);
				}
				routeObj.setSegInfos(vSegInfos);
				routeObj.setLinePath(linePath);
				routeObj.setmRedPOIs(mRedPOIs);
				routeObj.setMLat(lineDetail.getCenterLat());  // 纬度
				routeObj.setMLon(lineDetail.getCenterLon());  // 经度
				routeObj.setMZoomLevel(lineDetail.getLevel());

				// This static flag is set before the map screen opens.
				DriveOrWalkActivity.isClickShareButton = true;

				MapViewActivity.setViewType(2);
				// The map receives the route, index 0 and the flag false.
				Object[] objs = { routeObj, 0, false };
				MapApplication myApp = ((MapApplication) getApplicationContext());
				myApp.setIntentData(objs);
				goTo(this, MapViewActivity.class, null);


			}
			break;
		}
	}

	private void to_look(int index, boolean isShare) {
		// index is used only when isShare is false; the only caller passes 0 with true.
		if (lineDetail != null) {
			RouteObject routeobject = null;
			routeobject = ConvertToBusObject(lineDetail);
			// 查看路线
			if (!isShare) {
				Object[] obj = new Object[] { routeobject, index, isShare };
				MapApplication myapp = ((MapApplication) getApplicationContext());
				MapViewActivity.setViewType(2);
				myapp.setIntentData(obj);
				goTo(this, MapViewActivity.class, null);
			} else {
				sendToFriend(routeobject);
			}
		} else {
			// Without line data, the user gets a get-data-fail toast.
			String str = this.getResources().getString(R.string.get_data_fail);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 分享给好友
	 */
	private void sendToFriend(RouteObject ro) {

		// Draws the route on the application's shared base activity map, centres and zooms it,
		// then opens the share dialog.
		MapApplication mApp = (MapApplication) getApplication();

		mApp.getMapView();

		final MapBaseActivity mapBaseActivity = mApp.getBaseActivity();

		// Same layout as the map intent data: route, position, share flag.
		Object[] objs = { ro, 0, true };

		if (objs == null)
			return;
		if (objs.length != 3)
			return;
		if (objs[0] == null) {
			return;
		}
		final RouteObject route_data = (RouteObject) objs[0];

		// The route goes to the line view, and the position from objs[1] is read through its
		// string form.
		mapBaseActivity.getLineView().setRouteObject((RouteObject) objs[0]);  // 路线画图
		mapBaseActivity.getLineView().setRoutePosition(
				StringUtil.str2Int("" + objs[1]));
		// 计算中点,取一个位置
		mapBaseActivity.getUiController().getMapController()
				.setCenter(getLineCenter(ro));
		mapBaseActivity.getLineView().showLineUI();
		int ZoomLevel = route_data.getMZoomLevel();
		// The scale is updated after the zoom is set.
		mapBaseActivity.getUiController().getMapController().setZoom(ZoomLevel);
		mapBaseActivity.getUiController().updateScale();

		if ((Boolean) objs[2]) {
			// After 10 ms on a new Handler, the zoom is set to the route level and then to the
			// default location zoom. The share text is then built and ShareDialogActivity started
			// with share type 21.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					int zoom = route_data.getMZoomLevel();
					mapBaseActivity.getUiController().getMapController()
							.setZoom(zoom);
					MapApplication myapp = ((MapApplication) getApplicationContext());
					// The final zoom is the app's default my-location zoom, which replaces the
					// route zoom set just before.
					int defaultZoom = myapp.getMyLocDefaultZoom();
					mapBaseActivity.getUiController().getMapController()
							.setZoom(defaultZoom);
					StringBuffer strEmailBody = new StringBuffer();
					strEmailBody.append(getString(R.string.share_line)
							+ "\n");
					// The text is the share_line heading followed by one line per SegInfo's info.
					for (int i = 0; i < route_data.getSegInfos().size(); i++) {
						strEmailBody
								.append(route_data.getSegInfos().get(i)
										.getInfo()).append("\n");
					}
					Intent share_intent = new Intent(LineDetailActivity.this,
							ShareDialogActivity.class);
					share_intent.putExtra(Configs.EXTRA_CONTENT,
							strEmailBody.toString());
					share_intent
							.putExtra(
									Configs.EXTRA_RENREN_SHARE_TYPE,
									21);
					startActivity(share_intent);
				}
			}, 10);
		}
	}

	/*
	 * 以首尾站点的中点作为线路中心点
	 */
	private static GeoPoint getLineCenter(RouteObject routeData) {
		// RouteObject 首个点和最后面的点,用于求中心点
		List<SegInfo> SegInfoList = routeData.getSegInfos();
		int startLat = SegInfoList.get(0).getActPoint().y;
		int startLon = SegInfoList.get(0).getActPoint().x;
		int endLat = SegInfoList.get(SegInfoList.size() - 1).getActPoint().y;
		int endLon = SegInfoList.get(SegInfoList.size() - 1).getActPoint().x;
		// Takes the midpoint of the first and last SegInfo points, y as latitude and x as
		// longitude, with integer division, then scales by 10. E.g. start (100,200) and end
		// (300,400) give lat 300, lon 200 and GeoPoint(3000, 2000).
		int lat = (startLat + endLat) / 2;
		int lon = (startLon + endLon) / 2;
		GeoPoint point = new GeoPoint(lat * 10, lon * 10);
		return point;
	}

	/**
	 * 控件联动操作。
	 */
	void setViewEnable(boolean b) {
		// The route, share and report controls are always enabled or disabled together.
		btn_look.setEnabled(b);
		iv_share.setEnabled(b);
		iv_error_report.setEnabled(b);
	}

	// 点击返回键，直接返回。

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bArgs;
		// The back key goes through the base class goBack and is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.goBack(this);
			bArgs = true;
		} else {
			bArgs = super.onKeyDown(keyCode, event);
		}
		return bArgs;
	}

	public static BusLineObject getBusLineObj() {
		// When nothing is set, a new empty BusLineObject is returned without being stored.
		if (busLineObj == null) {
			return new BusLineObject();
		}
		return busLineObj;
	}

	public static void setBusLineObj(BusLineObject busLineObj) {
		// Must be called before this screen starts, since initLineInfo and showData read it.
		LineDetailActivity.busLineObj = busLineObj;
	}
	
	private Runnable mScrollView = new Runnable() {
		@Override
		public void run() {
			// Puts the scroll view back at the top after new data is shown.
			sv_busline.scrollTo(0, 0);
		}
	};
	
	public void initFromHistory() {
		MapApplication myapp = ((MapApplication) getApplicationContext());
		// Reads the data that onDestroy saved; with no history, nothing is shown.
		DetailHistoryData historyData = myapp.getLineDetailHistoryData();
		if(historyData != null){
			lineDetail = historyData.getLineDetail();
			cityName = historyData.getCityName();
			showData(lineDetail);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The current line and city are saved even if null, replacing any earlier history.
		DetailHistoryData historyData = new DetailHistoryData();
		historyData.setLineDetail(lineDetail);
		historyData.setCityName(cityName);
		
		MapApplication myapp = ((MapApplication) getApplicationContext());
		myapp.setLineDetailHistoryData(historyData);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The statistics calls in onPause and onResume match each other.
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
}
