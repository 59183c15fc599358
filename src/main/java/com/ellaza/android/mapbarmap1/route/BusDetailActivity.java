/*
 * Shows the step-by-step detail of one public-transit route between a start and an end POI. The
 * activity reads the POIs, distance text and a link from its extras. It then asks a BusSearcher
 * for the transfer detail, and the searcher's onResult callback reaches mHandler, which fills the
 * list. When an extra flag marks a return visit, the state that onDestroy saved into
 * MapApplication replaces the extras, so an already loaded route is shown without searching again.
 * Clicks open the route on a map, share it as text, start navigation to the end point, or open an
 * error-report screen.
 */
package com.ellaza.android.mapbarmap1.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapBaseActivity;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.BusData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.RouteInfo;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.util.List;

/**
 * 　　* 公交详情　　
 */
public class BusDetailActivity extends MapJumpActivity implements
		SearcherListener, View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String BUNDLE_KEY_START_POI = "start_poi";
	public static final String BUNDLE_KEY_END_POI = "end_poi";
	public static final String BUNDLE_KEY_DISTANCE = "distance";
	public static final String BUNDLE_KEY_LINK = "link";
	/**
	 * Request code used with startActivityForResult in routeToNavigation, so onActivityResult can
	 * recognise the navigation launch and dismiss its progress dialog.
	 */
	private static final int DISSMISSDIALOG = 10;
	private TextView tv_title;
	/**
	 * Read from the "is_back_pressed" extra; when true, onCreate restores from the BusData held by
	 * MapApplication instead of starting from the extras alone.
	 */
	private boolean is_back_pressed = false;
	private TextView start_tv, end_tv;
	private TextView distance_tv;
	private BusSearcher busSearcher;
	private ListView listview_result;
	private ProgressBar progressBar_bus_detail;
	TextView tv_search_bus_detail_no_info;// 信息为空时

	private POIObject start_poi, end_poi;
	private RouteObject busRouteObject;
	private Button btn_return, btn_show_map;
	private String str_distance;
	private LinearLayout ll_bus_detail;

	private String link;
	/**
	 * Carries state across activity instances: it is read in getDataFromApp and written back into
	 * MapApplication in onDestroy, created there if still null.
	 */
	private BusData mBusData = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is a string, so it is parsed here; from level 11 on, returning false
		// means no options menu is shown.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_detail);
		setTitle(R.string.title_bus_list);
		// initView must run before initInfo, because setTextInfo writes into the text views that
		// initView looks up.
		initView();
		initInfo();
		if (is_back_pressed) {
			// Fields from the saved BusData overwrite those just read from the extras, but only
			// when the application holds BusData.
			getDataFromApp();
			if (start_poi != null && end_poi != null) {
				setTextInfo();
			}
			// A cached route is shown at once; without one, a saved link triggers a fresh search,
			// and with neither the screen keeps its initial state.
			if (busRouteObject != null) {
				setVisibility(View.VISIBLE);
				listview_result
						.setAdapter(new ResultAdapter(this, busRouteObject));
			} else if (link != null) {
				initListView();
			}
		} else {
			initListView();
		}

	}

	@Override
	protected void onResume() {
		// 以下是统计部分，勿删除
		super.onResume();
		// Undoes the setButtonEnable(false) done when navigation is launched, so the controls work
		// again after returning.
		setButtonEnable(true);
		MapbarExternal.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	/**
	 * 从MapApplication中获取数据
	 */
	private void getDataFromApp() {
		MapApplication app = (MapApplication) getApplicationContext();
		mBusData = app.getmBusData();
		if (mBusData != null) {
			busRouteObject = mBusData.getBusRouteObject();
			str_distance = mBusData.getStr_distance();
			start_poi = mBusData.getStart_poi();
			end_poi = mBusData.getEnd_poi();
			link = mBusData.getLink();
		}
	}

	private void initView() {
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);

		btn_show_map = (Button) findViewById(R.id.btn_show_map);
		btn_show_map.setVisibility(View.VISIBLE);
		iv_navigation = (ImageView) findViewById(R.id.iv_navigation);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_error_report = (ImageView) findViewById(R.id.iv_error_report);
		iv_error_report.setOnClickListener(this);
		progressBar_bus_detail = (ProgressBar) findViewById(R.id.progressBar_bus_detail);
		start_tv = (TextView) findViewById(R.id.start_tv);
		end_tv = (TextView) findViewById(R.id.end_tv);
		tv_search_bus_detail_no_info = (TextView) findViewById(R.id.tv_search_bus_detail_no_info);
		distance_tv = (TextView) findViewById(R.id.distance_tv);
		listview_result = (ListView) findViewById(R.id.listview_result);
		ll_bus_detail = (LinearLayout) findViewById(R.id.ll_bus_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.title_bus_list));
		// measure(0, 0) measures with unspecified specs, so the button has a height before layout;
		// the detail layout then gets bottom padding equal to that height.
		btn_show_map.measure(0, 0);

		findViewById(R.id.ll_bus_detail).setPadding(0, 0, 0,
				btn_show_map.getMeasuredHeight());
		btn_show_map.setOnClickListener(this);
		iv_navigation.setOnClickListener(this);
		// The navigation icon gets a click listener but stays hidden, so routeToNavigation is only
		// reachable if it is made visible elsewhere.
		iv_navigation.setVisibility(View.GONE);
		iv_share.setOnClickListener(this);

		listview_result.setOnItemClickListener(this);
		busSearcher = new BusSearcherImpl(this);
		busSearcher.setOnResultListener(this);
	}

	private void initInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				is_back_pressed = bundle.getBoolean("is_back_pressed", false);
				start_poi = (POIObject) bundle.getSerializable(BUNDLE_KEY_START_POI);
				end_poi = (POIObject) bundle.getSerializable(BUNDLE_KEY_END_POI);
				str_distance = bundle.getString(BUNDLE_KEY_DISTANCE);
				link = bundle.getString(BUNDLE_KEY_LINK);
				// Called only when extras exist; a POI that is null in the bundle leaves its text
				// view unchanged.
				setTextInfo();
			}
		}
	}

	private void setTextInfo() {
		if (start_poi != null) {
			// Text is the name, with ",address" appended only when the address is non-empty, e.g.
			// name "Station" and address "Main St" give "Station,Main St".
			StringBuffer sb = new StringBuffer(start_poi.getName());
			if (start_poi.getAddress() != null
					&& !"".equals(start_poi.getAddress())) {
				sb.append(",").append(start_poi.getAddress());
			}
			start_tv.setText(sb.toString());
		}
		if (end_poi != null) {
			StringBuffer sb = new StringBuffer(end_poi.getName());
			if (end_poi.getAddress() != null
					&& !"".equals(end_poi.getAddress())) {
				sb.append(",").append(end_poi.getAddress());
			}
			end_tv.setText(sb.toString());
		}

		if (str_distance != null && !"".equals(str_distance)) {
			distance_tv.setText(str_distance);
		}
	}

	private void initListView() {
		// 检测网络状态

		if (checkNetState() == false) {
			Toast.makeText(this,
					getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT).show();
		} else {
			// Screen width and height in pixels are passed to the searcher together with the link
			// and both POI names.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			setVisibility(View.GONE);
			// If either POI is missing, no search starts and the progress bar set visible just
			// above stays shown.
			if (start_poi != null && end_poi != null && busSearcher != null) {
				busSearcher.searchTransferDetail(link, start_poi.getName(), end_poi.getName(), screenHeight, screenWidth);
			}
		}
	}

	/**
	 * Any value other than View.GONE selects the results state: list visible, progress hidden.
	 */
	private void setVisibility(int gone) {
		if (gone == View.GONE) {
			listview_result.setVisibility(View.GONE);
			progressBar_bus_detail.setVisibility(View.VISIBLE);
		} else {
			listview_result.setVisibility(View.VISIBLE);
			progressBar_bus_detail.setVisibility(View.GONE);
		}

	}

	/**
	 * 接收异步回调的数据
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Empty result: hide the progress bar and show the no-information text instead of the
			// list.
			case GET_NULL:
				progressBar_bus_detail.setVisibility(View.GONE);
				tv_search_bus_detail_no_info.setVisibility(View.VISIBLE);
				break;
			// 104 matches the data type handled in onResult. The adapter reads busRouteObject,
			// which onResult stored before posting, and msg.obj (its segment list) is only checked
			// for null.
			case 104:
				if (msg.obj == null) {
					progressBar_bus_detail.setVisibility(View.GONE);
					tv_search_bus_detail_no_info
							.setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.VISIBLE);
					listview_result.setAdapter(new ResultAdapter(
							BusDetailActivity.this, busRouteObject));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message code onResult sends when the search returns a null route.
	 */
	private final int GET_NULL = 6;
	private ImageView iv_navigation, iv_share, iv_error_report;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			to_look(0, true);
			break;
		case R.id.iv_navigation:
			setButtonEnable(false);
			routeToNavigation();
			break;
		case R.id.iv_error_report:
			// Sends the displayed start and end text, exactly as setTextInfo built it, with
			// request type "2" to the error-report screen.
			Bundle bundle = new Bundle();
			bundle.putString("ROUTE_START", start_tv.getText()
					.toString());
			bundle.putString("ROUTE_END", end_tv.getText().toString());
			bundle.putString("requestType", "2");
			goTo(this, LineReportErrorsActivity.class, bundle);
			break;

		case R.id.btn_return:
			goBack(this);
			break;
		case R.id.btn_show_map:
			// 显示mapbar的地图
			DriveOrWalkActivity.isClickShareButton = true;
			to_look(0, false);
			break;
		}

	}

	/**
	 * 导航到此处
	 */
	private ProgressDialog intentProgress;

	private void routeToNavigation() {
		// Navigation is launched only when the destination name differs from the fixed literal
		// compared here; otherwise a toast is shown.
		if (!"我的位置".equals(end_poi.getName())) {
			intentProgress = DialogUtil.dialogProgress(
					BusDetailActivity.this,
					getString(R.string.mapnavi_launch_tip));
			Intent intent = new Intent();
			// Despite its name, latlon is built as "lon,lat" and passed under the "lonlat" key.
			String latlon = end_poi.getLon() + "," + end_poi.getLat();
			MapApplication app = (MapApplication) getApplicationContext();
			GeoPoint p = app.getMyPosition();
			if (p != null) {
				Location myloc = new Location("");
				// E6 coordinates are divided by 1,000,000 to get degrees, e.g. 39915000 becomes
				// 39.915.
				myloc.setLatitude(p.getLatitudeE6() / 1000000.0);
				myloc.setLongitude(p.getLongitudeE6() / 1000000.0);
				intent.putExtra("loc", myloc);
			}

			intent.putExtra("name", end_poi.getName());
			intent.putExtra("address", end_poi.getAddress());
			intent.putExtra("city", end_poi.getRegionName());
			intent.putExtra("lonlat", latlon);
			intent.putExtra("model", 0);
			intent.setClass(BusDetailActivity.this, MapNaviActivity.class);
			// The progress dialog opened above stays up until onActivityResult sees this request
			// code come back cancelled.
			startActivityForResult(intent, DISSMISSDIALOG);
		} else {
			DialogUtil.showToast(BusDetailActivity.this,
					R.string.toast_navigation_invalid);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result for the navigation request closes the dialog; any other result
		// code leaves it showing.
		if (resultCode == RESULT_CANCELED
				&& requestCode == DISSMISSDIALOG) {
			if (intentProgress != null) {
				intentProgress.dismiss();
			}
		}
	};

	/**
	 * index is the route segment to focus. The list passes position + 1, which lines up with the
	 * adapter skipping segment 0. isShare chooses between sharing and opening the map view.
	 */
	private void to_look(int index, boolean isShare) {
		if (busRouteObject != null) {
			if (!isShare) {
				// The map activity gets no extras; it receives the route, index and flag through
				// MapApplication's intent data, with view type 2 set first.
				Object[] obj = new Object[] { busRouteObject, index, isShare };
				MapApplication app = (MapApplication) getApplicationContext();
				MapViewActivity.setViewType(2);
				app.setIntentData(obj);
				goTo(this, MapViewActivity.class, null);
			} else {
				sendToFriend(busRouteObject);

			}
		} else {
			String str = getResources().getString(R.string.get_data_fail);
			Toast.makeText(BusDetailActivity.this, str, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 指定路线分享到朋友处
	 */
	private void sendToFriend(final RouteObject ro) {
		MapApplication mApp = (MapApplication) getApplication();
		mApp.getMapView();
		// Draws the route on the map of the application's base activity, not on this screen,
		// before the share text is built.
		final MapBaseActivity mapBaseActivity = mApp.getBaseActivity();
		Object[] objs = new Object[] { ro, 0, true };
		if (objs == null || objs.length != 3) {
			Toast.makeText(
					BusDetailActivity.this,
					getResources().getString(
							R.string.share_none_data), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {
			final RouteObject route_data = (RouteObject) objs[0];
			mapBaseActivity.getLineView().setRouteObject(route_data);
			// The position travels as an Object and is turned back into an int through its string
			// form, here always 0.
			mapBaseActivity.getLineView().setRoutePosition(
					StringUtil.str2Int("" + objs[1]));

			mapBaseActivity.getUiController().getMapController()
					.setCenter(getLineCenter(ro));
			mapBaseActivity.getLineView().showLineUI();

			int ZoomLevel = route_data.getMZoomLevel();
			mapBaseActivity.getUiController().getMapController()
					.setZoom(ZoomLevel);

			mapBaseActivity.getUiController().updateScale();
			if ((Boolean) objs[2] == true) {
				// The zoom changes and the share dialog run 10 ms later on a new Handler. The
				// delayed task sets the route zoom and then the default location zoom, so the
				// default is the one that stays.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						int zoom = route_data.getMZoomLevel();
						mapBaseActivity.getUiController().getMapController()
								.setZoom(zoom);
						MapApplication app = (MapApplication) getApplicationContext();
						int defaultZoom = app.getMyLocDefaultZoom();
						mapBaseActivity.getUiController().getMapController()
								.setZoom(defaultZoom);

						StringBuffer strEmailBody = new StringBuffer();
						strEmailBody.append(getString(R.string.share_line)
								+ "\n");
						// The share text is a header line followed by each segment's info on its
						// own line, including the first and last segments that the list hides.
						for (int i = 0; i < route_data.getSegInfos().size(); i++) {
							strEmailBody.append(
									route_data.getSegInfos().get(i).getInfo())
									.append("\n");
						}
						Intent share_intent = new Intent(
								BusDetailActivity.this,
								ShareDialogActivity.class);
						share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE,
								21);
						share_intent.putExtra(Configs.EXTRA_CONTENT,
								strEmailBody.toString());
						startActivity(share_intent);
					}
				}, 10);

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/** 获取线路中心点 */
	private static GeoPoint getLineCenter(RouteObject routeData) {
		// Centre is the integer midpoint of the first and last segments' action points, y as
		// latitude and x as longitude, then scaled by 10. For example, y values 3990000 and
		// 3992000 give 3991000, and the GeoPoint gets 39910000. Needs at least one segment.
		List<RouteObject.SegInfo> SegInfoList = routeData.getSegInfos();
		int startLat = SegInfoList.get(0).getActPoint().y;
		int startLon = SegInfoList.get(0).getActPoint().x;
		int endLat = SegInfoList.get(SegInfoList.size() - 1).getActPoint().y;
		int endLon = SegInfoList.get(SegInfoList.size() - 1).getActPoint().x;
		int lat = (startLat + endLat) / 2;
		int lon = (startLon + endLon) / 2;

		GeoPoint point = new GeoPoint(lat * 10, lon * 10);

		return point;
	}

	/** 点击事件处理 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((MapApplication) getApplication()).setRouteZoom(12);
		MapApplication app = (MapApplication) getApplicationContext();
		app.setRouteShowAll(false);
		to_look(position + 1, false);
	}

	/**
	 * Lists only the inner segments: the count is the segment total minus 2, and row p shows
	 * segment p + 1. For example, 5 segments give 3 rows showing segments 1 to 3.
	 */
	private class ResultAdapter extends BaseAdapter {
		private int mCount;
		private LayoutInflater mInflater;
		private RouteObject mRouteObject;

		public ResultAdapter(Context context, RouteObject routeObject) {
			mInflater = LayoutInflater.from(context);
			mRouteObject = routeObject;
			if (mRouteObject != null) {
				mCount = mRouteObject.getSegInfos().size() - 2;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bus_detail_item, null);
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.info.setTypeface(Typeface.MONOSPACE);
				holder.info.setPadding(4, 6, 4, 6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				if (mRouteObject != null) {
					// Rows past the inner-segment range keep whatever a recycled view already
					// showed.
					if (position < mRouteObject.getSegInfos().size() - 2) {
						RouteObject.SegInfo segInfo = mRouteObject
								.getSegInfos().get(position + 1);
						holder.icon1
								.setImageResource(RouteInfo.imgActions[segInfo
										.getAction()]);
						String str = Utils.formatStr(segInfo
								.getInfo());
						// The highlighted form is used when one was produced; the plain formatted
						// string is the fallback.
						Spanned tmpStr = formatHightLight(str);
						if (tmpStr != null && !"".equals(tmpStr)) {
							holder.info.setText(tmpStr);
						} else {
							holder.info.setText(str);
						}

					}
				}
			} catch (Exception e) {

			}
			// The view id is set to the row position on every bind, recycled views included.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			TextView info;
		}

	}

	/**
	 * 格式化字体高亮，即将特定的文字变成红色加粗
	 * 
	 * @param strWord
	 *            要格式化的文字
	 * @return
	 */
	private Spanned formatHightLight(String strWord) {
		if (strWord == null)
			return null;

		StringBuilder sb = new StringBuilder();
		// Each red POI name is searched, in list order, only in the text left after the previous
		// match. A name that appears earlier in the text than the previous match is not
		// highlighted, and only its first remaining occurrence is wrapped. Example: "A to B" with
		// names A, B: A is bolded and " to B" remains; B matches at 4, and since 4 + 1 >= 5 the
		// rest becomes empty and the loop stops.
		if (busRouteObject != null && busRouteObject.getmRedPOIs().size() > 0) {
			List<String> list = busRouteObject.getmRedPOIs();
			for (int i = 0; i < list.size(); i++) {
				int len = strWord.length();
				String redName = list.get(i);
				if (!"".equals(redName)) {
					int index = strWord.indexOf(redName);
					if (index != -1) {
						sb.append(strWord.substring(0, index));
						sb.append("<font color=\"0x6f1c20\"><b>" + redName
								+ "</b></font>");
						if (redName.length() + index >= len) {
							strWord = "";
							break;
						} else {
							strWord = strWord.substring(
									redName.length() + index, len);
						}

					}
				}
			}
		}
		// Whatever text is left after the last match is appended unchanged before the HTML is
		// parsed.
		sb.append(strWord);

		Spanned commentText = Html.fromHtml(sb.toString());
		return commentText;
	}

	@Override
	public void onResult(Object obj, int dataType, int arg2) {
		switch (dataType) {
		case 104:
			// The route is stored before the message is posted, because the handler builds its
			// adapter from this field, not from msg.obj.
			busRouteObject = (RouteObject) obj;
			if (busRouteObject != null) {
				List<RouteObject.SegInfo> segInfos = busRouteObject.getSegInfos();
				Message msg = new Message();
				msg.obj = segInfos;
				msg.what = 104;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(GET_NULL);
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Saves the current route, POIs, link and distance into MapApplication, so a later
		// instance started with "is_back_pressed" can show them without searching.
		if (mBusData == null) {
			mBusData = new BusData();
		}
		mBusData.setBusRouteObject(busRouteObject);
		mBusData.setEnd_poi(end_poi);
		mBusData.setStart_poi(start_poi);
		mBusData.setLink(link);
		mBusData.setStr_distance(str_distance);
		MapApplication app = (MapApplication) getApplicationContext();
		app.setmBusData(mBusData);
		super.onDestroy();
	}

	/**
	 * Disables or enables the list and every button and icon together; a navigation click disables
	 * them, and onResume enables them again.
	 */
	private void setButtonEnable(boolean isEnable) {
		listview_result.setEnabled(isEnable);
		btn_return.setEnabled(isEnable);
		btn_show_map.setEnabled(isEnable);
		iv_navigation.setEnabled(isEnable);
		iv_share.setEnabled(isEnable);
		iv_error_report.setEnabled(isEnable);
	}
}
