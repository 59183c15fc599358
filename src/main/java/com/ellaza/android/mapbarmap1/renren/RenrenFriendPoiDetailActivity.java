/*
 * Shows one place taken from a social network: its name and address, a list of friends' posts
 * there, and a sliding wall of photos from those posts. The place comes from intent extras or,
 * when reopened with "is_back_pressed", from the application's search history, where onDestroy
 * saves it. Post and photo lists are static lists read from RenrenFriendDetailActivity, and
 * mHandler runs every step on the UI thread. Photos load one index at a time: each comes from a
 * cached file or a background download, is decoded and appended, then the next index is requested.
 * A background reverse-geocode lookup puts the city into mMapbarPoi, which the bottom buttons hand
 * to search, route, navigation, share, report and favorite screens.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapBaseActivity;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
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
import com.ellaza.android.share.beans.RenrenShareParameter;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.http.HttpClientFactory;
import com.ellaza.android.share.http.HttpTransport;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.widget.CustomListView;
import com.renren.mobile.rmsdk.place.GetPoiBaseInfoByPIDResponse;
import com.renren.mobile.rmsdk.place.PlaceFeedResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.HttpClient;

/**
 * Listens for four things: button clicks, downloaded bytes from mHttpTransport, taps on gallery
 * photos, and reverse-geocode results.
 */
public class RenrenFriendPoiDetailActivity extends MapJumpActivity implements View.OnClickListener, HttpTransport.ReceiveDataListener, AdapterView.OnItemClickListener, SearcherListener {
	/**
	 * The place on show; it stays null if the extras are absent or the saved history is empty, and
	 * onCreate then finishes at once.
	 */
	private GetPoiBaseInfoByPIDResponse mPoiInfo = null;
	private RenrenTitleView mTitleView;
	private TextView location_name;
	private TextView location_address;
	private Button location_phone;
	private CustomListView renren_location_news_list;
	private FeedAdapter mFeedAdapter;
	private LinearLayout mBottomView;

	private ImageButton favorite_button;
	private ProgressDialog mProgressDialog;

	private ImageView iv_search_nearby_main;
	private ImageView iv_route_assign;
	private ImageView iv_to_daohang;
	private ImageView iv_share_friend;
	private ImageView iv_report_error;

	/**
	 * Cursor into mHasPhotoFeedList that reflushPhotoWall advances; the URL, the cache file and
	 * the status text are all read at this index, so it must not move while a download for it is
	 * running.
	 */
	private int mPicIndex = 0;
	private LinearLayout layout_photo_wall;
	private Gallery renren_photo_wall;
	private ImageAdapter feedImageAdapter;
	private Bitmap mFeedImage;
	private ImageView mImage;
	/**
	 * Views that ImageAdapter shows by position, appended in load order, so entry n matches photo
	 * post n unless a decode failed earlier.
	 */
	private List<ImageView> mImageList;
	private Bitmap mBitmap;
	/**
	 * Image bytes paired with each post's status text, handed to RenrenPhotoWallActivity by the
	 * "more" button and recycled in onDestroy.
	 */
	private List<BitmapTransport> mBitmapList;
	private ProgressBar renren_photo_wall_pb;
	private ProgressBar renren_location_news_pb;
	/**
	 * The place converted for the rest of the app; the buttons read it, and MSG_GET_CITY replaces
	 * it once the city is known.
	 */
	private POIObject mMapbarPoi;

	/**
	 * Message codes for mHandler; MSG_LOAD_FEED_IMAGES and GET_PHOTO_WALL_DATA take the same
	 * branch.
	 */
	private static final int MSG_REFRESH_PHOTO_WALL = 0;
	private static final int MSG_REFRESH_FEED_LIST = 1;
	private static final int MSG_LOAD_FEED_IMAGES = 2;
	private static final int GET_PHOTO_WALL_DATA = 3;
	private final int MSG_GET_CITY = 4;
	private final int IS_FAVORITE = 11;

