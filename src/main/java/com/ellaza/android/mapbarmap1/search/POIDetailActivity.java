/*
 * Shows the details of one point of interest (POI) handed in through the launching intent, and
 * offers actions on it: share, route, navigate, search nearby, favorite, report an error, call and
 * comment. whichWay decides whether to show the passed POI as it is or to fetch fuller data first.
 * It searches by id, by coordinates, or reverse-geocodes first to learn the city. Searcher
 * callbacks arrive in onResult, which only turns them into messages for mHandler, so all view
 * updates happen in that handler. Worker threads for image downloads and the detail-page status
 * check report through nHandler. onDestroy stores the POI and flags in the application, so a later
 * instance started with is_back_pressed can restore them.
 */
package com.ellaza.android.mapbarmap1.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.DetailData;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.user.FavoriteEditActivity;
import com.ellaza.android.mapbarmap1.util.BaseUtils;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.MapbarLog;
import com.ellaza.android.mapbarmap1.util.POIDetailUtil;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.comment.CommentSearcher;
import com.ellaza.android.search.comment.CommentSearcherImpl;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.share.beans.RenrenShareParameter;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.widget.CustomListView;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the click listener for every action view and as the result listener for the comment,
 * POI and reverse-geocode searchers; both roles end in the handlers below.
 */
public class POIDetailActivity extends MapJumpActivity implements View.OnClickListener, SearcherListener {

	private static ProgressDialog mProgressDialog;

	private Button bt_share_friend;
	private Button btn_return, btn_show_map;
	private ImageView  iv_add_favorite, iv_route_assign, iv_search_nearby_main, iv_to_daohang, iv_share_friend, iv_report_error;
	private Button btn_take_tel, btn_take_comment;
	private ScrollView sv_poi_detail_info;

	/**
	 * Working copy of the POI; search results replace it, and most actions read from it.
	 */
	private POIObject poi;
	/**
	 * The POI exactly as received; initInfo lets its name, address and type override the fetched
	 * data.
	 */
	private POIObject comePOI;
	/**
	 * 数据来源于APP,当返回该页面的时候使用
	 */
	private DetailData mDetailData;
	private TextView tv_title, tv_poi_name, tv_poi_address, tv_coment_num, tv_detail_info, tv_comment_title;

	private CommentSearcher commentSearcher;

	private RatingBar ratingbar1;
	private POISearcher poiSearcher;

	private WebView wv_poi_introduction_info, wv_poi_detail_info;
	private LinearLayout ll_poi_detail_info, ll_poi_comment, ll_poi_introduction_info, ll_image_bottom, ll_poi_detail_info_base;
	private CustomListView mlv_comment_info;
	private CommentAdapter adapter;
	private Gallery g_image_list;
	private TextView tv_poi_introduction_info_more, tv_poi_comment_more, tv_poi_comment_no, tv_poi_data_load, tv_poi_detail_info_load_failure;
	private ProgressBar pb_detail_introduction, pb_comment, pb_detail_image, pb_poi_info, pb_detail_info;
	private MapApplication application;

	// 商户评论列表
	private List<CommentObject> commentlist;

	private MapApplication app;

	public static final String BUNDLE_KEY_POI = "poi";
	/** former is yes, and latter is no*/
	public static final String BUNDLE_KEY_NEED_SEARCH = "yes";
	/**
	 * Key under which getDataFromIntent reads fromWhere.
	 */
	public static final String BUNDLE_KEY_FROM = "";
	/**
	 * Base address of the embedded detail page; the POI's nid is appended to it both for the
	 * status check and for loading.
	 */
	private static final String webkitUrl = "http://life.maps.example/poi/nid.do?ver=2.0&nid=";

	/**
	 * What codes for mHandler; onResult also uses the literal codes 111 and 201 directly.
	 */
	private static final int ALL = 0;
	private static final int FRESHCOMMENT = 1;
	private static final int SEARCHPOI = 2;
	private static final int NULL = 3;

	/**
	 * Request code for the comment screen, matched in onActivityResult.
	 */
	private static final int PUBLISHBTN = 6;
	/**
	 * Request code for navigation; a cancelled result with it dismisses intentProgress.
	 */
	private static final int DISSMISSDIALOG = 10;
	private static final int FRESHCOMMENTCOUNTANDCENT = 7;

	public static boolean share_flag = false;
	private boolean is_back_pressed = false;
	private boolean need_search = false;
	/**
	 * When true and the POI has coordinates but no nid, whichWay fills the POI from the
	 * application's own location instead of searching.
	 */
	private boolean need_InverseGeocodeSearcher = false;
	/**
	 * Toggled by the "more" links; each click reloads the introduction or the comment list in the
	 * other state.
	 */
	private boolean isDetailShowAll = false;
	private boolean isCommentShowAll = false;
	DialogInterface dialogTemp;

	/**
	 * Favorite message codes. POI_FAVORITE_ADD is handled by showing the delete-success toast and
	 * the not-favorite icon, and it is sent after a deletion.
	 */
	private static final int POI_FAVORITE_EXIST = 100;
	private static final int POI_FAVORITE_ADD = 200;
	private static final int POI_FAVORITE_CHECK = 300;
	private static final int POI_FAVORITE_DELETE = 400;
	/**
	 * True once the current POI matched a stored favorite. The favorite click reads it to choose
	 * between adding and offering removal. It is static, so every instance shares it.
	 */
	public static boolean isADD = false;

