/*
 * Shows the user's saved favourite places as a numbered list and opens a detail screen for the
 * tapped entry. Data comes from FavoriteProviderUtil in init, which runs both at creation and on
 * every resume, so entries removed on the edit screen are gone when the user comes back. The inner
 * adapter reads the shared vPois vector directly. The click handler picks one of three detail
 * screens from the comma-separated type name of the chosen entry. An empty result hides the list
 * and the edit button and shows a no-data text instead.
 */
package com.ellaza.android.mapbarmap1.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.renren.RenrenActivityDetailActivity;
import com.ellaza.android.mapbarmap1.renren.RenrenFriendPoiDetailActivity;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.RenrenDBHelper;
import com.ellaza.android.mapbarmap1.util.RenrenJsonUtils;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.GetPoiBaseInfoByPIDResponse;

import java.util.Vector;

/** 我的收藏列表 
 *  
 **/
public class MyFavoritesListActivity extends MapJumpActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Favourites from the latest load, replaced on every init call and read by both the adapter
	 * and onItemClick, so list positions map one-to-one to its indexes.
	 */
	private Vector<POIObject> vPois;
	private Button btn_return, btn_edit;
	/**
	 * Request code that onActivityResult checks to decide whether a returning screen should close
	 * the progress dialog.
	 */
	private static final int DISSMISSDIALOG = 10;
	ProgressDialog intentProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_favorite_list);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		init();
	};

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_return:
			goBack(this);
			break;
		case R.id.btn_edit:
			goTo(this, MyFavoritesDeleteActivity.class, null);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Closes any progress dialog still showing when this screen becomes visible again.
		if(intentProgress!=null){
			intentProgress.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 together with request code DISSMISSDIALOG dismisses the dialog; every
		// other result goes straight to the superclass.
		switch (resultCode) {
		case 0:
			if (requestCode == DISSMISSDIALOG) {
				if (null != intentProgress) {
					intentProgress.dismiss();
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 获取数据 **/
	private void init() {
		// Null and empty results are treated alike below: both switch the screen to its no-data
		// state.
		vPois = FavoriteProviderUtil.getAlls(this,1,FavoriteProviderConfigs.DEFAULT_MARK);
		ListView lv_favorites_list = (ListView) findViewById(R.id.lv_favorites_list);
		if (vPois != null && !vPois.isEmpty()) {
			lv_favorites_list.setAdapter(new ResultAdapter(this));
			lv_favorites_list.setOnItemClickListener(this);
			btn_edit.setVisibility(View.VISIBLE);
		} else {
			lv_favorites_list.setAdapter(null);
			lv_favorites_list.setVisibility(View.GONE);
			TextView tv_no_info = (TextView) findViewById(R.id.tv_no_info);
			tv_no_info.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.INVISIBLE);
		}
	}

	/** ListView数据适配器 **/
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/** 获取列表长度 **/
		public int getCount() {
			int count = 0;
			if (vPois != null) {
				count = vPois.size();
			}
			return count;
		}

		/**
		 * Returns the position itself rather than the POI; the click handler reads the object from
		 * vPois instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row and its cached ViewHolder, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.layer_favorite_list_item, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (vPois != null) {
				POIObject mPOIObject = vPois.elementAt(position);

				String name = Utils.formatStr(mPOIObject.getName());
				String address = Utils.formatStr(mPOIObject.getAddress());
				String regionName = mPOIObject.getRegionName();
				// A non-blank region name is put in brackets before the name; for position 0,
				// region Haidian and name Cafe, the first line reads 1.[Haidian]Cafe.
				if (regionName != null && !"".equals(regionName.trim())) {
					name = "[" + regionName + "]" + name;
				}

				holder.text1.setText((position + 1) + "." + name);
				holder.text2.setText(address);
			}
			// The row id is set to the position on every call, since recycled rows move between
			// positions.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
		}
	};
     @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	 POIObject temPoi=vPois.elementAt(position);
         // The first comma-separated token selects the target screen, and for the two Renren kinds
         // the second token is the key passed to searchRenren; for example renrenFriendPoi,123
         // looks up 123 and opens RenrenFriendPoiDetailActivity.
         String []mar=temPoi.getTypeName().split(",");

    	if(mar[0].equals("renrenActivityPoi")){
    		RenrenDBHelper helper= new RenrenDBHelper(this);
    		Log.e("jdoe", "人人活动poi");
    		Class<RenrenActivityDetailActivity> c = RenrenActivityDetailActivity.class;
    		String tem=helper.searchRenren(mar[1]);
        	// The stored JSON for this key is turned into an ActivityPoiItem and then into the
        	// bundle the activity detail screen reads.
        	ActivityPoiItem avitem=RenrenJsonUtils.toRenrenAVObject(tem);
        	Bundle bundle = RenrenJsonUtils.setAvData(avitem);
        	goTo(this, c, bundle);
    	
    	}else if(mar[0].equals("renrenFriendPoi")){
    		RenrenDBHelper helper= new RenrenDBHelper(this);
    		Log.e("jdoe", "人人好友poi");
    		Class<RenrenFriendPoiDetailActivity> c = RenrenFriendPoiDetailActivity.class;
    		String tem=helper.searchRenren(mar[1]);
    		GetPoiBaseInfoByPIDResponse mFriendItem=RenrenJsonUtils.toRenrenFriendObject(tem);
    		Bundle bundle = RenrenJsonUtils.setFriendData(mFriendItem);
    		goTo(this, c, bundle);
    	}else{
         // Any other type opens the ordinary POI detail screen with the whole POIObject passed as
         // a Serializable under poi.
         Bundle bundle = new Bundle();
         bundle.putString("", "MyFavoritesListActivity");
		 bundle.putSerializable("poi", vPois.elementAt(position));
		 goTo(this, POIDetailActivity.class, bundle);
    	}
	}
	@Override
	protected void onResume() {
		// Reloading here refreshes the list after a return from the edit screen.
		init();
		super.onResume();
		/** 此方法用来统计应用的页面访问频次 **/
		MapbarExternal.onResume(this);
	}

	public void onPause() {
		super.onPause();
		/** 此方法用来统计应用的页面访问频次 **/
		MapbarExternal.onPause(this);
	}

}
