/*
 * Drives a nearby-search screen: it picks a center point, turns that point into a readable label
 * by inverse geocoding, shows an expandable category list, and starts keyword or category searches
 * around the center. The host context must be a MapJumpActivity and, for searcher results, a
 * SearchActivity, because the code casts it to both. The calls have a required order: receiveParm,
 * then initView, then addListener, and only then initCenterPoi, getCategory or initFromHistory.
 * addListener creates the searchers those later methods use, and receiveParm sets centerPOI and
 * isFromDetial. Searcher answers come back through onResult, which posts them to the handler
 * passed to the constructor. The static neartype and isclose fields link the group click handler
 * with the adapter that draws child separators.
 */
package com.ellaza.android.mapbarmap1.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.SearchHistoryData;
import com.ellaza.android.mapbarmap1.renren.RenrenActivityList;
import com.ellaza.android.mapbarmap1.renren.RenrenFriendListActivity;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.SearchUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.share.Share4Renren;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.widget.AutoRunTextView;
import com.ellaza.android.widget.SuggestAble;
import com.ellaza.android.widget.SuggestView;
import com.ellaza.android.widget.SuggestionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 功    能：周边搜索界面
 * 使用示例：包装在Activity，用来实现搜索功能。
 * </pre>
 */
public class SearchRound implements SearcherListener, View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, RecognizerDialogListener{
	/**
	 * Context
	 */
	private Context context;
	
	/**
	 * 周边搜索中心点
	 */
	private AutoRunTextView tv_search_round_center;
	
	/**
	 * 搜索关键字
	 */
	private SuggestView sv_search_round_keyword;
	
	/**
	 * 清空关键字
	 */
	private ImageButton ib_search_round_clean;

	/**
	 * 周边搜索按钮
	 */
	private ImageButton ib_search_round_name_go;
	
	/**
	 * 周边搜索分类列表
	 */
	private ExpandableListView lv_search_round_typelist;
	
	/**
	 * 周边中心点进度条
	 */
	private LinearLayout progressbar_search_round_center;
	
	/**
	 * 周边分类列表进度条
	 */
	private LinearLayout ll_progressbar_search_round_typelist;
	
	/**
	 * 落单状态显示Handler
	 */
	private Handler handler;
	
	/**
	 * 反向地理编码searcher
	 */
	private InverseGeocodeSearcher inverseGeocodeSearcher;
	
	/**
	 * 周边搜索searcher
	 */
	private POISearcher poiSearcher;
	
	/**
	 * 周边搜索Activity传递的参数
	 */
	private Intent intent;
	
	/**
	 * 周边搜索分类列表
	 */
	private List<InfoTypeObject> infotypelist;
	
	/**
	 * 周边中心点
	 */
	private POIObject centerPOI = null;
	
	/**
	 * 执行搜索的分类编码
	 */
	private String typeCode = null;
	
	/**
	 * 分类名字
	 */
	private String typeName = null;
	
	/**
	 * 保存分类列表缓存的记录
	 */
	private final String CATEGORY_CREATE_TIME = "category_create_time";
	
	/**
	 * 设置分类列表的过期时间
	 */
	private final int overdueDay = 3;
	
	/**
	 * Set in showCityChangeDialog and read by listAdapter to inflate its rows.
	 */
	private LayoutInflater mInflater ;
 	/**
 	 * Filled each time showCityChangeDialog runs; listAdapter takes its row count and row texts
 	 * from this array.
 	 */
 	private String[] itemText;		//城市切换对话框的选项文字

	private TableRow tablerow;

	/**
	 * 记录网络失败提示
	 */
	private boolean haveDoNetToast;
	/**
	 * 图层或者周边数据的Bundle
	 */
	public Bundle mLocationData;
	
	 /**
	  * Default preferences; the only value read through this field is the save_mode flag, in
	  * getURLSuggestList.
	  */
	 private SharedPreferences sp;
	
	 /**
	  * 记录是否是从详细信息过来
	  */
	private boolean isFromDetial;
	
	/**
	 * 反向地理编码的得到的信息
	 */
	private InverseGecodeObject inverseDetail;
	/**
	 * 语音识别对话框
	 */
	private RecognizerDialog mIatDialog;
	/**
	 * 副标题
	 */
	private TextView secondText;
	
	/**
	 * 语音识别按钮
	 */
	private ImageButton ib_search_round_voice;

	/**
	 * Returns the speech dialog built in addListener; it is null until addListener has run.
	 */
	public RecognizerDialog getmIatDialog() {
		return mIatDialog;
	}