	private InverseGecodeObject inverseDetail;
	private InverseGeocodeSearcher inverseGeocodeSearcher;
	/**
	 * Main-thread dispatcher for search results and favorite checks; onResult and the worker
	 * threads only post to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// ALL carries a searchPoiById result. On a first-time fetch it replaces the whole
				// POI. When only the introduction and images were requested (onlySearchImg), it
				// merges just the detail text and image paths into the existing POI.
				case ALL:// 返回所有商户信息
					if (onlySearchImg == false) {
						poi = (POIObject) msg.obj;
						initInfo(poi);
					} else {
						pb_detail_introduction.setVisibility(View.GONE);
						// arg1 is the arg that onResult received from the searcher; only 200 with
						// a non-null object is treated as usable.
						if (msg.arg1 == 200 && msg.obj != null) {
							final String lastDetail = StringUtil.trim(((POIObject) msg.obj).getDetail());
							if (!StringUtil.isNull(lastDetail)) {
								if (poi != null) {
									poi.setDetail(((POIObject) msg.obj).getDetail());
									wv_poi_introduction_info.setVisibility(View.VISIBLE);
									loadIntroduction(poi.getDetail(), isDetailShowAll);
								}
							}
							final List<String> imagePath = ((POIObject) msg.obj).getImagePath();
							if (poi != null) {
								poi.setImagePath(imagePath);
							}

							// Images are downloaded only when external storage is mounted. Each
							// file is named after the last path segment, so a path "a/b/c.jpg" is
							// saved as "c.jpg" in the local image directory.
							if (imagePath != null && imagePath.size() > 0) {
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									final int length = imagePath.size();
									pb_detail_image.setVisibility(View.VISIBLE);
									// Downloads run one after another on a worker thread. Any
									// exception stops the remaining downloads and posts 100, which
									// hides the gallery. A full pass posts 101 with the path list
									// so the gallery adapter can be built.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												File dir = new File("/sdcard/mapbar/poi/image");
												if (!dir.exists()) {
													dir.mkdirs();
												}
												for (int i = 0; i < length; i++) {
													String path = imagePath.get(i);
													String imagepath = "/sdcard/mapbar/poi/image" + path.substring(path.lastIndexOf("/"));
													URL aryURI = new URL("http://img.maps.example/maplite/mapbank/poidetail/" + imagePath.get(i));
													HttpURLConnection conn = (HttpURLConnection) aryURI.openConnection();
													conn.setDoInput(true);
													conn.connect();
													InputStream is = conn.getInputStream();
													POIDetailUtil.readAsFile(is, new File(imagepath));
												}

												Message msg = new Message();
												msg.obj = imagePath;
												msg.what = 101;
												nHandler.sendMessage(msg);
											} catch (Exception e) {
												nHandler.sendEmptyMessage(100);
												e.printStackTrace();
											}
										}

									}).start();
								} else {
									// Without storage or images, the introduction block is hidden
									// only if there is also no text to show.
									if (StringUtil.isNull(lastDetail)) {
										ll_poi_introduction_info.setVisibility(View.GONE);
									}
								}
							} else {
								if (StringUtil.isNull(lastDetail)) {
									ll_poi_introduction_info.setVisibility(View.GONE);
								}
							}
						}
					}
					break;
				// SEARCHPOI carries a by-coordinates (label) search result. Buttons are re-enabled
				// here because whichWay disabled them before searching.
				case SEARCHPOI: {// 返回需要的商户信息
					POIObject poi = (POIObject) msg.obj;
					initInfo(poi);
					setButtonEnable(true);
					// A my-location POI has no introduction, so the comment button and the detail
					// block are removed.
					if (poi != null && poi.getName() != null && poi.getName().contains("我的位置")) {
						// 我的位置没有简介
						btn_take_comment.setVisibility(View.GONE);
						ll_poi_detail_info.setVisibility(View.GONE);
					}
					break;
				}
				// No search result: show whatever POI is already held.
				case NULL:
					initInfo(POIDetailActivity.this.poi);
					break;
				// A fresh list is built on every delivery, so a null result becomes an empty list
				// and shows the "no comments" label.
				case FRESHCOMMENT:// 返回评论列表
					pb_comment.setVisibility(View.GONE);
					commentlist = new ArrayList<CommentObject>();
					if (msg.obj != null) {
						commentlist.addAll((List<CommentObject>) msg.obj);
					}
					if (commentlist.isEmpty()) {
						tv_poi_comment_no.setVisibility(View.VISIBLE);
					}
					loadComomentInfo(commentlist, isCommentShowAll);
					break;
				// Fills the summary rating and the comment count from the searcher's
				// CommentObject.
				case FRESHCOMMENTCOUNTANDCENT:// 返回评分和评论数
					if (msg.obj != null) {
						ratingbar1.setRating(((CommentObject) msg.obj).getPoiCent());
						tv_coment_num.setText(String.format(getResources().getString(R.string.poi_comment_number), ((CommentObject) msg.obj).getCount()));
					}
					break;
				case POI_FAVORITE_EXIST:
					iv_add_favorite.setBackgroundResource(R.drawable.ic_poi_fav_);
					isADD = true;
					break;
				// An introduction/image-only search returned nothing, so that section is dropped.
				case 111:// 只搜索简介和图片时没有结果
					pb_detail_introduction.setVisibility(View.GONE);
					ll_poi_introduction_info.setVisibility(View.GONE);
					break;
				case POI_FAVORITE_ADD:
					Toast.makeText(POIDetailActivity.this, getString(R.string.recent_history_delete_success), Toast.LENGTH_LONG).show();
					iv_add_favorite.setBackgroundResource(R.drawable.ic_poi_unfav);
					isADD = false;
					break;
				// Checks the stored favorites for the given POI. The check is posted through a new
				// Handler created on this main-thread path, so it runs after the current message
				// finishes.
				case POI_FAVORITE_CHECK:
					final POIObject mPoi = (POIObject) msg.obj;
					if (mPoi != null) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								Vector<POIObject> vPois = FavoriteProviderUtil.getAlls(POIDetailActivity.this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
								if (vPois != null && !vPois.isEmpty()) {
									for (POIObject poi : vPois) {
										String name;
										// Drops a parenthesized suffix before comparing, so
										// "Cafe(North)" is compared as "Cafe".
										if (mPoi.getName().indexOf("(") == -1) {
											name = mPoi.getName();
										} else {
											name = mPoi.getName().substring(0, mPoi.getName().indexOf("("));
										}
										// My-location entries are matched by name and address.
										// Other entries are matched by name and by coordinates
										// truncated by getLatLonDivisor: lat 3990123 and 3990876
										// both become 3990 and so count as equal.
										if ("我的位置".equals(name)) {
											if (poi.getName().equals(name) && poi.getAddress().equals(mPoi.getAddress())) {
												// The matched favorite is kept so the delete
												// confirmation can remove it by its favorite id.
												tempFavoritePOI = poi;
												mHandler.sendEmptyMessage(POI_FAVORITE_EXIST);
											}
										} else {
											if (poi.getName().equals(name) && getLatLonDivisor(poi.getLat()) == getLatLonDivisor(mPoi.getLat())
													&& getLatLonDivisor(poi.getLon()) == getLatLonDivisor(mPoi.getLon())) {
												tempFavoritePOI = poi;
												mHandler.sendEmptyMessage(POI_FAVORITE_EXIST);
											}
										}
									}
								}
							}
						});
					}
					break;
				// After a successful delete, the confirmation dialog is closed and
				// POI_FAVORITE_ADD is sent to show the toast and reset isADD and the icon.
				case POI_FAVORITE_DELETE:
					if (dialogTemp != null) {
						try {
							dialogTemp.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(POI_FAVORITE_ADD);
					break;
				// Reverse-geocode result. Only positive lat and lon count as valid. The address
				// and city are kept as fallbacks.
				case 201:
					inverseDetail = (InverseGecodeObject) msg.obj;
					if (inverseDetail != null && inverseDetail.getLat() > 0 && inverseDetail.getLon() > 0) {
						tempAddr = inverseDetail.getPoiAddress();
						tempCity = inverseDetail.getPoiCity();
						// If the lookup was started only to learn the city for an id search, that
						// id search is run now.
						if (isLayerPoiSearch) {
							poi.setRegionName(inverseDetail.getPoiCity());
							poiSearcher.searchPoiById(poi.getNid(), poi.getRegionName());
							hasSearchPoiById = true;
						}
						if (isLabelPoiSearch) {
							poi.setRegionName(inverseDetail.getPoiCity());
						}
					} else {
						setButtonEnable(false);
					}
					break;
			}
		}
	};

	/**
	 * Bitmap most recently loaded by the gallery adapter; onDestroy recycles it.
	 */
	private Bitmap temp = null;
	private String myLoationName = "";
	private String addressLabel = "";

	/**
	 * Fallbacks taken from the incoming POI or from reverse geocoding; they are used wherever the
	 * current POI lacks a city, address or coordinates.
	 */
	private String tempCity = "";
	private String tempAddr = "";
	private int tempLat;
	private int tempLon;
	private String mNid = "";
	/**
	 * Measured height of the navigation icon, applied as bottom padding to the detail layout in
	 * initView.
	 */
	private int bottompadding = 0;
	private POIObject tempFavoritePOI;
	/**
	 * Set when the detail WebView finishes loading; the 45-second timeout in initInfo checks it.
	 */
	private boolean isFinished = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On API level 11 and above, returning false means no options menu is shown.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = (MapApplication) getApplication();

		Bundle bundle = application.bundle;

		// 获取从其他页面传过来的POI
		Intent intent = getIntent();
		Bundle bun = intent.getExtras();
		// Requires extras to be present; both fields start as the same incoming object.
		comePOI = (POIObject) bun.get("poi");
		poi = (POIObject) bun.get("poi");

		if (poi != null) {
			tempLat = poi.getLat();
			tempLon = poi.getLon();
			tempAddr = poi.getAddress();
			tempNid = poi.getNid();
			// A my-location POI takes its city from the application and sets the application flag.
			// That flag chooses the layout and changes how the address is shown and how errors are
			// reported.
			if (poi.getName().startsWith("我的位置") || poi.getName().startsWith("My location")) {
				poi.setRegionName(application.getMyCity());
				application.setMyPosition(true);
			} else {
				application.setMyPosition(false);
				// For any other POI, the leaveMsg entry of the shared application bundle is
				// cleared.
				bundle.putString("leaveMsg", "");
			}
		}
		if (application.isMyPosition()) {
			setContentView(R.layout.layout_myposition_poi_detail);
		} else {
			setContentView(R.layout.layout_poi_detail);
		}

