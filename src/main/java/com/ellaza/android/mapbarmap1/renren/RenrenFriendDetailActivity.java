/*
 * Shows a Renren friend's check-in place and the newest feed posted there. onCreate builds a
 * PlaceFriendItem from intent extras and fills the header views from it. It then either restores
 * the feed lists from the application's SearchListHistoryData when returning by back navigation,
 * or requests nearby feeds on a background thread; mHandler receives the outcome and filters the
 * feeds that match the place. Feed images are read from a cache directory on the sdcard, or
 * downloaded through HttpTransport, whose receive callback decodes the bytes. onDestroy saves the
 * friend item and both static feed lists into the application so a later back navigation can
 * restore them.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.SearchListHistoryData;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.share.Share4Renren;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.http.HttpClientFactory;
import com.ellaza.android.share.http.HttpTransport;
import com.ellaza.android.search.util.Tools;
import com.renren.mobile.rmsdk.place.GetNearByFeedsResponse;
import com.renren.mobile.rmsdk.place.PlaceFeedResponse;
import com.renren.mobile.rmsdk.place.PlaceFriendItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

/** 显示好友位置及该位置最新新鲜事的页面 */
public class RenrenFriendDetailActivity extends MapJumpActivity implements HttpTransport.ReceiveDataListener, View.OnClickListener {

    /**
     * These fields hold the raw intent extras read in getIntentData, and most of them are only
     * copied into mFriendItem. mPoiName, mPoiLat and mPoiLon are also read directly, by the
     * nearby-feed query and by the place match in handleFeeds.
     */
    int mUseId;
    /**
     * Set from the "is_back_pressed" extra. When true, handlerData restores from history instead
     * of sending a network request.
     */
    boolean mIsBack = false;
    private String mHeadUrl;
    private long mLatGps;
    private long mLocateType;
    private long mLonGps;
    private String mMainUrl;
    private String mPid;
    int mPrivacy;
    private String mPoiAddress;
    private String mPoiName;
    int mPoiDistance;
    private long mPoiLat;
    private long mPoiLon;
    private String mPoiPhoneNum;
    private String mStatusText;
    private String mTinyUrl;
    private long mAddTime;
    private long mFeedAddTime;
    private long mLbsId;
    private String mFriendName;
    private String mFriendHeadUrl;
    private String mFriendStateText;
    private long mSourceId;
    /**
     * Shared by the head photo and the feed image, so it holds whichever bitmap was decoded last;
     * onDestroy recycles only that one.
     */
    private Bitmap mBitmap;

    /** 有可能为null，也可能关联着一个ProgressDialog */
    private ProgressDialog mProgressDialog;

    int mDataType;
    /**
     * Built from the extras in getIntentData and replaced by the saved item in initFromHistory
     * when history exists; every view setter and the map and detail navigation read it.
     */
    public PlaceFriendItem mFriendItem;
    private HttpTransport mHttpTransport;
    private HttpClient mHttpClient;

    private RenrenTitleView renren_title;
    private ImageView renren_go_detail;
    private ImageView renren_friend_photo;
    private TextView renren_user_name;
    private TextView renren_user_mood;
    private TextView renren_av_distance;
    private TextView renren_av_address;
    private TextView renren_av_location;
    private TextView renren_location_time;
    private ImageView renren_activity_icon;

    private ImageView renren_user_mood_image;

    private Share4Renren mRenren;

    private RelativeLayout ll_list;

    private String mCity;

    /** 好友所在位置相同的新鲜事(包括有图和没图的)，单独放到一个List中 */
    public static List<PlaceFeedResponse> mAssignedAddressFeedList;

