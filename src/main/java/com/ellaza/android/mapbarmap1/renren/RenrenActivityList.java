/*
 * Shows a paged list of nearby Renren activity, discount and group-buy POIs, and opens the map or
 * a detail screen for them. On creation it either restores a saved list from the MapApplication's
 * SearchListHistoryData, or asks Share4Renren for page 1; Share4Renren posts the result to
 * mHandler, which appends the items through initListView. Reaching the last row while isCanScroll
 * is set requests the next page. After a failed page, the footer is removed until a touch move
 * re-adds it. Item clicks and the map button turn a window of items into POIObjects and pass them
 * to MapViewActivity through the application. onDestroy saves the list state so that a later
 * back-press can restore it.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.SearchListHistoryData;
import com.ellaza.android.mapbarmap1.util.BitmapUtil;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.share.Share4Renren;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.search.util.Tools;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.NearbyActivityListByLatLonResponse;

import java.util.ArrayList;
import java.util.List;

public class RenrenActivityList extends MapJumpActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Read from the "is_back_pressed" extra; when true the list is restored instead of fetched,
	 * and judgeScorll keeps the restored paging state; initFromHistory clears it afterwards.
	 */
	boolean mIsBack = false;

	private LinearLayout ll_progressbar_search_round_typelist;
	private TextView tv_search_result_no_info;
	private Button btn_show_map;
	private Button btn_return;
	private ListView lv_search_result_list;
	private LinearLayout list_search_result_loading_item;
	private RenrenActivityListAdapter mAdapter;

	private final int PAGE_SIZE = 10;
	/**
	 * Pages start at 1; the number is raised before each next-page request and lowered again on a
	 * failed request, so the next attempt asks for the same page.
	 */
	private int currentPageNumber = 1;
	private int totalCount = 0;
	int visibleItemCount = 0;
	int totalItemCount = 0;
	private final int RADIUS = 1;
	/**
	 * Gates next-page requests: cleared as soon as a request starts, and set again by judgeScorll
	 * only after a page arrives.
	 */
	private boolean isCanScroll = false;
	private String cityName;

	private Share4Renren mRenren;
	// 204: activity list loaded, 203: request failed
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Configs.RENREN_GET_GB_INFOS_SUCCESS:
				NearbyActivityListByLatLonResponse rsp = (NearbyActivityListByLatLonResponse) msg.obj;
				initListView(rsp.getPoiList());
				Log.e("Goo", rsp.getCount() + ":count");
				break;
			case Configs.RENREN_GET_GB_INFOS_FAIL:
				RRException e = (RRException) msg.obj;
				Log.e("Goo", e.getMessage());
				Toast.makeText(RenrenActivityList.this,
						RenrenActivityList.this
								.getString(R.string.outcall_getdata_fail),
						Toast.LENGTH_SHORT).show();
				if (currentPageNumber <= 1) {
					showNoInfo();
				} else {
					currentPageNumber--;
					lv_search_result_list
							.removeFooterView(list_search_result_loading_item);
					// Marks the failure so the touch listener can put the footer back and re-allow
					// paging on the next upward finger move.
					isLoadFail = true;
				}
				break;
			}
		}
	};

	// Number icon drawing parameters per digit count; rows 3-5 are used on
	// low-density screens
	int[][] icodata = { { 22, 0, 0 }, { 18, 0, 0 }, { 14, 0, 0 },
			{ 18, 0, 2 }, { 14, 0, 2 },
			{ 10, 0, 0 }, };
	boolean isListOnScrollUp = false;
	/**
	 * Position of the row most recently bound in getView; this stands in for the current scroll
	 * point when building the map window and when reselecting after a failed load.
	 */
	private int itemPosition;
	boolean isLoadFail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result_list);
		initView();
		// Share4Renren reports results as messages to mHandler, so list updates run in
		// handleMessage rather than in the request code.
		mRenren = new Share4Renren(this, mHandler);
		mIsBack = getIntent().getBooleanExtra("is_back_pressed", false);
		cityName = getIntent().getStringExtra("city");
		if (mIsBack) {
			initFromHistory();
		} else {
			handlerRenren(currentPageNumber);
		}

	}

	private void initView() {
		((TextView) findViewById(R.id.customer_title))
				.setText("人人活动（优惠团购）");
		btn_show_map = (Button) findViewById(R.id.btn_show_map);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		btn_show_map.setOnClickListener(this);
		lv_search_result_list = (ListView) this
				.findViewById(R.id.lv_search_result_list);
		ll_progressbar_search_round_typelist = (LinearLayout) this
				.findViewById(R.id.ll_progressbar_search_round_typelist);
		// One footer instance is inflated once and then added and removed repeatedly, so every
		// removeFooterView and addFooterView call targets the same view.
		list_search_result_loading_item = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.list_search_result_loading_item, null);
		lv_search_result_list.addFooterView(list_search_result_loading_item);
		tv_search_result_no_info = (TextView) this
				.findViewById(R.id.tv_search_result_no_info);
		lv_search_result_list.setOnItemClickListener(this);
		lv_search_result_list.setOnScrollListener(this);
		lv_search_result_list
				.setOnTouchListener(new onCustomListTouchListener());
		// The adapter starts empty; getCount reads currentCount rather than the list size, so
		// every change to currentShowList must adjust currentCount as well.
		mAdapter = new RenrenActivityListAdapter(this,
				new ArrayList<ActivityPoiItem>());
		lv_search_result_list.setAdapter(mAdapter);
	}

	/**
	 * Each stored element is cast to ActivityPoiItem, so history saved by a list of another type
	 * would throw here; with no history data nothing is restored and no request is issued.
	 */
	public void initFromHistory() {

		MapApplication app = (MapApplication) getApplicationContext();
		SearchListHistoryData searchListHistoryData = app
				.getSearchListHistoryData();

		if (null != searchListHistoryData) {
			currentPageNumber = searchListHistoryData.getCurrentPageNumber();
			List<Object> list = searchListHistoryData.getListData();
			ArrayList<ActivityPoiItem> al = new ArrayList<ActivityPoiItem>();
			for (Object o : list) {
				ActivityPoiItem poi = (ActivityPoiItem) o;
				al.add(poi);
			}
			mAdapter.currentShowList = al;
			isCanScroll = searchListHistoryData.isCanScroll();
			totalCount = searchListHistoryData.getTotalCount();
			mAdapter.currentCount = searchListHistoryData.getCurrentCount();
			cityName = searchListHistoryData.getCityName();
			flushListView();
			judgeScorll(mAdapter.currentShowList);
			// Cleared only after judgeScorll has seen it, so the restored isCanScroll decides
			// whether the footer stays.
			mIsBack = false;
			btn_show_map.setEnabled(true);
			mAdapter.notifyDataSetChanged();
		}

	}

	private void showNoInfo() {
		tv_search_result_no_info.setVisibility(View.VISIBLE);
		lv_search_result_list.setVisibility(View.GONE);
		ll_progressbar_search_round_typelist.setVisibility(View.GONE);
	}

	public void handlerRenren(int page) {
		// Requests page "page" with PAGE_SIZE items within RADIUS; the result arrives later
		// through mHandler.
		mRenren.getNearGroupListByLbs(RADIUS, page, PAGE_SIZE, null, false);
	}

	public void addGotoListener(ImageView iv_search_result_go_detail,
			final ActivityPoiItem poi_item) {
		// Called on every getView binding, so a recycled row's detail icon is re-pointed at the
		// item now shown in it.
		iv_search_result_go_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = setAvData(poi_item);
				goTo(RenrenActivityList.this,
						RenrenActivityDetailActivity.class, bundle);

			}
		});
	}

	Bitmap bmpIco;

	@Override
	protected void onResume() {
		super.onResume();
		// Decoded again on each resume; getView draws every row number onto this bitmap.
		bmpIco = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_list_pop);
	}

	/**
	 * When restoring with paging already stopped, only the footer and scroll listener are removed.
	 * Otherwise paging is enabled unless the page was short: for example, 7 items is fewer than
	 * 10, so there are taken to be no more pages.
	 */
	private void judgeScorll(List<ActivityPoiItem> listData) {
		if (mIsBack && !isCanScroll) {
			setListScorllAndFoot();
		} else {
			isCanScroll = true;
			if (listData.size() < PAGE_SIZE) {
				setListScorllAndFoot();
			}
		}
	}

	public void initListView(List<ActivityPoiItem> listData) {
		// A non-empty page is appended; an empty first page shows the no-data view; an empty later
		// page removes the footer and sets isLoadFail as a failed load does, but keeps the page
		// number.
		if (listData != null && listData.size() > 0) {
			flushListData(listData);
			flushListView();
			judgeScorll(listData);
			btn_show_map.setEnabled(true);
			mAdapter.notifyDataSetChanged();
		} else {
			if (currentPageNumber <= 1) {
				initResultNoInfoView();
			} else {
				Toast.makeText(
						this,
						getString(R.string.map_layout_favorite_list_tv_load_info_failure),
						Toast.LENGTH_SHORT).show();

				lv_search_result_list
						.removeFooterView(list_search_result_loading_item);
				// Scrolls back three rows from the last bound row after the footer disappears; for
				// example, itemPosition 19 selects row 16.
				lv_search_result_list.setSelection(itemPosition - 3);
				isLoadFail = true;
			}

		}
	}

	/**
	 * Adds exactly listData.size() to currentCount, which keeps currentCount equal to the list
	 * length for getCount.
	 */
	private void flushListData(List<ActivityPoiItem> listData) {
		mAdapter.currentShowList.addAll(listData);
		mAdapter.currentCount += listData.size();
	}

	private void initResultNoInfoView() {
		ll_progressbar_search_round_typelist.setVisibility(View.GONE);
		tv_search_result_no_info.setVisibility(View.VISIBLE);
		lv_search_result_list.setVisibility(View.GONE);
		btn_show_map.setEnabled(false);
	}

	/**
	 * Detaching the scroll listener stops onScrollStateChanged, so no further pages are requested
	 * from this screen.
	 */
	private void setListScorllAndFoot() {
		lv_search_result_list
				.removeFooterView(list_search_result_loading_item);
		lv_search_result_list.setOnScrollListener(null);
		isCanScroll = false;
	}

	private void flushListView() {
		ll_progressbar_search_round_typelist.setVisibility(View.GONE);
		lv_search_result_list.setVisibility(View.VISIBLE);
		tv_search_result_no_info.setVisibility(View.GONE);
		btn_show_map.setEnabled(true);
	}

	/**
	 * Compares each move's Y with the ACTION_DOWN Y to set the direction flag; it returns false so
	 * the ListView still handles the scroll itself.
	 */
	public class onCustomListTouchListener implements View.OnTouchListener {
		int mMotiony = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMotiony = y;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaY = y - mMotiony;
				if (deltaY > 0) {
					isListOnScrollUp = true;
				} else {
					isListOnScrollUp = false;
					// Re-enable paging after a failed load once the user scrolls down again
					if (isLoadFail) {
						isCanScroll = true;
						lv_search_result_list
								.addFooterView(list_search_result_loading_item);
						isLoadFail = false;
					}
				}
				break;
			}
			return false;
		}
	}

	private class RenrenActivityListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<ActivityPoiItem> currentShowList;

		int currentCount = 0;

		public RenrenActivityListAdapter(Context context,
				List<ActivityPoiItem> datas) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentShowList = datas;
		}

		@Override
		public Object getItem(int position) {
			return currentShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return currentCount;
		}

		class ViewHolder {
			ImageView iv_num_icon;
			TextView tv_poi_name;
			TextView tv_poi_addres;
			TextView tv_poi_distance;
			ImageView iv_search_result_go_detail;
			ImageView iv_type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recorded for the map button and for reselection after a failed load.
			itemPosition = position;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.renren_av_list_item, null);
				holder = new ViewHolder();
				holder.iv_num_icon = (ImageView) convertView
						.findViewById(R.id.icon1);
				holder.tv_poi_name = (TextView) convertView
						.findViewById(R.id.tv_search_result_poi_name);
				holder.tv_poi_addres = (TextView) convertView
						.findViewById(R.id.tv_search_result_poi_address);
				holder.tv_poi_distance = (TextView) convertView
						.findViewById(R.id.tv_search_result_poi_distance);
				holder.iv_search_result_go_detail = (ImageView) convertView
						.findViewById(R.id.iv_search_result_go_detail);
				holder.iv_type = (ImageView) convertView
						.findViewById(R.id.type_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActivityPoiItem poi_item = (ActivityPoiItem) getItem(position);
			// If a getter throws, the fields keep these defaults; an empty name or address then
			// leaves whatever text the reused row view already had.
			String name = null, address = null, type = null;
			double distance = 0;
			try {
				name = poi_item.getName();
				address = poi_item.getAddress();
				type = poi_item.getActivityCaption();
				distance = poi_item.getDistance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(name)) {
				holder.tv_poi_name.setText(name);
			}
			if (!TextUtils.isEmpty(address)) {
				holder.tv_poi_addres.setText(address);
			}

			// Distances are shown only when positive and are truncated to int before formatting;
			// the two unit words are swapped for "km" and "m".
			if (distance > 0) {
				String dis = Tools.formatKM((int) distance);
				if (dis != null) {
					dis = dis.replace("公里", "km").replace("米", "m");
				}
				holder.tv_poi_distance.setText(dis);
			}
			if (type != null) {
				// Each of the three captions selects its own type drawable; any other caption
				// leaves the image as it was.
				if (type.equalsIgnoreCase("活动")) {
					holder.iv_type
							.setImageResource(R.drawable.renren_av_type_huodong);
				} else if (type.equalsIgnoreCase("团购")) {
					holder.iv_type
							.setImageResource(R.drawable.renren_av_type_tuangou);
				} else if (type.equalsIgnoreCase("优惠")) {
					holder.iv_type
							.setImageResource(R.drawable.renren_av_type_youhui);
				}

			}
			// Chooses the icodata row by the digit count of the shown number (position + 1).
			// Positions 0-8 show 1-9 and use row 0, positions 9-98 show 10-99 and use row 1, and
			// later positions use row 2. For example, position 12 shows "13", selects row 1, and
			// at dpi 160 becomes row 4.
			int index_id = 0;
			if (position < 9) {
				index_id = 0;
			} else if (position >= 9 && position < 99) {
				index_id = 1;
			} else {
				index_id = 2;
			}
			if (((MapApplication) getApplicationContext()).getDpi() <= 160) {
				index_id += 3;
			} else {
				index_id += 0;
			}
			// Draws the one-based row number in 0xff0473cb onto bmpIco, with the values from the
			// chosen icodata row.
			holder.iv_num_icon.setBackgroundDrawable(BitmapUtil.drawStr(""
					+ (position + 1), bmpIco, 0xff0473cb, icodata[index_id][0],
					Typeface.DEFAULT_BOLD, icodata[index_id][1],
					icodata[index_id][2], Bitmap.Config.ARGB_8888,
					((MapApplication) getApplicationContext()).getDpi()));
			addGotoListener(holder.iv_search_result_go_detail, poi_item);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The size check skips the footer row, whose position equals the list size while it is
		// attached.
		if (mAdapter.currentShowList != null
				&& position < mAdapter.currentShowList.size()) {
			showPosition(position);
			((MapApplication) getApplicationContext())
					.setPage(currentPageNumber);
		}
	}

	/**
	 * Sends the whole page that holds the clicked row. For position 23, start is 20 and end is 30,
	 * clipped to the list size (for example 25); the clicked position travels as the fourth
	 * element of poiData.
	 */
	private void showPosition(int position) {

		List<POIObject> listPojoPoi = new ArrayList<POIObject>();
		int startPosition = position / PAGE_SIZE * PAGE_SIZE;
		int endPosition = (position / PAGE_SIZE + 1) * PAGE_SIZE;

		if (endPosition < PAGE_SIZE) {
			endPosition = mAdapter.currentShowList.size();
		} else if (endPosition > mAdapter.currentShowList.size()) {
			endPosition = mAdapter.currentShowList.size();
		}
		if (endPosition > mAdapter.currentShowList.size()) {
			endPosition = mAdapter.currentShowList.size();
		}
		for (int i = startPosition; i < endPosition; i++) {
			POIObject pojoPOIObject = PoiTransferUtil
					.transferRenrenPoiToOur(mAdapter.currentShowList.get(i));
			pojoPOIObject.setRegionName(cityName);
			listPojoPoi.add(pojoPOIObject);
		}
		Object[] poiData = new Object[] { listPojoPoi, startPosition,
				endPosition, position, 1 };
		MapApplication app = (MapApplication) getApplicationContext();
		MapViewActivity.setViewType(1);
		app.setIntentData(poiData);
		app.setAvList(mAdapter.currentShowList);
		goTo(this, MapViewActivity.class, null);
	}

	private Bundle setAvData(ActivityPoiItem poi_item) {

		Bundle bundle = new Bundle();
		bundle.putString("av_pid", poi_item.getPid());
		bundle.putString("av_name", poi_item.getName());
		bundle.putString("av_caption", poi_item.getActivityCaption());
		bundle.putString("av_address", poi_item.getAddress());
		bundle.putString("av_url", poi_item.getUrl());
		bundle.putString("av_content", poi_item.getActivityContents());
		bundle.putLong("av_event_id", poi_item.getEventId());
		bundle.putDouble("av_dis", poi_item.getDistance());
		bundle.putInt("av_count", poi_item.getEventCount());
		bundle.putInt("av_type", poi_item.getEventType());
		bundle.putLong("av_broad_s_date", poi_item.getBroadSDate());
		bundle.putLong("av_broad_e_date", poi_item.getBroadEDate());
		bundle.putLong("av_event_s_date", poi_item.getEventSDate());
		bundle.putLong("av_event_e_date", poi_item.getEventEDate());
		bundle.putString("av_source", poi_item.getEventSource());
		bundle.putString("av_source_wap_url", poi_item.getEventSourceWapUrl());
		bundle.putString("av_logo_url", poi_item.getEventMobileLogoUrl());
		bundle.putDouble("av_lon", poi_item.getLongitude());
		bundle.putDouble("av_lat", poi_item.getLatitude());
		bundle.putString("av_description", poi_item.getDescription());
		bundle.putString("av_poi_type", poi_item.getPoiType());
		bundle.putLong("av_gb_id", poi_item.getGroupBuyId());
		bundle.putString("av_gb_original_price",
				poi_item.getGroupBuyOriginalPrice());
		bundle.putString("av_gb_current_price",
				poi_item.getGroupBuyCurrentPrice());
		bundle.putFloat("av_gb_rate", poi_item.getGroupBuyRate());
		bundle.putString("av_gb_spare", poi_item.getGroupBuySpare());
		return bundle;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_return) {
			goBack(this);
		} else if (v.getId() == R.id.btn_show_map) {
			List<POIObject> listPojoPoi = new ArrayList<POIObject>();
			int startPosition;
			int endPosition;
			// Builds the map window from itemPosition and the last drag direction. With
			// itemPosition 14 and no upward flag, it covers 5 to 15. With the flag set, it covers
			// 14 to 24, clipped to the list size. Below PAGE_SIZE, it starts at 0 and ends at
			// itemPosition + 1 with the flag set, or at the list size without it.
			if (isListOnScrollUp) {
				if (itemPosition < PAGE_SIZE) {
					startPosition = 0;
					endPosition = itemPosition + 1;
				} else {
					startPosition = itemPosition;
					endPosition = itemPosition + PAGE_SIZE;
				}
			} else {
				if (itemPosition < PAGE_SIZE) {
					startPosition = 0;
					endPosition = mAdapter.currentShowList.size();
				} else {
					startPosition = itemPosition + 1 - PAGE_SIZE;
					endPosition = itemPosition + 1;
				}
			}
			if (endPosition > mAdapter.currentShowList.size()) {
				endPosition = mAdapter.currentShowList.size();
			}
			for (int i = startPosition; i < endPosition; i++) {
				POIObject pojoPOIObject = PoiTransferUtil
						.transferRenrenPoiToOur(mAdapter.currentShowList.get(i));
				pojoPOIObject.setRegionName(cityName);
				listPojoPoi.add(pojoPOIObject);
			}
			// Unlike showPosition, this passes startPosition as the fourth element instead of a
			// clicked position.
			Object[] poiData = new Object[] { listPojoPoi, startPosition,
					endPosition, startPosition, 1 };
			MapApplication app = (MapApplication) getApplicationContext();
			MapViewActivity.setViewType(1);
			app.setIntentData(poiData);
			app.setAvList(mAdapter.currentShowList);
			goTo(this, MapViewActivity.class, null);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires on any scroll-state change while the last row (the footer, when attached) is
		// visible; isCanScroll is cleared before the request so repeated state changes do not
		// request the same page twice.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (isCanScroll) {
				currentPageNumber++;
				isCanScroll = false;
				handlerRenren(currentPageNumber);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapApplication app = (MapApplication) getApplicationContext();

		// Reuses the application's existing history object when there is one, and copies the list
		// into a new List<Object> so that initFromHistory can read it back after a back-press.
		SearchListHistoryData searchListHistoryData = app
				.getSearchListHistoryData();
		if (searchListHistoryData == null) {
			searchListHistoryData = new SearchListHistoryData();
		}
		searchListHistoryData.setCurrentPageNumber(currentPageNumber);
		List<Object> list = new ArrayList<Object>();
		list.addAll(mAdapter.currentShowList);
		searchListHistoryData.setListData(list);
		searchListHistoryData.setCityName(cityName);
		searchListHistoryData.setCanScroll(isCanScroll);
		searchListHistoryData.setTotalCount(totalCount);
		searchListHistoryData.setCurrentCount(mAdapter.currentCount);
		app.setSearchListHistoryData(searchListHistoryData);
	}

}