		initView();
		getDataFromIntent();
		// Data restored from the application overrides what the intent supplied.
		if (is_back_pressed) {
			getDataFromApp();
		}
		whichWay();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setButtonEnable(true);
		isADD = false;

		Message msg = new Message();
		msg.obj = poi;
		msg.what = POI_FAVORITE_CHECK;
		mHandler.sendMessage(msg);
		if (isADD) {
			iv_add_favorite.setBackgroundResource(R.drawable.ic_poi_fav_);
		} else {
			iv_add_favorite.setBackgroundResource(R.drawable.ic_poi_unfav);
		}
		// Reports resume and pause to the statistics helper.
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Closes the progress dialog shown while navigation was being launched.
		if (intentProgress != null && intentProgress.isShowing()) {
			intentProgress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		isADD = false;
		if (temp != null && !temp.isRecycled()) {
			temp.recycle();
		}
		if (mDetailData == null) {
			mDetailData = new DetailData();
		}
		mDetailData.setPoi(poi);
		mDetailData.setNeed_search(need_search);
		mDetailData.setNeed_InverseGeocodeSearcher(need_InverseGeocodeSearcher);
		mDetailData.setMyLoationName(myLoationName);
		MapApplication app = (MapApplication) getApplicationContext();
		app.setmDetailData(mDetailData);

		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Search nearby. A my-location POI first gets its city and, while its address is empty
			// or still the loading text, the application's location text. Missing city or
			// coordinates then fall back to the temp values.
			case R.id.iv_search_nearby_main:// 搜索周边
				if (poi.getName().startsWith("我的位置")) {
					poi.setRegionName(application.getMyCity());
					if (StringUtil.isNull(poi.getAddress()) || poi.getAddress().equals(getResources().getString(R.string.mapview_loading))) {
						poi.setAddress(application.getMyLocation());
					}
				}
				if (StringUtil.isNull(poi.getRegionName())) {
					poi.setRegionName(tempCity);
				}
				// Coordinates are replaced only when both lat and lon are non-positive.
				if (poi.getLat() <= 0 && poi.getLon() <= 0) {
					poi.setLat(tempLat);
					poi.setLon(tempLon);
				}
				goSearch(poi);
				break;
			case R.id.iv_route_assign:// 路线指定
				// A my-location POI becomes the route start; any other POI becomes the route end.
				if (poi != null && (poi.getName().contains("我的位置") || poi.getName().contains("My location"))) {
					goRoute(poi, null);
				} else {
					goRoute(null, poi);
				}
				break;
			case R.id.iv_to_daohang:// 导航
				// With GPS off, a dialog offers the location settings screen. Otherwise buttons
				// are disabled (onResume re-enables them) and navigation is launched.
				boolean isBootGPS = CommonUtils.checkGPS(this);
				if (!isBootGPS) {
					DialogUtil.dialogMessage(this, getString(R.string.mapbar_prompt), getString(R.string.navi_boot_gps), null, getString(R.string.navi_set_gps), null,
							new DialogUtil.DialogOnClickListener() {

								@Override
								public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
							});
				} else {
					String packageName = "com.ellaza.android.navigation";
					if (BaseUtils.checkApkExist(this, packageName)) {

					}
					setButtonEnable(false);
					goDaohang();
				}
				break;
			case R.id.iv_share_friend:
			case R.id.my_position_id:
			// Sharing uses poi, or comePOI when poi is null, for the share parameters. The text
			// and link are built from poi itself.
			case R.id.bt_share_friend:// 分享
				POIObject poi_object = new POIObject();
				if (poi != null) {
					poi_object = poi;
				} else if (comePOI != null) {
					poi_object = comePOI;
				}
				String poi_name;
				String content = new String();
				String link = new String();
				String mapShot = "";
				try {
					poi_name = poi.getName();
					content = getString(R.string.share_preface) + "\n" + poi_name + "\n";
					// Stored coordinates are divided by 100000 for the link, so 3990123 becomes
					// 39.90123. The name is URL-encoded as UTF-8.
					link = "http://www.maps.example/maps?q=" + String.valueOf((double) (poi.getLat() / 100000.0)) + ",".trim() + String.valueOf((double) (poi.getLon() / 100000.0)) + "("
							+ URLEncoder.encode(poi.getName(), "utf-8") + ")" + "&z=14&isCust=0";// 选定POI点的链接
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Intent share_intent = new Intent(POIDetailActivity.this, ShareDialogActivity.class);
				share_intent.putExtra(Configs.EXTRA_RENREN_PARAMS,
						new RenrenShareParameter(poi_object.getNid(), poi_object.getLat(), poi_object.getLon(), poi_object.getName(), mapShot, poi_object.getAddress()));
				share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 23);
				share_intent.putExtra(Configs.EXTRA_CONTENT, content + "\n" + link);
				startActivity(share_intent);
				break;
			case R.id.iv_report_error:// 报错
				Bundle mBundle = new Bundle();
				// The report screen is told when the POI is the user's own position.
				if (application.isMyPosition()) {
					mBundle.putString("fromWhere", "location");
				}
				mBundle.putSerializable("favoritePoi", poi);
				goTo(this, POIReportErrorsActivity.class, mBundle);
				break;
			case R.id.btn_return:
				goBack(this);
				break;
			// Show on map. comePOI's coordinates win when both are positive. The map screen
			// receives a five-slot array, the single-POI list followed by four zeros, through the
			// application together with view type 11.
			case R.id.btn_show_map:
				List<POIObject> listPojoPoi = new ArrayList<POIObject>();
				if (comePOI != null && comePOI.getLat() > 0 && comePOI.getLon() > 0) {
					poi.setLat(comePOI.getLat());
					poi.setLon(comePOI.getLon());
				}
				listPojoPoi.add(poi);
				Object[] poiData = new Object[5];
				poiData[0] = listPojoPoi;
				poiData[1] = 0;
				poiData[2] = 0;
				poiData[3] = 0;
				poiData[4] = 0;
				MapApplication app = (MapApplication) getApplicationContext();
				MapViewActivity.setViewType(11);
				app.setIntentData(poiData);
				goTo(this, MapViewActivity.class, null);
				break;
			// Adding a favorite first fills a missing city or coordinates from the fallbacks. It
			// refuses while the name or address is still the loading or failure text, then opens
			// the favorite editor with from=2.
			case R.id.iv_add_favorite:
				if (!isADD) {
					if (StringUtil.isNull(poi.getRegionName())) {
						poi.setRegionName(tempCity);
					}
					if (poi.getLat() <= 0 && poi.getLon() <= 0) {
						poi.setLat(tempLat);
						poi.setLon(tempLon);
					}
					if (getString(R.string.mapview_loading).equals(poi.getName()) || getString(R.string.mapview_get_address_fail).equals(poi.getName())
							|| getString(R.string.mapview_loading).equals(poi.getAddress())) {
						Toast.makeText(POIDetailActivity.this, getString(R.string.toast_poi_loading_failure), Toast.LENGTH_LONG).show();
						return;
					}
					{
						Bundle bundle = new Bundle();
						if (poi.getName().startsWith("我的位置")) {
							poi.setRegionName(application.getMyCity());
						}
						bundle.putSerializable("favoritePoi", poi);
						bundle.putInt("from", 2);
						goTo(this, FavoriteEditActivity.class, bundle);
					}
				} else {
					// Removal asks for confirmation. Source -6 closes the dialog. Source -5
					// deletes tempFavoritePOI by its favorite id on a worker thread, and only a
					// positive row count posts POI_FAVORITE_DELETE.
					DialogUtil.dialogMessage(this, "地图提示", "是否取消收藏", "确认", "取消", null, new DialogUtil.DialogOnClickListener() {
						@Override
						public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
							dialogTemp = dialog;
							switch (source) {
								case -6:// 取消
									dialog.dismiss();
									break;
								case -5:// 确认
									new Thread() {
										@Override
										public void run() {
											int rows = FavoriteProviderUtil.deleteSmsByID(POIDetailActivity.this, tempFavoritePOI.getFavID());
											if (rows > 0) {
												mHandler.sendEmptyMessage(POI_FAVORITE_DELETE);
											}
										}
									}.start();
									break;
							}
						}
					});
				}
				break;
			case R.id.btn_take_tel:// 电话
				dial();
				break;
			case R.id.btn_take_comment: // 评论
				goComment(MyCommentActivity.class);
				break;
			/**
			 * 点击更多简介
			 */
			case R.id.tv_poi_introduction_info_more:
				// The collapsed height is captured just before expanding, so collapsing again
				// restores the same height.
				if (!isDetailShowAll) {
					webviewHeight = wv_poi_introduction_info.getHeight();
				}
				isDetailShowAll = !isDetailShowAll;
				loadIntroduction(poi.getDetail(), isDetailShowAll);
				break;