    /** 好友所在位置相同、且有图片的新鲜事集合 */
    public static List<PlaceFeedResponse> mHasPhotoFeedList;

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may touch views directly. It is handed to Share4Renren in onCreate; message codes other than
     * the two feed results are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Configs.RENREN_GET_FEED_INFO_FAIL:
                Toast.makeText(RenrenFriendDetailActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                dismissProgreesDialog();
                break;

            // msg.obj is cast without a check, so a success message must carry a
            // GetNearByFeedsResponse or null; handleFeeds tolerates null.
            case Configs.RENREN_GET_FEED_INFO_SUCCESS:
                GetNearByFeedsResponse feeds =
                (GetNearByFeedsResponse) msg.obj;
                handleFeeds(feeds);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * The order matters: the static lists are reset so matches from an earlier instance are not
     * appended to, and the dialog and views exist before handlerData shows the dialog and writes
     * the views. getIntentData runs before handlerData because handlerData needs mIsBack and
     * mFriendItem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renren_friend_detail);
        
        mAssignedAddressFeedList = new ArrayList<PlaceFeedResponse>();
        mHasPhotoFeedList = new ArrayList<PlaceFeedResponse>();
        
        initHttpClient();
        mRenren = new Share4Renren(RenrenFriendDetailActivity.this ,mHandler);
        
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("数据加载中，请稍后");
        findView();
        getIntentData();
        handlerData();
    }

    /**
     * Bundle getters return null for missing string keys and 0 for missing int and long keys, so
     * absent extras become null texts and zero coordinates. The key strings must match exactly
     * what the launching activity put, spelling included.
     */
    private void getIntentData() {
        Bundle data = getIntent().getExtras();
        if (data!=null) {
            mPid = data.getString("renren_frinend_user_poi_pid");
            mFriendName = data.getString("renren_frinend_user_name");
            mFriendStateText = data.getString("renren_frinend_user_mood");
            mFriendHeadUrl = data.getString("renren_friend_user_head_url");
            mPoiName = data.getString("renren_friend_user_poi_name");
            mPoiAddress = data.getString("renren_friend_user_poi_address");
            mPoiDistance = data.getInt("renren_friend_user_poi_distance");
            mFeedAddTime = data.getLong("renren_friend_user_add_time");
            mPoiLat = data.getLong("renren_poi_lat");
            mPoiLon = data.getLong("renren_poi_lon");
            mPoiPhoneNum = data.getString("renren_poi_phone");
            mAddTime = data.getLong("renren_frinend_add_time");
            mDataType = data.getInt("renren_frinend_data_type");
            mHeadUrl = data.getString("renren_frinend_head_url");
            mLatGps = data.getLong("renren_frinend_lat_gps");
            mLocateType = data.getLong("renren_frinend_locate_type");
            mLonGps = data.getLong("renren_frinend_lon_gps");
            mMainUrl = data.getString("renren_frinend_main_url");
            mPrivacy = data.getInt("renren_frinend_privacy");
            mStatusText = data.getString("renren_frinend_status_text");
            mTinyUrl = data.getString("renren_frinend_tiny_url");
            mUseId = data.getInt("renren_frinend_user_id");
            mLbsId = data.getLong("renren_frinend_lbs_id");
            mSourceId = data.getLong("renren_frinend_source_id");
            mCity = data.getString("city");
            // Read from the intent rather than from data, but only when extras exist; otherwise
            // mIsBack keeps its default of false.
            mIsBack = getIntent().getBooleanExtra("is_back_pressed", false);
            
            // Arguments are positional, so this order must match the PlaceFriendItem constructor;
            // the getters used later return these values.
            mFriendItem = new PlaceFriendItem(mAddTime, mDataType,
                    mPoiDistance, mHeadUrl, mLatGps, mPoiLat, mLocateType,
                    mLonGps, mPoiLon, mMainUrl, mFriendName, mPid,
                    mPoiAddress, mPoiName, mPoiPhoneNum, mPrivacy,
                    mStatusText, mTinyUrl, mUseId, mLbsId, mSourceId);
        }
    }

    /**
     * The dialog is shown before either branch and dismissed in a later step of each path.
     * loadNearFeeds returns at once, so the views below are filled from mFriendItem before feeds
     * arrive. In back mode they show the restored item.
     */
    private void handlerData() {
        mProgressDialog.show();
        // 加载附近新鲜事，并逐个判断其位置是否为指定好友，然后讲符合条件的存到两个集合中
        if (mIsBack) {
            initFromHistory();
        } else {
            loadNearFeeds();
        }
        
        // handleFeeds later overwrites the mood text with the first matching feed's status.
        setDistance(mFriendItem.getDistance());
        setPoiAddress(mFriendItem.getPoiAddress());
        setPoiName(mFriendItem.getPoiName());
        setAddTime(mFriendItem.getAddTime());
        setUserName(mFriendItem.getUserName());
        setUserMood(mFriendItem.getStatusText());
        setUserHead(mFriendItem.getHeadUrl());
    }
    
    /** 将内部数据初始化为上一次的历史数据 */
    public void initFromHistory() {
        MapApplication app = (MapApplication)this.getApplicationContext();
        SearchListHistoryData searchListHistoryData = app
                .getSearchListHistoryData();
        if(null != searchListHistoryData){
            mFriendItem = searchListHistoryData.getRenrenFriendItem();
            mAssignedAddressFeedList = searchListHistoryData.getAssignedFeedList();
            mHasPhotoFeedList = searchListHistoryData.getHasPhotoList();
        }
        dismissProgreesDialog();

    }
    

    private void findView() {
        renren_title = (RenrenTitleView) findViewById(R.id.renren_title);
        renren_title.setTitle("好友位置");
        renren_title.setLeftBtnListener(this);
        
        renren_user_mood_image = (ImageView) findViewById(R.id.renren_user_mood_image);
        
        renren_activity_icon = (ImageView) findViewById(R.id.renren_activity_icon);
        renren_av_distance = (TextView) findViewById(R.id.renren_av_distance);
        renren_av_address = (TextView) findViewById(R.id.renren_av_address);
        renren_av_location = (TextView) findViewById(R.id.renren_av_location);
        renren_location_time = (TextView) findViewById(R.id.renren_location_time);
        renren_user_mood = (TextView) findViewById(R.id.renren_user_mood);
        renren_user_name = (TextView) findViewById(R.id.renren_user_name);
        
        renren_friend_photo = (ImageView) findViewById(R.id.renren_friend_photo);
        
        ll_list = (RelativeLayout) findViewById(R.id.ll_list);
        ll_list.setOnClickListener(this);
        // While the row is pressed or dragged, the pressed state is mirrored onto its four child
        // views, and it is cleared on up, cancel or any other action. Returning false leaves the
        // event unconsumed, so the row's click listener still fires.
        ll_list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN ||
						event.getAction()==MotionEvent.ACTION_MOVE) {
					renren_activity_icon.setPressed(true);
					renren_av_location.setPressed(true);
					renren_av_address.setPressed(true);
					renren_av_distance.setPressed(true);
				} else {
					renren_activity_icon.setPressed(false);
					renren_av_location.setPressed(false);
					renren_av_address.setPressed(false);
					renren_av_distance.setPressed(false);
				}
				return false;
			}
		});
        renren_go_detail = (ImageView) findViewById(R.id.renren_go_detail);
        renren_go_detail.setOnClickListener(this);
    }
    
    /** 访问人人网络，获取该位置最近的所有新鲜事 */
    private void loadNearFeeds() {
        // The request runs on a worker thread so the network call does not block the UI; its
        // result is handled later in mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRenren.getNearbyFeeds(mPoiLat, mPoiLon, false, true, 1, 100, 1);
            }
        }).start();
    }
    
    /** 筛选出与好友位置相同的新鲜事，并显示其中第一条 */
    private void handleFeeds(GetNearByFeedsResponse feeds) {
        if (feeds != null) {
            PlaceFeedResponse[] placeFeeds = feeds.getFeedList();
            if (placeFeeds != null) {
                for (int i = 0; i < placeFeeds.length; i++) {
                    // 判断新鲜事是否和好友位置相同，需要名称和经纬度
                    if (placeFeeds[i].getPoiName().equalsIgnoreCase(mPoiName)
                            && placeFeeds[i].getLatitudePoi() == mPoiLat
                                    && placeFeeds[i].getLongitudePoi() == mPoiLon) {
                        // 与好友位置相同的所有新鲜事（不论有图没图）
                        mAssignedAddressFeedList.add(placeFeeds[i]);
                        // 有图的新鲜事列表
                        if (placeFeeds[i].getDataType() == 2) {
                            mHasPhotoFeedList.add(placeFeeds[i]);
                        }
                    }
                }
                // Despite the name, this is index 0 of the matches, which is the first matching
                // feed in the response's order.
                PlaceFeedResponse the_last_feed = null;
                if (mAssignedAddressFeedList == null || mAssignedAddressFeedList.size() == 0) {
                    Toast.makeText(this, "没有新鲜事", Toast.LENGTH_SHORT).show();
                } else {
                    the_last_feed = mAssignedAddressFeedList.get(0);
                }
                if (the_last_feed != null) {
                    setUserMood(the_last_feed.getStatusText());
                    // A feed with no image URL hides the mood image. Otherwise the image comes
                    // from the cache or from a download that ends in receive.
                    if (!TextUtils.isEmpty(the_last_feed.getFeedImageUrl())){
                        setFeedImage(the_last_feed.getFeedImageUrl());
                    } else {
                        renren_user_mood_image.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The dialog is closed whether or not the response carries a feed array.
        dismissProgreesDialog();
    }

    /**
     * The cache file is named by RenrenUtils.getFilename(url) under a fixed sdcard directory. On a
     * hit the file is decoded on the UI thread. On a miss the bytes are downloaded in the
     * background and decoded in receive, and they are not written to the cache here.
     */
    private void setFeedImage(String url) {
        String icon_path = "/sdcard/mapbar/share/user/headicon/" +
                RenrenUtils.getFilename(url);
        File file = new File(icon_path);
        if (file.exists()) {
            Log.e("Goo", "file.exists()");
            mBitmap = BitmapFactory.decodeFile(icon_path); 
            renren_user_mood_image.setImageBitmap(mBitmap);
            renren_user_mood_image.setVisibility(View.VISIBLE);
        } else {
            Log.e("Goo", "!!!file.exists()");
            requestByGet(url, HttpTransport.RECEIVE_DATA_MIME_ICON);
        }
    }

    /**
     * A distance of zero or less leaves the view as the layout set it. The Chinese unit words from
     * Tools.formatKM are replaced, so a string ending in "公里" ends in "km" instead.
     */
    private void setDistance(int distance) {
        if (distance > 0) {
            String dis = Tools.formatKM(distance);
            if (dis != null) {
                dis = dis.replace("公里", "km");
                dis =  dis.replace("米", "m");
            }
            renren_av_distance.setText(dis);
        }
    }
    
    private void setPoiAddress(String poi_address) {
        if (poi_address != null) {
            renren_av_address.setText(poi_address);
        }
    }
    
    private void setPoiName(String poi_name) {
        if (poi_name != null) {
            renren_av_location.setText(poi_name);
        }
    }
    
    /**
     * The formatted time is wrapped in parentheses, for example "(" + formatted date + ")".
     */
    private void setAddTime(long time) {
        renren_location_time.setText("("+RenrenUtils.formatDate(time)+")");
    }
    
    /**
     * Only a cached head icon is used; when the file is missing the photo is left unchanged and no
     * download starts.
     */
    private void setUserHead(String head) {
        String icon_path = "/sdcard/mapbar/share/user/headicon/" +
                RenrenUtils.getFilename(head);
        File file = new File(icon_path);
        if (file.exists()) {
            mBitmap = BitmapFactory.decodeFile(icon_path); 
            renren_friend_photo.setImageBitmap(mBitmap);
        }
    }
    
    /**
     * The GET runs on its own thread. Success reaches receive through the listener set in
     * initHttpClient, and an IOException only closes the dialog and logs the trace.
     */
    private void requestByGet(final String url, final int type) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHttpTransport.get(false, url, type);
                } catch (IOException e) {
                    dismissProgreesDialog();
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    
    /**
     * Posted to the UI thread so it can be called from worker threads, such as receive and the
     * catch in requestByGet. The null check keeps it harmless if no dialog was created.
     */
    private void dismissProgreesDialog() {
      runOnUiThread(new Runnable() {
        public void run() {
          if(null != mProgressDialog) {
            mProgressDialog.dismiss();
          }
        }
      });
    }

    private void setUserMood(String mood) {
        if (mood != null) {
            renren_user_mood.setText(mood);
        }
    }
    
    private void setUserName(String name) {
        if (name != null) {
            renren_user_name.setText(name);
        }
    }
    
    /**
     * The null guard creates one client per activity; registering this activity as listener routes
     * every download to receive.
     */
    private void initHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = HttpClientFactory.newInstance(3000);
            mHttpTransport = new HttpTransport(mHttpClient);
            mHttpTransport.setReceiveDataListener(this);
        }
    }

    /**
     * This may be called on a worker thread, so decoding happens here and only the view update is
     * posted. The mime argument is not checked, so every payload is decoded as an image.
     */
    @Override
    public void receive(byte[] data, int mime) {
        dismissProgreesDialog();
        parseFeedImage(data);
    }
    
    /**
     * mBitmap is assigned before the runnable is posted, and the runnable reads the field when it
     * runs on the UI thread.
     */
    private void parseFeedImage(byte data[]) {
        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        runOnUiThread(new Runnable() {
          public void run() {
            renren_user_mood_image.setVisibility(View.VISIBLE);
            renren_user_mood_image.setImageBitmap(mBitmap);
          }
        });
    }
    
    /**
     * The title's left button reports through this method because findView registers this activity
     * as its listener, which is how btn_title_return arrives here.
     */
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.ll_list) {
            showPosition();
		} else if (v.getId() == R.id.renren_go_detail) {
    	    Bundle bundle = putFriendData(mFriendItem);
    	    bundle.putBoolean("from_friend_detail", true);
		    goTo(this, RenrenFriendPoiDetailActivity.class, bundle);
    	} else if (v.getId() == R.id.btn_title_return) {
            goBack(this);
        }
	}

    /** 在地图上显示此POI点 */
    private void showPosition() {
            List<POIObject> listPojoPoi = new ArrayList<POIObject>();
            POIObject pojoPOIObject = PoiTransferUtil.transferRenrenPoiToOur(mFriendItem);
            pojoPOIObject.setRegionName(mCity);
            listPojoPoi.add(pojoPOIObject);
            /** 地图参数 */
            Object[] poiData = new Object[]{listPojoPoi, 0, 0, 0, 0};
                MapApplication app = (MapApplication) getApplicationContext();
                /** 设置显示模式 */
                MapViewActivity.setViewType(1);
                app.setIntentData(poiData);
                app.setFriendData(putFriendData(mFriendItem));
                /** 有好友数据时不显示地图上方的按钮列表 */
                MapViewActivity.setShowBtnList(false);
                goTo(RenrenFriendDetailActivity.this, MapViewActivity.class, null);
        }

    /** 将在地图上要显示的地址点数据存放到一个Bundle中 */
    private Bundle putFriendData(PlaceFriendItem item){
        Bundle bundle = new Bundle();
        bundle.putString("poi_pid", mFriendItem.getPid());
        bundle.putString("poi_name", mFriendItem.getPoiName());
        bundle.putString("poi_address", mFriendItem.getPoiAddress());
        bundle.putString("poi_phone", mFriendItem.getPoiPhone());
        bundle.putLong("poi_lat", mFriendItem.getLatitudePoi());
        bundle.putLong("poi_lon", mFriendItem.getLongitudePoi());
        return  bundle;
    }
    /**
     * The bitmap is recycled before saving, so no view from this activity may use it afterwards.
     * The lists are stored by reference and an empty history object is created if none exists.
     * This is what initFromHistory reads when the page is reopened by back navigation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
        MapApplication app = (MapApplication)this.getApplicationContext();
        SearchListHistoryData searchListHistoryData = app
                .getSearchListHistoryData();
        if(null == searchListHistoryData){
            searchListHistoryData = new SearchListHistoryData();
        }
        /** 保存数据 */
        searchListHistoryData.setRenrenFriendItem(mFriendItem);
        searchListHistoryData.setHasPhotoList(mHasPhotoFeedList);
        searchListHistoryData.setAssignedFeedList(mAssignedAddressFeedList);
        searchListHistoryData.setCityName(mCity);
        app.setSearchListHistoryData(searchListHistoryData);

    }

}
