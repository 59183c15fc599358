/*
 * Lists saved favorites and starts navigation to the one tapped. init loads the favorites and
 * either shows them through ResultAdapter or shows a no-data notice and hides the edit button. It
 * runs on create and again on every resume, so changes made on the delete screen appear on return.
 * Tapping a row shows a progress dialog. It then packs the favorite's name, address, city,
 * "lon,lat" string and the app's last location into an intent for MapNaviActivity. The progress
 * dialog is dismissed in onStart or on a cancelled result.
 */
package com.ellaza.android.mapnavi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

/**
 * 导航-收藏-列表
 * 
 * 
 */
public class NaviFavoritesListActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	TextView text1;
	TextView text2;
	
	private Vector<POIObject> vPois;
	private Button btn_edit;			
	private Button btn_return;	
	/**
	 * Request code for the navigation launch, matched in onActivityResult.
	 */
	private static final int DISSMISSDIALOG = 10;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_favorite_list);
		
		//返回
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		
		//编辑按钮
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		
		init();
	}

	/**
	 * The edit case is last, so it needs no break; it opens the delete screen on top of this one.
	 */
	public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_return:
        	onBackPressed();
			finish();
			break;
        case R.id.btn_edit:
			Intent intent = new Intent();
			intent.setClass(this, NaviFavoritesDeleteActivity.class);
			startActivity(intent);
        }

	}


	/**
	 * Dismisses the progress dialog left from a row tap when this screen starts again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//重新开始  dismiss掉进度条
		if(intentProgress != null) {
			intentProgress.dismiss();
		}
	}


    /**
     * Set by onItemClick and null until the first row tap.
     */
    ProgressDialog intentProgress;
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_OK:
			break;
		case RESULT_FIRST_USER:
			break;
		case RESULT_CANCELED:
			if(requestCode == DISSMISSDIALOG && intentProgress != null) {
				intentProgress.dismiss();
				Log.i("shawn", "onActivityResult-finish");
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws each favorite as a numbered name line with its address below.
	 */
	private class ResultAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ResultAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
        	
        	int ret = 0;
        	if (vPois != null)
        		ret = vPois.size();
        	return ret;
        }

        /**
         * Returns the position, not the POIObject; onItemClick reads vPois directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder from a recycled view's tag, inflating a new row only when none is
         * given.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layer_favorite_list_item, null);

                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                
                convertView.setTag(holder);
            } else {
               holder = (ViewHolder) convertView.getTag();
             }

            if(vPois != null ){
	            POIObject mPOIObject =vPois.elementAt(position);
	            
	            String poiName = Utils.formatStr(mPOIObject.getName());
	            String poiAddress = Utils.formatStr(mPOIObject.getAddress());
	            
	            String regionName = mPOIObject.getRegionName();
	            if(regionName != null && !"".equals(regionName.trim())) {
	            	poiName = "["+regionName+"]" + poiName;
	            }
	            
	            // Positions are shown 1-based, e.g. position 0 with region "Beijing" and name
	            // "Park" reads "1.[Beijing]Park".
	            holder.text1.setText(position+1+"."+poiName );	            
	            holder.text2.setText(poiAddress);
            
            }
            // The row view's ID is set to its position.
            convertView.setId(position);
            return convertView;
        }

        class ViewHolder {
            TextView text1;
            TextView text2;
        }
    }

	/**
	 * 加载收藏列表，无数据时显示提示
	 * */
	private void init() {
		vPois = FavoriteProviderUtil.getAlls(this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
		ListView lv_favorites_list = (ListView) findViewById(R.id.lv_favorites_list);
		// A null or empty result removes the adapter and swaps the list for the no-data notice.
		if (vPois == null || vPois.isEmpty()) {
			lv_favorites_list.setAdapter(null);
			lv_favorites_list.setVisibility(View.GONE);
			TextView tv_no_info = (TextView) findViewById(R.id.tv_no_info);
			tv_no_info.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.INVISIBLE);
		} else {
			lv_favorites_list.setAdapter(new ResultAdapter(this));
			lv_favorites_list.setOnItemClickListener(this);
			btn_edit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The lonlat extra puts longitude first, e.g. lon 116.4 and lat 39.9 give "116.4,39.9".
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		POIObject poi = vPois.get(position);
		intentProgress = DialogUtil.dialogProgress(this, getString(R.string.mapnavi_launch_tip));
		Intent intent = new Intent();
		String lonlat = poi.getLon() + "," + poi.getLat();
		intent.putExtra("name", poi.getName());
		intent.putExtra("address", poi.getAddress());
		intent.putExtra("city", poi.getRegionName());
		intent.putExtra("lonlat", lonlat);
		
		//获取我的位置
		MapApplication app = (MapApplication) getApplicationContext();
		Location myloc = app.getLocation();
		// The "loc" extra is added only when the application already has a location.
		if (myloc != null) {
			intent.putExtra("loc", myloc);
		}
		intent.setClass(this, MapNaviActivity.class); 
		startActivityForResult(intent,DISSMISSDIALOG);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the navigation input screen and closes this one instead of returning to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MapNaviInputActivity.class));
			finish();
		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	/**
	 * init runs before super.onResume so the list and edit button reflect deletions made on the
	 * delete screen.
	 */
	@Override
	public void onResume() {
		init();
		super.onResume();
		MapbarExternal.onResume(this);
	}
}
