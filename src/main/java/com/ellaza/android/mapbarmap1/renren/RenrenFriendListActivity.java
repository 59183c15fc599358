/*
 * Shows a paged list of nearby friends that Share4Renren fetches, with results arriving as
 * messages on mHandler. Each successful page is appended to the adapter's list and count. A page
 * shorter than PAGE_SIZE ends paging; otherwise, reaching the last row while isCanScroll is true
 * requests the next page. Head icons are then downloaded one at a time: requestHead fetches the
 * item at mIconIndex, receive stores the bytes, and MSG_INITVIEW advances the index and repeats.
 * Tapping a row reverse-geocodes its position to a city before opening the detail page, and
 * onDestroy saves the list state so a later start with is_back_pressed can rebuild it.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.SearchListHistoryData;
import com.ellaza.android.mapbarmap1.util.BaseUtils;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.share.Share4Renren;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.http.HttpClientFactory;
import com.ellaza.android.share.http.HttpTransport;
import com.ellaza.android.search.util.Tools;
import com.renren.mobile.rmsdk.place.GetFriendListResponse;
import com.renren.mobile.rmsdk.place.PlaceFriendItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * 
 * <p>Title:RenrenFriendListActivity</p>
 * <p>Description:</p>
 *   人人网附近好友列表
 */
public class RenrenFriendListActivity extends MapJumpActivity implements View.OnClickListener, AdapterView.OnItemClickListener , AbsListView.OnScrollListener, HttpTransport.ReceiveDataListener, SearcherListener{
	
	/**
	 * A page with fewer items than this is treated as the last one by judgeScorll; handlerRenren
	 * asks for 10 per page, the same count.
	 */
	private final int PAGE_SIZE = 10;
	
	private ListView friend_list;
	private RenrenTitleView title;
	private LinearLayout loading;
	private TextView no_info;
	private FriendListAdapter mAdapter;
	
	private LinearLayout list_search_result_loading_item;
	private ProgressDialog mProgressDialog;
	
	// 最后一次绘制的条目位置
	private int itemPosition;
	
	/**
	 * One-based; incremented before each page request and decremented again when a later page
	 * fails, so the next scroll asks for the same page.
	 */
	private int currentPageNumber = 1;
	
	private String mCity;
	
	/**
	 * Only carried through the history save in onDestroy and the restore in initFromHistory;
	 * nothing here sets it from a response.
	 */
	private int totalCount = 0;
	
	//屏幕上显示的条目数，总的条目个数
	int visibleItemCount = 0, totalItemCount = 0;
	// 搜索半径  、 范围 
	private final int RADIUS = 10000;
	
	private Handler mHandler;
	
	/**
	 * Set by getView to the most recently decoded head icon; onDestroy recycles whichever bitmap
	 * it holds at that point.
	 */
	private Bitmap mBitmap;
	
