/*
 * Collects the methods that a page in the service web view calls to reach native features:
 * dialing, mail or SMS views, network settings, map display and search, the city list, sharing,
 * device info, date picking and filter selection. Calls that touch the UI are posted to the
 * activity's handler. Results go back to the page as "javascript:" URLs loaded into the activity's
 * web view, with each argument escaped by jsStringContent. Search history and followed weather
 * cities are stored through SuggestionProviderUtil under a numeric type, and type 4 holds the
 * weather cities.
 */
package com.ellaza.android.mapbarmap1.service;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.CityActivity;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.user.PersonCenterActivity;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MapbarJavaScript {
	private ServiceWebActivity mActivity;

	// POI搜索
	private POISearcher poiSearcher;

	/**
	 * A fresh empty Bundle replaces this on each getSearch call.
	 */
	private Bundle mBundle;
	//当前选择的项
	private int itemPosition;
	//当前选择的项目
	private HashMap<String, String[]> spinner_items;
	//当前选择的项目索引集合
	private HashMap<String, Integer> spinnerCheck;
	// 判断服务菜单是否使用安卓返回键,默认使用安卓键
	public static final int BACKBYANDROID=0;
	public static final int BACKBYJS=1;
	/**
	 * Static, so every instance and every caller of the getter and setter shares one value.
	 */
	public static int useAndroidGoBack=BACKBYANDROID;//是否使用安卓自带返回键，0：用安卓的Activity返回键 ；1：用页面的返回键
	// 筛选list
	private ListView lv_sp;
	// 日期选择器
	private myDatePickerDialog dpDialog;
	/**
	 * Holds the last date the picker formatted. It is read inside the posted Runnable, so it must
	 * be set before that Runnable is posted.
	 */
	private String date;
	private MapApplication app;
	public MapbarJavaScript(ServiceWebActivity activity){
		this.mActivity=activity;
		// The activity is the result listener, so searches started here return nothing directly
		// and their results reach the activity.
		poiSearcher = new POISearcherImpl(mActivity);
		poiSearcher.setOnResultListener(mActivity);
	}
	
	/**
	 *  系统发送邮件、短信
	 */
	public void sendView(String url){
		// The URI scheme decides which app opens, such as a mail or SMS composer.
		Uri u = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW,u); 
		mActivity.startActivity(it);
	}
	
	/**
	 * 地图搜索
	 * @param POIName 搜索名
	 * @param cityName 当前城市
	 */
	public void viewMapBySearch(String POIName,String cityName){
		// Only the keyword and city vary, and every other argument is fixed. Results arrive
		// through the listener set in the constructor.
		poiSearcher.searchPoiByKeyword(POIName, cityName,0, 0, 10, 1, "");
	}
	
	/**
	 * 清除搜索历史记录
	 */
	public void clearSearchHis(String keyword,int searchType){
		SuggestionProviderUtil.deleteSuggestion(mActivity,keyword,searchType, null);
	}
	
	/**
	 * 记录搜索历史记录
	 */
	public void setSearchHis(String keyword,int searchType){
		SuggestionProviderUtil.insertSuggestion(mActivity,keyword,searchType, null);
	}
	
	/**
	 * 读取搜索历史记录，最多读取5条，多余的删除
	 */
	public String getSearchHis(int searchType){
		String result = "";
		// Keeps at most five entries. Entries from index 5 on are deleted from storage and dropped
		// from the returned text. The kept ones are joined with commas, so ["a","b"] gives "a,b"
		// and an empty list gives "".
		ArrayList<String> suggesttions=SuggestionProviderUtil.getAlls(mActivity, null,searchType); 
		
		if(suggesttions!=null&&suggesttions.size()>5){
			ArrayList<String> list = new ArrayList<String>(); 
			for(int i=0;i<suggesttions.size();i++){
				if(i<5){
					list.add(suggesttions.get(i));	
				}else{
					clearSearchHis(suggesttions.get(i),searchType);
				}
			}
			suggesttions=list;
		}
		
		for(int i =0;i<suggesttions.size();i++){
			result = result+suggesttions.get(i);
			if(i!=(suggesttions.size()-1)){
				result = result+",";
			}
		}
		
		return result;
	}
	/**
	 * 搜索地址
	 * @param keyword 搜索关键字
	 */
	public void getSearch(String keyword){
		mBundle = new Bundle();
		// The search activity is handed this activity through a static field before it is started.
		ServiceSearchActivity.mActivity = mActivity;
		mActivity.goTo(mActivity,ServiceSearchActivity.class,mBundle);
		
	}
	
	/**
	 * 后退到历史页面
	 */
	public void goHisBack(){
		// Pending HTTP work is stopped before the page goes back.
		WebViewNetUtil.sotpHttp();
		mActivity.goBack(mActivity);
	}
	
	/*
	 * 调用电话
	 */
	public void tel(String phone){
		final String mobile = phone;
		// Posted to the activity's handler so that the intent and toasts run on that handler's
		// thread. Any exception is only printed.
		mActivity.handler.post(new Runnable() {
			public void run() {
				try {
					// A null or empty number shows the "no phone" toast, and an invalid number
					// shows the failure toast. A valid number only opens the dialer with the
					// number filled in and places no call.
					if (mobile != null && !"".equals(mobile)) {
						if (StringUtil.isPhoneNumberValid(mobile)) {
							// 有电话号码的时候才可跳转
							Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
							mActivity.startActivity(myIntentDial);
						} else {
							DialogUtil.showToast(mActivity,R.string.mapview_get_phone_fail);
						}
					}else{
						//电话号码没有
						Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.service_no_phone), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/*
	 * 退回地图
	 */
	public void goToMap(){
		WebViewNetUtil.sotpHttp();
		mActivity.goBack(mActivity);
	}
	
	/*
	 * 网络设置
	 */
	public void goToSettingNet(){
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		mActivity.startActivity(intent);
	}
	
	
	/**
	 * 跳转查看地图
	 * 
	 * @param poi
	 *            以','逗号分割;各参数值为空时以""表示；地址中间','以"@"替换
	 *            组织格式如下：
	 *            名称:...,电话:...,区域:...,地址:...,数量:1,经度:1234567,纬度:7654321
	 */
	public void viewMap(final String poi) {
		// For example, "名称:A,电话:,区域:,地址:X@Y,数量:1,经度:1234567,纬度:7654321" gives name "A", no phone,
		// address "X,Y", lon 1234567 and lat 7654321.
		mActivity.handler.post(new Runnable() {
			public void run() {
				if (!StringUtil.isNull(poi)) {
					//去掉首尾括号
					pois_ = poi.startsWith("'") ? poi.substring(1, poi.length() - 1).replaceAll("\\[\\{", "").replaceAll("\\}\\]", "") : poi.replaceAll("\\[\\{", "").replaceAll("\\}\\]", "");
					String [] strs = pois_.split(",");
					// Input with fewer than seven comma fields is ignored silently.
					if(strs.length>=7){
						String [] datas = new String[strs.length];
						for(int i = 0;i<strs.length;i++){
							String [] values = strs[i].split(":");
							// A field such as "电话:" splits into one part, so its value becomes "".
							// A value that itself contains ':' also becomes "".
							datas[i] = values.length==2?values[1]:"";
						}
						MapViewActivity.setViewType(11);
						app = (MapApplication) mActivity.getApplicationContext();
						List<POIObject> poiList = new  ArrayList<POIObject>();
						POIObject poiObj = new POIObject();
						poiObj.setName(StringUtil.isNull(datas[0])?null:datas[0]);
						poiObj.setPhone(StringUtil.isNull(datas[1])?null:datas[1]);
						poiObj.setRegionName(StringUtil.isNull(datas[2])?null:datas[2]);
						poiObj.setAddress(StringUtil.isNull(datas[3])?null:datas[3].replaceAll("@", ","));
						poiObj.setLon(StringUtil.isNull(datas[5])?0:Integer.parseInt(datas[5]));
						poiObj.setLat(StringUtil.isNull(datas[6])?0:Integer.parseInt(datas[6]));
						// A blank region falls back to the activity's current city name.
						if(StringUtil.isNull(poiObj.getRegionName())){
							poiObj.setRegionName(ServiceWebActivity.getCityName());
						}
						// Coordinates that are both 0 count as missing, so a toast is shown and
						// the map does not open.
						if(poiObj.getLon()==0&&poiObj.getLat()==0){
							//用户当前位置，无返回坐标
							DialogUtil.showToast(mActivity, R.string.mapview_get_address_fail);
							
						}else{
							if(datas.length>7){
								// The optional eighth field becomes the detail text, with '@'
								// turned into ',', '#' into ';' and '~' into ':'.
								poiObj.setDetail(StringUtil.isNull(datas[7])?"":datas[7].replaceAll("@", ",").replaceAll("#", ";").replaceAll("~", ":"));
							}
							poiList.add(poiObj);
							Object [] objs = new Object[]{poiList,0,1,0,0};
							// The POI list travels to MapViewActivity through the application
							// object rather than through the intent.
							app.setIntentData(objs);
							mActivity.goTo(mActivity, MapViewActivity.class, null);
						}
					}
				}
			}
		});
	}

	/**
	 * 调起城市列表
	 */
	public void gatCityList(String url_) {
		// 置为一个placelist的用法标记
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt("web_key", 0).commit();

		// The preference flag and the page URL are both stored before CityActivity is opened.
		mActivity.url = url_;

		Intent intent = new Intent(mActivity, CityActivity.class);
		mActivity.goTo(mActivity, intent);
	}
	
	/**
	 * 跳转个人中心
	 */
	public void getPersonCenter(){
		mActivity.goTo(mActivity, PersonCenterActivity.class, null);
	}
	
	
	/**
	 * 获取设备信息
	 */
	public String getTelInfo(){
		// Each device value that is missing becomes "". The page has to read the height under the
		// key "heigth" as written here.
		app = (MapApplication) mActivity.getApplicationContext();
		JSONObject json = new JSONObject();
		try {
			json.put("version", StringUtil.isNull(app.getDevicesoftware())?"":app.getDevicesoftware());
			json.put("width", StringUtil.isNull(app.getScreenWidth())?"":app.getScreenWidth());
			json.put("heigth", StringUtil.isNull(app.getScreenHeight())?"":app.getScreenHeight());
			json.put("imei", StringUtil.isNull(app.getImei())?"":app.getImei());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * 读取关注的城市
	 */
	public String getCityForWeather(){
		// Type 4 stores the followed cities, which are joined with commas in stored order.
		ArrayList<String> cityList =SuggestionProviderUtil.getAlls(mActivity, null,4); 
		String result = "";
		for(int i=0;i<cityList.size();i++){
			result = result+cityList.get(i);
			if(i!=(cityList.size()-1)){
				result = result+",";
			}
		}
		return result;
	}
	
	/**
	 * 设置关注的城市
	 */
	public String setWeatherCity(String city){
		// Returns the refreshed city list, so the page can redraw without a second call.
		SuggestionProviderUtil.insertSuggestion(mActivity, city,4, null);
		DialogUtil.showToast(mActivity, R.string.favorite_collection_successful);
		return getCityForWeather();
	}
	
	/**
	 * 删除关注的城市
	 */
	public void delWeatherCity(String city){
		SuggestionProviderUtil.deleteSuggestion(mActivity, city,4, null);
		DialogUtil.showToast(mActivity, R.string.weather_city_delete_success);
	}

	/**
	 * 获取当前城市和位置
	 */
	public void getPosition(){
		app = (MapApplication) mActivity.getApplicationContext();
		// If both the city and the location are cached, message 0 goes to mHander. Otherwise
		// reverse geocoding starts with the E6 coordinates divided by 10, so a latitude of
		// 39900000 is passed as 3990000.
		if(!StringUtil.isNull(app.getMyCity())&&!StringUtil.isNull(app.getMyLocation())){
			mActivity.mHander.sendEmptyMessage(0);
		}else{
			mActivity.inverseGeocodeSearcher.getInverseGeocding(app.getMyPosition().getLatitudeE6()/10, app.getMyPosition().getLongitudeE6()/10);
		}
	}
	

	/*
	 * 分享到社交平台
	 */
	public void shareTuan(final String shareStr) {
		Intent share_intent = new Intent(mActivity, ShareDialogActivity.class);
		//分享信息
		share_intent.putExtra(Configs.EXTRA_CONTENT, shareStr);
		//分享类型
		share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 21);
		//跳转
		mActivity.startActivity(share_intent);
	}
	

	/*
	 * 选择日期
	 */
	public void getDate(String dateStr,final String domid) {
		// A non-empty dateStr must have three numeric parts split on '-': year, month from 1, day.
		// Null or "" falls back to today's date.
		int year = 0,mon = 0,day = 0;
		Calendar c = Calendar.getInstance();
		if(dateStr!=null&&!"".equals(dateStr)){
			String [] dates = dateStr.split("-");
			year = Integer.parseInt(dates[0]);
			mon = Integer.parseInt(dates[1]) - 1;// 页面给出的月份从1起, 选择器从0起
			day = Integer.parseInt(dates[2]);
		}else{
			year = c.get(Calendar.YEAR);
			mon = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		// When the user picks a date, the page function setDate receives the formatted date and
		// the DOM id, both escaped.
		dpDialog = new myDatePickerDialog(mActivity,new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// The picker's months start at 0, so the pre-increment turns 0 into 1 for
						// display.
						date = year + "年" + (++monthOfYear) + "月"+ dayOfMonth + "日";
						mActivity.handler.post(new Runnable() {
							public void run() {
								mActivity.wv_myWebView.loadUrl("javascript:setDate('"+jsStringContent(date)+"','"+jsStringContent(domid)+"')");
							}
						});
					}
				}, year, mon, day);
		
		// The title adds 1 to the month for the same reason, so the title and the picker start out
		// matching.
		String alertTitle = dpDialog.getContext().getString(R.string.mapbar_alert_date_title,year, mon+1, day);
		dpDialog.setTitle(alertTitle);
		dpDialog.show();
	}

	/**
	 * 自定义日期选择器 目的是让标题时间和选择器同步变化
	 */
	private class myDatePickerDialog extends DatePickerDialog {
		public myDatePickerDialog(final Context context,final OnDateSetListener callBack,final int year,
				final int monthOfYear,final int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);

		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);// 确保日期选择器选择的日期能及时显示到对话框的标题
			// The title is rebuilt on every wheel change, with the month shifted from 0-based to
			// 1-based as in getDate.
			String alertTitle = super.getContext().getString(R.string.mapbar_alert_date_title, year, month+1,day);
			setTitle(alertTitle);
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {

			super.onClick(dialog, which);
		}

		@Override
		public void onRestoreInstanceState(final Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override
		public Bundle onSaveInstanceState() {
			return super.onSaveInstanceState();
		}

		@Override
		public void show() {
			super.show();
		}

		@Override
		public void updateDate(final int year, final int monthOfYear,
				final int dayOfMonth) {
			super.updateDate(year, monthOfYear, dayOfMonth);
		}

	}

	/*
	 * 筛选结果
	 */
	public void screeningResult(String values) {
		// values has the form "Sort:Price,Distance;Type:All", and each title maps to its list of
		// options. Null or empty input shows nothing.
		if (!StringUtil.isNull(values)) {
			View item = LayoutInflater.from(mActivity).inflate(R.layout.layer_ticket_type_filter, null);
			lv_sp = (ListView) item.findViewById(R.id.lv_my_favorites_list);
			spinner_items = new HashMap<String, String[]>();
			String[] orders_1 = values.split(";");
			for (int i = 0; i < orders_1.length; i++) {
				String[] orders_2 = orders_1[i].split(":");
				spinner_items.put(orders_2[0], orders_2[1].split(","));
			}

			if (spinner_items != null) {
				lv_sp.setAdapter(new MyAdapter(mActivity));
			}

			// The dialog's OK button posts the answer back to the page. The answer is only as
			// complete as spinnerCheck, which the spinners fill in as they are shown.
			DialogUtil
					.dialogCustom(mActivity,
							mActivity.getString(R.string.service_orderby_prompt),
							item,
							mActivity.getString(R.string.cmd_ok),
							null,
							null,
							new DialogUtil.DialogOnClickListener() {
								@Override
								public void onDialogClick(DialogInterface dialog,
										int whichButton, int source) {
									mActivity.handler.post(new Runnable() {
										public void run() {
											//组装index
											Set<String> keys = spinnerCheck.keySet();
											String result = "";
											for (String key : keys) {
												result = result +key+":"+ spinnerCheck.get(key)+";";
											 }
											
											mActivity.wv_myWebView.loadUrl("javascript:setScreeningResult('"+jsStringContent(result)+"')");
										}
									});
								}
							}).show();
		}
	}
    
	
	/**
	 * spinner的适配器
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Draws one row per title in spinner_items, each with its own spinner. The constructor
		 * replaces spinnerCheck, so every dialog starts with no recorded choices.
		 */
		private Context context = null;
		private ArrayAdapter<String> adapter;

		public MyAdapter(Context context) {
			spinnerCheck = new HashMap<String, Integer>();
			this.context = context;
		}

		public int getCount() {
			return spinner_items == null ? 0 : spinner_items.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View viewItem = LayoutInflater.from(context).inflate(
					R.layout.dialog_spinner_list_item, parent, false);
			TextView tv_tip_title = (TextView) viewItem.findViewById(R.id.tv_tip_title);
			final Spinner spinner_i = (Spinner) viewItem.findViewById(R.id.spinner_i);
			// The row's title comes from the key set's iteration order. This mapping holds only
			// while spinner_items is left unchanged during display.
			final String key = spinner_items.keySet().toArray()[position].toString();
			final String[] items = spinner_items.get(key);
			// 将可选内容与ArrayAdapter连接
			adapter = new ArrayAdapter<String>(mActivity,R.layout.spinner_select_item, items);
			// 设置下拉列表的风格 android.R.layout.simple_spinner_dropdown_item
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将adapter添加到spinner中
			spinner_i.setAdapter(adapter);
			tv_tip_title.setText(key);
			// 添加下拉监听事件
			spinner_i.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// Shortens the shown text to 8 characters plus "...", so a 10-character
						// option shows its first 8. The stored index still points to the full
						// option.
						public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
							Spinner spinner = (Spinner) parent;
							TextView tv = ((TextView) view);
							String str = tv.getText().toString();
							if(!StringUtil.isNull(str)&&str.length()>8){
								str=str.substring(0, 8)+"...";
								tv.setText(str);
							}
							spinnerCheck.put(key, spinner.getSelectedItemPosition()); 
						}

						// With nothing selected, index 0 is recorded for this title.
						public void onNothingSelected(AdapterView<?> parent) {
							spinnerCheck.put(key, 0); 
						}
					});
			return viewItem;
		}

	}
	
	public void setFunction(String json){
	}

	/**
	 * 将文本转为JavaScript字符串字面量中的内容
	 */
	private static String jsStringContent(String s) {
		String text = String.valueOf(s);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (Character.isLetterOrDigit(ch) && ch != '\u2028' && ch != '\u2029') {
				sb.append(ch);
			} else {
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 拿到标志
	 */
	public int getUseAndroidGoBack() {
		// Reads the static flag, where 0 means Android's back key and 1 means the page's own back
		// handling.
		return useAndroidGoBack;
	}

	/**
	 * 设置标志
	 * @param useAndroidGoBack
	 */
	public void setUseAndroidGoBack(int useAndroidGoBack) {
		// Writes the static field, so the change affects every instance.
		MapbarJavaScript.useAndroidGoBack = useAndroidGoBack;
	}

	/**
	 * Holds the cleaned POI text from the latest viewMap call.
	 */
	private String pois_="";
}