	/**
	 * 获取周边搜索分类
	 */
	public void getCategory() {
		// Lookup order: the application-wide list first, then the SD card file if the preference
		// timestamp says it is still fresh, then a network request. The network answer arrives
		// asynchronously in onResult case 204, which stores the list both on the card and in the
		// application, so later calls stop at the first step.
		MapApplication app = (MapApplication)context.getApplicationContext();
		List<InfoTypeObject>  tempCategoryList = app.getSearchCategoryList();
		if(tempCategoryList==null || tempCategoryList.size()<0){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String oldTime = sp.getString(CATEGORY_CREATE_TIME, "");  
			// The saved time is written by onResult in the "yyyy-MM-dd HH:mm:ss" pattern, and
			// SearchUtil.isCacheOverdue weighs it against overdueDay, which is 3.
			boolean isOverdue = SearchUtil.isCacheOverdue(oldTime, overdueDay);
			if(isOverdue){
				if(((MapJumpActivity)context).checkNetState()){
					//分类数据过期，开始联网查询分类列表
					ll_progressbar_search_round_typelist.setVisibility(View.VISIBLE);
					lv_search_round_typelist.setVisibility(View.GONE);
					// Needs poiSearcher, which addListener creates. The list view is hidden here
					// and this method does not show it again; the result goes through onResult.
					poiSearcher.searchNearInfoType();						
				}else{
					// Offline path: show the center label instead of its spinner. The toast
					// appears at most once per SearchRound instance, because haveDoNetToast is
					// never set back to false.
					progressbar_search_round_center.setVisibility(View.GONE);
					tv_search_round_center.setVisibility(View.VISIBLE);
					if(!haveDoNetToast){
						Toast.makeText(context,
								context.getResources().getString(
										R.string.alert_net_failed_checkout_mobile),
								Toast.LENGTH_SHORT).show();	
						haveDoNetToast = true;
					}
				}							
			}else{
				if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
					//已插入SD卡，
					File file = Environment.getExternalStorageDirectory();
					String dir = file.getPath();
					//读取SD卡分类信息
					tempCategoryList = SearchUtil.readCategory(dir);
					// A list read back from the card, even an empty one, is used as it is, and the
					// network is skipped.
					if(tempCategoryList!=null && tempCategoryList.size()>=0){
						//读取SD卡分类信息(成功)
						infotypelist = tempCategoryList;
						lv_search_round_typelist.setVisibility(View.VISIBLE);
						setTypelistAdapter(tempCategoryList);
						return;
					}
				}
				// Reached when no card is mounted or reading the card returned null.
				if(((MapJumpActivity)context).checkNetState()){
					//获得SD卡分类信息失败，开始联网查询分类列表
					ll_progressbar_search_round_typelist.setVisibility(View.VISIBLE);
					lv_search_round_typelist.setVisibility(View.GONE);
					poiSearcher.searchNearInfoType();
				}else{
					progressbar_search_round_center.setVisibility(View.GONE);
					tv_search_round_center.setVisibility(View.VISIBLE);
					if(!haveDoNetToast){
						Toast.makeText(context,
								context.getResources().getString(
										R.string.alert_net_failed_checkout_mobile),
								Toast.LENGTH_SHORT).show();	
						haveDoNetToast = true;
					}
				}
			}
		}else{
			//直接使用已缓存的分类列表
			infotypelist = tempCategoryList;
			lv_search_round_typelist.setVisibility(View.VISIBLE);
			setTypelistAdapter(tempCategoryList);
		}
	}
	
	
	/**
	 * 根据入参infotypelist生成分类列表Adapter，显示周边分类列表
	 * @param infotypelist 分类列表
	 */
	public void setTypelistAdapter(List<InfoTypeObject> infotypelist) {
		// Each call builds a new adapter around the given list.
		lv_search_round_typelist.setAdapter(new MyExpandableListAdapter(
				infotypelist));
		// Every expandGroup call passes through MyExpandableListAdapter.onGroupExpanded, which
		// collapses all other groups, so after the loop only the last group flagged "1" stays
		// open. Example: flags on groups 2 and 5 leave group 5 expanded with neartype = 5. With no
		// flags, group 1 stays expanded from this line.
		lv_search_round_typelist.expandGroup(1);
		lv_search_round_typelist.setGroupIndicator(null);
		// 刷新分类列表数据后设置展开状态
		if (infotypelist != null) {
			for (int i = 0; i < infotypelist.size(); i++) {
				String flag = infotypelist.get(i).getExpandFlag();
				if ("1".equals(flag)) {
					lv_search_round_typelist.expandGroup(i);
					// These statics are read by getChildView. With isclose true, the non-first
					// children of the open group hide their upper shadow.
					isclose = true;
					neartype = i;
				}
			}
		}
	}
	
	/**
	 * 分类列表Adapter
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * Group rows come from the list entries; child rows come from each entry's getChildren
		 * list.
		 */
		private List<InfoTypeObject> myInfotypelist = null;
		private LayoutInflater mInflater;

		public MyExpandableListAdapter(List<InfoTypeObject> infotypelist) {
			mInflater = LayoutInflater.from(context);	
			myInfotypelist = infotypelist;
		}

		/**
		 * <pre>根据入参groupPosition，childPosition来确定分类列表的正确元素
		 * @param groupPosition 组元素位置
		 * @param childPosition 子元素位置
		 * </pre>
		 */
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the child's display name. It returns null when the group has no children
			// list or the index is past its end; an out-of-range groupPosition throws inside get,
			// which is caught and also gives null.
			try {				
				if (myInfotypelist != null) {
					InfoTypeObject infotype = myInfotypelist.get(groupPosition);
					List<InfoTypeObject> children = infotype.getChildren();
					if (children != null && childPosition < children.size()) {						
						InfoTypeObject type = children.get(childPosition);
						return type.getTypeName();
					}
				}					
			} catch (Exception ex) {
				System.out.print(ex.toString());
			}
			return null;
		}

		/**
		 * Ids are plain positions, while hasStableIds still reports true.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		/**
		 * Shared by group rows and child rows. Each kind fills only the views its own layout has:
		 * group rows leave the two shadow fields and separate_child_line null, and child rows
		 * leave icon2 and separate_group_line null.
		 */
		private class ViewHolder {
			TextView item_text;
			ImageView icon;
			ImageView icon2;		
			ImageView separate_child_line;
			ImageView separate_group_line;
			ImageView white_shadow;
			ImageView white_shadow_up;
		}

		/**
		 * <pre>根据入参groupPosition，childPosition确定某组第几个子节点需要显示的信息。
		 *    该函数将确定子节点View中应该显示的信息，例如分地点的图标、名字等！
		 * @param groupPosition 组元素位置
		 * @param childPosition 子元素位置
		 * @param isLastChild 是否是最后一个子元素
		 * @param convertView 视图
		 * @param parent 父视图
		 * @return 返回子节点View
		 * </pre>
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 定制子节点数据显示格式视图view，无则创建
			if (convertView == null) {
				// Inflated with a null parent. The tag is set before the remaining lookups, but
				// those lookups still fill the same holder object.
				convertView = mInflater.inflate(R.layout.expandablelist_children_item, null);
				// 定制好显示格式的View保存到标签类holder中
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);			
				holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon);
				convertView.setTag(holder);
				holder.separate_child_line = (ImageView) convertView.findViewById(R.id.childrendividerid);
				holder.white_shadow_up = (ImageView) convertView.findViewById(R.id.white_shadow_up);
				holder.white_shadow = (ImageView) convertView.findViewById(R.id.white_shadow);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 根据数据填充新添加到的view视图，正常View为复用的convertView
			if (myInfotypelist != null) {
				// Any exception while filling the text is swallowed, so the row still gets its
				// separators set below.
				try {
					InfoTypeObject infotype = myInfotypelist.get(groupPosition);
					List<InfoTypeObject> children = infotype.getChildren();
					if (children != null && childPosition < children.size()) {
						InfoTypeObject type = children
								.get(childPosition);			
						holder.item_text.setText(type.getTypeName());	
						Log.e("searchRound", "type.getTypeName() = " + type.getTypeName());
						// One child name, matched as an exact string, is drawn in its own color,
						// and every other child in opaque black. Rows are recycled, so the else
						// branch resets any color a reused view still carries.
						if (type.getTypeName().equals("实时油价(油老婆)")) {
							holder.item_text.setTextColor(0xffc01205);
						} else {
							holder.item_text.setTextColor(0xff000000);

						}
						
					}
				} catch (Exception ex) {
				}
			}
			// The last child hides its divider and shows the bottom shadow. Any other child shows
			// the divider, and also the top shadow unless it is in group neartype, is not child 0,
			// and isclose is true. Example: with neartype = 2 and isclose true, child 3 of group 2
			// (not last) shows only the divider, while child 0 of that group also shows the top
			// shadow.
			if (!isLastChild) {
				//头部影藏
				if(groupPosition==neartype&&childPosition!=0){
					if(isclose){
						holder.separate_child_line.setVisibility(View.VISIBLE);
						holder.white_shadow.setVisibility(View.GONE);
						holder.white_shadow_up.setVisibility(View.GONE);
					}else{
						holder.white_shadow_up.setVisibility(View.VISIBLE);
						holder.separate_child_line.setVisibility(View.VISIBLE);
						holder.white_shadow.setVisibility(View.GONE);
					}
				}else{
					holder.white_shadow_up.setVisibility(View.VISIBLE);
					holder.separate_child_line.setVisibility(View.VISIBLE);
					holder.white_shadow.setVisibility(View.GONE);
				}			
		
			} else {
				holder.separate_child_line.setVisibility(View.GONE);
				holder.white_shadow.setVisibility(View.VISIBLE);
				holder.white_shadow_up.setVisibility(View.GONE);
			} 
			  

			// 返回新的View
			return convertView;
		}

		/**
		 * (非 Javadoc) Gets the number of children in a specified group.
		 * 
		 * @param groupPosition
		 * @return the children count in the specified group
		 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
		 */
		public int getChildrenCount(int groupPosition) {
			// Gives zero children when the list is null, when the group has no children list, or
			// when groupPosition is out of range (that exception is caught).
			if (myInfotypelist != null) {
				try {
					InfoTypeObject infotype = myInfotypelist.get(groupPosition);
					List<InfoTypeObject> children = infotype.getChildren();
					if (children != null) {
						return children.size();
					}
				} catch (Exception ex) {
					System.out.print(ex.toString());
				}
			}
			return 0;
		}

		/**
		 * (非 Javadoc) Gets the data associated with the given group.
		 * 
		 * @param groupPosition
		 *            the position of the group
		 * @return the data child for the specified group
		 * @see android.widget.ExpandableListAdapter#getGroup(int)
		 */
		public Object getGroup(int groupPosition) {
			// Null for a position past the end or when the list is null.
			String typeName = null;
			if (myInfotypelist != null) {
				if (groupPosition < myInfotypelist.size()) {
					InfoTypeObject infotype = myInfotypelist.get(groupPosition);
					typeName = infotype.getTypeName();
				}
			}
			return typeName;
		}

		/**
		 * (非 Javadoc) Gets the number of groups.
		 * 
		 * @return the number of groups
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		public int getGroupCount() {
			// This count sets the range of groupPosition values the list view passes to every
			// other method here.
			return myInfotypelist.size();
		}

		/**
		 * (非 Javadoc) Gets the ID for the group at the given position. This
		 * group ID must be unique across groups. The combined ID (see
		 * getCombinedGroupId(long)) must be unique across ALL items (groups and
		 * all children).
		 * 
		 * @param groupPosition
		 *            the position of the group for which the ID is wanted
		 * @return the ID associated with the group
		 * @see android.widget.ExpandableListAdapter#getGroupId(int)
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Builds or reuses a group row. The arrow follows isExpanded, the icon comes from
		 * getNearImg, and the paddings depend on which of two localized names the group carries.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (myInfotypelist != null && groupPosition < myInfotypelist.size()) {
				InfoTypeObject infotype = myInfotypelist
						.get(groupPosition);
				String groupName = infotype.getTypeName();
				ViewHolder holder;
				
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.expandablelist_groups_item, null);
					holder = new ViewHolder();
					holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);
					holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon2);
					holder.icon2 = (ImageView) convertView.findViewById(R.id.expandablelist_icon3);
					convertView.setTag(holder);
					holder.separate_group_line = (ImageView) convertView.findViewById(R.id.groupsdividerid);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				/************** 设置第一栏伸缩的展开和关闭图标 ************************/
				//展开关闭状态
				if(!isExpanded){
					holder.icon2.setImageResource(R.drawable.ic_list_open);
					holder.icon2.setTag("IMAGE_VIEW");
					//分割线
					holder.separate_group_line.setVisibility(View.VISIBLE);						
				}else{
					holder.icon2.setImageResource(R.drawable.ic_list_close);
					holder.icon2.setTag("IMAGE_VIEW");
					//分割线
					holder.separate_group_line.setVisibility(View.GONE);
				}
				

				
				holder.item_text.setText(groupName);
				holder.item_text.setTextColor(0xff000000);
				/************** 设置第一栏伸缩的展开和关闭的图标 ************************/
				holder.icon.setImageResource(getNearImg(groupName));
				/**
				 * 设置图标的padding
				 */
				if(groupName.equals(SearchRound.this.context.getResources().getString(R.string.nearby_hot))){
					holder.icon.setPadding(1, 15, 0, 0);
					holder.item_text.setPadding(5, 0, 0, 0);
					holder.icon2.setPadding(0, 30, 10, 0);	
					
				}else if(groupName.equals(SearchRound.this.context.getResources().getString(R.string.nearby_gas))){
					holder.icon.setPadding(13, 17, 0, 0);
					holder.item_text.setPadding(5, 0, 0, 0);
					holder.icon2.setPadding(0, 30, 10, 0);	
					
				}else{
					holder.icon.setPadding(10, 15, 0, 0);
					holder.item_text.setPadding(5, 0, 0, 0);
					holder.icon2.setPadding(0, 30, 10, 0);	
					
				}
			
				holder.icon.setTag("IMAGE_VIEW");
			}
			return convertView;
		}
		
		/**
		 * <pre>根据父节点名称确定相应的图标
		 * @param groupname 父节点的内容
		 * @return 父节点对应的图片ID
		 * </pre>
		 */
		public int getNearImg(String groupname){	
			// Maps a group name to its icon by comparing it against twelve localized names in
			// turn. The first match wins, and an unknown name gives 0. Example: the name equal to
			// R.string.nearby_gas yields R.drawable.ic_nearby_gas.
			int tag = 0;
			if (groupname
					.equals(SearchRound.this.context.getResources().getString(R.string.nearby_hot))) {
				tag = R.drawable.ic_nearby_hot;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_restaurants))) {
				tag = R.drawable.ic_nearby_restaurants;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_hotel))) {
				tag = R.drawable.ic_nearby_hotel;
			} else if (groupname
					.equals(SearchRound.this.context.getResources().getString(R.string.nearby_fun))) {
				tag = R.drawable.ic_nearby_fun;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_picture))) {
				tag = R.drawable.ic_nearby_picture;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_shopping))) {
				tag = R.drawable.ic_nearby_shopping;
			} else if (groupname
					.equals(SearchRound.this.context.getResources().getString(R.string.nearby_gas))) {
				tag = R.drawable.ic_nearby_gas;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_school))) {
				tag = R.drawable.ic_nearby_school;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_atm))) {
				tag = R.drawable.ic_nearby_atm;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_hospital))) {
				tag = R.drawable.ic_nearby_hospital;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_other))) {
				tag = R.drawable.ic_nearby_other;
			} else if (groupname.equals(SearchRound.this.context.getResources()
					.getString(R.string.nearby_place))) {
				tag = R.drawable.ic_nearby_place;
			}        
			return tag;
		}

		/**
		 * The list view calls this when a group opens. Collapsing every other index keeps at most
		 * one group expanded, and both setTypelistAdapter and onGroupClick rely on that.
		 */
		public void onGroupExpanded(int groupPosition) {
			// 只有一个组展开
	           long packged = ExpandableListView.getPackedPositionForGroup(groupPosition);
	           SearchRound.this.lv_search_round_typelist.getFlatListPosition(packged);
	           for(int i=0;i<getGroupCount();i++){  
	               if(groupPosition!=i){                    
	            	   SearchRound.this.lv_search_round_typelist.collapseGroup(i);  
	               }  
	           }
		}

		/**
		 * (非 Javadoc) Indicates whether the child and group IDs are stable
		 * across changes to the underlying data.
		 * 
		 * @return whether or not the same ID always refers to the same object
		 * @see android.widget.ExpandableListAdapter#hasStableIds()
		 */
		public boolean hasStableIds() {
			return true;
		}

		/*
		 * (non-Javadoc) Whether the child at the specified position is
		 * selectable.
		 * 
		 * @param groupPosition The position of the group that contains the
		 * child.
		 * 
		 * @param childPosition The position of the child within the group.
		 * 
		 * @return Whether the child is selectable.
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#isChildSelectable(int, int)
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets the list deliver child taps to onChildClick.
			return true;
		}
	}
	/**
	 * <pre>获取我的位置的有效POI数据
	 * </pre>
	 */
	private void getMyPosition(MapApplication app) {
		/**
		 * 当前位置
		 */
		this.getCenterPOI().setLat(
				app.getMyPosition().getLatitudeE6() / 10);
		// Coordinates are E6 microdegrees divided by 10 with integer truncation, so a latitude of
		// 39,912,345 becomes 3,991,234. Every center point in this class uses this unit.
		this.getCenterPOI()
				.setLon(app.getMyPosition().getLongitudeE6() / 10);
		this.getCenterPOI().setRegionName(app.getMyCity());
		// The label has the form location(city). getURLSuggestList later reads the city back from
		// between the last '(' and the final character.
		StringBuffer sb = new StringBuffer();
		sb.append(app.getMyLocation()).append('(')
				.append(app.getMyCity()).append(')');
		this.getTv_search_round_center().setVisibility(View.VISIBLE);
		this.getTv_search_round_center()
				.setText(sb.toString());
		
		// The same label becomes the POI name, so later searches and history keep what the user
		// saw.
		this.getCenterPOI().setName(
				sb.toString());
		if (StringUtil.isNull(sb.toString())) {
			Toast.makeText(
					context,
					context.getString(R.string.location_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * <pre>
	 * 获取周边搜索中心点
	 * @return POIObject 返回POI类内容
	 * </pre>
	 */
	public POIObject getCenterPOI() {
		return centerPOI;
	}

	
	/**
	 * <pre>
	 * 设置周边搜索中心点
	 * @param centerPOI POI
	 * </pre>
	 */
	public void setCenterPOI(POIObject centerPOI) {
		// Replaces the center used by both search paths; the label text is not touched here.
		this.centerPOI = centerPOI;
	}

	/**
	 * 构造
	 * 
	 * @param context Context
	 * @param handler 落单状态Handler
	 * @param intent  周边搜索Activity传递的参数
	 */
	public SearchRound(Context context, Handler handler, Intent intent) {
		super();
		this.context = context;
		this.handler = handler;
		this.intent = intent;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// mHandler is a field initializer, and Java runs those before this constructor body, so
		// the handler already exists when it is passed to Share4Renren. Login outcomes come back
		// to it.
		mRenren = new Share4Renren(context,mHandler);
	}

	/**
	 * <pre>
	 * 接收SearchActivity传递过来的参数，以便在SearchRound类中使用，主要是centerPOI参数
	 * </pre>
	 */
	public void receiveParm() {
		// Three entry cases decide the center: a return from map point selection, a POI passed
		// from a detail page, or a fresh entry that takes the current map center. After this
		// method centerPOI is never null.
		centerPOI  = (POIObject) this.intent.getSerializableExtra("centerPOI");
		if (SearchActivity.isBackFromMapSelect()) {//如果是从mapselect回来的
			if(centerPOI == null){
				centerPOI = new POIObject();
			}
			MapApplication app = (MapApplication) context.getApplicationContext();
			// The map selection is set to -1 before leaving for the map. If the user picks
			// nothing, -1 / 10 truncates to 0, and initCenterPoi then treats the point as invalid.
			centerPOI.setLon(app.getMapSelectedLon() / 10);
			centerPOI.setLat(app.getMapSelectedLat() / 10);
			centerPOI.setRegionName(app.getMyCity());
			if (inverseGeocodeSearcher == null) {
				inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(context);
			}
			inverseGeocodeSearcher.setOnResultListener(this);
			// Starts a lookup right away. initCenterPoi's map-select branch requests the same
			// lookup again, and both answers arrive in onResult case 201.
			inverseGeocodeSearcher.getInverseGeocding(centerPOI.getLat(), centerPOI
					.getLon());
		}else if (centerPOI != null) {//从详细信息过来
			// Read by initCenterPoi, which then shows the passed POI's own name instead of looking
			// one up.
			isFromDetial = true;
			// Non-positive coordinates are only logged and toasted; the POI is kept, and
			// initCenterPoi later shows the invalid-location text for it.
			if(centerPOI.getLat() <= 0 || centerPOI.getLon() <= 0){
				Log.e("mapbar", "SearchRound lat lon parm error. Lat="
						+ centerPOI.getLat() + "lon=" + centerPOI.getLon());
				Toast.makeText(context,
						context.getString(R.string.location_fail),
						Toast.LENGTH_SHORT).show();
				
			}
		} else {//全新的进入，取当前地图中心点作为centerPOI
			centerPOI = new POIObject();
			MapApplication app = (MapApplication)context.getApplicationContext();
			GeoPoint geoPoint = app.getMapCenter();
			// Same E6 / 10 unit as getMyPosition.
			centerPOI.setLat(geoPoint.getLatitudeE6() / 10);
			centerPOI.setLon(geoPoint.getLongitudeE6() / 10);
			if(centerPOI.getLat() <= 0 || centerPOI.getLon() <= 0){
				Log.e("mapbar", "SearchRound 无法获取当前地图中心位置. Lat="
						+ centerPOI.getLat() + "lon=" + centerPOI.getLon());
				Toast.makeText(context,
						context.getString(R.string.location_fail),
						Toast.LENGTH_SHORT).show();
			}				
		}
	}
	
	/**
	 * <pre>
	 * 页面初始化
	 * @param view 页面本身
	 * </pre>
	 */
	public void initView(View view) {
		// Only looks up views. addListener attaches the listeners and searchers later and needs
		// every field set here.
		secondText=(TextView)view.findViewById(R.id.secondText);
		tv_search_round_center = (AutoRunTextView) view	.findViewById(R.id.tv_search_round_center);	
		sv_search_round_keyword = (SuggestView) view.findViewById(R.id.sv_search_round_keyword);
		ib_search_round_clean = (ImageButton) view.findViewById(R.id.ib_search_round_clean);
		ib_search_round_name_go = (ImageButton) view.findViewById(R.id.ib_search_round_name_go);
		lv_search_round_typelist = (ExpandableListView) view.findViewById(R.id.lv_search_round_typelist);
		progressbar_search_round_center = (LinearLayout) view.findViewById(R.id.progressbar_search_round_center);
		ll_progressbar_search_round_typelist = (LinearLayout) view.findViewById(R.id.ll_progressbar_search_round_typelist);
		ib_search_round_voice = (ImageButton) view.findViewById(R.id.ib_search_round_voice);
		
		// DONE is the action the onEditorAction handler below treats as submit.
		sv_search_round_keyword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		sv_search_round_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for every action, before the switch decides whether to search.
		imm.hideSoftInputFromWindow(sv_search_round_keyword.getWindowToken(), 0);
				switch (actionId) {				
				// IME_ACTION_DONE, the option set above, and IME_ACTION_UNSPECIFIED (0, also the
				// value for an Enter key event) start the search. Other actions only hide the
				// keyboard.
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_UNSPECIFIED:
					nearSearchGo();
					break;
				}
				
				// Returning false leaves the event to the default handling as well.
				return false;
			}
		});
		
	}
	
	/**
	 * Registered in addListener next to mCleanButtonWatcher; both run on every edit.
	 */
	private TextWatcher goButtonWatcher = new TextWatcher(){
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
			// Keeps exactly one of the go and voice buttons visible. Text made only of spaces
			// counts as non-empty here, while mCleanButtonWatcher trims it.
			String txt = s.toString();
			if(txt != null && !"".equals(txt)){
				ib_search_round_name_go.setEnabled(true);
				ib_search_round_voice.setVisibility(View.GONE);
				ib_search_round_name_go.setVisibility(View.VISIBLE);
			}else{
				ib_search_round_name_go.setEnabled(false);
				ib_search_round_name_go.setVisibility(View.GONE);
				ib_search_round_voice.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	/**
	 * <pre>添加监听器
	 * </pre>
	 */
	public void addListener() {
		// Must follow initView, since every view field used here is set there.
		secondText.setText(context.getString(R.string.map_layout_search_autoruntextview_center));
		tv_search_round_center.setOnClickListener(this);
		sv_search_round_keyword.addTextChangedListener(goButtonWatcher);
		sv_search_round_keyword.setDropDownItemResourceId(R.layout.station_spinner_item);
		// SuggestAbleListener supplies both local history and online suggestions for the keyword
		// box.
		sv_search_round_keyword.setProvider(new SuggestAbleListener());
		sv_search_round_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sv_search_round_keyword.getWindowToken(), 0);
			}
		});
		ib_search_round_clean.setOnClickListener(this);
		ib_search_round_name_go.setOnClickListener(this);
		ib_search_round_voice.setOnClickListener(this);
		lv_search_round_typelist.setOnChildClickListener(this);
		lv_search_round_typelist.setOnGroupExpandListener(this);
		lv_search_round_typelist.setOnGroupClickListener(this);
		// A second text watcher; it controls only the clear button.
		sv_search_round_keyword.addTextChangedListener(mCleanButtonWatcher);
		if (inverseGeocodeSearcher == null) {
			inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(context);
		}
		inverseGeocodeSearcher.setOnResultListener(this);
		
		// getCategory sends its network request through this searcher, so it needs addListener to
		// have run.
		poiSearcher = new POISearcherImpl(context);		
		poiSearcher.setOnResultListener(this);
		
		/**
		 * <pre>
		 * 初始化按钮状态
		 * </pre>
		 */
		String key = sv_search_round_keyword.getText().toString();	
		// Enables the go button when the box already holds text, for example text set before this
		// call.
		if (key != "" && !key.equals("")) {
			ib_search_round_name_go.setEnabled(true);
		}
		
		//初始化语音识别
        mIatDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
		mIatDialog.setListener(this);
		mIatDialog.setEngine("mapbar", "ptt=0", null);
		mIatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		// The clear button starts hidden; mCleanButtonWatcher shows it once non-blank text
		// appears.
		ib_search_round_clean.setVisibility(View.GONE);
	}	
	
	/**
	 * 过滤好的搜索记录提示的列表
	 *
	 */
	private class SuggestAbleListener implements SuggestAble
	{
		public SuggestAbleListener() 
		{

		}

		@Override
		public ArrayList<String[]> getSuggestList(String keyword) {
			// Local history matching the keyword, from the same store nearSearchGo inserts into
			// with the same numeric argument.
			ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(context, keyword, 8);
			ArrayList<String> list = null;
			ArrayList<String[]> newResult = new ArrayList<String[]>();
			// Only five entries are kept for display, and each extra one is deleted from the
			// store. Example: 8 matches show the first 5 and delete the other 3, so a later query
			// finds at most 5 of them.
			if(suggesttions.size() > 5)//大于5个时只显示五个，其余的删除
			{
				list = new ArrayList<String>();
				for(int i = 0; i < suggesttions.size(); i++){
					if(i <5) 
					{
						list.add(suggesttions.get(i));
					}
					else{
						//大于5个的删除
						 SuggestionProviderUtil.deleteSuggestion(context, suggesttions.get(i), 8,null);
					}
				}
			}else{
				list  = suggesttions;
			}
			if(list != null){
				for(String value : list){
					// Each entry becomes a pair with an empty second string, the row format this
					// provider hands to SuggestView.
					newResult.add(new String[]{value,""});
				}
			}
			return newResult;
		}

		@Override
		public void getURLSuggestList(String keyword) {
			/**
			 * <pre>
			 * 在线建议获取途径
			 * </pre>
			 */
			String city = null;
			MapApplication app = (MapApplication)context.getApplicationContext();
			// Starts with the app's city and replaces it with the city inside the center label's
			// parentheses. Example: in "Station(Beijing)" the last '(' is at index 7, so
			// substring(8, 15) gives "Beijing". The label must end with ')', or its last real
			// character is cut off.
			city = app.getMyCity();
			String centerText = tv_search_round_center.getText().toString();
			if(tv_search_round_center != null && !"".equals(centerText)){
				city = centerText.substring(centerText.lastIndexOf("(") + 1, centerText.length()-1);//从中心点文字的括号中获取city
			}
			// Online suggestions are requested only while the save_mode preference is false.
			boolean flag= sp.getBoolean("save_mode", false);
			if (flag==false) {
				sv_search_round_keyword.getSuggests(context, SuggestionUtil.SuggestType.TYPE_KEYWORD, city, keyword);
			}		
		}
		
	}

	/**
	 * <pre>初始化周边搜索中心点
	 * </pre>
	 */
	public void initCenterPoi() {	
		// Shows a label for the center chosen in receiveParm, following the same three entry
		// cases.
		if(SearchActivity.isBackFromMapSelect()){
			// Needs positive coordinates. A map selection the user abandoned arrives here as 0
			// (see receiveParm).
			if(centerPOI != null && centerPOI.getLat() > 0 && centerPOI.getLon() > 0){
				if(((MapJumpActivity)context).checkNetState()){
					progressbar_search_round_center.setVisibility(View.VISIBLE);
					tv_search_round_center.setVisibility(View.GONE);
					inverseGeocodeSearcher.getInverseGeocding(centerPOI.getLat(), centerPOI.getLon());
				}else{
					progressbar_search_round_center.setVisibility(View.GONE);
					// The label becomes the location-fail string. nearSearchGo and onChildClick
					// compare the label with this text and refuse to search while it is shown.
					tv_search_round_center.setText(R.string.toast_location_fail);
					tv_search_round_center.setVisibility(View.VISIBLE);
					Toast.makeText(context,context.getResources().getString(R.string.alert_net_failed_checkout_mobile),Toast.LENGTH_SHORT).show();	
				}	
			}else{
				//地图选点返回过来的经纬度参数有误或者经纬度得不到
				Log.e("SearchRound", "参数无效："+(centerPOI == null ? "null" : String.valueOf(centerPOI.getLat())));
				progressbar_search_round_center.setVisibility(View.GONE);
				tv_search_round_center.setText(R.string.toast_location_fail);
				tv_search_round_center.setVisibility(View.VISIBLE);	
			}
		}else if(isFromDetial) {
			//如果是从详细信息过来的，名称已经在插入历史记录的时候获取好了，显示centerPOI的名称
			if(centerPOI.getLat() <= 0 || centerPOI.getLon() <= 0
					|| StringUtil.isNull(centerPOI.getName())
					|| StringUtil.isNull(centerPOI.getRegionName())) {				
				progressbar_search_round_center.setVisibility(View.GONE);
				tv_search_round_center.setText(R.string.location_msg_invalidate);
				tv_search_round_center.setVisibility(View.VISIBLE);				

			} else {
				String poiName = StringUtil.trim(centerPOI.getName());
				progressbar_search_round_center.setVisibility(View.GONE);
				tv_search_round_center.setVisibility(View.VISIBLE);
				StringBuffer centerText = new StringBuffer();
				
				MapApplication app = (MapApplication)context.getApplicationContext();
				// When the app flags its own position, the address replaces the POI name, giving
				// address(region). The result is also written back as the POI name.
				if(app.isMyPosition()){
					centerText.append(centerPOI.getAddress())
					.append("(")
					.append(StringUtil.trim(centerPOI.getRegionName()))
					.append(")");
				}else{
					centerText.append(poiName)
					.append("(")
					.append(StringUtil.trim(centerPOI.getRegionName()))
					.append(")");
				}
				tv_search_round_center.setText(centerText.toString());
				centerPOI.setName(centerText.toString());
			}
			
		} else {
			MapApplication app = (MapApplication)context.getApplicationContext();
			// Uses the app's cached place and city when both are known. Otherwise it asks the
			// inverse geocoder with the spinner showing, and onResult delivers the answer.
			if(!StringUtil.isNull(app.getMyCity()) && !StringUtil.isNull(app.getMyLocation())){
				getMyPosition(app);
			}else{
				progressbar_search_round_center.setVisibility(View.VISIBLE);
				tv_search_round_center.setVisibility(View.GONE);
				inverseGeocodeSearcher.getInverseGeocding(centerPOI.getLat(), centerPOI.getLon());
			}
		}		
	}

	/**
	 * 搜索结果回调：201为反向地理编码结果，204为周边搜索分类列表
	 * 
	 * @see com.ellaza.android.search.SearcherListener#onResult(java.lang.Object, int, int)
	 */
	@Override
	public void onResult(Object result, int what,int state) {
		// Both result kinds use what = 1, and arg1 tells the receiver which kind it is, using
		// values the SearchActivity supplies. These casts need the context to be a SearchActivity.
		Message msg = Message.obtain();
		msg.what = 1;
		switch (what) {
		case 201:
			msg.arg1 = ((SearchActivity)context).getGET_CENTER();
			// A null result leaves msg.obj at its default null and centerPOI unchanged.
			inverseDetail = (InverseGecodeObject) result;
			if(inverseDetail != null){
				// A blank POI name sends a null label and leaves centerPOI's name and region as
				// they were.
				if(inverseDetail.getPoiName()==null||inverseDetail.getPoiName().trim().length()==0){
					msg.obj = null;
				}else{
					// The label is built from the POI name, an optional direction plus its suffix,
					// an optional distance in meters, the "near" suffix, then an optional (city).
					// Example: name N, no direction, distance 120 and city C give N120m, the near
					// text, then (C). getURLSuggestList reads that parenthesized city back.
					StringBuffer centerText = new StringBuffer();
					centerText.append(inverseDetail.getPoiName());
					if(inverseDetail.getPoiDirection()!=null&&inverseDetail.getPoiDirection().trim().length()>0){
						centerText.append(inverseDetail.getPoiDirection()).append(context.getString(R.string.map_layout_search_autoruntextview_direction));
					}
					if(inverseDetail.getDistance()!=0){
						centerText.append(inverseDetail.getDistance()).append("m");
					}
					centerText.append(context.getString(R.string.map_layout_search_autoruntextview_near));
					if(inverseDetail.getPoiCity()!=null&&inverseDetail .getPoiCity().trim().length()>0){
						centerText.append("(").append(inverseDetail.getPoiCity()).append(")");
					}
					msg.obj = centerText.toString();
					// Also updates the center, so later searches use the looked-up city as their
					// region.
					centerPOI.setName(centerText.toString());
					centerPOI.setRegionName(inverseDetail.getPoiCity());
				}
			}
			// The handler may be null; then the result is still stored but nobody is told.
			if(handler != null) {
				handler.sendMessage(msg);
			}

			break;
		case 204:
			msg.arg1 = ((SearchActivity)context).getGET_CATEGORY();
			// This list answers the request getCategory made through poiSearcher.
			infotypelist = (List<InfoTypeObject>) result;
			if(infotypelist == null){
				msg.obj = null;
			}else if(infotypelist.size() == 0){//无搜索分类
				msg.obj = null;
			}else{//有data,获得其他成功数据
				if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
					//已插入SD卡，
					File file = Environment.getExternalStorageDirectory();
					String dir = file.getPath();
					//保存SD卡分类信息
					boolean flag = SearchUtil.saveCategory(dir, infotypelist);
					if(flag){
						//保存SD卡分类信息(成功)，并设置缓存记录
						SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String createTime = sd.format(new Date(System.currentTimeMillis()));//得到当前时间并转换成String
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = sp.edit();						
						editor.putString(CATEGORY_CREATE_TIME, createTime);	
						editor.commit();						
					}else{
						//保存SD卡分类信息(失败)
						Log.e("SearchRound", "save category error.");
					}
				}
				
				MapApplication app = (MapApplication)context.getApplicationContext();
				// This is the application-level cache that getCategory checks first.
				app.setSearchCategoryList(infotypelist);				
				msg.obj = infotypelist;
			} 
			if(handler != null) {
				handler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.tv_search_round_center:
			// Tapping the center label opens a two-choice list: my location, or pick a point on
			// the map.
			showSimpleListDialog(context.getResources().getString(R.string.choose_center_point));
			break;
		case R.id.sv_search_round_keyword:
		 if (sv_search_round_keyword.getText().toString().length() > 0) {
				ib_search_round_clean.setVisibility(View.VISIBLE);
				}else {
					ib_search_round_clean.setVisibility(View.GONE);
				}
			break;
		
		case R.id.ib_search_round_clean:			
			// The field gets focus and the keyboard before it is emptied, so typing can resume.
			// The empty text then hides the clear and go buttons through the watchers.
			sv_search_round_keyword.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(sv_search_round_keyword, 0);
			sv_search_round_keyword.setText("");	
			break;
		case R.id.ib_search_round_voice:
			// The field is emptied as the dialog opens, so onResults appends to an empty box.
			mIatDialog.show();
			sv_search_round_keyword.setText("");		
			
			break;
		case R.id.ib_search_round_name_go://"周边搜索"按钮
			nearSearchGo();
			break;
		
			
		default:
			break;
		}
	}
	
	/**
	 * Guards run in this order: the location-fail label, a missing center or region, an empty
	 * trimmed keyword, then the network. Only when all pass is the keyword recorded and the result
	 * screen opened.
	 */
	public void nearSearchGo(){
		
			//周边搜索
			if(context.getResources().getString(R.string.toast_location_fail).equals(tv_search_round_center.getText().toString())){
				Log.w("SearchRound", "onClick 暂时无法获得您的位置");
				Toast.makeText(context,context.getResources().getString(R.string.toast_location_fail),Toast.LENGTH_SHORT).show();					
			}else if(centerPOI == null || StringUtil.isNull(centerPOI.getRegionName())){
				Log.w("SearchRound", "onClick centerPOI == null");
				Toast.makeText(context,context.getResources().getString(R.string.rsf_checkout_net),Toast.LENGTH_SHORT).show();		
			}else{	
				String keyword = StringUtil.trim(sv_search_round_keyword.getText().toString());
				// Writes the trimmed text back into the box, which fires both text watchers.
				sv_search_round_keyword.setText(keyword);
				if (!StringUtil.isNull(keyword)) {
					if ((((MapJumpActivity) context).checkNetState())) {  	 
						// Recorded before leaving, so SuggestAbleListener can offer it next time.
						SuggestionProviderUtil.insertSuggestion(context, keyword, 8, null);
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(sv_search_round_keyword.getWindowToken(), 0);
						Bundle bundle01 = new Bundle();
						bundle01.putString("city", centerPOI.getRegionName());
						// Coordinates are passed in the E6 / 10 unit used throughout.
						bundle01.putInt("longitude", centerPOI.getLon());
						bundle01.putInt("latitude", centerPOI.getLat());
						// Empty category fields and specificSearchType 1 mark a keyword search;
						// onChildClick sends the category code with type 2.
						bundle01.putString("categoryCode", "");
						bundle01.putString("categoryName", "");
						bundle01.putString("keyword", keyword);
						bundle01.putInt("searchType", 1);
						bundle01.putInt("specificSearchType", 1);
						((MapJumpActivity) context)
								.goTo(context, SearchListResultActivity.class,
										bundle01);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.alert_net_failed_checkout_mobile),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, context.getString(R.string.input_null), Toast.LENGTH_SHORT).show();
				}				
			}
		
	}
	
	
	/**
	 * ExpandableListView 设置子分类的监听接口
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView,
	 *      android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Returns false only when the center is unusable. Every other path, including a missing
		// list or an out-of-range child, reports the click as handled.
		boolean flag = true;
		// Applies the same two center checks as nearSearchGo before any category search.
		if (tv_search_round_center.getText().equals(context.getResources().getString(R.string.toast_location_fail))) {
			Log.w("SearchRound", "onChildClick 暂时无法获得您的位置");
			Toast.makeText(context,context.getResources().getString(R.string.toast_location_fail),Toast.LENGTH_SHORT).show();
			flag = false;
		}else if(centerPOI == null || StringUtil.isNull(centerPOI.getRegionName())){
			Log.w("SearchRound", "onChildClick centerPOI == null");
			Toast.makeText(context,context.getResources().getString(R.string.toast_location_fail),Toast.LENGTH_SHORT).show();
			flag = false;
		}else {
			if (infotypelist != null) {
				if (groupPosition < infotypelist.size()) {
					try {
						InfoTypeObject infotype = infotypelist
								.get(groupPosition);
						List<InfoTypeObject> children = infotype.getChildren();
						if (children != null && childPosition < children.size()) {							
							// The network is checked only after the child is found, so a click on
							// a position with no data does nothing.
							if(((MapJumpActivity)context).checkNetState()){
								InfoTypeObject type = children.get(childPosition);
				
								Bundle bundle = new Bundle();
								bundle.putString("city", centerPOI.getRegionName());
								bundle.putInt("longitude", centerPOI.getLon());
								bundle.putInt("latitude", centerPOI.getLat());
								bundle.putString("categoryCode",type.getTypeCode());
								bundle.putString("categoryName",type.getTypeName());						
								bundle.putString("keyword", type.getTypeName().toString());
								bundle.putInt("searchType",1);
								bundle.putInt("specificSearchType",2 );
								// Keeps the last chosen category for getTypeCode and getTypeName.
								typeCode = type.getTypeCode();
								typeName = type.getTypeName();
								// Kept so that the RENREN_LOGIN_SUCCESS message can still start the friend
								// list after an asynchronous login.
								mLocationData = bundle;
								// Two category names go to the social screens instead of the
								// result list, and both return true without reaching goTo below.
								// If no login is present, login starts, and mHandler opens the
								// friend list once it reports success.
								if("好友位置".equals(type.getTypeName())){
									if (!mRenren.hasLogin()) {
										Log.e("Goo","onChildClick() login()");
										mRenren.login((Activity)context);
									}else{
										startRenrenFriendList(mLocationData);
									}
									return true;
								}else if("人人活动（优惠团购）".equals(type.getTypeName())){
									startRenrenActivity(mLocationData);
									return true;
								}								
								((MapJumpActivity)context).goTo(context, SearchListResultActivity.class, bundle);
							}else{
								Toast.makeText(context,context.getResources().getString(R.string.alert_net_failed_checkout_mobile),Toast.LENGTH_SHORT).show();
							}	
						}
					} catch (Exception ex) {
						// An exception leaves flag true, so the click still counts as handled.
						Log.e("SearchRound", "点击列表项异常"+ex.toString());
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * 从周边搜索点击人人活动进入人人活动界面
	 * @param bundle　传递周边搜索的中心点参数，城市centerPOI.getRegionName(),经纬度centerPOI.getLon(),centerPOI.getLat()
	 * 
	 * */
	private void startRenrenActivity(Bundle bundle) {
		((MapJumpActivity)context).goTo(context, RenrenActivityList.class, bundle);
	}
	/**
	 * 从周边搜索点击好友位置开始人人好友位置的搜索
	 * @param bundle　传递周边搜索的中心点参数，城市centerPOI.getRegionName(),经纬度centerPOI.getLon(),centerPOI.getLat()
	 * 
	 * */
	private void startRenrenFriendList(Bundle bundle) {
		((MapJumpActivity)context).goTo(context, RenrenFriendListActivity.class, bundle);
	}

	/**
	 * 以我的位置作为周边搜索中心点，并反向地理编码获取位置名称
	 */
	private void getMyLocationPoi() {
		// Moves the center to the device position. Offline, it shows the location-fail label,
		// which blocks searches until another center is chosen.
		if(((MapJumpActivity)context).checkNetState()){
			MapApplication app = (MapApplication)context.getApplicationContext();
			String city = app.getMyCity();
			int lon = app.getMyPosition().getLongitudeE6() / 10;
			int lat = app.getMyPosition().getLatitudeE6() / 10;
			// centerPOI is non-null here, because receiveParm and initFromHistory both leave it
			// set.
			centerPOI.setLon(lon);
			centerPOI.setLat(lat);
			centerPOI.setRegionName(city);
			progressbar_search_round_center.setVisibility(View.VISIBLE);
			tv_search_round_center.setVisibility(View.GONE);
			inverseGeocodeSearcher.getInverseGeocding(centerPOI.getLat(), centerPOI.getLon());
		}else{
			progressbar_search_round_center.setVisibility(View.GONE);
			tv_search_round_center.setText(R.string.toast_location_fail);
			tv_search_round_center.setVisibility(View.VISIBLE);
			Toast.makeText(context,context.getResources().getString(R.string.alert_net_failed_checkout_mobile),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择中心点的对话框（我的位置 / 地图选点）
	 * @param string 对话框标题
	 */
	private void showCityChangeDialog(String string) {
		// Builds a custom two-choice dialog. itemText and mInflater are assigned here because
		// listAdapter reads both fields.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		mInflater = LayoutInflater.from(context);
		dialog.show();
		itemText = new String[]{context.getString(R.string.mapview_my_location),
				context.getString(R.string.route_geo_point)};
		View modeView = mInflater.inflate(R.layout.dialog_citychange, null);
		TextView title = (TextView) modeView.findViewById(R.id.dialog_citychange_title);
		title.setText(string);
		// Views are looked up on the dialog after setContentView, so the ids resolve inside
		// modeView.
		dialog.setContentView(modeView);
		dialog.findViewById(R.id.btn_image_reader_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		ListView listview = (ListView) dialog.findViewById(R.id.scollview);
		listview.setAdapter(new listAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is my location and 1 is map selection, matching the order of
				// itemText.
				switch (position) {
				case 0:
					getMyLocationPoi();
					if(dialog != null){
						dialog.dismiss();
					}
					break;
				case 1:
					//地图选点
					MapApplication app = (MapApplication)context.getApplicationContext();
					// -1 marks "nothing selected". receiveParm divides it by 10 to get 0, which
					// initCenterPoi rejects if the user comes back without picking a point.
					app.setMapSelectedLat(-1);
					app.setMapSelectedLon(-1);
					MapViewActivity.setViewType(3);
					((MapJumpActivity)context).goTo(context, MapViewActivity.class, null);
					// This flag sends receiveParm and initCenterPoi into their map-select branch
					// when the screen is entered again.
					SearchActivity.setBackFromMapSelect(true);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 选择中心点的列表对话框（我的位置 / 地图选点）
	 * @param title 对话框标题
	 */
	private void showSimpleListDialog(String title) {
		// Button index 0 moves the center to my location, and 1 opens map selection in the same
		// way as showCityChangeDialog.
		DialogUtil.DialogOnClickListener myListener = new DialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				switch (whichButton) {
				case 0:
					getMyLocationPoi();
					break;
				case 1:
					//地图选点
					MapApplication app = (MapApplication)context.getApplicationContext();
					app.setMapSelectedLat(-1);
					app.setMapSelectedLon(-1);
					MapViewActivity.setViewType(3);
					((MapJumpActivity)context).goTo(context, MapViewActivity.class, null);
					SearchActivity.setBackFromMapSelect(true);
					break;
				default:
					break;
				}
			}
		};
		String[] items = {context.getResources().getString(R.string.route_my_location),
				context.getResources().getString(R.string.route_geo_point)};
		// No dialog is shown once the host activity is finishing.
		if(!((Activity)context).isFinishing()){
			DialogUtil.dialogList(context, title, items, null,
					context.getResources().getString(R.string.menu_text_clearall), null, myListener);
		}
	}
	
	/**
	 * Static, so every SearchRound instance shares them. neartype is the group last opened through
	 * onGroupClick or setTypelistAdapter, and isclose tells whether that group was last expanded
	 * rather than collapsed; getChildView reads both.
	 */
	public static int neartype = 0;
	public static boolean isclose= true;
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
        // Returning true consumes the click, so the list does not toggle the group a second time.
        // Expanding here still runs the adapter's one-open-group rule.
        if(lv_search_round_typelist.isGroupExpanded(groupPosition)){  
        	lv_search_round_typelist.collapseGroup(groupPosition);  
            isclose = false;
        }else
        {  
        	lv_search_round_typelist.expandGroup(groupPosition);   
        	isclose = true;
        	neartype = groupPosition;
        }
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		
		
	}

	/**
	 * <pre>
	 * 从历史记录打开时，对屏幕进行相应的初始化
	 * @param searchHistoryData SearchHistoryData
	 * </pre>
	 */
	public void initFromHistory(SearchHistoryData searchHistoryData) {
		// Replays a history entry: the center label, then the keyword, then the category list.
		progressbar_search_round_center.setVisibility(View.GONE);
		tv_search_round_center.setVisibility(View.VISIBLE);
        centerPOI = searchHistoryData.getCenterPOI();
        
        
        if(centerPOI!=null){
        	MapApplication app = (MapApplication)context.getApplicationContext();
        	// With the app's own-position flag set, the label is rebuilt as location(city) from
        	// current app data instead of the stored name.
        	if(app.isMyPosition()){
				StringBuffer sb = new StringBuffer();
					sb.append(app.getMyLocation()).append('(')
					.append(app.getMyCity()).append(')');
					tv_search_round_center.setText(sb.toString());					
        	}else{
        		tv_search_round_center.setText(StringUtil.trim(centerPOI.getName()));    	   
        	}
        }else{
        	// An empty POI keeps later code from meeting null, while the location-fail label still
        	// blocks searches.
        	centerPOI = new POIObject();
        	tv_search_round_center.setText(context.getResources().getString(R.string.toast_location_fail));
			Log.e("SearchRound", "SearchRound.initFromHistory centerPOI==null");	
        }
        String keyword = searchHistoryData.getKeyword();
        if(!StringUtil.isNull(keyword)){
        	sv_search_round_keyword.setText(keyword);
        }      
        // Needs poiSearcher from addListener in case the category list has to be fetched.
        getCategory();
	}

	/**
	 * 获取TextWatch  当搜索框文字改变时的监听
	 */
	TextWatcher mCleanButtonWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole field each time, so a paste or setText changes the clear button the
			// same way typing does.
			if (!sv_search_round_keyword.getText().toString().trim().equals("")) {
			ib_search_round_clean.setVisibility(View.VISIBLE);
				} else {
					ib_search_round_clean.setVisibility(View.GONE);
					
				}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		

		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};	
	
	/**
	 * 获得周边搜索Activity的centerTextView
	 * @return tv_search_round_center
	 */
	public AutoRunTextView getTv_search_round_center() {
		return tv_search_round_center;
	}

	/**
	 * 设置周边搜索Activity的centerTextView
	 * @param tv_search_round_center
	 */
	public void setTv_search_round_center(AutoRunTextView tv_search_round_center) {
		this.tv_search_round_center = tv_search_round_center;
	}

	/**
	 * 获得关键字EditText
	 * @return sv_search_round_keyword
	 */
	public SuggestView getSv_search_round_keyword() {
		return sv_search_round_keyword;
	}

	/**
	 * 设置关键字EditText
	 * @param sv_search_round_keyword
	 */
	public void setSv_search_round_keyword(SuggestView sv_search_round_keyword) {
		this.sv_search_round_keyword = sv_search_round_keyword;
	}

	/**
	 * 获得分类ExpandListView
	 * @return lv_search_round_typelist
	 */
	public ExpandableListView getLv_search_round_typelist() {
		return lv_search_round_typelist;
	}

	/**
	 * 设置分类ExpandListView
	 * @param lv_search_round_typelist
	 */
	public void setLv_search_round_typelist(
			ExpandableListView lv_search_round_typelist) {
		this.lv_search_round_typelist = lv_search_round_typelist;
	}

	/**
	 * 获得centerTextView进度条
	 * @return progressbar_search_round_center
	 */
	public LinearLayout getProgressbar_search_round_center() {
		return progressbar_search_round_center;
	}

	/**
	 * 设置centerTextView进度条
	 * @param progressbar_search_round_center
	 */
	public void setProgressbar_search_round_center(
			LinearLayout progressbar_search_round_center) {
		this.progressbar_search_round_center = progressbar_search_round_center;
	}

	/**
	 * 获得分类列表进度条
	 * @return ll_progressbar_search_round_typelist
	 */
	public LinearLayout getLl_progressbar_search_round_typelist() {
		return ll_progressbar_search_round_typelist;
	}

	/**
	 * 设置分类列表进度条
	 * @param ll_progressbar_search_round_typelist
	 */
	public void setLl_progressbar_search_round_typelist(
			LinearLayout ll_progressbar_search_round_typelist) {
		this.ll_progressbar_search_round_typelist = ll_progressbar_search_round_typelist;
	}

	/**
	 * 获得typeCode
	 * @return typeCode
	 */
	public String getTypeCode() {
		return typeCode;
	}
	
	/**
	 * 获得typeName
	 * @return typeName
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * 设置typeName
	 * @param typeName 传入的typeName
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	/**
	 * Created on the thread that builds this object, so Share4Renren's login messages are handled
	 * on that thread's looper.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case Configs.RENREN_LOGIN_CANCELED:
				Log.e("Goo", "RENREN_LOGIN_CANCELED");
				Toast.makeText(context, "人人登陆失败", Toast.LENGTH_SHORT).show();
				break;
			case Configs.RENREN_LOGIN_SUCCESS:
				Log.e("Goo", "RENREN_LOGIN_SUCCESS");
				// Opens the friend list with the bundle onChildClick saved just before it started
				// the login.
				startRenrenFriendList(mLocationData);
				break;
				
			}
		}
	};
	
	
	private Boolean renren = true;
	/**
	 * Created in the constructor; onChildClick asks it whether a login is present and starts one
	 * if not.
	 */
	public Share4Renren mRenren;
	@Override
	public void onEnd(SpeechError err) {
		
		
	}


	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean islast) {
		 // Joins every part of this batch and appends it, so several callbacks for one utterance
		 // add up in the box; the cursor moves to the end after each.
		 StringBuilder builder = new StringBuilder();
		 for (RecognizerResult recognizerResult : results) {
			                     builder.append(recognizerResult.text);
		 }
		 sv_search_round_keyword.append(builder);
		 sv_search_round_keyword.setSelection(sv_search_round_keyword.length());
		
	}

	/**
	 * 城市切换对话框的列表Adapter
	 */
	private class listAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// itemText must be set by showCityChangeDialog before the list asks for its count.
			return itemText.length;
		}

		@Override
		public Object getItem(int position) {
			return itemText[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew with the shared mInflater; convertView is not reused.
			View view = mInflater.inflate(R.layout.dialog_citychange_list_item, null);
			TextView textView = (TextView) view.findViewById(R.id.itemcontent);
			textView.setText(itemText[position]);
			return view;
		}
	}

}