	/**
	 * Gate for paging: while true, reaching the last row requests another page. It is cleared
	 * while a request is pending and when the last page is reached, and the touch listener sets it
	 * again after a failed page.
	 */
	private boolean isCanScroll = false;
	/**
	 * Internal message codes on mHandler that drive the icon chain: MSG_PARSE_ICON starts one
	 * download and MSG_INITVIEW moves to the next item.
	 */
	private final int MSG_PARSE_ICON = 0;
	private final int MSG_INITVIEW = 1;
	
	
	private HttpClient mHttpClient;
	private HttpTransport mHttpTransport;
	private Share4Renren mRenren;
	
	
	public RenrenFriendListActivity(){
		// Building the Handler in the constructor binds it to the thread that creates the
		// activity, so page results and icon steps posted to it run there; onCreate hands it to
		// Share4Renren.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					// msg.obj is cast to GetFriendListResponse. A null or zero-count first page
					// shows the empty view instead of the list.
					case Configs.RENREN_GET_N_FRIEND_SUCCESS:
						//解析成功的数据 填入listview中去;
						GetFriendListResponse response = (GetFriendListResponse)msg.obj;
						ArrayList<PlaceFriendItem> friends = new ArrayList<PlaceFriendItem>();
						if(response != null && response.getCount() > 0){
							for(PlaceFriendItem friendLbsItem : response.getFriendList()){
								friends.add(friendLbsItem);
							}
							initListView(friends);
						}else if(currentPageNumber > 1){
							initListView(friends);
						}else{
							showNoInfo();
							Toast.makeText(RenrenFriendListActivity.this, "附近没有好友", Toast.LENGTH_SHORT).show();
						}
						break;
					// A 205 message shows the fetch-failed toast; on the first page also the empty view.
					case Configs.RENREN_GET_N_FRIEND_FAIL:
						Toast.makeText(RenrenFriendListActivity.this, getString(R.string.outcall_getdata_fail), Toast.LENGTH_SHORT).show();
						// On a later page the loading footer is removed, and isLoadFail lets an
						// upward drag add it back and retry.
						if(currentPageNumber > 1){
							currentPageNumber--;
							friend_list.removeFooterView(list_search_result_loading_item);
							isLoadFail = true;
						}else{
							showNoInfo();
						}
						break;
					case MSG_PARSE_ICON:
						requestHead();
						break;
					case MSG_INITVIEW:
						refreshListUI();
						break;
				}
			};
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On SDK 11 and above, returning false suppresses the options menu; older versions get the
		// default menu.
		return (Integer.parseInt(Build.VERSION.SDK) >= 11) ? 
				false : super.onCreateOptionsMenu(menu);
	}

	private void initHttpClient() {
		// Created once: the client is built with a 3000 timeout argument, and the transport
		// reports downloaded bytes back to receive.
		if(mHttpClient == null){
			mHttpClient = HttpClientFactory.newInstance(3000);
			mHttpTransport = new HttpTransport(mHttpClient);
			mHttpTransport.setReceiveDataListener(this);
		}
	}

	// 显示没有数据提示
	private void showNoInfo(){
		no_info.setVisibility(View.VISIBLE);
		friend_list.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化数据 设置adapter
	 * @param listData
	 */
	@SuppressWarnings("unchecked")
	private void initListView(final ArrayList<PlaceFriendItem> listData) {
		// For a null or empty list, the first page shows the empty view. A later page shows a
		// toast, removes the footer and scrolls back three rows before the last drawn row, so with
		// itemPosition 12 the selection becomes 9.
		if(listData == null || listData.size() <= 0){
			if(currentPageNumber <= 1){
				initResultNoInfoView();
			}else{
				Toast.makeText(RenrenFriendListActivity.this, getString(R.string.map_layout_favorite_list_tv_load_info_failure), Toast.LENGTH_SHORT).show();
				friend_list.removeFooterView(list_search_result_loading_item);
				//当请求失败时候应该跳回之前位置
				friend_list.setSelection(itemPosition - 3);
				isLoadFail = true;
				return ;
			}
		}else{
			
			// Data is appended before the list is shown and before judgeScorll decides about the
			// footer, so getCount already matches. mIconIndex is not reset: after a first page of
			// 10 ends its chain at index 9, a second page re-requests index 9 and then continues
			// through 10 to 19.
			flushListData(listData);
			flushListView();
			
			judgeScorll(listData);
			
			mAdapter.notifyDataSetChanged();
			
			/*******************解析图标****************************/
			mHandler.sendEmptyMessage(MSG_PARSE_ICON);
		}
		
	}

	
	/**
	 * 判断是否还流畅滑动，如果到底了停止滑动和请求数据；
	 * 如果当前请求的数据不足一页。也停止滑动和请求数据；
	 * @param listData
	 */
	private void judgeScorll(List<PlaceFriendItem> listData) {
		// When the list was restored from history with paging already off, paging stays off.
		// Otherwise paging is turned on, and a page shorter than PAGE_SIZE, for example 7 items,
		// turns it off again.
		if(mIsBack && !isCanScroll){
			setListScorllAndFoot();
		}else{
			isCanScroll = true;
			if(listData.size() < PAGE_SIZE){
				setListScorllAndFoot();
			}
		}
	}

	private void setListScorllAndFoot() {
		friend_list.removeFooterView(list_search_result_loading_item);
		// Removing the scroll listener stops onScrollStateChanged and onScroll, so no further
		// pages are requested for this list.
		friend_list.setOnScrollListener(null);
		isCanScroll = false;
	}

	private void flushListData(ArrayList<PlaceFriendItem> list) {
		// The list and currentCount must grow together, because getCount returns currentCount
		// while getView indexes into the list.
		mAdapter.currentShowList.addAll(list);
		mAdapter.currentCount += list.size();
	}


	private void flushListView() {
		loading.setVisibility(View.GONE);
		friend_list.setVisibility(View.VISIBLE);
		no_info.setVisibility(View.GONE);
	}
	
	boolean isListOnScrollUp = false;
	boolean isLoadFail = false;
	private int mIconIndex = 0;
	public void requestHead() {
		// An empty list posts nothing, so no icon chain starts. If the download throws, only the
		// stack trace is printed, receive is not reached and the chain stops at that index.
		if(mAdapter.currentShowList == null || mAdapter.currentShowList.size() == 0){
			return;
		}
		PlaceFriendItem object = (PlaceFriendItem) mAdapter.currentShowList.get(mIconIndex);
		String icon_url = object.getHeadUrl();
		requestByGet(icon_url);
	}
	
	private void refreshListUI(){
		// Advances the index until the last item, re-requesting each icon and refreshing the rows
		// so a newly stored file is picked up by getView. With 10 items and index 9, it only
		// refreshes and the chain ends.
		if(mIconIndex >= 0 && null != mAdapter.currentShowList){
			if(mIconIndex < (mAdapter.currentShowList.size() - 1)){
				mIconIndex++;//position++相当于取下一个item
				mHandler.sendEmptyMessage(MSG_PARSE_ICON);
				mAdapter.notifyDataSetChanged();
			}else{
				// The last icon stays on its row; onDestroy releases it.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void requestByGet(final String url) {
		// The blocking get call runs on a new thread rather than on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					mHttpTransport.get(false, url, HttpTransport.RECEIVE_DATA_MIME_ICON);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}).start();

	}
	/**
	 * 初始化没有数据空view
	 */
	private void initResultNoInfoView(){
		loading.setVisibility(View.GONE);
		no_info.setVisibility(View.VISIBLE);
		friend_list.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_renren_friend_list);
		
		initHttpClient();
		initView();
		getIntentData();
		
		// Share4Renren is given mHandler, so its success and fail messages reach handleMessage; it
		// must exist before handlerRenren is called below.
		mRenren = new Share4Renren(this, mHandler);
		
		// Back navigation rebuilds the saved list instead of fetching page 1.
		if(mIsBack){
			initFromHistory();
		}else{
			handlerRenren(currentPageNumber);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public void initFromHistory(){
		// Restores the page number, items, paging flag, counts and city from the application
		// object. When no history is stored, nothing is loaded and no request is sent either.
		MapApplication app = ((MapApplication)getApplicationContext());
		SearchListHistoryData searchListHistoryData = app.getSearchListHistoryData();
		
		if(searchListHistoryData != null){
			currentPageNumber = searchListHistoryData.getCurrentPageNumber();
			List<Object> list = searchListHistoryData.getListData();
			ArrayList<PlaceFriendItem> al = new ArrayList<PlaceFriendItem>();
			for(Object o : list){
				PlaceFriendItem item = (PlaceFriendItem)o;
				al.add(item);
			}
			mAdapter.currentShowList = al;
			isCanScroll = searchListHistoryData.isCanScroll();
			totalCount = searchListHistoryData.getTotalCount();
			mAdapter.currentCount = searchListHistoryData.getCurrentCount();
			mCity = searchListHistoryData.getCityName();
			
			flushListView();
			judgeScorll(mAdapter.currentShowList);
			// mIsBack is cleared only after judgeScorll, so later pages use the normal short-page
			// rule.
			mIsBack = false;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void getCity(final double lat, final double lon){
		
		// Without a network only a toast is shown, and the progress dialog stays hidden.
		if(!BaseUtils.hasNetwork(this)){
			Toast.makeText(this, getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT).show();
		}else{
			// Reverse geocoding is started on a new thread. On result code 201, onResult stores
			// the city and opens the detail page.
			// 进度框在界面线程中显示(它也在界面线程中关闭)
			mProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					//逆地理编码 
					InverseGeocodeSearcherImpl inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(getApplicationContext());
					inverseGeocodeSearcher.setOnResultListener(RenrenFriendListActivity.this);
					// Coordinates are divided by 10 and truncated to int before the lookup, so
					// 1234567 becomes 123456.
					inverseGeocodeSearcher.getInverseGeocding((int)(lat/10), (int)(lon/10));
				}
			}).start();
		}
	}
	
	public void handlerRenren(int page){
		// Requests one page of 10 friends; the outcome comes back on mHandler as a success or fail
		// message.
		mRenren.getNearFriendList(page, 10, "time", "all", 10000, false);
	}
	
	private void initView() {
		
		title = (RenrenTitleView)findViewById(R.id.renren_title);
		title.setTitle("好友列表");
		title.setLeftBtnListener(this);
		
		loading = (LinearLayout)findViewById(R.id.renren_loading);
		friend_list = (ListView)findViewById(R.id.renren_friend_list);
		no_info = (TextView)findViewById(R.id.renren_friend_no_info);
		friend_list.setOnItemClickListener(this);
		friend_list.setOnScrollListener(this);
		// The touch listener is what re-enables paging after a failed page.
		friend_list.setOnTouchListener(new onCustomListTouchListener());
		
		// 加载更多布局item
		list_search_result_loading_item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_search_result_loading_item, null);
		// The footer is added before setAdapter, which ListView required on older platform
		// versions.
		friend_list.addFooterView(list_search_result_loading_item);
		
		// 初始化
		mAdapter = new FriendListAdapter(this, new ArrayList<PlaceFriendItem>());
		friend_list.setAdapter(mAdapter );
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("数据加载中，请稍后");
	}
	
	private boolean mIsBack = false;
	private void getIntentData() {
		Bundle data = getIntent().getExtras();
		if(data != null){
			// mIsBack is read only when the intent carries extras; otherwise it stays false.
			mIsBack = getIntent().getBooleanExtra("is_back_pressed", false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_title_return:
				RenrenFriendListActivity.this.finish();
				break;
		}
	}

	/**
	 * AbsListView.OnScrollListener instance. 记录屏幕上显示的条目数和总的条目个数
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到最后一条时请求下一页
		if(view.getLastVisiblePosition() == view.getCount() - 1 && isCanScroll){
			currentPageNumber++;
			isCanScroll = false;
			handlerRenren(currentPageNumber);
		}
		
		
	}
	
	//当前index
	int position = 0;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		
		//得到当前item 的经纬度，再去得到它所在的城市。
		if(index >= mAdapter.currentShowList.size()){
			return;
		}
		// Stored because the detail page opens later, from onResult.
		position = index;
		PlaceFriendItem item = (PlaceFriendItem)mAdapter.currentShowList.get(index);
		getCity(item.getLatitudePoi(), item.getLongitudePoi());
	}
	
	/**
	 * 通知跳到详情页面
	 */
	private void startFriendDetailPage(){
		PlaceFriendItem item = (PlaceFriendItem)mAdapter.currentShowList.get(position);
		
		Bundle bundle = new Bundle();
		bundle.putString("city", mCity);
		bundle.putLong("renren_frinend_add_time", item.getAddTime());
		bundle.putInt("renren_frinend_data_type", item.getDataType());
		bundle.putString("renren_frinend_head_url", item.getHeadUrl()); 
		bundle.putLong("renren_frinend_lat_gps", item.getLatitudeGps()); 
		bundle.putLong("renren_frinend_locate_type", item.getLocateType());
		bundle.putLong("renren_frinend_lon_gps", item.getLongitudeGps()); 
		bundle.putString("renren_frinend_main_url", item.getMainUrl()); 
		bundle.putInt("renren_frinend_privacy", item.getPrivacy());
		bundle.putString("renren_frinend_status_text", item.getStatusText()); 
		bundle.putString("renren_frinend_tiny_url", item.getTinyUrl()); 
		bundle.putInt("renren_frinend_user_id", item.getUserId());
		bundle.putLong("renren_frinend_lbs_id", item.getLbsId());
		bundle.putLong("renren_frinend_source_id", item.getSourceId());
		bundle.putString("renren_frinend_user_poi_pid", item.getPid());
		bundle.putString("renren_frinend_user_name", item.getUserName());
		bundle.putString("renren_frinend_user_mood", item.getStatusText());
		bundle.putInt("renren_frinend_data_type", item.getDataType());
		bundle.putLong("renren_frinend_source_id", item.getSourceId());
		bundle.putLong("renren_poi_lat", item.getLatitudePoi());
		bundle.putLong("renren_poi_lon", item.getLongitudePoi());
		bundle.putString("renren_poi_phone", item.getPoiPhone());
		
		bundle.putString("renren_friend_user_head_url", item.getHeadUrl()); 
		bundle.putString("renren_friend_user_poi_name", item.getPoiName()); 
		bundle.putString("renren_friend_user_poi_address", item.getPoiAddress()); 
		bundle.putInt("renren_friend_user_poi_distance", item.getDistance()); 
		// Hours since the add time, with integer division truncating: a difference of 9000000
		// gives 2.
		bundle.putLong("renren_friend_user_add_time", (System.currentTimeMillis()- item.getAddTime())/(3600*1000));//几小时前
		
		goTo(this, RenrenFriendDetailActivity.class, bundle);
	}
	
	
	@Override
	public void receive(byte[] in, int mime) {
		switch(mime){
			case HttpTransport.RECEIVE_DATA_MIME_ICON:
				// The bytes are matched to the item at mIconIndex, which holds only while one
				// download runs at a time. The file is stored under a name taken from the head
				// URL, which getView looks up later.
				PlaceFriendItem item = (PlaceFriendItem)mAdapter.currentShowList.get(mIconIndex);
				RenrenUtils.storeFile(in, item.getHeadUrl());
				mHandler.sendEmptyMessage(MSG_INITVIEW);
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//把当前内容保存到内存中去;
		MapApplication app = ((MapApplication)getApplicationContext());
		SearchListHistoryData searchListHistoryData = app.getSearchListHistoryData();
		// A new history object is made if none exists, then filled with the page number, a copy of
		// the items, the city, the paging flag and the counts for initFromHistory.
		if(searchListHistoryData == null){
			searchListHistoryData = new SearchListHistoryData();//保存当前页面信息；
		}
		searchListHistoryData.setCurrentPageNumber(currentPageNumber);
		
		List<Object> list = new ArrayList<Object>();
		list.addAll(mAdapter.currentShowList);
		
		searchListHistoryData.setListData(list);
		searchListHistoryData.setCityName(mCity);
		searchListHistoryData.setCanScroll(isCanScroll);
		searchListHistoryData.setTotalCount(totalCount);
		searchListHistoryData.setCurrentCount(mAdapter.currentCount);
		
		app.setSearchListHistoryData(searchListHistoryData);
		Log.e("Goo", "isCanScroll:" + isCanScroll);
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Records the Y position on ACTION_DOWN. On ACTION_MOVE, a finger moving up after a failed
	 * page (down at 400, move to 350 gives deltaY -50) adds the footer back and re-enables paging.
	 * Returning false leaves normal list scrolling intact.
	 */
	public class onCustomListTouchListener implements View.OnTouchListener {
		// 根据每次滑动来判断是否需要刷新
		int mMotiony = 0;

		// 获取点击事件
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMotiony = y;
				break;

			case MotionEvent.ACTION_UP:
				break;

			case MotionEvent.ACTION_MOVE:
				int deltaY = y - mMotiony;

				// 下拉
				if (deltaY > 0) {
					isListOnScrollUp = true;
				} else { // 当前滑动是up状态，加载失败时重新显示加载更多
					isListOnScrollUp = false;

					if (isLoadFail) {
						isCanScroll = true;
						friend_list.addFooterView(list_search_result_loading_item);
						isLoadFail = false;
					}
				}
				break;
			}
			return false;
		}
	}
	
	/**
	 * getCount returns currentCount rather than the list size, so the two are updated together in
	 * flushListData and initFromHistory.
	 */
	private class FriendListAdapter extends BaseAdapter {

		int currentCount = 0;
		List<PlaceFriendItem> currentShowList;
		private LayoutInflater mInflater;

		public FriendListAdapter(Context context, ArrayList<PlaceFriendItem> friendList) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentShowList = friendList;
		}

		@Override
		public Object getItem(int position) {
			return currentShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return currentCount;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The last drawn position, which initListView uses to scroll back after a failed page.
			itemPosition = position;
			
			ViewHolder holder;
			// 当前情况没有
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.renren_friend_list_item, null);
				holder = new ViewHolder();
				holder.iv_user_head = (ImageView) convertView.findViewById(R.id.icon1);
				
				holder.tv_poi_name = (TextView) convertView.findViewById(R.id.tv_search_result_poi_name);
				holder.tv_poi_addres = (TextView) convertView.findViewById(R.id.tv_search_result_poi_address);
				holder.tv_poi_distance = (TextView) convertView.findViewById(R.id.tv_search_result_poi_distance);
				holder.iv_search_result_go_detail = (ImageView) convertView.findViewById(R.id.iv_search_result_go_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//设置item 数据
			PlaceFriendItem poi_item = (PlaceFriendItem) getItem(position);
			//不需要显示name的情况，只显示地址即可；
			String name = null;
			String address = null;
			double distance = 0;
			long time = 0;
			try {
				String head_url = poi_item.getHeadUrl();
				// The cached icon is looked up in a fixed directory under the name
				// RenrenUtils.getFilename gives the head URL; if no file exists, the default head
				// image is shown. An exception in this block leaves the defaults, so the name row
				// and distance are hidden.
				String icon_path = "/sdcard/mapbar/share/user/headicon/" + RenrenUtils.getFilename(head_url);//用来判断当前是否有图片。
				File file = new File(icon_path);
				if(file.exists()){
					mBitmap = BitmapFactory.decodeFile(icon_path);
					holder.iv_user_head.setImageBitmap(mBitmap);
				}else{
					holder.iv_user_head.setImageResource(R.drawable.head_icon);
				}
				
				name = poi_item.getUserName();
				address = poi_item.getPoiName();
				distance = poi_item.getDistance();
				time = poi_item.getAddTime();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(name)) {
				holder.tv_poi_name.setVisibility(View.VISIBLE);
				holder.tv_poi_name.setText(name);
			} else {
				// INVISIBLE rather than GONE keeps the row layout the same height.
				holder.tv_poi_name.setVisibility(View.INVISIBLE);
			}

			holder.tv_poi_addres.setText(address +" (" + RenrenUtils.formatDate(time) + ")");//原来的地址信息
			
			if(distance > 0){
				// Tools.formatKM's unit words are swapped for m and km, so 814米 becomes 814m; a
				// distance of zero or less hides the field.
				String dis = Tools.formatKM((int)distance);//"m", "km"
				if(dis != null){
					dis = dis.replace("公里", "km").replace("米", "m");
				}
				holder.tv_poi_distance.setVisibility(View.VISIBLE);
				holder.tv_poi_distance.setText(dis);//加"814米" 表示距离
			}else{
				//不显示距离
				holder.tv_poi_distance.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv_poi_name;
			ImageView iv_search_result_go_detail;
			TextView tv_poi_addres;
			TextView tv_poi_distance;
			ImageView iv_user_head;
		}
	}


	@Override
	public void onResult(Object result, int result_code, int taskID) {
		// Only result code 201 with a non-null result sets mCity and opens the detail page; the
		// dialog is dismissed in every case.
		InverseGecodeObject inverseDetail = (InverseGecodeObject)result;
		// 接收消息
		switch (result_code) {
		//正确返回 解析数据
		case 201:
			if(null != inverseDetail){
				mCity = inverseDetail.getCity();
				// 数据解析成功
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				
				startFriendDetailPage();
			}
		}
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	
}