	public static final String FEED_IMAGES = "/sdcard/mapbar/feed/";
	private HttpTransport mHttpTransport;

	private HttpClient mHttpClient;
	/**
	 * Filled in onCreate before any layout call, because Dip2Px reads densityDpi from it.
	 */
	public DisplayMetrics metric = new DisplayMetrics();
	int currentCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕宽度
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		setContentView(R.layout.activity_renren_friend_poi_detail);
		mImageList = new ArrayList<ImageView>();
		mBitmapList = new ArrayList<BitmapTransport>();
		// The transport must exist before the first photo request, and its replies come back
		// through receive().
		initHttpClient();
		getIntentData();
		// Reopened with no place kept (the application was started again), there is nothing to show.
		if (mPoiInfo == null) {
			finish();
			return;
		}
		// Views must be bound before handleFeeds and getCity, since both touch progress bars and
		// buttons.
		initView();
		handleFeeds();
		// The place serves the buttons at once; MSG_GET_CITY adds its city when the lookup answers.
		mMapbarPoi = PoiTransferUtil.transferRenrenPoiBaseInfoToOur(mPoiInfo);
		getCity(mPoiInfo.getLat(), mPoiInfo.getLon());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a place saved on FavoriteEditActivity shows the
		// marked star when the user comes back; the branch only ever sets the marked image and
		// never clears it.
		mHandler.sendEmptyMessage(IS_FAVORITE);
	}

	private void initHttpClient() {
		// The null check keeps to one client and transport pair per activity.
		if (mHttpClient == null) {
			mHttpClient = HttpClientFactory.newInstance(3000);
			mHttpTransport = new HttpTransport(mHttpClient);
			mHttpTransport.setReceiveDataListener(this);
		}
	}

	private void initView() {
		mTitleView = (RenrenTitleView) findViewById(R.id.renren_title);
		mBottomView = (LinearLayout) findViewById(R.id.renren_bottom);
		location_name = (TextView) findViewById(R.id.location_name);
		location_address = (TextView) findViewById(R.id.location_address);
		location_phone = (Button) findViewById(R.id.location_phone);
		favorite_button = (ImageButton) findViewById(R.id.favorite_button);
		layout_photo_wall = (LinearLayout) findViewById(R.id.layout_photo_wall);
		renren_photo_wall_pb = (ProgressBar) findViewById(R.id.renren_photo_wall_pb);
		renren_location_news_pb = (ProgressBar) findViewById(R.id.renren_location_news_pb);
		mProgressDialog = new ProgressDialog(this);
		// Shown by getCity while the city lookup runs and dismissed by the MSG_GET_CITY branch.
		mProgressDialog.setMessage("数据加载中，请稍后");

		renren_photo_wall = (Gallery) findViewById(R.id.renren_photo_wall);
		renren_photo_wall.setOnItemClickListener(this);
		feedImageAdapter = new ImageAdapter(this);
		renren_photo_wall.setAdapter(feedImageAdapter);

		mTitleView.setTitle("详细信息");
		mTitleView.setLeftBtnListener(this);
		favorite_button = (ImageButton) findViewById(R.id.favorite_button);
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

		location_name.setText(mPoiInfo.getPoiName());
		location_address.setText(mPoiInfo.getPoiAddress());
		location_phone.setText("暂无电话");
		location_phone.setOnClickListener(this);
		favorite_button.setOnClickListener(this);

		renren_location_news_list = (CustomListView) findViewById(R.id.renren_location_news_list);
		// Starts empty with a count of zero; flushListData fills it later.
		mFeedAdapter = new FeedAdapter(this, new ArrayList<PlaceFeedResponse>());
		renren_location_news_list.setAdapter(mFeedAdapter);
	}

	/**
	 * reflush news listview
	 */
	private void reflushFeedList() {
		// Appends the whole static list to what the adapter holds, then posts GET_PHOTO_WALL_DATA
		// so photos only start loading once the posts are on screen.
		flushListData(RenrenFriendDetailActivity.mAssignedAddressFeedList);
		flushListView();
		mFeedAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(GET_PHOTO_WALL_DATA);
	}

	private void flushListView() {
		setFeedsProgressBar(false);
		renren_location_news_list.setVisibility(View.VISIBLE);
	}

	private void flushListData(List<PlaceFeedResponse> list) {
		// The list and count grow together; getCount returns currentCount and getItem indexes the
		// list, so a count larger than the list would fail on binding.
		mFeedAdapter.currentShowList.addAll(list);
		mFeedAdapter.currentCount += list.size();
	}

	/**
	 * reflush photo wall
	 */
	private void reflushPhotoWall() {
		// One step of the photo chain: store the image at mPicIndex, then request the next one or,
		// at the last index, show the gallery. For example, with 3 photo posts, indices 0 and 1
		// post MSG_LOAD_FEED_IMAGES and index 2 reveals the wall.
		if (mPicIndex < 0 || RenrenFriendDetailActivity.mHasPhotoFeedList == null)
			return;
		addImageToList();
		if (mPicIndex < RenrenFriendDetailActivity.mHasPhotoFeedList.size() - 1) {
			mPicIndex++;
			mHandler.sendEmptyMessage(MSG_LOAD_FEED_IMAGES);
		} else {
			setPhotoWallProgressBar(false);
			renren_photo_wall.setVisibility(View.VISIBLE);
			feedImageAdapter.notifyDataSetChanged();
		}
	}

	private void addImageToList() {
		try {
			mImage = new ImageView(this);
			// Reads the cached file for the current index; if opening or decoding throws, the
			// spinner is hidden and nothing is added for this index, but reflushPhotoWall still
			// moves on.
			FileInputStream is = new FileInputStream(getPhotoWallImage());
			mFeedImage = BitmapFactory.decodeStream(is);
			mImage.setImageBitmap(mFeedImage);

			// Each photo is 250 by 200 dp; at 240 dpi that is 375 by 300 pixels.
			mImage.setLayoutParams(new Gallery.LayoutParams(Dip2Px(250),
					Dip2Px(200)));
			// Keeps the image bytes together with the post's status text, so the photo wall screen
			// can caption each image.
			mBitmapList.add(new BitmapTransport(RenrenUtils.getBytes(mFeedImage),
					RenrenFriendDetailActivity.mHasPhotoFeedList.get(mPicIndex).getStatusText()));
			mImageList.add(mImage);
		} catch (Exception e) {
			setPhotoWallProgressBar(false);
			e.printStackTrace();
		}
	}

	private void handleFeeds() {

		// Without a post list there are neither posts nor photos, so both spinners are simply
		// hidden.
		if (RenrenFriendDetailActivity.mAssignedAddressFeedList == null) {
			setFeedsProgressBar(false);
			setPhotoWallProgressBar(false);
		} else {
			mHandler.sendEmptyMessage(MSG_REFRESH_FEED_LIST);
		}
	}

	/**
	 * get intent data
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getBoolean gives false when the key is missing, so any bundle without the flag
			// builds the place from the individual extras.
			Boolean isBack = bundle.getBoolean("is_back_pressed");
			if (!isBack) {
				mPoiInfo = new GetPoiBaseInfoByPIDResponse(
						bundle.getString("poi_pid"),
						bundle.getString("poi_name"),
						bundle.getString("poi_address"),
						bundle.getString("poi_map_url"),
						bundle.getInt("poi_visit_count"),
						bundle.getInt("poi_av_count"),
						bundle.getString("poi_av_contents"),
						bundle.getInt("poi_near_av_count"),
						bundle.getLong("poi_lat"), bundle.getLong("poi_lon"),
						bundle.getString("poi_detail_ad"),
						bundle.getString("poi_av_url"));
			} else {
				// After a back press the place comes from what onDestroy stored in the
				// application's search history.
				MapApplication app = (MapApplication) getApplicationContext();
				SearchHistoryData searchHistoryData = app
						.getSearchHistoryData();
				if (searchHistoryData != null) {
					mPoiInfo = (GetPoiBaseInfoByPIDResponse) searchHistoryData
							.getPoiObject();
				}
			}
		}
	}

	@Override
	public void receive(byte[] data, int mime) {
		switch (mime) {
		// Only picture replies are handled; other types are dropped. This runs on the download
		// thread, so the work moves to mHandler through parsePhotoWallImages.
		case HttpTransport.RECEIVE_DATA_MIME_PIC:
			parsePhotoWallImages(data);
			break;
		default:
			break;
		}
	}

	private void loadFeedImages() {
		// With no photo posts the whole photo section is removed from the layout.
		if (RenrenFriendDetailActivity.mHasPhotoFeedList == null
				|| RenrenFriendDetailActivity.mHasPhotoFeedList.size() == 0) {
			setPhotoWallProgressBar(false);
			layout_photo_wall.setVisibility(View.GONE);
			return;
		}
		// A photo already in the cache skips the download and goes straight to the refresh step.
		File file = getPhotoWallImage();
		if (file.exists()) {
			Log.e("Goo", "file exists");
			mHandler.sendEmptyMessage(MSG_REFRESH_PHOTO_WALL);
		} else {
			Log.e("Goo", "!file exists");
			requestByGet(getPhotoUrl(), HttpTransport.RECEIVE_DATA_MIME_PIC);
		}
	}

	private File getPhotoWallImage() {
		String url = getPhotoUrl();
		// The cache file is named from the image URL and sits in the same folder as the head icons
		// used by FeedAdapter.
		return new File("/sdcard/mapbar/share/user/headicon/" + RenrenUtils.getFilename(url));
	}

	private String getPhotoUrl() {
		PlaceFeedResponse item = RenrenFriendDetailActivity.mHasPhotoFeedList.get(mPicIndex);
		String url = item.getFeedImageUrl();
		return url;
	}

	private void parsePhotoWallImages(byte[] data) {
		// Saves the bytes under the URL at the current index, which must still be the index that
		// was requested.
		RenrenUtils.storeFile(data, RenrenFriendDetailActivity.mHasPhotoFeedList.get(mPicIndex).getFeedImageUrl());
		mHandler.sendEmptyMessage(MSG_REFRESH_PHOTO_WALL);
	}

	/**
	 * Posts to the UI thread because the download thread calls this when a request fails.
	 */
	private void setPhotoWallProgressBar(final boolean is_show) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (is_show) {
					renren_photo_wall_pb.setVisibility(View.VISIBLE);
				} else {
					renren_photo_wall_pb.setVisibility(View.GONE);
				}
			}

		});
	}

	private void setFeedsProgressBar(final boolean is_show) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (is_show) {
					renren_location_news_pb.setVisibility(View.VISIBLE);
				} else {
					renren_location_news_pb.setVisibility(View.GONE);
				}
			}

		});
	}

	private int Dip2Px(float _number) {
		// Converts dp to pixels against the 160 dpi baseline; for example, 200 dp at 320 dpi gives
		// 320*200/160 = 400.
		return (int) (metric.densityDpi * _number / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Runs the GET on a new thread, and the reply arrives through receive(). On IOException no
	 * message follows, so the photo chain stops at that index with the spinner hidden.
	 */
	private void requestByGet(final String url, final int type) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mHttpTransport.get(false, url, type);
				} catch (IOException e) {
					setPhotoWallProgressBar(false);
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mBitmap holds only the head icon FeedAdapter decoded most recently.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mBitmapList != null && mBitmapList.size() > 0) {
			for (BitmapTransport item : mBitmapList) {
				item.recycle();
			}
			mBitmapList = null;
		}
		// Stores the place so that a later open with "is_back_pressed" can rebuild it in
		// getIntentData.
		MapApplication app = (MapApplication) getApplicationContext();
		SearchHistoryData searchHistoryData = app.getSearchHistoryData();
		if (searchHistoryData == null) {
			searchHistoryData = new SearchHistoryData();
		}
		searchHistoryData.setPoiObject(mPoiInfo);
		app.setSearchHistoryData(searchHistoryData);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MapViewActivity.setShowBtnList(false);
	}

	/**
	 * Built on the UI thread with the activity, so every branch below runs there even when a
	 * background thread sends the message.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_PHOTO_WALL:
				reflushPhotoWall();
				break;
			case MSG_REFRESH_FEED_LIST:
				reflushFeedList();
				break;
			case MSG_LOAD_FEED_IMAGES:
			case GET_PHOTO_WALL_DATA:
				loadFeedImages();
				break;
			case MSG_GET_CITY:
				// Reset first, so the buttons get an empty place when mPoiInfo is null; msg.obj is
				// null when the lookup failed, which leaves the region name null.
				mMapbarPoi = new POIObject();

				if (mPoiInfo != null) {
					mMapbarPoi = PoiTransferUtil.transferRenrenPoiBaseInfoToOur(mPoiInfo);
					String cityName = (String) msg.obj;
					mMapbarPoi.setRegionName(cityName);
				}

				// Errors from dismissing the dialog are printed and ignored so that the switch
				// still ends normally.
				if (mProgressDialog != null) {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			case IS_FAVORITE:
				if (isFavorite()) {
					runOnUiThread(new Runnable() {
						public void run() {
							favorite_button.setBackgroundResource(R.drawable.poi_fac_p);
						}
					});

				}
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// The title's left button arrives here as btn_title_return, since initView registers this
		// activity as its listener.
		switch (v.getId()) {
		case R.id.favorite_button:
			addFavorite();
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
			finish();
			break;
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// At most five photos are shown, then the "more" button at position 5, e.g. a list of
			// 8 gives 6 and a list of 3 gives 3.
			return (RenrenFriendDetailActivity.mHasPhotoFeedList != null) ? (RenrenFriendDetailActivity.mHasPhotoFeedList
					.size() > 5 ? 6
					: RenrenFriendDetailActivity.mHasPhotoFeedList.size())
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			// Position 5 exists only when there are more than five photo posts; it opens the full
			// photo wall with a copy of the loaded bitmaps.
			if (position == 5) {
				Button btn = new Button(mContext);
				view = btn;
				btn.setBackgroundResource(R.drawable.btn_poi_morepicture);
				btn.setWidth(Dip2Px(250));
				btn.setHeight(Dip2Px(200));
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle extras = new Bundle();
						extras.putParcelableArrayList("image_list", new ArrayList<BitmapTransport>(mBitmapList));
						goTo(mContext, RenrenPhotoWallActivity.class, extras);
					}
				});
			} else {
				ImageView i = new ImageView(mContext);
				// Positions whose image has not loaded yet show the placeholder icon; a loaded
				// position returns its stored ImageView, and convertView is never reused.
				if (mImageList.size() == 0
						|| mImageList.size() <= position) {
					i.setImageResource(R.drawable.head_icon);
				} else {
					i = mImageList.get(position);
				}
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				view = i;
			}
			return view;
		}
	}

	public class FeedAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		int currentCount = 0;
		List<PlaceFeedResponse> currentShowList;

		public FeedAdapter(Context context, List<PlaceFeedResponse> datas) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: child views are looked up once per inflated row and reused through
			// the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_renren_news_item, null);
				holder = new ViewHolder();
				holder.renren_friend_name = (TextView) convertView.findViewById(R.id.renren_friend_name);
				holder.renren_friend_state = (TextView) convertView.findViewById(R.id.renren_friend_state);
				holder.renren_friend_time = (TextView) convertView.findViewById(R.id.renren_friend_time);
				holder.renren_user_photo = (ImageView) convertView.findViewById(R.id.renren_user_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PlaceFeedResponse item = (PlaceFeedResponse) getItem(position);
			String name = null;
			String state = null;
			long time = 0;

			// If reading the item throws, name and state stay null and are hidden, and the time is
			// formatted from 0.
			try {

				// load head icon
				String head_url = item.getHeadUrl();
				// Head icons come only from the local cache and are never downloaded here; a
				// missing file shows the default icon.
				String icon_path = "/sdcard/mapbar/share/user/headicon/"
						+ RenrenUtils.getFilename(head_url);
				File file = new File(icon_path);
				if (file.exists()) {
					mBitmap = BitmapFactory.decodeFile(icon_path);
					holder.renren_user_photo.setImageBitmap(mBitmap);
				} else {
					holder.renren_user_photo.setImageResource(R.drawable.head_icon);
				}

				state = item.getStatusText();
				name = item.getUserName();
				time = item.getAddTime();
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(name)) {
				holder.renren_friend_name.setVisibility(View.VISIBLE);
				holder.renren_friend_name.setText(name);
			} else {
				holder.renren_friend_name.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(state)) {
				holder.renren_friend_state.setVisibility(View.VISIBLE);
				holder.renren_friend_state.setText(state);
			} else {
				holder.renren_friend_state.setVisibility(View.INVISIBLE);
			}

			holder.renren_friend_time
					.setText("(" + RenrenUtils.formatDate(time)
							+ ")");
			return convertView;
		}

		class ViewHolder {
			TextView renren_friend_name;
			TextView renren_friend_state;
			TextView renren_friend_time;
			ImageView renren_user_photo;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The gallery position indexes mHasPhotoFeedList directly, which matches for the five
		// photo slots because they follow list order.
		Bundle in = new Bundle();
		in.putString("photo_path", "/sdcard/mapbar/share/user/headicon/"
				+ RenrenUtils.getFilename(RenrenFriendDetailActivity.mHasPhotoFeedList.get(position).getFeedImageUrl()));
		in.putString("photo_info",
				RenrenFriendDetailActivity.mHasPhotoFeedList.get(position).getStatusText());
		goTo(this, RenrenPhotoDetailActivity.class, in);
	}

	// 添加收藏
	private void addFavorite() {
		// Saves the raw place to the local database first, then opens the favorite editor with the
		// converted place.
		collectRenren();
		Bundle bundle = new Bundle();
		bundle.putSerializable("favoritePoi", mMapbarPoi);
		bundle.putInt("from", 2);
		goTo(this, FavoriteEditActivity.class, bundle);
	}

	private void collectRenren() {
		String tem = RenrenJsonUtils.toRenrenFriendJson(mPoiInfo);
		RenrenDBHelper helper = new RenrenDBHelper(this);
		// 判断是否已经添加
		if (!helper.isCollect(mPoiInfo.getPid())) {
			SQLiteDatabase db = helper.getWritableDatabase();
			String insert = helper.insert(mPoiInfo.getPid(), tem);
			db.execSQL(insert);
			db.close();
		}
	}

	private void goSearch(POIObject poi) {
		// Without a network only a short toast is shown; otherwise the search opens centered on
		// the place.
		if (!BaseUtils.hasNetwork(this)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.alert_net_failed_checkout_mobile), 0)
					.show();
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("searchType", 1);
			bundle.putSerializable("centerPOI", poi);
			goTo(RenrenFriendPoiDetailActivity.this, SearchActivity.class, bundle);
		}
	}

	private void goRoute(POIObject start, POIObject end) {
		Bundle bundle = new Bundle();
		// A null start leaves the route screen to pick its own start.
		bundle.putSerializable("start_poi", start);
		bundle.putSerializable("end_poi", end);
		goTo(this, RouteActivity.class, bundle);
	}

	private void startNavi() {
		// With GPS on, the separate navigation app is used when it and its DisclaimerActivity are
		// installed, and the in-app navigator otherwise; with GPS off, a dialog offers the
		// location settings.
		if (CommonUtils.checkGPS(this)) {
			if (BaseUtils.checkApkExist(this, "com.ellaza.android.navigation")
					&& CommonUtils.isActivityExist(this, "com.ellaza.android.navigation", "DisclaimerActivity")) {
				// Puts a decimal point after the first three digits of the longitude and the first
				// two of the latitude; for example, lon 11639750 becomes "116.39750" and lat
				// 3990800 becomes "39.90800".
				String lon = String.valueOf(mMapbarPoi.getLon()).substring(0, 3) + "." + String.valueOf(mMapbarPoi.getLon()).substring(3);
				String lat = String.valueOf(mMapbarPoi.getLat()).substring(0, 2) + "." + String.valueOf(mMapbarPoi.getLat()).substring(2);
				String uri = "nav:" + mMapbarPoi.getName() + "," + lon + "," + lat;
				Intent intent = new Intent();
				intent.setData(Uri.parse(uri));
				intent.setComponent(new ComponentName("com.ellaza.android.navigation", "com.ellaza.android.navigation.DisclaimerActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				goDaohang();
			}
		} else {
			DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.navi_boot_gps), null, getString(R.string.navi_set_gps), null, new DialogUtil.DialogOnClickListener() {
				@Override
				public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
					Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
		}
	}

	private void goDaohang() {
		if (mPoiInfo != null) {
			try {
				Intent intent = new Intent();
				// Longitude comes before latitude in "lonlat".
				String latlon = mMapbarPoi.getLon() + "," + mMapbarPoi.getLat();
				intent.putExtra("name", mMapbarPoi.getName());
				intent.putExtra("address", mMapbarPoi.getAddress());
				intent.putExtra("city", mMapbarPoi.getRegionName());
				intent.putExtra("lonlat", latlon);
				// 获取当前定位点
				MapApplication app = (MapApplication) getApplicationContext();
				GeoPoint p = app.getMyPosition();
				if (p != null) {
					Location myloc = new Location("");
					// Converts the current fix from micro-degrees to degrees for the navigator's
					// start point.
					myloc.setLatitude(p.getLatitudeE6() / 1e6);
					myloc.setLongitude(p.getLongitudeE6() / 1e6);
					intent.putExtra("loc", myloc);
				}
				intent.setClass(this, MapNaviActivity.class);
				intent.putExtra("referer", this.getClass().getName());
				intent.putExtra("intent", getIntent());
				startActivityForResult(intent, 10);
			} catch (Exception e) {
				Toast.makeText(
						this,
						getResources().getString(R.string.dialog_route_message),
						2000).show();
			}
		}
	}

	private void startShare() {
        try {
            MapApplication ma = ((MapApplication) this.getApplication());
            MapView mv = ma.getMapView();
            MapBaseActivity msa = ma.getBaseActivity();
            // mMapbarPoi coordinates are in 1e-5 degrees, as the link below shows, and GeoPoint
            // takes 1e-6 degrees, so each is multiplied by 10; for example, 3990800 becomes
            // 39908000, or 39.908°.
            GeoPoint ctrPt = new GeoPoint(mMapbarPoi.getLat() * 10, mMapbarPoi.getLon() * 10);
            msa.getUiController().getMapController().setCenter(ctrPt);
            java.util.ArrayList<POIObject> poiList = new java.util.ArrayList<POIObject>();
            poiList.add(mMapbarPoi);
            msa.getPoiView().setPois(poiList);
            msa.getPoiView().showPoiView();
            // Captures the main map with this place marked; any failure is printed and sharing
            // goes on without it.
            ScreenShot.shoot(mv, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String content = new String();
        String link = new String();
        try {
            content = this.getString(R.string.share_preface) + "\n" + mMapbarPoi.getName() + "\n";
            // The coordinates are divided by 1e5 to give degrees, and the name is URL-encoded as
            // UTF-8 so brackets and non-ASCII text stay intact.
            link = "http://maps.example/maps?q=" + String.valueOf(mMapbarPoi.getLat() / 1e5) + "," + String.valueOf(mMapbarPoi.getLon() / 1e5) + "(" + URLEncoder.encode(mMapbarPoi.getName(), "utf-8") + ")&z=14&isCust=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent share_intent = new Intent(RenrenFriendPoiDetailActivity.this, ShareDialogActivity.class);
        share_intent.putExtra(Configs.EXTRA_CONTENT, content + "\n" + link);
        share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 23);
        share_intent.putExtra(Configs.EXTRA_RENREN_PARAMS, new RenrenShareParameter(mMapbarPoi.getNid(), mMapbarPoi.getLat(), mMapbarPoi.getLon(), mMapbarPoi.getName(), "", mMapbarPoi.getAddress()));
        // Points at the screenshot file written by ScreenShot.shoot above.
        share_intent.putExtra(Configs.EXTRA_FILE_PATH, "/sdcard/mapbar/share/" + ScreenShot.PNGSAVANAME);
        startActivity(share_intent);
    }

    // 地理逆编码，获取城市名
    public void getCity(double lat, double lon) {
        // Offline, the action buttons are disabled and no lookup starts, so mMapbarPoi keeps the
        // version built in onCreate, which has no city.
        if (!BaseUtils.hasNetwork(RenrenFriendPoiDetailActivity.this)) {
            Toast.makeText(RenrenFriendPoiDetailActivity.this, getResources().getString(
                    R.string.alert_net_failed_checkout_mobile), 0).show();
            mBottomView.setEnabled(false);
            iv_search_nearby_main.setEnabled(false);
            iv_route_assign.setEnabled(false);
            iv_to_daohang.setEnabled(false);
            iv_share_friend.setEnabled(false);
            iv_report_error.setEnabled(false);
            favorite_button.setEnabled(false);
        } else {
            final double argLat = lat;
            final double argLon = lon;
            // 进度框在界面线程中显示(它也在界面线程中关闭)
            mProgressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    InverseGeocodeSearcherImpl inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(getApplicationContext());
                    inverseGeocodeSearcher.setOnResultListener(RenrenFriendPoiDetailActivity.this);
                    // The lookup is given each coordinate divided by 10 and cut to an int; the
                    // reply arrives through onResult.
                    inverseGeocodeSearcher.getInverseGeocding(
                            (int) (argLat / 10), (int) (argLon / 10));
                    Log.e("devuser", argLat + ":" + argLon);
                }
            }).start();
        }
    }

    private void startReportError() {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("favoritePoi", mMapbarPoi);
        goTo(this, POIReportErrorsActivity.class, mBundle);
    }

	@Override
	public void onResult(Object result, int status, int extra) {
		// Status 201 with a result sends the city; any other status, or 201 with no result, falls
		// through to the default branch and sends null. Either way the dialog gets dismissed.
		InverseGecodeObject inverseDetail = (InverseGecodeObject) result;
		switch (status) {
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

	/*
	 * 判断是否收藏 用于改变button的图片
	 */
	public Boolean isFavorite() {
		// Compares names only: the shown name is cut at its first "(", so "Cafe(East)" is compared
		// as "Cafe" against every saved favorite's name.
		Vector<POIObject> vPois = FavoriteProviderUtil.getAlls(this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
		if (vPois != null && !vPois.isEmpty()) {
			String name = null;
			if (mPoiInfo.getPoiName().indexOf("(") == -1) {
				name = mPoiInfo.getPoiName();
			} else {
				name = (mPoiInfo.getPoiName()).substring(0,
						(mPoiInfo.getPoiName()).indexOf("("));
			}
			for (POIObject oldPOI : vPois) {
				if (oldPOI.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
