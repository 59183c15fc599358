/*
 * Shows the events of one place (an ActivityPoiItem read from extras, from the application's list,
 * or from the place onDestroy saved) as a list with cached icons, and offers favorite, nearby
 * search, route, navigation, share and error-report actions on that place. onCreate reads the
 * place and converts it to a POIObject for the action buttons. It then starts a reverse-geocode
 * lookup for the place's city, and either pages event lists from Share4Renren or shows the place
 * itself as the only row. Requests run on worker threads, and their results reach the UI through
 * mHandler messages. Icons are fetched one at a time: each stored download posts MSG_INITVIEW,
 * which moves the shared mIconIndex on and posts MSG_PARSE_ICON for the next row until the last
 * row is reached.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapBaseActivity;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.PoiViewController;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.SearchHistoryData;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.search.POIReportErrorsActivity;
import com.ellaza.android.mapbarmap1.search.SearchActivity;
import com.ellaza.android.mapbarmap1.user.FavoriteEditActivity;
import com.ellaza.android.mapbarmap1.util.BaseUtils;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.RenrenDBHelper;
import com.ellaza.android.mapbarmap1.util.RenrenJsonUtils;
import com.ellaza.android.mapbarmap1.util.ScreenShot;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.share.Share4Renren;
import com.ellaza.android.share.beans.RenrenShareParameter;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.http.HttpClientFactory;
import com.ellaza.android.share.http.HttpTransport;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.NearbyActivityListByLatLonResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.HttpClient;

/**
 * Serves as the transport's receiver for icon bytes, the list's scroll listener for paging, the
 * click listener for the action buttons and the title, and the search listener for the
 * reverse-geocode answer.
 */
