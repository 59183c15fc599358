/*
 * Drives the keyword tab of the search screen. It wires up the city button, a keyword field with a
 * suggestion drop-down, voice input and a list of common keywords, and turns each search action
 * into a Bundle passed to MapJumpActivity.goTo for SearchListResultActivity. centerPOI supplies
 * the region name and coordinates for these bundles, so receiveParm or initFromHistory must set it
 * before clicks arrive. initView must run before addListener, which creates the POI searcher and
 * voice dialog that getCommonKeywords and the voice button depend on. Common keywords come from
 * application memory, then a dated file on external storage, then the network; onResult stores
 * network results in both caches and posts a message to the handler.
 */
package com.ellaza.android.mapbarmap1.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ellaza.android.mapbarmap1.CityActivity;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.SearchHistoryData;
import com.ellaza.android.mapbarmap1.util.SearchUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.widget.SuggestAble;
import com.ellaza.android.widget.SuggestView;
import com.ellaza.android.widget.SuggestionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

//左侧搜索界面下的关键字搜索窗口
public class SearchKeyword implements SearcherListener, View.OnClickListener,
		AdapterView.OnItemClickListener, RecognizerDialogListener {

	/**
	 * Default preferences, read here only by getURLSuggestList for the save_mode flag; onResult
	 * uses its own local instance.
	 */
	private SharedPreferences sp;
	// 上下文
	private Context context;
	// 搜索功能关键字的类别的列表
	private ListView lv_search_keyword_typelist;
	/**
	 * Voice button; the text watcher shows it only while the field is empty, in the place of the
	 * name-search button.
	 */
	private ImageButton ib_search_keyword_voice;
	/**
	 * Container around the city button; onClick treats a tap on it the same as a tap on the button
	 * itself and opens the city picker.
	 */
	private LinearLayout ll_search_city;
	// 城市或者省份名的选择
	private Button et_search_keyword_city;
	// 关键字进行输入搜索的输入框
	private SuggestView sv_search_keyword_keyword;
	// 地点名搜索的按钮，查公交点的按钮，查公交线的按钮
	private ImageButton btn_search_keyword_name_go;
	/**
	 * Clear button, visible only while the trimmed input is non-empty; addListener hides it at
	 * start because the watcher fires only on changes.
	 */
	private ImageButton ib_search_keyword_clean;
	/**
	 * Bus stop and bus line search buttons; the watcher enables them only while the raw text is
	 * non-empty.
	 */
	private Button btn_search_keyword_bus_point_go, btn_search_keyword_line_go;
	/**
	 * Back button; its listener casts context to both MapJumpActivity and SearchActivity, so the
	 * host must be both.
	 */
	private Button btn_return;
	// 进度条，查询关键字时的提示，以及无数据时的提示
	private LinearLayout ll_progressbar_search_keyword_typelist;
	// POI搜索器，用于获取常用关键字
	private POISearcher poiSearcher;
	// 调用handler
	private Handler mHandler;
	// 页面传递过来的数据
	private Intent intent;
	// 当前选择的poi
	private POIObject centerPOI;
	// 查询关键字 创建时间
	private final String KEYWORD_CREATE_TIME = "keyword_create_time";
	// 关键字过期天数
	private final int overdueDay = 3;
	// 选择城市页面的请求码
	private final int REQUESTCODE_CITY_ACTIVITY = 1;
	
	// 语音搜索对话框
	private RecognizerDialog mIatDialog;
	// 候选词查询时输入的关键字
	private String tempKeyword = "";

	/**
	 * Stays null until addListener creates the dialog.
	 */
	public RecognizerDialog getmIatDialog() {
		return mIatDialog;
	}

	/**
	 * Only stores the collaborators and loads default preferences; no views are touched, so
	 * initView and addListener still have to follow.
	 */
	public SearchKeyword(Context context, Handler handler, Intent intent) {
		this.context = context;
		this.mHandler = handler;
		this.intent = intent;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 接收数据
	 */
	public void receiveParm() {
		// When the intent has no "centerPOI" extra, an empty POIObject takes its place, so later
		// getRegionName/getLon/getLat calls have an object to run on.
		centerPOI = (POIObject) intent.getSerializableExtra("centerPOI");
		if (centerPOI == null)
			centerPOI = new POIObject();
	}

	/**
	 * 视图初始化
	 * 
	 * @param view
	 */
	public void initView(View view) {
		// Looks up every widget from the inflated layout; each other method that touches a widget
		// field depends on this having run.
		ll_search_city = (LinearLayout) view
				.findViewById(R.id.search_city_background);
		et_search_keyword_city = (Button) view
				.findViewById(R.id.et_search_keyword_city);
		sv_search_keyword_keyword = (SuggestView) view
				.findViewById(R.id.sv_search_keyword_keyword);
		sv_search_keyword_keyword.setmShowDropAgain(true);
		btn_search_keyword_name_go = (ImageButton) view
				.findViewById(R.id.btn_search_keyword_name_go);
		btn_search_keyword_bus_point_go = (Button) view
				.findViewById(R.id.btn_search_keyword_bus_point_go);
		btn_search_keyword_line_go = (Button) view
				.findViewById(R.id.btn_search_keyword_line_go);
		ib_search_keyword_voice = (ImageButton) view
				.findViewById(R.id.ib_search_keyword_voice);
		lv_search_keyword_typelist = (ListView) view
				.findViewById(R.id.lv_search_keyword_typelist);
		ib_search_keyword_clean = (ImageButton) view
				.findViewById(R.id.ib_search_keyword_clean);
		// 得到进度条
		ll_progressbar_search_keyword_typelist = (LinearLayout) view
				.findViewById(R.id.ll_progressbar_search_keyword_typelist);
		btn_return = (Button) view.findViewById(R.id.btn_return);
		// DONE is requested so the keyboard's enter key reports IME_ACTION_DONE; the listener also
		// accepts IME_NULL, which is what a hardware enter key sends.
		sv_search_keyword_keyword
				.setImeOptions(EditorInfo.IME_ACTION_DONE);
		sv_search_keyword_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView arg0,int arg1, KeyEvent arg2) {
				// The keyboard is hidden for any editor action, before the action code is checked.
				InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
					sv_search_keyword_keyword.getWindowToken(), 0);
				
				// 软键盘的回车键被按下
				if (arg1 == EditorInfo.IME_NULL || arg1 == EditorInfo.IME_ACTION_DONE) {
					// 通用关键字
					String keyword = sv_search_keyword_keyword
						.getText().toString();
					// Input that StringUtil.isNull rejects gives an input_null toast and no
					// navigation; accepted input is first saved to the suggestion store under type
					// 9.
					if (!StringUtil.isNull(keyword)) {
						// 数据库插入
						SuggestionProviderUtil.insertSuggestion(context,keyword,9, null);
						
						// 搜索结果
						Bundle bundle = new Bundle();
						// The bundle matches the one built by the name-search button in onClick:
						// city, keyword, coordinates, searchType 2 and specificSearchType 3.
						bundle.putString("city", centerPOI.getRegionName());
						bundle.putString("keyword", keyword);
						bundle.putInt("longitude", centerPOI.getLon());
						bundle.putInt("latitude", centerPOI.getLat());
						bundle.putInt("searchType", 2);
						// 查关键字
						bundle.putInt("specificSearchType", 3);
						((MapJumpActivity) context).goTo(context,SearchListResultActivity.class, bundle);
					} else {
						// 输入为空
						Toast.makeText(context,context.getString(R.string.input_null),Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the action unconsumed, so the TextView's own default
				// handling still runs.
				return false;
			}
		});
		
	}

	/**
	 * Keeps the buttons in step with the input. The two checks test differently: the first uses
	 * the raw text, the second the trimmed text. For input of only spaces, "  ", the search
	 * buttons are enabled while the clear button stays hidden.
	 */
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String txt = s.toString();
			if (txt == null || "".equals(txt)) {
				// Empty input: all three search buttons are disabled, and the voice button takes
				// the place of the name-search button.
				btn_search_keyword_name_go.setEnabled(false);
				btn_search_keyword_bus_point_go.setEnabled(false);
				btn_search_keyword_line_go.setEnabled(false);
				ib_search_keyword_voice.setVisibility(View.VISIBLE);
				btn_search_keyword_name_go.setVisibility(View.GONE);
			} else {
				btn_search_keyword_name_go.setEnabled(true);
				btn_search_keyword_bus_point_go.setEnabled(true);
				btn_search_keyword_line_go.setEnabled(true);
				ib_search_keyword_voice.setVisibility(View.GONE);
				btn_search_keyword_name_go.setVisibility(View.VISIBLE);
			}

			// Reads the field again instead of s; both hold the same text at this point.
			if (!sv_search_keyword_keyword.getText().toString().trim()
					.equals("")) {
				ib_search_keyword_clean.setVisibility(View.VISIBLE);
			} else {
				ib_search_keyword_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 添加控件监听器
	 */
	public void addListener() {

		// Registers this object for clicks on all the widgets; needs the views from initView and
		// must be called once, since each call makes a new searcher and dialog.
		et_search_keyword_city.setOnClickListener(this);
		sv_search_keyword_keyword.setOnClickListener(this);
		ll_search_city.setOnClickListener(this);
		btn_search_keyword_name_go.setOnClickListener(this);
		btn_search_keyword_bus_point_go.setOnClickListener(this);
		btn_search_keyword_line_go.setOnClickListener(this);
		ib_search_keyword_voice.setOnClickListener(this);
		sv_search_keyword_keyword.addTextChangedListener(tw);// 输入框改变的监听
		sv_search_keyword_keyword
				.setDropDownItemResourceId(R.layout.station_spinner_item);
		// SuggestAbleListener supplies the local rows for the drop-down and triggers the remote
		// lookup.
		sv_search_keyword_keyword
				.setProvider(new SuggestAbleListener());
		// 删除按键的监听
		ib_search_keyword_clean.setOnClickListener(this);

		lv_search_keyword_typelist.setOnItemClickListener(this);

		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MapJumpActivity) context).goBack((SearchActivity) context);
			}
		});
		
		// 下拉框监听事件
		sv_search_keyword_keyword
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Suggestion rows are told apart by the field's current text. Only the two
					// label texts start a search; any other text, such as a history row, does
					// nothing here beyond hiding the keyboard.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 相关公交站点和相关公交线路，不在这儿处理，跳转之后直接另异步加载网络数据
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								sv_search_keyword_keyword.getWindowToken(), 0);
						String allText = sv_search_keyword_keyword.getText()
								.toString().trim();
						Bundle bundle = new Bundle();

						// tempKeyword is the input last passed to getSuggestList. If the user
						// typed "西单" and picked the stations label, the field is reset to "西单",
						// that word is stored in history and searched with specificSearchType 4.
						String keyword = tempKeyword;
						if ("搜索相关的车站".equals(allText)) {
							sv_search_keyword_keyword.setText(keyword);
							SuggestionProviderUtil.insertSuggestion(context,
									keyword, 9, null);
							bundle.putString("city",
									centerPOI.getRegionName());
							bundle.putString("keyword", keyword);
							bundle.putInt("searchType", 2);
							bundle.putInt("specificSearchType", 4);
							((MapJumpActivity) context).goTo(context,
									SearchListResultActivity.class, bundle);

						} else if ("搜索相关的公交线路".equals(allText)) {
							sv_search_keyword_keyword.setText(keyword);
							SuggestionProviderUtil.insertSuggestion(context,
									keyword, 9, null);
							bundle.putString("city",
									centerPOI.getRegionName());
							// Unlike the stations branch above, this bundle also carries the
							// centre coordinates.
							bundle.putInt("longitude", centerPOI.getLon());
							bundle.putInt("latitude", centerPOI.getLat());
							bundle.putString("keyword", keyword);
							bundle.putInt("searchType", 2);
							bundle.putInt("specificSearchType", 5);
							((MapJumpActivity) context).goTo(context,
									SearchListResultActivity.class, bundle);
						}
					}
				});

		// 实例化poi搜索器对象
		poiSearcher = new POISearcherImpl(context);
		// Search results come back through onResult on this object.
		poiSearcher.setOnResultListener(this);
		// 语音识别
		mIatDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
		mIatDialog.setListener(this);
		mIatDialog.setEngine("mapbar", "ptt=0", null);
		mIatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		ib_search_keyword_clean.setVisibility(View.GONE);
	}

	/**
	 * 初始化城市
	 */
	public void initCity() {
		// Writes either the region name or the city-list placeholder to the "city" preference and
		// updates the city label.
		SharedPreferences shardata = PreferenceManager
				.getDefaultSharedPreferences(this.context);// 实例化sharedpreference
		SharedPreferences.Editor sharedata = shardata.edit(); // 实例化Editor对象
		if (centerPOI != null) {
			// The region name is trimmed in place on centerPOI, so later bundles carry the trimmed
			// form.
			centerPOI.setRegionName(StringUtil.trim(centerPOI.getRegionName()));
			if (!StringUtil.isNull(centerPOI.getRegionName())) {

				String city = subCityName(centerPOI.getRegionName());
				// 标题显示当前的城市
				et_search_keyword_city.setText(city);
				sharedata.putString("city", centerPOI.getRegionName());
				// With a non-empty region the label is set and the method returns at once,
				// skipping everything below.
				return;
			} else {
				sharedata.putString("city", this.context
						.getString(R.string.title_city_list));
			}
		} else {
			sharedata.putString("city", this.context
					.getString(R.string.title_city_list));
		}
		sharedata.commit();
		// Only reached when no region name is set. The stored value is shown through subCityName
		// while the network is up; otherwise the full placeholder string is shown.
		String saveCity = shardata.getString("city", "");
		if (!"".equals(saveCity) && ((MapJumpActivity) context).checkNetState()) {
			String city = subCityName(saveCity);
			// 标题显示当前的城市
			et_search_keyword_city.setText(city);
		} else {
			et_search_keyword_city.setText(this.context
					.getString(R.string.title_city_list));
		}
	}

	/**
	 * 切割城市名字
	 * 
	 * @param str
	 * @return
	 */
	private String subCityName(String str) {
		// Trims the name and cuts it to five characters plus "..." when longer: "乌鲁木齐市天山区" (8
		// chars) becomes "乌鲁木齐市...", while "北京市" is kept as it is. Length counts UTF-16 units.
		String city = "";
		if (StringUtil.trim(str).length() > 5) {
			city = StringUtil.trim(str).substring(0, 5) + "...";
		} else {
			city = StringUtil.trim(str);
		}
		return city;
	}

	/**
	 * 得到查询关键字数据
	 */
	public void getCommonKeywords() {

		// Sources are tried in order: the application's in-memory map, then the file on external
		// storage if the three-day stamp has not expired, then a network request whose answer
		// arrives later in onResult.
		MapApplication app = (MapApplication) context.getApplicationContext();
		// 从内存得到关键字
		HashMap<String, String> tempKeywords = app.getMapCommonKeywords();
		if (tempKeywords != null && tempKeywords.size() > 0) {
			// 放到界面中
			setKeywordlistAdapter(tempKeywords);
		} else {
			// 2.判断关键字是否过期
			String create_time = PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							KEYWORD_CREATE_TIME, "");
			// KEYWORD_CREATE_TIME is written by onResult only after the file has been saved, so
			// the stamp dates the file, not the memory copy.
			if (SearchUtil.isCacheOverdue(create_time, overdueDay)) {
				// 缓存过期--联网请求
				if (((MapJumpActivity) context).checkNetState()) {
					// 4.1发送请求
					ll_progressbar_search_keyword_typelist
							.setVisibility(View.VISIBLE);
					lv_search_keyword_typelist.setVisibility(View.GONE);
					poiSearcher.searcherPoiCommonKeyword();
				} else {
					ll_progressbar_search_keyword_typelist
							.setVisibility(View.GONE);
					lv_search_keyword_typelist.setVisibility(View.VISIBLE);

					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.alert_net_failed_checkout_mobile),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// 缓存没有过期--本地读取
				// 3.从本地读取并显示数据
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File path = Environment.getExternalStorageDirectory();
					String savePath = path.getPath();
					tempKeywords = SearchUtil.readKeywords(savePath);
					if (tempKeywords != null && tempKeywords.size() > 0) {
						if (tempKeywords.get("common") != null) {
							setKeywordlistAdapter(tempKeywords);
							return;
						}
					}
				}
				// 4.1没有数据--发送网络请求
				if (((MapJumpActivity) context).checkNetState()) {
					ll_progressbar_search_keyword_typelist
							.setVisibility(View.VISIBLE);
					lv_search_keyword_typelist.setVisibility(View.GONE);
					poiSearcher.searcherPoiCommonKeyword();
				} else {
					ll_progressbar_search_keyword_typelist
							.setVisibility(View.GONE);
					lv_search_keyword_typelist.setVisibility(View.VISIBLE);

					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.alert_net_failed_checkout_mobile),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 设置关键字列表的数据
	 * 
	 * @param tempKeywords
	 */
	public void setKeywordlistAdapter(HashMap<String, String> tempKeywords) {
		// 更新数据之后
		ll_progressbar_search_keyword_typelist.setVisibility(View.GONE);
		// The list is shown again even if no new adapter is set below, in which case the previous
		// adapter stays.
		lv_search_keyword_typelist.setVisibility(View.VISIBLE);
		// 当前城市的关键字在前，通用关键字在后
		StringBuffer bufKeywords = new StringBuffer();
		// City keywords come first, then the common ones, joined by a comma. With
		// {"北京":"a,b","common":"c,d"} and region 北京, the text is "a,b,c,d", which gives four rows.
		if (centerPOI != null) {
			String cityKeywords = StringUtil.nullToEmptyString(tempKeywords
					.get(centerPOI.getRegionName()));
			if (!StringUtil.isNull(cityKeywords)) {
				bufKeywords.append(cityKeywords).append(",");
			}
		}
		bufKeywords.append(StringUtil.nullToEmptyString(tempKeywords
				.get("common")));
        if (!StringUtil.isNull(bufKeywords.toString())) {
        	// split drops trailing empty pieces, but an empty piece in the middle stays as a row
        	// with no text set.
        	String[] keywords = bufKeywords.toString().split(",");     	        	
        	lv_search_keyword_typelist
    				.setAdapter(new KeywordsListAdapter(keywords));
        }
		

	}

	/**
	 * 未选择城市时，提示选择城市
	 */
	public void checkCity() {
		// Shows a prompt when the city label is empty or still shows the city-list placeholder;
		// nothing is blocked.
		if ("".equals(et_search_keyword_city.getText().toString())
				|| context.getString(R.string.title_city_list).equals(et_search_keyword_city.getText().toString())) {
			Toast.makeText(context,
					context.getString(R.string.search_city_select),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 更新城市信息并刷新关键字
	 * 
	 * @param city
	 */
	public void updateCity(String city) {

		// With a null centerPOI nothing changes. Otherwise the region, label and keyword list are
		// all refreshed, because the list depends on the region.
		if (centerPOI != null) {

			centerPOI.setRegionName(city);
			String citys = subCityName(city);
			// 标题显示当前的城市
			et_search_keyword_city.setText(citys);
			// 更新查询数据
			getCommonKeywords();
		}
	}

	/**
	 * Tap on a common-keyword row. It needs a network connection, searches with specificSearchType
	 * 6 and copies the keyword into the field, which also fires the text watcher.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!((MapJumpActivity) context).checkNetState()) {
			// 没网络
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.alert_net_failed_checkout_mobile),
					Toast.LENGTH_SHORT).show();
		} else {
			// 有网络
			String keyword = (String) parent.getItemAtPosition(position);

			// 地图
			Bundle bundle = new Bundle();
			bundle.putString("city", centerPOI.getRegionName());
			bundle.putString("keyword", keyword);
			bundle.putInt("longitude", centerPOI.getLon());
			bundle.putInt("latitude", centerPOI.getLat());
			bundle.putInt("searchType", 2);
			bundle.putInt("specificSearchType", 6);
			sv_search_keyword_keyword.setText(keyword);
			((MapJumpActivity) context).goTo(context,
					SearchListResultActivity.class, bundle);
		}
	}

	/**
	 * Every view except the keyword field and the clear button is blocked with a toast when there
	 * is no network.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		// 除输入框和清空按钮外，都需要网络
		if (viewId != R.id.sv_search_keyword_keyword
				&& viewId != R.id.ib_search_keyword_clean
				&& !((MapJumpActivity) context).checkNetState()) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.alert_net_failed_checkout_mobile),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (viewId) {
		case R.id.search_city_background:// 选择城市
		case R.id.et_search_keyword_city:// 选择城市，选择省份
			// The picker is started through the host activity with REQUESTCODE_CITY_ACTIVITY, so
			// the reply goes to that activity's result handling, not to this object.
			Intent intent = new Intent();
			intent.setClass(context, CityActivity.class);
			((MapJumpActivity) context).startActivityForResult(intent,
					REQUESTCODE_CITY_ACTIVITY);
			break;

		case R.id.btn_search_keyword_name_go:// 左侧搜索关键字跳转
			// 当前输入的关键字
			String keyword = sv_search_keyword_keyword.getText().toString();

			// Same history-insert and bundle as the enter-key path in initView.
			if (!StringUtil.isNull(keyword)) {
				// 插入数据库
				SuggestionProviderUtil.insertSuggestion(context,
						keyword, 9, null);

				// 地图
				Bundle bundle = new Bundle();
				bundle.putString("city", centerPOI.getRegionName());
				bundle.putString("keyword", keyword);
				bundle.putInt("longitude", centerPOI.getLon());
				bundle.putInt("latitude", centerPOI.getLat());
				bundle.putInt("searchType", 2);
				// 查关键字
				bundle.putInt("specificSearchType", 3);
				((MapJumpActivity) context).goTo(context,
						SearchListResultActivity.class, bundle);
			} else {
				// 输入为空
				Toast.makeText(context,
						context.getString(R.string.input_null),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_search_keyword_bus_point_go:// 左侧搜索点跳转
			// 当前输入的关键字
			String busPoint = sv_search_keyword_keyword.getText().toString();
			// 搜索相关公交站点
			if (!StringUtil.isNull(busPoint)) {
				// 插入数据库
				SuggestionProviderUtil.insertSuggestion(context,
						busPoint, 9, null);
				
				// 地图
				Bundle bundle = new Bundle();
				bundle.putString("city", centerPOI.getRegionName());
				bundle.putString("keyword", busPoint);
				bundle.putInt("searchType", 2);
				bundle.putInt("specificSearchType", 4);
				((MapJumpActivity) context).goTo(context,
						SearchListResultActivity.class, bundle);

			} else {
				// 输入为空
				Toast.makeText(context,
						context.getString(R.string.input_null),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_search_keyword_line_go:// 左侧搜索线跳转
			// 当前输入的关键字
			String busLine = sv_search_keyword_keyword.getText().toString();
			// 搜索相关公交线路
			if (!StringUtil.isNull(busLine)) {
				// 插入数据库
				SuggestionProviderUtil.insertSuggestion(context,
						busLine, 9, null);
				// 地图
				Bundle bundle = new Bundle();
				bundle.putString("city", centerPOI.getRegionName());
				bundle.putInt("longitude", centerPOI.getLon());
				bundle.putInt("latitude", centerPOI.getLat());
				bundle.putString("keyword", busLine);
				bundle.putInt("searchType", 2);
				bundle.putInt("specificSearchType", 5);
				((MapJumpActivity) context).goTo(context,
						SearchListResultActivity.class, bundle);

			} else {
				// 输入为空
				Toast.makeText(context,
						context.getString(R.string.input_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			break;

		case R.id.ib_search_keyword_voice:// 语音搜索
			// The field is cleared after the dialog opens, so the text that onResults appends
			// replaces the old input.
			mIatDialog.show();
			sv_search_keyword_keyword.setText("");
			break;
		// Clearing works without a network connection; focus and the soft keyboard are requested
		// before the text is emptied.
		case R.id.ib_search_keyword_clean:// 清空
			// 获取焦点
			sv_search_keyword_keyword.requestFocus();
			// 显示键盘
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(sv_search_keyword_keyword, 0);
			sv_search_keyword_keyword.setText("");

			break;
		case R.id.sv_search_round_keyword:
			if (sv_search_keyword_keyword.getText().toString()
					.length() > 0) {
				ib_search_keyword_clean.setVisibility(View.VISIBLE);
			} else {
				ib_search_keyword_clean.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Only result code 205 is handled. The handler message always has what 2 and the arg1 taken
	 * from SearchActivity, but obj is set only when the result has a "common" entry, so empty or
	 * partial results arrive with a null obj.
	 */
	public void onResult(Object arg0, int arg1, int state) {

		switch (arg1) {
		case 205:
			// 接口返回查询关键字
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = ((SearchActivity) context).getGET_COMMON_KEYWORD();
			@SuppressWarnings("unchecked")
			HashMap<String, String> result = (HashMap<String, String>) arg0;

			// 更新关键字
			if (result != null && result.size() > 0) {
				if (result.get("common") != null) {
					// 缓存到本地
					File path = Environment.getExternalStorageDirectory();
					String savePath = path.getPath();
					// The memory cache below is set whether or not this save succeeds; only a
					// successful save updates the timestamp.
					boolean flag = SearchUtil.saveKeywords(savePath, result);
					if (flag) {
						// The stamp uses the format that getCommonKeywords later passes to
						// SearchUtil.isCacheOverdue.
						SimpleDateFormat sd = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// 创建时间
						String create_time = sd.format(new Date(System
								.currentTimeMillis()));
						// 记住创建关键字时间
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(KEYWORD_CREATE_TIME, create_time);
						editor.commit();
					} else {
						// 缓存失败
						Log.e("SearchKeyword", "save keyword error.");
					}
					// 4.1.2--缓存到内存
					MapApplication app = (MapApplication) context
							.getApplicationContext();
					app.setMapCommonKeywords(result);
					msg.obj = result;
				}
			}

			// 没数据&获取数据--返回消息
			if (mHandler != null) {
				// With no handler the result is still cached, but nothing is told about it.
				mHandler.sendMessage(msg);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 历史查询关键字
	 */
	public void initFromHistory(SearchHistoryData searchHistoryData) {
		// Restores a past search: the region label, the keyword text (which fires the watcher) and
		// a keyword-list refresh. A null record only resets centerPOI and shows the placeholder,
		// without loading any keywords.
		if (searchHistoryData != null) {
			centerPOI = searchHistoryData.getCenterPOI();
			// 查询城市
			if (centerPOI != null) {
				centerPOI.setRegionName(StringUtil.trim(centerPOI
						.getRegionName()));
				if (!StringUtil.isNull(centerPOI.getRegionName())) {
					String city = subCityName(StringUtil.trim(centerPOI
							.getRegionName()));
					// 标题显示当前的城市
					et_search_keyword_city.setText(city);
				} else {
					et_search_keyword_city.setText(this.context
							.getString(R.string.title_city_list));
				}

			} else {
				centerPOI = new POIObject();
				et_search_keyword_city.setText(this.context
						.getString(R.string.title_city_list));
			}
			// 查询关键字
			String keyword = searchHistoryData.getKeyword();
			if (!StringUtil.isNull(keyword)) {
				sv_search_keyword_keyword.setText(keyword);
			}
			// 更新查询数据
			getCommonKeywords();

		} else {
			centerPOI = new POIObject();
			// 标题显示城市列表提示
			et_search_keyword_city.setText(this.context
					.getString(R.string.title_city_list));
		}
	}

	public SuggestView getSv_search_keyword_keyword() {
		return sv_search_keyword_keyword;
	}

	public void setSv_search_keyword_keyword(
			SuggestView sv_search_keyword_keyword) {
		this.sv_search_keyword_keyword = sv_search_keyword_keyword;
	}

	public POIObject getCenterPOI() {
		return centerPOI;
	}

	public void setCenterPOI(POIObject centerPOI) {
		this.centerPOI = centerPOI;
	}

	/**
	 * Recognition end and errors are ignored.
	 */
	@Override
	public void onEnd(SpeechError arg0) {
	}

	/**
	 * Every batch is appended to the field and isLast is not checked, so the text from all batches
	 * builds up. The cursor is then moved to the end.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		sv_search_keyword_keyword.append(builder);
		sv_search_keyword_keyword.setSelection(sv_search_keyword_keyword
				.length());

	}

	public LinearLayout getLl_progressbar_search_keyword_typelist() {
		return ll_progressbar_search_keyword_typelist;
	}

	public void setLl_progressbar_search_keyword_typelist(
			LinearLayout ll_progressbar_search_keyword_typelist) {
		this.ll_progressbar_search_keyword_typelist = ll_progressbar_search_keyword_typelist;
	}

	public ListView getLv_search_keyword_typelist() {
		return lv_search_keyword_typelist;
	}

	public void setLv_search_keyword_typelist(
			ListView lv_search_keyword_typelist) {
		this.lv_search_keyword_typelist = lv_search_keyword_typelist;
	}

	/**
	 * 左侧搜索界面下，常用查询关键字ListView的Adapter
	 * 
	 */
	private class KeywordsListAdapter extends BaseAdapter {

		private String[] keywords;

		private LayoutInflater mInflater = LayoutInflater.from(context);

		public KeywordsListAdapter(String[] keywords) {
			this.keywords = keywords;
		}

		@Override
		public int getCount() {
			// A null array gives an empty list instead of an exception.
			return keywords != null ? keywords.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the keyword String that onItemClick casts back from getItemAtPosition.
			return keywords != null ? keywords[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Reuses the recycled row and its cached TextView through the tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_search_keyword_item, null);
				holder = new ViewHolder();
				holder.item_title = (TextView) convertView
						.findViewById(R.id.tv_search_keyword_type_key);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (keywords != null && keywords.length > position) {
				String name = keywords[position];
				// Blank entries leave the title untouched.
				if (name != null && !"".equals(name.trim())) {
					holder.item_title.setText(name);
				}
			}

			// The row's view id is set to its position in the list.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView item_title;// 名称
			TextView item_key;
		}
	}

	// 动态更新自动补充的结果集
	private class SuggestAbleListener implements SuggestAble {
		@Override
		public ArrayList<String[]> getSuggestList(String keyword) {
			// Records the typed keyword in tempKeyword for the drop-down click handler. Rows are
			// built as two-element arrays with an empty second element: the two label rows first
			// (only for non-empty input), then the history matches of type 9.
			ArrayList<String[]> newResult = new ArrayList<String[]>();
			// 当前查询的关键字
			tempKeyword = keyword;
			// 在搜索候选词表头中添加候选词
			if (!StringUtil.isNull(keyword)) {
				String station[] = {context.getResources().getString(R.string.keyword_hint_station),""};
				String line[] = {context.getResources().getString(R.string.keyword_hint_line),""};
				newResult.add(station);
				newResult.add(line);
			}
			ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(context,
					keyword, 9);
			// 只保留前5条历史记录，其余的从数据库删除
			if (suggesttions.size() > 5) {
				// Only the first five history matches are kept; the rest are deleted from the
				// store. With seven matches, rows 0–4 are shown and 5 and 6 are removed, so the
				// drop-down holds at most 2 label rows and 5 history rows.
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < suggesttions.size(); i++) {
					if (i < 5) {
						list.add(suggesttions.get(i));
					} else {
						SuggestionProviderUtil.deleteSuggestion(context,
								suggesttions.get(i), 9, null);
					}
				}
				suggesttions = list;
			}
			for (String value : suggesttions) {
				newResult.add(new String[] { value, "" });
			}
			return newResult;
		}

		@Override
		public void getURLSuggestList(String keyword) {
			// 按照关键字请求相关词汇，省电模式下不进行网络请求
			MapApplication mapApplication = (MapApplication) context
					.getApplicationContext();
			// 是否是省电模式
			boolean save_mode = sp.getBoolean("save_mode", false);

			// Remote suggestions are requested only when the save_mode preference is off (the
			// default is false). The fetch is left to the SuggestView, using the current region
			// name.
			if (!save_mode) {
				sv_search_keyword_keyword.getSuggests(context,
						SuggestionUtil.SuggestType.TYPE_KEYWORD,
						centerPOI.getRegionName(), keyword);
			}
		}
	}
}