			/**
			 * 点击更多评论
			 */
			case R.id.tv_poi_comment_more:
				isCommentShowAll = !isCommentShowAll;
				loadComomentInfo(commentlist, isCommentShowAll);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case Activity.RESULT_OK: {
				switch (requestCode) {
					// A "state" of -1 means nothing was published. Otherwise the new comment is
					// prepended locally, named anonymous when no name came back, and the rating
					// and count are recomputed.
					case PUBLISHBTN:// 添加口碑结果
						Bundle bundle = data.getExtras();
						if (null != bundle) {
							if (bundle.getInt("state") == -1) {
								break;
							}
							String name = bundle.getString("name");
							if (!Utils.isStrAvail(name)) {
								name = getResources().getString(R.string.detail_anonymity);
							}
							String content = bundle.getString("content");
							float commentCent = bundle.getFloat("cent");
							mlv_comment_info.setVisibility(View.VISIBLE);
							CommentObject commenInfo = new CommentObject();
							commenInfo.setUsername(name);
							commenInfo.setPoiCent(commentCent);
							commenInfo.setContent(content);
							if (commentlist == null) {
								commentlist = new ArrayList<CommentObject>();
							}
							commentlist.add(0, commenInfo);
							loadComomentInfo(commentlist, isCommentShowAll);
							updateCommentNumAndCent();

						}
						break;
					default:
						break;
				}
			}
			case Activity.RESULT_CANCELED:
				// Navigation returned cancelled: close the launch progress dialog if it is still
				// shown.
				if (requestCode == DISSMISSDIALOG) {
					if (intentProgress != null) {
						intentProgress.dismiss();
					}
				}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 商户搜索回调
	@Override
	public void onResult(Object result, int type, int arg) {

		// Every searcher result becomes a message for mHandler. Type 0 is by-id, 3 is
		// by-coordinates, 202 is the comment list, 209 is rating and count, and 201 is reverse
		// geocoding. The searcher's arg travels in arg1.
		Message msg = new Message();
		msg.arg1 = arg;
		switch (type) {
			case 0:// 按ID搜索
				if (result != null) {
					POIObject poi = PoiTransferUtil.transferToOur(result);
					msg.what = ALL;
					msg.obj = poi;
					mHandler.sendMessage(msg);
				} else {
					// An empty by-id result means different things: when only the introduction and
					// images were wanted, code 111 hides that section; otherwise the held POI is
					// shown as it is.
					if (onlySearchImg) {
						mHandler.sendEmptyMessage(111);
					} else {
						msg.what = NULL;
						mHandler.sendMessage(msg);

					}
				}
				break;
			case 3:// 按经纬度搜索
				if (result != null) {
					// A non-null label result replaces poi here as well as in the message, so
					// later code sees it immediately.
					POIObject poiObject = PoiTransferUtil.transferToOur(result);
					if (poiObject != null) {
						poi = poiObject;
						msg.what = SEARCHPOI;
						msg.obj = poiObject;
						mHandler.sendMessage(msg);
					}
				} else {
					// With no label result, the coordinates are reverse-geocoded to learn the
					// city, and the held POI is shown meanwhile.
					isLabelPoiSearch = true;
					inverseGeocodeSearcher.getInverseGeocding(poi.getLat(), poi.getLon());
					msg.what = NULL;
					mHandler.sendMessage(msg);
				}
				break;
			case 202:// 评论列表
				msg.what = FRESHCOMMENT;
				msg.obj = result;
				mHandler.sendMessage(msg);
				break;
			case 209:// 评分和评论数
				msg.what = FRESHCOMMENTCOUNTANDCENT;
				msg.obj = result;
				mHandler.sendMessage(msg);
				break;
			case 201:// 逆地理编码
				msg.what = 201;
				msg.obj = result;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
				break;
		}
	}

	/*
	 * 初始化布局上的所有控件及监听
	 */
	private void initView() {

		// Binds every view and listener used elsewhere; it must run before whichWay or any handler
		// touches a view.
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_detail_list);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		btn_show_map = (Button) findViewById(R.id.btn_show_map);
		btn_show_map.setVisibility(View.VISIBLE);

		btn_show_map.setOnClickListener(this);

		btn_take_tel = (Button) findViewById(R.id.btn_take_tel);
		btn_take_tel.setOnClickListener(this);

		btn_take_comment = (Button) findViewById(R.id.btn_take_comment);
		btn_take_comment.setOnClickListener(this);

		iv_add_favorite = (ImageView) findViewById(R.id.iv_add_favorite);
		iv_add_favorite.setOnClickListener(this);

		iv_route_assign = (ImageView) findViewById(R.id.iv_route_assign);
		iv_route_assign.setOnClickListener(this);

		iv_search_nearby_main = (ImageView) findViewById(R.id.iv_search_nearby_main);
		iv_search_nearby_main.setOnClickListener(this);

		iv_to_daohang = (ImageView) findViewById(R.id.iv_to_daohang);
		iv_to_daohang.setOnClickListener(this);

		// The my-position layout has an extra clickable block that also shares.
		if (application.isMyPosition()) {
			LinearLayout my_position_id = (LinearLayout) findViewById(R.id.my_position_id);
			my_position_id.setOnClickListener(this);
		}

		iv_share_friend = (ImageView) findViewById(R.id.iv_share_friend);

		iv_share_friend.setOnClickListener(this);

		iv_report_error = (ImageView) findViewById(R.id.iv_report_error);
		iv_report_error.setOnClickListener(this);


		tv_poi_name = (TextView) findViewById(R.id.tv_poi_name);
		tv_poi_address = (TextView) findViewById(R.id.tv_poi_address);
		tv_coment_num = (TextView) findViewById(R.id.tv_coment_num);
		tv_comment_title = (TextView) findViewById(R.id.tv_comment_title);

		tv_poi_introduction_info_more = (TextView) findViewById(R.id.tv_poi_introduction_info_more);
		tv_poi_introduction_info_more.setOnClickListener(this);
		tv_poi_comment_more = (TextView) findViewById(R.id.tv_poi_comment_more);
		tv_poi_comment_more.setOnClickListener(this);

		tv_poi_comment_no = (TextView) findViewById(R.id.tv_poi_comment_no);
		ratingbar1 = (RatingBar) findViewById(R.id.ratingbar1);