public class RenrenActivityDetailActivity extends MapJumpActivity implements
		HttpTransport.ReceiveDataListener, AbsListView.OnScrollListener, View.OnClickListener,
		SearcherListener {
	/**
	 * Given mHandler at creation; the handler's RENREN_GET_GB_INFOS cases are where the event-list
	 * answers are handled.
	 */
	private Share4Renren mRenren;
	private ListView renren_av_list;
	/**
	 * Holds only the opened place when it is shown as its own row; paged results are appended to
	 * the adapter's own list instead.
	 */
	private List<ActivityPoiItem> mAvList;
	private ActivityListAdapter mAdapter;
	/**
	 * The opened place. onCreate finishes the screen when getIntentDate leaves it null, so every
	 * later method can read it.
	 */
	private ActivityPoiItem mAvPoiItem;
	private TextView location_name, location_address;

	private int mAvCount = 0;
	/**
	 * Page passed to the nearby query; it starts at 1 and grows by one each time the list is
	 * scrolled to its end while isCanScroll is set. handlerActivityList uses it to tell an empty
	 * first page (hide the list) from an empty later page (toast).
	 */
	private int currentPageNumber = 1;
	int visibleItemCount = 0;
	int totalItemCount = 0;
	private LinearLayout list_search_result_loading_item;
	private ProgressBar renren_av_list_pb;

	private String mAvName;
	private String mAvAddress;

	/**
	 * The place in the form the route, search, share and report screens take; it is set in
	 * onCreate and replaced in MSG_GET_CITY by a copy that carries the city.
	 */
	private POIObject mMapbarPoi;

	private HttpClient mHttpClient;
	private HttpTransport mHttpTransport;
	private final int RADIUS = 1;

	private Bitmap mBitmap;
	/**
	 * These copies of the extras are used only to build mAvPoiItem in getIntentDate.
	 */
	private String mPid;
	private String mAvCaption;
	private String mAvUrl;
	private double mAvDistance;
	private String mAvContent;
	private long mAvEventId;
	private int mAvType;
	private long mAvBroadStartDate;
	private long mAvBroadEndDate;
	private long mAvEventStartDate;
	private long mAvEventEndDate;
	private String mAvSource;
	private String mAvSourceWapUrl;
	private String mAvLogoUrl;
	private double mAvLon;
	private double mAvLat;
	private String mAvDescription;
	private String mAvPoiType;
	private long mAvGroundBuyId;
	private String mAvGroundBuyOriginalPrice;
	private String mAvGroundBuyCurrentPrice;
	private float mAvGroundBuyRate;
	private String mAvGroundBuySpare;

	/**
	 * True only while another page may be fetched. It is cleared when a fetch starts and set again
	 * by judgeScorll when a page with matches arrives, so one scroll to the end starts one
	 * request.
	 */
	private boolean isCanScroll = false;
	private final int MSG_PARSE_ICON = 0;
	private final int MSG_INITVIEW = 1;
	private final int MSG_GET_CITY = 2;
	private final int IS_FAVORITE = 11;
	private final int ISNOT_FAVORITE = 12;

	/**
	 * Created in a field initializer on the main thread, so it handles messages there; worker
	 * threads reach the UI only through these cases.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts the download of the icon for the row at mIconIndex.
			case MSG_PARSE_ICON:
				requestAvLog();
				break;
			// Sent after an icon is stored; refreshListUI redraws the rows and moves on to the
			// next icon.
			case MSG_INITVIEW:
				refreshListUI();
				break;
			case Configs.RENREN_GET_GB_INFOS_SUCCESS:
				NearbyActivityListByLatLonResponse response = (NearbyActivityListByLatLonResponse) msg.obj;
				handlerActivityList(response);
				break;
			case Configs.RENREN_GET_GB_INFOS_FAIL:
				Toast.makeText(RenrenActivityDetailActivity.this,
						getString(R.string.outcall_getdata_fail), Toast.LENGTH_SHORT)
						.show();
				showNoInfo();
				break;
			case MSG_GET_CITY:
				// When mAvPoiItem is null the buttons get an empty POIObject. Otherwise the place
				// is converted again and given the city, which is null when the lookup returned no
				// result.
				mMapbarPoi = new POIObject();
				if (mAvPoiItem != null) {
					mMapbarPoi = PoiTransferUtil
							.transferRenrenPoiToOur(mAvPoiItem);
					mMapbarPoi.setRegionName((String) msg.obj);
				}
				// Closes the dialog getCity showed; any exception from dismiss is printed and
				// ignored.
				if (mProgressDialog != null) {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// This case only ever sets the filled icon; the empty icon is set by ISNOT_FAVORITE
			// after a deletion. runOnUiThread runs the block at once here, since the handler is
			// already on the main thread.
			case IS_FAVORITE:
				if (isFavorite()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							favorite_button
									.setBackgroundResource(R.drawable.poi_fac_p);
						}
					});
				}
				break;
			// Sent by delFavorite's worker thread after at least one row was deleted.
			case ISNOT_FAVORITE:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								RenrenActivityDetailActivity.this,
								getString(R.string.recent_history_delete_success),
								Toast.LENGTH_LONG).show();
						favorite_button
								.setBackgroundResource(R.drawable.poi_fac_d);
					}
				});
				break;
			default:
				break;
			}
		}

	};
	private ImageButton favorite_button;
	private ImageView iv_to_daohang;
	private ImageView iv_share_friend;
	private ImageView iv_search_nearby_main;
	private ImageView iv_route_assign;
	private ImageView iv_report_error;
	private RenrenTitleView renren_title;
	private String mCity;
	private RenrenBottomView renren_bottom;
	/**
	 * Row whose icon is being fetched, shared by requestAvLog, receive and refreshListUI. It is
	 * never reset, so after a new page arrives the chain resumes from the row where it stopped.
	 */
	private int mIconIndex = 0;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renren_activity_list);

		// Must run before any icon request, because it registers this activity as the receiver of
		// downloaded bytes.
		initHttpClient();
		
		mAvList = new ArrayList<ActivityPoiItem>();
		mRenren = new Share4Renren(this, mHandler);
		getIntent().getExtras();
		getIntentDate();
		// Reopened with no place kept (the application was started again), there is nothing to show.
		if (mAvPoiItem == null) {
			finish();
			return;
		}

		// findView must come before getCity, which shows the progress dialog and may disable the
		// buttons that findView binds.
		findView();
		// The place serves the buttons at once; MSG_GET_CITY adds its city when the lookup answers.
		mMapbarPoi = PoiTransferUtil.transferRenrenPoiToOur(mAvPoiItem);
		getCity(mAvPoiItem.getLatitude(), mAvPoiItem.getLongitude());
		// With more than one event the events are paged from the service, and any other non-zero
		// count shows the place itself as the only row. With zero, no list load is started.
		if (mAvPoiItem.getEventCount() > 1) {
			getAllAvData();
		} else if (mAvPoiItem.getEventCount() != 0) {
			showOnlyAvtivity();
		}
	}

	@SuppressWarnings("deprecation")
	private void showOnlyAvtivity(){
		// Paging is turned off and the loading footer removed before the place is added, because a
		// single row has nothing more to fetch.
		renren_av_list.setOnScrollListener(null);
		renren_av_list.removeFooterView(list_search_result_loading_item);
		mAvList.add(mAvPoiItem);
		reflushAvList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on each resume, so coming back from another screen (such as the favorite
		// editor) updates the icon.
		mHandler.sendEmptyMessage(IS_FAVORITE);
	}

	private void getAllAvData() {
		// The request runs on a new thread and its answer comes back through mHandler. Coordinates
		// are scaled by 100000 and truncated, e.g. latitude 39.9 is sent as 3990000; RADIUS,
		// currentPageNumber and 100 are passed along with them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Read from the place's item, which every way of opening this screen fills; the
				// mAv fields are filled only from extras.
				mRenren.getNearGroupListByLatLon(
						(long) (mAvPoiItem.getLatitude() * 100000.0),
						(long) (mAvPoiItem.getLongitude() * 100000.0), false,
						RADIUS, currentPageNumber, 100, null, false);
			}
		}).start();
	}

	private void reflushAvList() {
		// Appends the rows to the adapter, shows the list and starts the icon chain at mIconIndex.
		this.flushListData(mAvList);
		this.flushListView();
		mAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(MSG_PARSE_ICON);
	}

	private void flushListView() {
		renren_av_list_pb.setVisibility(View.GONE);
		renren_av_list.setVisibility(View.VISIBLE);
	}

	private void flushListData(List<ActivityPoiItem> data) {
		// getCount returns currentCount, not the list size, so both must grow together; otherwise
		// rows would be hidden or read past the list's end.
		mAdapter.currentShowList.addAll(data);
		mAdapter.currentCount = mAdapter.currentCount + data.size();
	}

	private void showNoInfo() {
		renren_av_list.setVisibility(View.GONE);
		renren_av_list_pb.setVisibility(View.GONE);
	}

	/**
	 * 处理获取的活动列表
	 * 
	 * @param response
	 */
	private void handlerActivityList(
			NearbyActivityListByLatLonResponse response) {
		// Keeps only events whose name equals the opened place's name, ignoring case; e.g. of 20
		// results, the 3 with the same name are appended. A reply whose count is 0 falls back to
		// showing the place as a single row.
		List<ActivityPoiItem> list = new ArrayList<ActivityPoiItem>();
		if (response.getCount() > 0) {
			for (ActivityPoiItem item : response.getPoiList()) {
				if (item.getName().equalsIgnoreCase(mAvPoiItem.getName())) {
					list.add(item);
				}
			}
			if (list != null && list.size() > 0) {
				this.flushListData(list);
				this.flushListView();
				this.judgeScorll(list);
				mAdapter.notifyDataSetChanged();
			} else {
				// An empty first page hides the list. An empty later page shows a toast and
				// removes the footer, but the list stays.
				if (currentPageNumber <= 1) {
					this.initResultNoInfoView();
				} else {
					Toast.makeText(
							this,
							getString(R.string.map_layout_favorite_list_tv_load_info_failure),
							Toast.LENGTH_SHORT).show();
					renren_av_list.removeFooterView(list_search_result_loading_item);
				}
			}
			// Restarts the icon chain from mIconIndex; requestAvLog returns at once while the
			// adapter holds no rows.
			mHandler.sendEmptyMessage(MSG_PARSE_ICON);
		}else{
			showOnlyAvtivity();
		}
		
	}

	/*
	 * 判断是否滑动，在加载的还不足10个的时候不再滑动
	 */
	private void judgeScorll(List<ActivityPoiItem> listData) {
		// A page with fewer than 10 matches is taken as the last one: the footer and scroll
		// listener are removed and isCanScroll ends false. E.g. 7 matches stop paging, while 12
		// leave it on. The count is taken after the name filter, not from the 100 requested.
		isCanScroll = true;
		if (listData.size() < 10) {
			setListScorllAndFoot();
		}
	}

	/*
	 * 去掉底部加载项，当前不可以滑动
	 */
	@SuppressWarnings("deprecation")
	private void setListScorllAndFoot() {
		// With the listener detached, onScrollStateChanged is no longer called, so no further page
		// can be requested.
		renren_av_list.removeFooterView(list_search_result_loading_item);
		renren_av_list.setOnScrollListener(null);
		isCanScroll = false;
	}

	private void initResultNoInfoView() {
		renren_av_list.setVisibility(View.GONE);
		renren_av_list_pb.setVisibility(View.GONE);
	}

	private void initHttpClient() {
		if (mHttpClient == null) {
			// Built only once, with 3000 passed to the factory; the listener set here is what
			// routes finished downloads to receive.
			mHttpClient = HttpClientFactory.newInstance(3000);
			mHttpTransport = new HttpTransport(mHttpClient);
			mHttpTransport.setReceiveDataListener(this);
		}
	}

	private void getIntentDate() {
		// Picks the place from one of three sources. With no extras it comes from the
		// application's list; with extras it is built from them, unless is_back_pressed is set, in
		// which case the place onDestroy saved is used.
		Bundle data = getIntent().getExtras();
		if(data == null){
			MapApplication app = ((MapApplication) getApplication());
			if(app.getAvList() != null && app.getAvList().size() != 0){
				// The row is chosen by the shared PoiViewController.mPoiListPosition, which must
				// be a valid index into the application's list.
				mAvPoiItem = (ActivityPoiItem) app.getAvList().get(PoiViewController.mPoiListPosition);
				mAvCount = mAvPoiItem.getEventCount();
			}
		}else {
			// getBoolean gives false for a missing key, so extras without this flag are read as a
			// new place.
			Boolean isBack = data.getBoolean("is_back_pressed");
			if (!isBack) {
				mPid = data.getString("av_pid");
				mAvName = data.getString("av_name");
				mAvCaption = data.getString("av_caption");
				mAvAddress = data.getString("av_address");
				mAvUrl = data.getString("av_url");
				mAvDistance = data.getDouble("av_dis");
				mAvContent = data.getString("av_content");
				mAvEventId = data.getLong("av_event_id");
				mAvCount = data.getInt("av_count");
				mAvType = data.getInt("av_type");
				mAvBroadStartDate = data
						.getLong("av_broad_s_date");
				mAvBroadEndDate = data
						.getLong("av_broad_e_date");
				mAvEventStartDate = data
						.getLong("av_event_s_date");
				mAvEventEndDate = data
						.getLong("av_event_e_date");
				mAvSource = data.getString("av_source");
				mAvSourceWapUrl = data
						.getString("av_source_wap_url");
				mAvLogoUrl = data.getString("av_logo_url");
				mAvLon = data.getDouble("av_lon");
				mAvLat = data.getDouble("av_lat");
				mAvDescription = data
						.getString("av_description");
				mAvPoiType = data.getString("av_poi_type");
				mAvGroundBuyId = data.getLong("av_gb_id");
				mAvGroundBuyOriginalPrice = data
						.getString("av_gb_original_price");
				mAvGroundBuyCurrentPrice = data
						.getString("av_gb_current_price");
				mAvGroundBuyRate = data.getFloat("av_gb_rate");
				mAvGroundBuySpare = data
						.getString("av_gb_spare");

				// Rebuilds the place from the extra fields in the constructor's argument order;
				// after this, the rest of the screen reads only mAvPoiItem.
				mAvPoiItem = new ActivityPoiItem(
						mPid, 
						mAvName, 
						mAvCaption, 
						mAvAddress, 
						mAvUrl, 
						mAvContent, 
						mAvDistance, 
						mAvEventId, 
						mAvCount, 
						0, 
						mAvType, 
						mAvBroadStartDate, 
						mAvBroadEndDate, 
						mAvEventStartDate, 
						mAvEventEndDate, 
						mAvSource, 
						mAvSourceWapUrl, 
						mAvLogoUrl, 
						null, 
						mAvLon, 
						mAvLat, 
						mAvDescription, 
						mAvPoiType, 
						mAvGroundBuyId, 
						mAvGroundBuyOriginalPrice, 
						mAvGroundBuyCurrentPrice, 
						mAvGroundBuyRate, 
						mAvGroundBuySpare);
			}else{
				// Reads the place onDestroy stored. It stays null when none was saved, and
				// onCreate then finishes the screen.
				MapApplication app = (MapApplication) this.getApplicationContext();
				SearchHistoryData searchHistoryData = app.getSearchHistoryData();
				if(searchHistoryData != null){
					mAvPoiItem = (ActivityPoiItem) searchHistoryData.getPoiObject();
				}
			}
			
		}
	}

	private void findView() {
		location_name = (TextView) findViewById(R.id.location_name);
		location_address = (TextView) findViewById(R.id.location_address);

		renren_av_list = (ListView) findViewById(R.id.renren_av_list);
		renren_av_list_pb = (ProgressBar) findViewById(R.id.renren_av_list_pb);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("数据加载中，请稍后");

		list_search_result_loading_item = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.list_search_result_loading_item, null);
		// The footer is added before setAdapter, which older Android versions require for footers
		// to show.
		renren_av_list.addFooterView(list_search_result_loading_item);
		renren_av_list.setOnScrollListener(this);
		// The adapter gets its own empty list, separate from mAvList; flushListData copies rows
		// into it.
		mAdapter = new ActivityListAdapter(this, new ArrayList<ActivityPoiItem>());

		renren_av_list.setAdapter(mAdapter);

		renren_title = (RenrenTitleView) findViewById(R.id.renren_title);
		renren_title.setTitle("详细信息");
		renren_title.setLeftBtnListener(this);
		
		favorite_button = (ImageButton) findViewById(R.id.favorite_button);
		favorite_button.setOnClickListener(this);

		iv_search_nearby_main = (ImageView) findViewById(R.id.iv_search_nearby_main);
		iv_search_nearby_main.setOnClickListener(this);

		iv_route_assign = (ImageView) findViewById(R.id.iv_route_assign);
		iv_route_assign.setOnClickListener(this);

		iv_to_daohang = (ImageView) findViewById(R.id.iv_to_daohang);
		iv_to_daohang.setOnClickListener(this);

		iv_share_friend = (ImageView) findViewById(R.id.iv_share_friend);
		iv_share_friend.setOnClickListener(this);

		iv_report_error = (ImageView) findViewById(R.id.iv_report_error);
		iv_report_error.setOnClickListener(this);
		if (mAvPoiItem != null) {
			location_name.setText(mAvPoiItem.getName());
			location_address.setText(mAvPoiItem.getAddress());
		}

	}

	/**
	 * currentShowList and currentCount are written directly by flushListData, while getItem and
	 * getView read the list. Rows past currentCount are never requested.
	 */
	class ActivityListAdapter extends BaseAdapter {
		int currentCount = 0;
		List<ActivityPoiItem> currentShowList;
		private LayoutInflater mInflater;

		public ActivityListAdapter(Context context, List<ActivityPoiItem> datas) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentShowList = datas;
		}

		@Override
		public int getCount() {
			return currentCount;
		}

		@Override
		public Object getItem(int position) {
			return currentShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder in the tag. Each call refills every field,
		 * including visibility and the icon, so no state from the previous item stays on a reused
		 * row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.renren_activity_list_item, null);
				holder = new ViewHolder();

				holder.renren_av_txt = (TextView) convertView
						.findViewById(R.id.renren_av_txt);

				holder.renren_av_discount_1 = (TextView) convertView
						.findViewById(R.id.renren_av_discount_1);

				holder.renren_av_discount_2 = (TextView) convertView
						.findViewById(R.id.renren_av_discount_2);

				holder.renren_av_discount_3 = (TextView) convertView
						.findViewById(R.id.renren_av_discount_3);

				holder.renren_av_end_time = (TextView) convertView
						.findViewById(R.id.renren_av_end_time);

				holder.renren_av_img = (ImageView) convertView
						.findViewById(R.id.renren_av_img);

				holder.renren_av_go = (Button) convertView
						.findViewById(R.id.renren_av_go);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置每个item的值
			ActivityPoiItem item = (ActivityPoiItem) getItem(position);
			String av_content = item.getActivityContents();
			String av_gb_current_price = item.getGroupBuyCurrentPrice();
			String av_gb_original_price = item.getGroupBuyOriginalPrice();
			float av_gb_rate = item.getGroupBuyRate();

			// With no activity text the row falls back to the current price, e.g. "￥35"; if that
			// price is also missing, the text reads "￥null".
			if (!TextUtils.isEmpty(av_content)) {
				holder.renren_av_txt.setText(av_content);
			} else {
				holder.renren_av_txt.setText("￥" + av_gb_current_price);
			}

			if (!TextUtils.isEmpty(av_gb_current_price)) {
				holder.renren_av_go.setText("￥" + av_gb_current_price);
			} else {
				holder.renren_av_go.setText("");
			}

			// Icons are looked up on external storage under the file name RenrenUtils takes from
			// the logo URL, the same URL receive passes to storeFile. A missing file means the
			// icon has not been downloaded yet.
			String path = "/sdcard/mapbar/share/user/headicon/"
					+ RenrenUtils.getFilename(item.getEventMobileLogoUrl());
			File img = new File(path);
			if (img.exists()) {
				// mBitmap keeps only the last decoded icon; earlier ones are held only by their
				// ImageViews.
				mBitmap = BitmapFactory.decodeFile(path);
				holder.renren_av_img.setImageBitmap(mBitmap);
			} else {
				// A reused row drops the icon of the item it showed before.
				holder.renren_av_img.setImageDrawable(null);
			}

			if (!TextUtils.isEmpty(av_gb_original_price)) {
				holder.renren_av_discount_1.setVisibility(View.VISIBLE);
				holder.renren_av_discount_1.setText("原价："
						+ av_gb_original_price);
			} else {
				holder.renren_av_discount_1.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(av_gb_current_price)) {
				holder.renren_av_discount_2.setVisibility(View.VISIBLE);
				holder.renren_av_discount_2.setText("现价：" + av_gb_current_price);
			} else {
				holder.renren_av_discount_2.setVisibility(View.GONE);
			}
			// NaN hides the discount; a rate of 8.5 shows as "折扣：8.5折".
			if (!Float.isNaN(av_gb_rate)) {
				holder.renren_av_discount_3.setVisibility(View.VISIBLE);
				holder.renren_av_discount_3.setText("折扣：" + av_gb_rate + "折");
			} else {
				holder.renren_av_discount_3.setVisibility(View.GONE);
			}

			// The end time is read as milliseconds since the epoch, as new Date expects.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-M-dd");
			String date = sd.format(new Date(item.getEventEDate()));
			holder.renren_av_end_time.setText("截止：" + date);
			// The listener is replaced on every bind, so a reused row's button opens the URL of
			// the item it now shows.
			addGotoListener(holder.renren_av_go, item);
			return convertView;
		}

		class ViewHolder {
			TextView renren_av_txt;
			TextView renren_av_discount_1;
			TextView renren_av_discount_2;
			TextView renren_av_discount_3;
			TextView renren_av_end_time;
			ImageView renren_av_img;
			Button renren_av_go;
		}
	}

	private void addGotoListener(Button renren_av_go, final ActivityPoiItem item) {
		renren_av_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(item.getUrl()));
				startActivity(viewIntent);
			}
		});
	}

	public void requestAvLog() {
		// Requests the icon of the row at mIconIndex; receive stores it and continues the chain.
		if (mAdapter.currentShowList == null || mAdapter.currentShowList.size() == 0)
			return;
		ActivityPoiItem object = mAdapter.currentShowList.get(mIconIndex);
		String icon_url = object.getEventMobileLogoUrl();
		requestByGet(icon_url, HttpTransport.RECEIVE_DATA_MIME_ICON);
	}

	private void refreshListUI() {
		// Moves to the next row while one remains. E.g. with 3 rows, index 0 becomes 1, then 2; at
		// index 2 the test 2 < 2 fails, so the list is only redrawn and the chain stops.
		if (mIconIndex < 0 || mAdapter.currentShowList == null) {
			return;
		}
		if (mIconIndex < mAdapter.currentShowList.size() - 1) {
			mIconIndex++;
			mHandler.sendEmptyMessage(MSG_PARSE_ICON);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 在线程中使用原始的http模式进行请求
	 * 
	 * @param url
	 * @param type
	 */
	private void requestByGet(final String url, final int type) {
		// The download runs on its own thread; a successful one ends in receive via the listener
		// set in initHttpClient.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mHttpTransport.get(false, url, type);
				} catch (IOException exception) {
					// A failed download only closes the progress dialog. No MSG_INITVIEW follows,
					// so the icon chain stops at that row.
					dismissProgreesDialog();
					exception.printStackTrace();
				}
			}
		});

		thread.start();

	}

	private void dismissProgreesDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null){
					mProgressDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void receive(byte[] data, int mime) {
		// Stores the bytes under the logo URL of the row at mIconIndex. The index moves only in
		// refreshListUI, which runs after the message sent here, so it still names the requested
		// row.
		ActivityPoiItem item = mAdapter.currentShowList.get(mIconIndex);
		RenrenUtils.storeFile(data, item.getEventMobileLogoUrl());
		mHandler.sendEmptyMessage(MSG_INITVIEW);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// These counts are recorded on every scroll; paging itself is decided in
		// onScrollStateChanged.
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// ListView.getCount includes the footer, so the test passes when the loading footer is the
		// last visible row. Clearing isCanScroll first keeps further scroll events from sending
		// the same page request again.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && isCanScroll) {
			currentPageNumber++;
			isCanScroll = false;
			getAllAvData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_button:
			// isFavorite also sets tempFavoritePOI, which delFavorite's deletion needs.
			if (!isFavorite()) {
				addFavorite();
			} else {
				delFavorite();
			}
			break;
		case R.id.iv_search_nearby_main:
			goSearch(mMapbarPoi);
			break;
		case R.id.iv_route_assign:
			goRoute(null, mMapbarPoi);
			break;
		case R.id.iv_to_daohang:
			startNavi();
			break;
		case R.id.iv_share_friend:
			startShare();
			break;
		case R.id.iv_report_error:
			startReportError();
			break;
		case R.id.btn_title_return:
			// The title's return button is the only title control given this listener.
			goBack(this);
			break;
		default:
			break;
		}
	}

	private void goRoute(POIObject start, POIObject end) {
		Bundle bundle = new Bundle();
		// Only the destination is set; the start is passed as null.
		bundle.putSerializable("start_poi", start);
		bundle.putSerializable("end_poi", end);
		goTo(this, RouteActivity.class, bundle);

	}

	private void goSearch(POIObject poi) {
		// Without a network connection, the search screen is not opened and only a toast is shown.
		if (!BaseUtils.hasNetwork(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.alert_net_failed_checkout_mobile),
					Toast.LENGTH_SHORT).show();
		} else {
			Bundle bundle = new Bundle();
			// 搜索类型
			bundle.putSerializable("searchType", 1);
			// 中心点
			bundle.putSerializable("centerPOI", poi);
			goTo(this, SearchActivity.class, bundle);
		}

	}

	private void startReportError() {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("favoritePoi", mMapbarPoi);
		goTo(this, POIReportErrorsActivity.class, mBundle);

	}

	private void startShare() {
		try {
			MapApplication ma = (MapApplication) getApplication();
			MapView mv = ma.getMapView();
			MapBaseActivity msa = ma.getBaseActivity();
			// mMapbarPoi holds coordinates scaled by 100000; multiplying by 10 gives the
			// millionths GeoPoint takes, e.g. 3990000 becomes 39900000. The main map is centered
			// and marked before the screenshot.
			GeoPoint ctrPt = new GeoPoint(mMapbarPoi.getLat() * 10,
					mMapbarPoi.getLon() * 10);
			msa.getUiController().getMapController().setCenter(ctrPt);
			ArrayList<POIObject> poiList = new ArrayList<POIObject>();
			poiList.add(mMapbarPoi);
			msa.getPoiView().setPois(poiList);
			msa.getPoiView().showPoiView();
			ScreenShot.shoot(mv, null);
		} catch (Exception e) {
			// A failure in the screenshot step is printed and ignored; the share dialog still
			// opens.
			e.printStackTrace();
		}

		String content = new String();
		String link = new String();
		try {
			content = getString(R.string.share_preface) + "\n"
					+ mMapbarPoi.getName() + "\n";

			// The link uses degrees, e.g. 3990000 / 1e5 = 39.9, and the name is URL-encoded as
			// UTF-8.
			link = "http://www.ellaza.com/maps?" + "q="
					+ Double.toString(mMapbarPoi.getLat() / 1e5) + ","
					+ Double.toString(mMapbarPoi.getLon() / 1e5) + "("
					+ URLEncoder.encode(mMapbarPoi.getName(), "utf-8") + ")"
					+ "&z=14" + "&isCust=0";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Intent share_intent = new Intent(this, ShareDialogActivity.class);
		share_intent.putExtra(Configs.EXTRA_RENREN_PARAMS,
				new RenrenShareParameter(mMapbarPoi.getNid(), mMapbarPoi
						.getLat(), mMapbarPoi.getLon(), mMapbarPoi.getName(),
						"", mMapbarPoi.getAddress()));
		share_intent.putExtra(Configs.EXTRA_CONTENT, content + "\n" + link);
		// The content and the link are sent together as one text, with the link on its own line.
		share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 23);
		share_intent.putExtra(Configs.EXTRA_FILE_PATH, "/sdcard/mapbar/share/"
				+ ScreenShot.PNGSAVANAME);
		startActivity(share_intent);

	}

	private void startNavi() {
		// With GPS off, a dialog offers the location settings screen instead of starting
		// navigation.
		if (CommonUtils.checkGPS(this)) {
			goDaohang();
		} else {
			DialogUtil.dialogMessage(
					this,
					getString(R.string.mapbar_prompt),
					getString(R.string.navi_boot_gps),
					null,
					getString(R.string.navi_set_gps),
					null,
					new DialogUtil.DialogOnClickListener() {
						@Override
						public void onDialogClick(DialogInterface dialog,
								int whichButton, int source) {
							Intent intent = new Intent(
									"android.settings.LOCATION_SOURCE_SETTINGS");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					});
		}
	}

	private void goDaohang() {
		if (mAvPoiItem != null) {
			try {
				Intent intent = new Intent();
				// The pair is built in "lon,lat" order, in the POIObject's scaled units. The city
				// extra is given the address.
				String latlon = mMapbarPoi.getLon() + ","
						+ mMapbarPoi.getLat();
				intent.putExtra("name", mMapbarPoi.getName());
				intent.putExtra("address", mMapbarPoi
						.getAddress());
				intent.putExtra("city", mMapbarPoi.getAddress());
				intent.putExtra("lonlat", latlon);

				// 把当前的位置信息传给导航
				MapApplication app = (MapApplication) getApplicationContext();
				GeoPoint p = app.getMyPosition();
				if (p != null) {
					Location myloc = new Location("");
					// Converts the stored position from millionths to degrees, e.g. 39900000
					// becomes 39.9.
					myloc.setLatitude(p.getLatitudeE6() / 1e6);
					myloc.setLongitude(p.getLongitudeE6() / 1e6);
					intent.putExtra("loc", myloc);
				}

				intent.setClass(this, MapNaviActivity.class);
				intent.putExtra("referer", this.getClass()
						.getName());
				intent.putExtra("intent", getIntent());
				// The navigation screen receives this screen's own intent and class name, and is
				// started for a result with request code 10.
				startActivityForResult(intent, 10);
			} catch (Exception e) {
				// Any exception while building or starting the intent shows the route message
				// instead.
				Toast.makeText(this,
						getResources().getString(R.string.dialog_route_message),
						2000).show();
			}

		}
	}

	private void addFavorite() {
		// The place is stored in the Renren table before the favorite editor opens, so it is kept
		// even if the edit is left.
		collectRenren();
		Bundle bundle = new Bundle();
		bundle.putSerializable("favoritePoi", mMapbarPoi);
		bundle.putInt("from", 3);
		goTo(this, FavoriteEditActivity.class, bundle);
	}

	private void delFavorite() {
		DialogUtil.dialogMessage(
				this,
				"图吧提示",
				"是否取消收藏",
				"确认",
				"取消",
				null,
				new DialogUtil.DialogOnClickListener() {
					@Override
					public void onDialogClick(DialogInterface dialog,
							int whichButton, int source) {
						// Source -6 only dismisses the dialog, while -5 deletes the favorite on a
						// worker thread and posts ISNOT_FAVORITE when any row was removed.
						dialogTemp = dialog;
						switch (source) {
						case -6:
							dialog.dismiss();
							break;
						case -5:
							new Thread() {
								@Override
								public void run() {
									// tempFavoritePOI was set by the isFavorite call in onClick
									// that chose deletion.
									int rows = FavoriteProviderUtil
											.deleteSmsByID(
													RenrenActivityDetailActivity.this,
													tempFavoritePOI.getFavID());
									if (rows > 0) {
										mHandler.sendEmptyMessage(ISNOT_FAVORITE);
									}
								}
							}.start();
							break;
						default:
							break;
						}
					}
				});
	}

	private void collectRenren() {
		// Inserts the place's JSON under its pid only when that pid is not stored yet, so
		// collecting it twice leaves one row.
		String tem = RenrenJsonUtils.toRenrenAVJson(mAvPoiItem);
		RenrenDBHelper helper = new RenrenDBHelper(this);
		if (!helper.isCollect(mAvPoiItem.getPid())) {
			SQLiteDatabase db = helper.getWritableDatabase();
			String insert = helper.insert(mAvPoiItem.getPid(), tem);
			db.execSQL(insert);
			db.close();
		}
	}

	public void getCity(final double lat, final double lon) {
		// Without a network connection, every action button is disabled and no lookup runs, so
		// mMapbarPoi keeps no city.
		if (!BaseUtils.hasNetwork(this)) {
			Toast.makeText(
			        this,
			        getResources().getString(R.string.alert_net_failed_checkout_mobile),
			        Toast.LENGTH_SHORT).show();
			if (renren_bottom != null) {
				renren_bottom.setEnabled(false);
			}
			iv_search_nearby_main.setEnabled(false);
			iv_route_assign.setEnabled(false);
			iv_to_daohang.setEnabled(false);
			iv_share_friend.setEnabled(false);
			iv_report_error.setEnabled(false);
			favorite_button.setEnabled(false);
		} else {
			// 进度框在界面线程中显示(它也在界面线程中关闭)
			mProgressDialog.show();
			// The lookup runs on a new thread with coordinates scaled by 100000 and cast to int;
			// the answer arrives in onResult.
			new Thread(new Runnable() {

				@Override
				public void run() {
					InverseGeocodeSearcherImpl inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(
					        RenrenActivityDetailActivity.this.getApplicationContext());
					inverseGeocodeSearcher.setOnResultListener(
					        RenrenActivityDetailActivity.this);
					inverseGeocodeSearcher.getInverseGeocding(
					        (int) (lat * 100000.0), (int) (lon * 100000.0));
				}
			}).start();
		}
	}

	@Override
	public void onResult(Object arg0, int arg1, int arg2) {
		InverseGecodeObject inverseDetail = (InverseGecodeObject) arg0;
		// Code 201 with a result posts the city. Code 201 with a null result falls through to
		// default, which posts null, as every other code does.
		switch (arg1) {
		case 201:
			if (inverseDetail != null) {
				Log.e("Goo", "City:" + inverseDetail.getCity());
				mHandler.obtainMessage(MSG_GET_CITY, inverseDetail.getCity()).sendToTarget();
				break;
			}
		default:
			mHandler.obtainMessage(MSG_GET_CITY, null).sendToTarget();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last icon stays on its row while the screen lives, so it is released here.
		if (mBitmap != null){
			// Only the last decoded icon is held in a field, so it is the only one recycled here.
			mBitmap.recycle();
		}
		// Saves the place in the application so that an is_back_pressed launch of this screen can
		// restore it in getIntentDate.
		MapApplication app = (MapApplication) this.getApplicationContext();
		SearchHistoryData searchHistoryData = app.getSearchHistoryData();
		if(searchHistoryData == null){
			searchHistoryData = new SearchHistoryData();
		}
		searchHistoryData.setPoiObject(mAvPoiItem);
		app.setSearchHistoryData(searchHistoryData);
	}

	/**
	 * Set to the dialog that delFavorite's listener last received.
	 */
	DialogInterface dialogTemp;
	/**
	 * The favorite entry whose name matched in the last isFavorite call that returned true; its id
	 * is what delFavorite deletes.
	 */
	private POIObject tempFavoritePOI = null;

	/**
	 * @return true favorite false unfavorite
	 */
	public Boolean isFavorite() {
		// Compares each favorite's name with the place name cut before its first "(", e.g.
		// "Cafe(East)" matches a favorite named "Cafe". The first match is kept in
		// tempFavoritePOI.
		Vector<POIObject> vPois = FavoriteProviderUtil.getAlls(this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
		if (vPois == null || vPois.isEmpty()) {
			return false;
		}
		for (POIObject poi : vPois) {
			// 名称中"("之后的部分不参与比较
			String name;
			if (mAvPoiItem.getName().indexOf("(") == -1) {
				name = mAvPoiItem.getName();
			} else {
				name = mAvPoiItem.getName().substring(0,
						mAvPoiItem.getName().indexOf("("));
			}
			if (poi.getName().equals(name)) {
				tempFavoritePOI = poi;
				return true;
			}
		}
		return false;
	}

}
