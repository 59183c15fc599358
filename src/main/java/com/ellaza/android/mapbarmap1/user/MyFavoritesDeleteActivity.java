/*
 * Lists saved favourites as a multiple-choice list and deletes the checked ones after
 * confirmation. The ListView owns the checked state, and each row's checkbox only mirrors it.
 * onPause saves the checked positions as "isChecked<position>" in this activity's private
 * preferences and onResume restores them by position. Leaving by the Back key sets flag, so no
 * selection is saved. After a delete, the list is reloaded, or the screen leaves if every row was
 * removed.
 */
package com.ellaza.android.mapbarmap1.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

public class MyFavoritesDeleteActivity  extends MapJumpActivity implements android.view.View.OnClickListener{
	private Vector<POIObject> mPoiList;
	private ListView lv_my_favorites_list;
	private MapApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_favorites_list);
		
		// Private to this activity; it holds only the "isChecked<position>" selection keys.
		sp = getPreferences(Context.MODE_PRIVATE);
		lv_my_favorites_list=(ListView)findViewById(R.id.lv_my_favorites_list);
		lv_my_favorites_list.setFocusable(false);
		
		// Multiple choice makes the ListView record checked positions, which checkDel, delete and
		// onPause read through getCheckedItemPositions.
		lv_my_favorites_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		btn_delete=(ImageButton)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		init();
		
		btn_return=(ImageButton)findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		
		app=(MapApplication)getApplication();
	}
	protected void onStart() {
		super.onStart();
	}

	private ImageButton btn_delete;
	private void init() {
		// Reloads the favourites and sets a new adapter, so the rows are rebuilt from the current
		// stored data.
		mPoiList = FavoriteProviderUtil.getAlls(this,1,FavoriteProviderConfigs.DEFAULT_MARK);
		lv_my_favorites_list.setAdapter(new MListAdapter(this));
	}
	private SharedPreferences sp;
	
	
	private boolean checkDel(boolean r) {
		// The array can hold positions whose value is false, so each value is tested. The dialog
		// opens on the first checked entry, and only its positive button runs delete. With nothing
		// checked, the toast is shown instead.
		SparseBooleanArray arr = lv_my_favorites_list.getCheckedItemPositions();
		if (arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(arr.keyAt(i))) {
					DialogUtil.dialogList(MyFavoritesDeleteActivity.this, getString(R.string.mapbar_prompt),
					new String[] {getString(R.string.dialog_delete_message) }, getString(R.string.button_text_ok),
					getString(R.string.button_text_cancel), null, new DialogUtil.DialogOnClickListener() {
						@Override
						public void onDialogClick(DialogInterface dialog, int whichButton,int source) {
							switch (whichButton) {
								case DialogInterface.BUTTON_POSITIVE:
									
									SharedPreferences.Editor editor = sp.edit(); // 初始化编辑器
									editor.clear();
									delete();
									break;
							}
						}
					});

					return r;
				}
			}
			// 没有选中任何一项
			DialogUtil.showToast(MyFavoritesDeleteActivity.this, R.string.toast_unchoose_delete_msg);
		} else {
			// Alert...
			DialogUtil.showToast(MyFavoritesDeleteActivity.this, R.string.toast_unchoose_delete_msg);
		}

		return r;
	}

	public class MListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list gives an empty list view.
			return mPoiList != null ? mPoiList.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the POIObject; rows read mPoiList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs once
			// per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_favorites_list_item, parent, false);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.checkbox1 = (CheckBox) convertView.findViewById(R.id.checkmark1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(mPoiList!=null&&position<mPoiList.size()){
	
				POIObject poi=mPoiList.elementAt(position);
				String name=poi.getName();
				String regionName=poi.getRegionName();
				// A non-blank region is put in front of the name: region "A" and name "B" give
				// "[A]B".
				if(regionName!=null&&!"".equals(regionName.trim())){
					name="["+regionName+"]"+name;
				}
				holder.text1.setText(name);
				holder.text2.setText(poi.getAddress());
				// The checkbox is set from the ListView's checked state on every bind, so recycled
				// rows never show a stale check.
				holder.checkbox1.setChecked(lv_my_favorites_list.isItemChecked(position));
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView text1;
		TextView text2;
		CheckBox checkbox1;
	}
	
	@Override
	protected void onResume() {
		// Positions with no saved key default to unchecked.
		for (int i = 0; i < lv_my_favorites_list.getCount(); i++) {
			lv_my_favorites_list.setItemChecked(i, sp.getBoolean("isChecked" + i, false));
		}

		lv_my_favorites_list.invalidate();
		super.onResume();
		MapbarExternal.onResume(this);
	}

	private boolean flag=false;
	@Override
	protected void onPause() {

		// Old keys are always cleared and committed first; new ones are written only when the
		// pause did not come from the Back key.
		SharedPreferences.Editor editor = sp.edit(); // 初始化编辑器
		SparseBooleanArray arr = lv_my_favorites_list.getCheckedItemPositions();
		editor.clear();
		editor.commit();
		if(!flag){
			flag=false;
			if (arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					if (arr.get(arr.keyAt(i))) {
						// 按列表位置保存选中状态，与onResume中的读取一致
						editor.putBoolean("isChecked" + arr.keyAt(i), arr.get(arr.keyAt(i)));
						editor.commit();
					}
				}
	
			}
			
		}

		super.onPause();
		MapbarExternal.onPause(this);
	}

	
	private void delete(){
		
		SparseBooleanArray arr = lv_my_favorites_list.getCheckedItemPositions();
		int count=0;
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(arr.keyAt(i))) {
				
				// keyAt gives the list position, which indexes mPoiList because the adapter shows
				// it in order; deletion uses the row's favourite id.
				POIObject poi=mPoiList.elementAt(arr.keyAt(i));
				int id=poi.getFavID();
				FavoriteProviderUtil.deleteSmsByID(this,id);
				count++;
			}
		}
		// The count is compared with the list loaded before deletion: with 3 rows and 3 checked,
		// the screen leaves; with 3 rows and 1 checked, the list reloads with 2.
		if(count==mPoiList.size()){
			goBack(this);
		}else{
			init();
			lv_my_favorites_list.invalidate();
		}
	}
	
	/**
	 * 按键监听
	 * 
	 * @param keyCode
	 *            键盘码
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set before goBack so the onPause that follows skips saving the selection.
			flag=true;
			super.goBack(this);
		} else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_return:
				goBack(this);
				break;
			case R.id.btn_delete:
				// The return value is not used; deletion happens later in the dialog callback.
				checkDel(false);
				break;
			default:
				break;
		}
	}
	
	private ImageButton btn_return;
}