		wv_poi_detail_info = (WebView) findViewById(R.id.wv_poi_detail_info);
		wv_poi_detail_info.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv_poi_introduction_info = (WebView) findViewById(R.id.wv_poi_introduction_info);
		wv_poi_introduction_info.setBackgroundColor(Color.parseColor("#f2f2f2"));
		wv_poi_introduction_info.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// JavaScript and file access are enabled for the introduction WebView; text is sized at 15
		// with zoom off.
		WebSettings webSettings = wv_poi_introduction_info.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultFontSize(15);
		webSettings.setSupportZoom(false);
		// Links containing "guid=" have that parameter removed and open outside the app:
		// "x?a=1&guid=7&b=2" becomes "x?a=1&b=2". When guid is last, the character before it is
		// also cut, so "x?a=1&guid=7" becomes "x?a=1". tel links are ignored, and any other link
		// loads in place.
		wv_poi_introduction_info.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.contains("guid=")) {
					String temp = url.substring((url.indexOf("guid=")));
					String s;
					if (temp.indexOf('&') != -1) {
						temp = temp.substring(temp.substring(0, temp.indexOf('&')).length() + 1, temp.length());
						s = url.substring(0, url.indexOf("guid=")) + temp;
					} else {
						temp.length();
						s = url.substring(0, url.indexOf("guid=") - 1);
					}
					Uri u = Uri.parse(s);
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					startActivity(it);
				} else if (url != null && url.startsWith("tel")) {
					// 电话链接不处理
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		ll_poi_detail_info = (LinearLayout) findViewById(R.id.ll_poi_detail_info);
		ll_poi_comment = (LinearLayout) findViewById(R.id.ll_poi_comment);
		ll_poi_introduction_info = (LinearLayout) findViewById(R.id.ll_poi_introduction_info);
		ll_image_bottom = (LinearLayout) findViewById(R.id.ll_image_bottom);
		g_image_list = (Gallery) findViewById(R.id.g_image_list);

		ll_poi_detail_info_base = (LinearLayout) findViewById(R.id.ll_poi_detail_info_base);

		mlv_comment_info = (CustomListView) findViewById(R.id.mlv_comment_info);
		pb_detail_introduction = (ProgressBar) findViewById(R.id.pb_detail_introduction);
		pb_comment = (ProgressBar) findViewById(R.id.pb_comment);
		pb_detail_image = (ProgressBar) findViewById(R.id.pb_detail_image);

		pb_poi_info = (ProgressBar) findViewById(R.id.pb_poi_info);
		pb_detail_info = (ProgressBar) findViewById(R.id.pb_detail_info);
		sv_poi_detail_info = (ScrollView) findViewById(R.id.sv_poi_detail_info);
		tv_poi_data_load = (TextView) findViewById(R.id.tv_poi_data_load);
		tv_poi_detail_info_load_failure = (TextView) findViewById(R.id.tv_poi_detail_info_load_failure);

		// measure(0, 0) measures without constraints, giving a height before layout; that height
		// becomes the bottom padding of the detail layout.
		iv_to_daohang.measure(0, 0);
		bottompadding = iv_to_daohang.getMeasuredHeight();

		findViewById(R.id.ll_poi_detail_info_base).setPadding(0, 0, 0, bottompadding);

		// All three searchers report to onResult, which tells them apart by type.
		commentSearcher = new CommentSearcherImpl(this);
		commentSearcher.setOnResultListener(this);

		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(getApplicationContext());
		inverseGeocodeSearcher.setOnResultListener(this);

		poiSearcher = new POISearcherImpl(this);
		poiSearcher.setOnResultListener(this);

		app = (MapApplication) getApplicationContext();
		tv_detail_info = (TextView) findViewById(R.id.tv_detail_info);
	}

	/**
	 * Gallery adapter that shows images already downloaded to the local image directory. A file
	 * that cannot be read leaves its item showing only the background.
	 */
	public class myInternetGalleryAdapter extends BaseAdapter {
		/** The parent context */
		private Context myContext;
		private int mGalleryItemBackground;
		private List<String> imageList;

		/**
		 * Simple Constructor saving the 'parent' context.
		 * @param c
		 */
		public myInternetGalleryAdapter(Context c, List<String> imageList) {
			this.myContext = c;
			this.imageList = imageList;
			// Retrieve the styling information from the Gallery
			TypedArray typedArray = myContext.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			// hand it over to the system
			typedArray.recycle();
		}

		// Required methods
		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Halves the scale for each step away: offset 0 gives 1, offset -2 gives 0.25.
		 */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new ImageView is created for every call, sized 200 by 150 pixels and stretched to
			// fit.
			ImageView imageView = new ImageView(myContext);
			String path = imageList.get(position);
			String imagepath = "/sdcard/mapbar/poi/image" + path.substring(path.lastIndexOf("/"));
			File dir = new File("/sdcard/mapbar/poi/image");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 获取本地图片
			temp = POIDetailUtil.getLocalBitmap(imagepath);
			if (temp != null) {
				imageView.setImageBitmap(temp);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(200, 150));
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
	}

	private void getDataFromIntent() {
		// Reads the back-pressed flag, the need-search flag and the POI. A POI named for my
		// location never needs a search.
		Intent intent = getIntent();
		if (null != intent) {
			is_back_pressed = intent.getBooleanExtra("is_back_pressed", false);
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				need_search = bundle.getBoolean(BUNDLE_KEY_NEED_SEARCH);
				poi = (POIObject) bundle.get(BUNDLE_KEY_POI);
				if (null != poi && poi.getName().startsWith("我的位置")) {
					need_search = false;
				}
				fromWhere = bundle.getString(BUNDLE_KEY_FROM);
			}
		}
		if (fromWhere != null && !fromWhere.equals("MyFavoritesListActivity")) {
		}

	}

	/**
	 * 返回获取从分享中传回的数据
	 */
	private void getDataFromApp() {
		// Restores the POI and flags that onDestroy saved into the application.
		MapApplication app = (MapApplication) getApplicationContext();
		mDetailData = app.getmDetailData();
		if (mDetailData != null) {
			poi = mDetailData.getPoi();
			need_search = mDetailData.isNeed_search();
			need_InverseGeocodeSearcher = mDetailData.isNeed_InverseGeocodeSearcher();
			myLoationName = mDetailData.getMyLoationName();
		}
	}

	/**
	 * 检测网络情况，作出对应动作
	 */

	private void whichWay() {
		// Buttons stay disabled until a result arrives. With a search needed and a network, a POI
		// with a nid is searched by id, but only after reverse geocoding when its city is unknown
		// (isLayerPoiSearch; the 201 handler then runs the id search). A POI with only positive
		// coordinates is either filled from the device location or searched by label. Without a
		// network, the received POI is shown. If neither branch applies, no search starts and the
		// loading views stay shown.
		setButtonEnable(false);
		if (need_search) {
			// 检测当前网络情况
			if (checkNetState()) {
				pb_poi_info.setVisibility(View.VISIBLE);
				tv_poi_data_load.setVisibility(View.VISIBLE);
				sv_poi_detail_info.setVisibility(View.GONE);
				ll_image_bottom.setVisibility(View.GONE);
				if (poi != null && (!StringUtil.isNull(poi.getNid()))) {
					if (StringUtil.isNull(poi.getRegionName())) {
						isLayerPoiSearch = true;
						inverseGeocodeSearcher.getInverseGeocding(poi.getLat(), poi.getLon());
					} else {
						// 通过poi的ID重新搜索附加信息
						poiSearcher.searchPoiById(poi.getNid(), poi.getRegionName());
						hasSearchPoiById = true;
					}

				} else if (poi != null && poi.getLat() > 0 && poi.getLon() > 0) {
					// 如果特殊情况就不进行评论
					if (need_InverseGeocodeSearcher) {
						poi.setName(myLoationName);
						poi.setRegionName(app.getMyCity());
						poi.setAddress((app.getMyLocation()));
						// Device position is in micro-degrees; dividing by 10 matches the POI
						// scale, so 39901234 becomes 3990123.
						poi.setLat(app.getMyPosition().getLatitudeE6() / 10);
						poi.setLon((app.getMyPosition().getLongitudeE6() / 10));
						initInfo(poi);
					} else {
						// 通过经纬度重新搜索
						if (poi.getName().contains("我的位置")) {// 此处内容需要以字符串形式翻译为其他语言
							// A my-location POI is searched with an empty label, so only its
							// coordinates count.
							poiSearcher.searchPoiByLabel("", poi.getLat(), poi.getLon());
						} else {
							poiSearcher.searchPoiByLabel(poi.getName(), poi.getLat(), poi.getLon());
						}
					}

				}
			} else {
				Toast.makeText(POIDetailActivity.this, getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT).show();
				initInfo(comePOI);
			}
		} else {
			initInfo(poi);
		}
	}

	/**
	 * Set once an id search has been issued, so initIntroduction does not issue a second one.
	 */
	private boolean hasSearchPoiById = false;

	/*
	 * 刚启动页面初始化信息
	 */
	private void initInfo(final POIObject poi) {
		// Fills every section from the given POI, which becomes the current one; a null POI
		// changes nothing.
		if (poi != null) {
			this.poi = poi;
			if (poi.getLat() <= 0 && poi.getLon() <= 0) {
				poi.setLat(tempLat);
				poi.setLon(tempLon);
			}
			Message msg = new Message();
			msg.obj = poi;
			msg.what = POI_FAVORITE_CHECK;
			mHandler.sendMessage(msg);
			ll_image_bottom.setVisibility(View.VISIBLE);
			pb_poi_info.setVisibility(View.GONE);
			tv_poi_data_load.setVisibility(View.GONE);
			sv_poi_detail_info.setVisibility(View.VISIBLE);
			if (poi != null) {
				setButtonEnable(true);
				// The received name, and a blank address's fallback, take precedence over fetched
				// values.
				if (comePOI != null && (!StringUtil.isNull(comePOI.getName()))) {
					poi.setName(comePOI.getName());
				}
				if (StringUtil.isNull(poi.getAddress())) {
					poi.setAddress(tempAddr);
				}
				// Fuel-related types swap the detail section title for the live-price label.
				if (comePOI != null && "gas".equals(comePOI.getTypeName())) {
					poi.setName(comePOI.getName());
					tv_detail_info.setText(R.string.gas_rt_price);
				}
				MapbarLog.i("类型为=" + poi.getTypeName());
				if (poi != null && ("汽车服务,加油加气站".equals(poi.getTypeName()) || "汽车服务".equals(poi.getTypeName()))) {
					tv_detail_info.setText(R.string.gas_rt_price);
				}
				// An empty name shows the generic geo-point label; the end of this method disables
				// the buttons when that label is showing.
				if ("".equals(poi.getName())) {
					tv_poi_name.setText(getResources().getString(R.string.geo_point));
				} else {
					String name = poi.getName();// 更新poi名字的时候有用
					// The parenthesized suffix is not shown: "Station(East Gate)" displays
					// "Station".
					int len = name.indexOf("(");
					String myName;
					if (len != -1) {
						myName = name.substring(0, len);
					} else {
						myName = poi.getName();
					}
					tv_poi_name.setText(myName);
				}
				if (TextUtils.isEmpty(addressLabel)) {
					addressLabel = getResources().getString(R.string.detail_label_address);
				}
				if (!Utils.isStrAvail(poi.getAddress())) {
					poi.setAddress(tempAddr);
				}
				// The address is shown with the label prefix except on the my-position layout,
				// after POIDetailUtil.toDBC.
				if (!Utils.isStrAvail(poi.getAddress())) {
					if (application.isMyPosition()) {
						tv_poi_address.setText(getResources().getString(R.string.detail_label_nothing));
					} else {
						tv_poi_address.setText(addressLabel + getResources().getString(R.string.detail_label_nothing));
					}
				} else {
					if (application.isMyPosition()) {
						tv_poi_address.setText((POIDetailUtil.toDBC(poi.getAddress())));
					} else {
						if (comePOI != null && (!StringUtil.isNull(comePOI.getAddress()))) {
							tv_poi_address.setText(addressLabel + POIDetailUtil.toDBC(comePOI.getAddress()));
						} else {
							tv_poi_address.setText(addressLabel + POIDetailUtil.toDBC(poi.getAddress()));
						}
					}

				}

				// Without a usable phone number the call button is disabled; otherwise the number
				// becomes its text.
				if (!Utils.isStrAvail(poi.getPhone())) {
					btn_take_tel.setEnabled(false);
					btn_take_tel.setBackgroundResource(R.drawable.fine_detail_information_tel);
					btn_take_tel.setTextColor(R.color.btn_textcolor_disable);
				} else {
					btn_take_tel.setText(poi.getPhone());
				}
				// A my-location POI shows only its introduction, if any, and hides the images,
				// comments, detail page and rating.
				if (poi.getName().contains("我的位置")) {
					if (!TextUtils.isEmpty(poi.getDetail())) {
						wv_poi_introduction_info.setVisibility(View.VISIBLE);

						loadIntroduction(poi.getDetail(), isDetailShowAll);

					} else {
						ll_poi_introduction_info.setVisibility(View.GONE);
					}
					g_image_list.setVisibility(View.GONE);
					btn_take_comment.setVisibility(View.GONE);
					ll_poi_comment.setVisibility(View.GONE);
					ll_poi_detail_info.setVisibility(View.GONE);
					ratingbar1.setVisibility(View.GONE);
					tv_coment_num.setVisibility(View.GONE);
				} else {
					// A missing city is taken from the link's ct parameter: "...ct=abc&x=1" gives
					// "abc".
					if (StringUtil.isNull(poi.getRegionName())) {
						String link = poi.getLink();
						if (link != null && link.contains("ct=")) {
							link = link.substring(link.indexOf("ct=") + 3);
							if (link.indexOf('&') != -1) {
								link = link.substring(0, link.indexOf('&'));
							}
							poi.setRegionName(link);
						}
					}
					// A missing nid comes from the intent's nid; failing that, from the link's q
					// parameter, cut at the next "&".
					mNid = poi.getNid();
					if (StringUtil.isNull(mNid)) {
						if (StringUtil.isNull(tempNid)) {
							String link = poi.getLink();
							if (link != null && link.contains("q=")) {
								link = link.substring(link.indexOf("q=") + 2);
								if (link.indexOf('&') != -1) {
									link = link.substring(0, link.indexOf('&'));
								}
								mNid = link;
								poi.setNid(mNid);
							}
						} else {
							mNid = tempNid;
							poi.setNid(tempNid);
						}
					}
					// Without a nid nothing can be fetched, so every nid-dependent section is
					// hidden.
					if (!Utils.isStrAvail(mNid)) {
						if (!TextUtils.isEmpty(poi.getDetail())) {
							wv_poi_introduction_info.setVisibility(View.VISIBLE);

							loadIntroduction(poi.getDetail(), isDetailShowAll);

						} else {
							ll_poi_introduction_info.setVisibility(View.GONE);
						}
						g_image_list.setVisibility(View.GONE);
						btn_take_comment.setVisibility(View.GONE);
						ll_poi_comment.setVisibility(View.GONE);
						ll_poi_detail_info.setVisibility(View.GONE);
						ratingbar1.setVisibility(View.GONE);
						tv_coment_num.setVisibility(View.GONE);
					} else {
						// 初始化商户简介部分信息
						initIntroduction();
						// 评论列表和评分
						pb_comment.setVisibility(View.VISIBLE);
						// Fetches page 1 with 10 comments, then the rating and count separately.
						commentSearcher.searchCommentList(mNid, 1, 10);
						commentSearcher.searchCommentByNid(mNid);
						pb_detail_info.setVisibility(View.VISIBLE);
						// A worker thread checks the detail page's status code; 102 loads it into
						// the WebView and 103 hides the section.
						new Thread(new Runnable() {

							@Override
							public void run() {

								if (POIDetailUtil.validStatusCode(webkitUrl + mNid)) {
									nHandler.sendEmptyMessage(102);
								} else {
									nHandler.sendEmptyMessage(103);
								}

							}
						}).start();
						// After 45 seconds, if the page has not finished, message 300 hides the
						// section; removing any queued 300 first leaves only one pending.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!isFinished) {
									nHandler.removeMessages(300);
									nHandler.sendEmptyMessage(300);
								}
							}
						}, 45000);
					}
					if (POIDetailActivity.this.getResources().getString(R.string.geo_point).equals(tv_poi_name.getText().toString())) {
						setButtonEnable(false);
					}
				}
			}
		}
	}

	/**
	 * Receives results from the worker threads: 100 and 101 end an image download, 102 and 103 end
	 * the page check, and 300 ends the timeout.
	 */
	private Handler nHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:// 本地图片下载失败
					pb_detail_image.setVisibility(View.GONE);
					g_image_list.setVisibility(View.GONE);
					break;
				case 101:// 本地图片下载成功
					pb_detail_image.setVisibility(View.GONE);
					ll_poi_introduction_info.setVisibility(View.VISIBLE);
					g_image_list.setAdapter(new myInternetGalleryAdapter(POIDetailActivity.this, (List<String>) msg.obj));
					break;
				// The detail page is loaded with JavaScript and file access on; isFinished is
				// cleared for the timeout to check.
				case 102:
					wv_poi_detail_info.setVisibility(View.VISIBLE);
					WebSettings webSettings = wv_poi_detail_info.getSettings();
					// 设置WebView属性，能够执行Javascript脚本
					webSettings.setJavaScriptEnabled(true);
					webSettings.setAllowFileAccess(true);
					// 设置Web视图
					wv_poi_detail_info.setWebViewClient(new WebViewClient() {
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							// 推测访问页面是返回出错页面
							view.setVisibility(View.GONE);
							ll_poi_detail_info.setVisibility(View.GONE);
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Same guid-stripping rule as the introduction view, but tel links are
							// not exempt here.
							if (url != null && url.contains("guid=")) {
								String temp = url.substring((url.indexOf("guid=")));
								String s;
								if (temp.indexOf('&') != -1) {
									temp = temp.substring(temp.substring(0, temp.indexOf('&')).length() + 1, temp.length());
									s = url.substring(0, url.indexOf("guid=")) + temp;
								} else {
									temp.length();
									s = url.substring(0, url.indexOf("guid=") - 1);
								}
								Uri u = Uri.parse(s);
								Intent it = new Intent(Intent.ACTION_VIEW, u);
								startActivity(it);
							} else {
								view.loadUrl(url);
							}
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							isFinished = true;
							pb_detail_info.setVisibility(View.GONE);
							super.onPageFinished(view, url);
						}
					});
					wv_poi_detail_info.loadUrl(webkitUrl + mNid);
					isFinished = false;
					break;
				case 103:
					ll_poi_detail_info.setVisibility(View.GONE);
					break;
				case 300:
					// The timeout hides the section only while the page's progress bar is still
					// visible.
					if (pb_detail_info.getVisibility() != View.GONE) {
						ll_poi_detail_info.setVisibility(View.GONE);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	private int countNum = 0;
	private String fromWhere = "";
	/**
	 * Set by initIntroduction before an introduction-and-images search, so the ALL result merges
	 * instead of replacing.
	 */
	private boolean onlySearchImg = false;
	/**
	 * Record which path started reverse geocoding: an id search waiting for a city, or a label
	 * search that found nothing.
	 */
	private boolean isLayerPoiSearch = false;
	private boolean isLabelPoiSearch = false;
	private String tempNid = "";

	/**
	 * 初始化商户简介
	 */
	private void initIntroduction() {
		// Fills the introduction and gallery. An empty detail text starts an id search only when
		// nid and city are known and no id search ran yet. If one already ran, its result had no
		// detail, so the section is hidden.
		if (poi != null) {

			String detail = poi.getDetail();
			if (detail == null || detail.trim().equals("")) {
				if ((poi.getNid() != null) && (poi.getRegionName() != null) && (!poi.getRegionName().trim().equals(""))) {
					onlySearchImg = true;
					if (!hasSearchPoiById) {
						poiSearcher.searchPoiById(poi.getNid(), poi.getRegionName());
						pb_detail_introduction.setVisibility(View.VISIBLE);
					} else {
						ll_poi_introduction_info.setVisibility(View.GONE);
					}
				} else {
					ll_poi_introduction_info.setVisibility(View.GONE);
				}
			} else {
				wv_poi_introduction_info.setVisibility(View.VISIBLE);

				loadIntroduction(detail, isDetailShowAll);

			}
			// 如果商户存在,获取网络图片的缓存路径
			List<String> imagePath = poi.getImagePath();
			if (imagePath == null || imagePath.size() <= 0) {
				if (StringUtil.isNull(detail)) {
					ll_poi_introduction_info.setVisibility(View.GONE);
				}
			} else {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					final int length = imagePath.size();
					pb_detail_image.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								File dir = new File("/sdcard/mapbar/poi/image");
								if (!dir.exists()) {
									dir.mkdirs();
								}
								for (int i = 0; i < length; i++) {
									String path = imagePath.get(i);
									String imagepath = "/sdcard/mapbar/poi/image" + path.substring(path.lastIndexOf("/"));
									URL aryURI = new URL("http://img.maps.example/maplite/mapbank/poidetail/" + imagePath.get(i));
									HttpURLConnection conn = (HttpURLConnection) aryURI.openConnection();
									conn.setDoInput(true);
									conn.connect();
									InputStream is = conn.getInputStream();
									POIDetailUtil.readAsFile(is, new File(imagepath));
								}

								Message msg = new Message();
								msg.obj = imagePath;
								msg.what = 101;
								nHandler.sendMessage(msg);
							} catch (Exception e) {
								nHandler.sendEmptyMessage(100);
								e.printStackTrace();
							}
						}

					}).start();

				} else {
					if (StringUtil.isNull(detail)) {
						ll_poi_introduction_info.setVisibility(View.GONE);
					}
				}
			}
		} else {
			ll_poi_introduction_info.setVisibility(View.GONE);
		}
	}

	private void loadIntroduction(String detail, boolean isShowAll) {
		// Escapes the text as HTML, turns newlines into <br>, and loads it into the WebView. Text
		// over 200 characters gets a more/less toggle.
		if (!StringUtil.isNull(detail)) {
			MapbarLog.i(poi.getName() + "," + poi.getTypeName() + "," + poi.getNid());
			// Text containing this marker has "-" replaced by ":" and ";" by "#" before display.
			if (detail.contains("油老婆")) {
				detail = detail.replaceAll("-", ":").replaceAll(";", "#");
			}
			ll_poi_introduction_info.setVisibility(View.VISIBLE);
			// -2 equals LayoutParams.WRAP_CONTENT; it is used until a collapsed height has been
			// captured.
			int length = -2;
			if (detail.length() > 200) {
				tv_poi_introduction_info_more.setVisibility(View.VISIBLE);
				if (isShowAll) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					wv_poi_introduction_info.setLayoutParams(params);

					tv_poi_introduction_info_more.setText(R.string.poi_info_more_close);
					detail = "<font color = '#656565'>" + TextUtils.htmlEncode(detail).replaceAll("\n", "<br>") + "</font>";
					wv_poi_introduction_info.loadDataWithBaseURL((String) null, detail, "text/html", "utf-8", (String) null);
				} else {
					// Collapsed view: the first 200 characters plus "...", so a 350-character text
					// shows 200 of them.
					detail = "<font color='#656565'>" + (TextUtils.htmlEncode(detail.substring(0, 200)).replaceAll("\n", "<br>") + "...") + "</font>";
					wv_poi_introduction_info.loadDataWithBaseURL((String) null, detail, "text/html", "utf-8", (String) null);

					if (webviewHeight != 0) {
						length = webviewHeight;
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, length);
					wv_poi_introduction_info.setLayoutParams(params);
					tv_poi_introduction_info_more.setText(R.string.poi_introduction_info_more);
				}
			} else {
				detail = "<font color = '#656565'>" + TextUtils.htmlEncode(detail).replaceAll("\n", "<br>") + "</font>";
				wv_poi_introduction_info.loadDataWithBaseURL((String) null, detail, "text/html", "utf-8", (String) null);
				tv_poi_introduction_info_more.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Height of the collapsed introduction; it stays 0 until the first expand click records it.
	 */
	private int webviewHeight = 0;

	/**
	 * 初始化评论
	 * @param commentList
	 * @param isShowAll
	 */
	private void loadComomentInfo(List<CommentObject> commentList, boolean isShowAll) {
		// More than two comments show two, plus a link with the total count, until expanded;
		// subList is a view of the same list. Two or fewer show all, with the count as the link
		// text.
		if (commentList != null && commentList.size() != 0) {
			// 添加商户评论数组
			tv_poi_comment_no.setVisibility(View.GONE);
			mlv_comment_info.setVisibility(View.VISIBLE);
			tv_poi_comment_more.setVisibility(View.VISIBLE);
			if (commentList.size() > 2) {
				if (isShowAll) {
					tv_poi_comment_more.setText(Html.fromHtml("<u>收起全部</u>"));
					adapter = new CommentAdapter(this, commentList);
				} else {
					tv_poi_comment_more.setText(Html.fromHtml("<u>" + getString(R.string.poi_comment_number_2, commentList.size()) + "</u>"));
					adapter = new CommentAdapter(this, commentList.subList(0, 2));
				}

				mlv_comment_info.setAdapter(adapter);

			} else {
				tv_poi_comment_more.setText(getString(R.string.poi_comment_number_2, commentList.size()));
				adapter = new CommentAdapter(this, commentList);

				mlv_comment_info.setAdapter(adapter);
			}
		}
	}

	/**
	 *
	 * 呼叫电话
	 */
	private void dial() {
		// Opens the dialer with the cleaned number and does not place the call; exceptions are
		// swallowed and nothing is shown.
		try {
			if (poi == null) {
				return;
			}
			String strTel = Utils.availPhoneNum(poi.getPhone());
			if (strTel == null || strTel.trim().equals("")) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strTel));
			startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/*
	 * 跳转评论页面
	 */
	private void goComment(Class<?> clazz) {
		// Requires a network. The comment screen returns through onActivityResult under
		// PUBLISHBTN.
		if (checkNetState()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("poi", poi);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, clazz);
			startActivityForResult(intent, PUBLISHBTN);
		} else {
			Toast.makeText(POIDetailActivity.this, getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 路径指定
	 */
	private void goRoute(POIObject start, POIObject end) {
		// The null side is left for the route screen to fill.
		Bundle bundle = new Bundle();
		bundle.putSerializable("start_poi", start);
		bundle.putSerializable("end_poi", end);
		goTo(this, RouteActivity.class, bundle);
	}

	/*
	 * 搜索周边
	 */
	private void goSearch(POIObject poi) {
		// Opens the search screen in nearby mode (searchType 1) centered on the given POI;
		// requires a network.
		if (checkNetState()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("searchType", 1);
			bundle.putSerializable("centerPOI", poi);
			goTo(this, SearchActivity.class, bundle);
		} else {
			Toast.makeText(POIDetailActivity.this, getResources().getString(R.string.alert_net_failed_checkout_mobile), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Progress dialog shown while navigation launches; onStart or a cancelled navigation result
	 * dismisses it.
	 */
	private ProgressDialog intentProgress;

	/*
	 * 导航
	 */
	private void goDaohang() {
		// My-location POIs cannot be navigated to. lonlat is "lon,lat", e.g. "11639123,3990123".
		// The device position is converted from micro-degrees, so 39901234 becomes 39.901234. The
		// page's own intent and class name go along as extras.
		if (poi != null) {
			if (!poi.getName().contains("我的位置") && !poi.getName().contains("My location")) {
				try {
					if (!isFinishing()) {
						intentProgress = DialogUtil.dialogProgress(POIDetailActivity.this, getString(R.string.mapnavi_launch_tip));
					}
					Intent intent = new Intent();
					//意图，负责启动一个Activity对象
					String latlon = poi.getLon() + "," + poi.getLat();
					intent.putExtra("name", poi.getName());
					intent.putExtra("address", poi.getAddress());
					intent.putExtra("city", poi.getRegionName());
					intent.putExtra("lonlat", latlon);

					MapApplication app = (MapApplication) getApplicationContext();
					GeoPoint myPosition = app.getMyPosition();
					if (myPosition != null) {
						Location myloc = new Location("");
						myloc.setLatitude(myPosition.getLatitudeE6() / 1000000d);
						myloc.setLongitude(myPosition.getLongitudeE6() / 1000000d);
						intent.putExtra("loc", myloc);
					}
					intent.setClass(POIDetailActivity.this, MapNaviActivity.class);
					intent.putExtra("referer", getClass().getName());
					intent.putExtra("intent", getIntent());
					startActivityForResult(intent, DISSMISSDIALOG);

				} catch (Exception e) {
					// Any launch failure shows a toast, with 2000 passed as the toast duration
					// argument.
					Toast.makeText(POIDetailActivity.this, getResources().getString(R.string.dialog_route_message), 2000).show();
				}
			} else {
				DialogUtil.showToast(this, R.string.toast_navigation_invalid);
			}
		}

	}

	/*
	 * 评论列表适配器
	 */
	private class CommentAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		List<CommentObject> list;
		/**
		 * Fixed when the adapter is built, so loadComomentInfo builds a new adapter every time the
		 * list changes.
		 */
		private int mCount;

		public CommentAdapter(Context context, List<CommentObject> list) {

			mLayoutInflater = (LayoutInflater) LayoutInflater.from(context);
			this.list = list;
			if (this.list != null) {
				this.mCount = this.list.size();
			} else {
				this.mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses row views through ViewHolder. Rows are numbered from 1, so the third row
			// reads "3.name", or uses the anonymous format with 3.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_comment, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list != null) {
				String name = null;
				if (!Utils.isStrAvail(list.get(position).getUsername())) {
					name = String.format(getResources().getString(R.string.detail_comment_anonymity), position + 1);
				} else {
					name = (position + 1) + "." + list.get(position).getUsername();
				}
				holder.name.setText(name);
				holder.ratingbar.setRating(list.get(position).getPoiCent());
				holder.content.setText(list.get(position).getContent());
			}

			// The row view's id becomes its position.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView content;
			RatingBar ratingbar;
		}
	}

	/**
	 * 设置评论评分
	 * @param list
	 */
	private void setRatingBar(List<CommentObject> list) {
		// Averages all scores; it is called after a comment is added, so the list has at least one
		// entry. Scores 4 and 5 give 4.5.
		if (list != null) {
			float sum = 0;
			for (int i = 0; i < list.size(); i++) {
				sum += list.get(i).getPoiCent();
			}
			float cent = sum / list.size();
			ratingbar1.setVisibility(View.VISIBLE);
			ratingbar1.setRating(cent);
		}
	}

	/**
	 * 控制按钮的“是否可按”性
	 * @param isButtonEnable
	 */
	private void setButtonEnable(boolean isButtonEnable) {
		// Enables or disables all action controls together while data is loading or navigation is
		// starting.
		btn_return.setEnabled(isButtonEnable);
		btn_show_map.setEnabled(isButtonEnable);
		btn_take_tel.setEnabled(isButtonEnable);
		btn_take_comment.setEnabled(isButtonEnable);
		iv_add_favorite.setEnabled(isButtonEnable);
		iv_route_assign.setEnabled(isButtonEnable);
		iv_search_nearby_main.setEnabled(isButtonEnable);
		iv_to_daohang.setEnabled(isButtonEnable);
		iv_share_friend.setEnabled(isButtonEnable);
		iv_report_error.setEnabled(isButtonEnable);
	}

	/**
	 * 评论后更新评论界面显示数量和总评分
	 */
	private void updateCommentNumAndCent() {
		// The count shown is the size of the locally held list.
		setRatingBar(commentlist);
		tv_coment_num.setText(String.format(getResources().getString(R.string.poi_comment_number), commentlist.size()));
	}

	/**
	 * Truncates a coordinate by integer division by 1000, so 3990123 and 3990999 both give 3990;
	 * zero or negative values give 0.
	 */
	public static int getLatLonDivisor(int latlon) {
		int divisor = 0;
		if (latlon > 0) {
			divisor = latlon / 1000;
		}
		return divisor;
	}
}
