/*
 * Shows the saved favorites as a multi-select list and deletes the rows the user ticks. init loads
 * the favorites into mPoiList and attaches MListAdapter, which draws each row's checkbox from the
 * ListView's own checked state. The delete button runs checkDel. It asks for confirmation only if
 * at least one row is checked, and a confirmed delete calls delete. delete removes each checked
 * favorite by its ID. It then closes the screen if every row was removed, or reloads the list
 * otherwise.
 */
package com.ellaza.android.mapnavi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

/**
 * 导航-收藏-删除
 *
 */
public class NaviFavoritesDeleteActivity extends Activity implements View.OnClickListener  {
	/**
	 * Caches a row's two text views and checkbox so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
        TextView text1;
        TextView text2;
        CheckBox checkbox1;
    }
	
	/**
	 * Favorites in display order; list positions index straight into it, so it must match the
	 * adapter's data.
	 */
	private Vector<POIObject> mPoiList ;
	private ListView lv_my_favorites_list;
	private ImageButton btn_delete;
	private ImageButton btn_return;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_favorites_list);
		lv_my_favorites_list = (ListView) findViewById(R.id.lv_my_favorites_list);
		lv_my_favorites_list.setFocusable(false);
		// Multiple choice mode makes the ListView track checked positions, which getView and
		// delete both read.
		lv_my_favorites_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		init();
		//返回
		btn_return = (ImageButton) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		// Reloads the favorites and replaces the adapter, so rows are rebuilt from fresh data.
		mPoiList = FavoriteProviderUtil.getAlls(this, 1, FavoriteProviderConfigs.DEFAULT_MARK);
		lv_my_favorites_list.setAdapter(new MListAdapter(this));
	}

	public class MListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Returns 0 while mPoiList is null, so the list is empty instead of failing.
         */
        public int getCount() {
        	int ret = 0;
        	if (mPoiList != null)
        		ret = mPoiList.size();
        	return ret;
        }

        /**
         * Returns the position itself rather than the POIObject.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Inflates a new row only when no recycled view is given, storing the holder as the view's
         * tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
    		
            ViewHolder holder;
            
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_favorites_list_item, parent, false);

                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.checkbox1 = (CheckBox)convertView.findViewById(R.id.checkmark1);


                convertView.setTag(holder);
            } else {
               holder = (ViewHolder) convertView.getTag();
             }
            if(mPoiList != null && position < mPoiList.size()) {
            	POIObject poi = mPoiList.elementAt(position); 			
      			String name = poi.getName();
      			String regionName = poi.getRegionName();
      			// A non-blank region is prefixed in brackets, e.g. region "Beijing" and name
      			// "Park" show as "[Beijing]Park".
      			if(regionName != null && !"".equals(regionName.trim())) {
      				name = "["+regionName+"]" + name;
      			}
      			holder.text1.setText(name);
      			holder.text2.setText(poi.getAddress());
      			// The checkbox mirrors the ListView's checked state so recycled rows don't keep
      			// another row's tick.
      			holder.checkbox1.setChecked(lv_my_favorites_list.isItemChecked(position));
            }
            return convertView;
        }
   }
	
	/**
	 * Returns b unchanged. The checked-positions array can hold positions that were unchecked
	 * again with value false, so each value is tested, and the first true one opens the confirm
	 * dialog.
	 */
	private boolean checkDel(boolean b){	
		SparseBooleanArray t = lv_my_favorites_list.getCheckedItemPositions();
        if (t.size()>0){
        	for(int k=0;k<t.size();k++){
    			if(t.get(t.keyAt(k))) {
    				String[] items = new String[1];
    				items[0] = getString(R.string.dialog_delete_message);
    				DialogUtil.dialogList(this,getString(R.string.mapbar_prompt), 
    						items, 
    						getString(R.string.button_text_ok), 
    						getString(R.string.button_text_cancel),null,
    						new DialogUtil.DialogOnClickListener(){
    							public void onDialogClick(DialogInterface dialog, int whichButton,int arg2){
    				    	        switch(whichButton){
    				    	        case DialogInterface.BUTTON_POSITIVE:
    				    	        	delete();
    				    	        	break;
    				    	        case DialogInterface.BUTTON_NEGATIVE:
    				    	        	break;
    				    	        }
    				            }  
    				    });
    				return b;
    			}
    		}
        	// Reached when every recorded position is unchecked, which is treated like no
        	// selection.
        	DialogUtil.showToast(this, R.string.toast_unchoose_delete_msg);
        } else {
        	DialogUtil.showToast(this, R.string.toast_unchoose_delete_msg);
        }	
		return b;
	}
	
	/**
	 * Sets every row to toselect and redraws the list.
	 */
	private void selectall(boolean toselect){
		
		for (int i = 0; i < lv_my_favorites_list.getCount(); i++) {
			lv_my_favorites_list.setItemChecked(i, toselect);
		}
		lv_my_favorites_list.invalidate();
		
	}
	
	/**
	 * Deletes each checked favorite by its favorite ID, counting deletions. If the count equals
	 * the list size, nothing is left and the screen closes; otherwise the list is reloaded.
	 */
	private void delete() {
		SparseBooleanArray t = lv_my_favorites_list.getCheckedItemPositions();
		int nCount = 0;
		for (int k = 0; k < t.size(); k++) {
			if (t.get(t.keyAt(k))) {
				POIObject poi = mPoiList.elementAt(t.keyAt(k));
				int favoriteID = poi.getFavID();
				FavoriteProviderUtil.deleteSmsByID(this, favoriteID);
				nCount++;
			}
		}
		if(nCount == mPoiList.size()) {
			onBackPressed();
			finish();
		}else {
			init();
			lv_my_favorites_list.invalidate();
		}
	}
	
	/**
	 * Back closes the screen; delete only asks for confirmation through checkDel, whose return
	 * value is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
        case R.id.btn_return:
        	onBackPressed();
        	finish();
        	break;
        case R.id.btn_delete:
        	checkDel(false);
        	break;
        }		
	}
	/**
	 * Reports pause and resume to the statistics hooks.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
}
