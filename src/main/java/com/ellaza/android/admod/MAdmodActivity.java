/*
 * Shows a list whose first rows are plain text and whose last two rows each inflate a layout
 * holding an ad view, next to a standalone ad view that a close icon can hide. onCreate wires up
 * the standalone ad and uses mHander to show the close icon one second later. It then fills the
 * list through ResultAdapter and lets a button pass the typed text to that ad as a keyword. Hiding
 * the ad with GONE also makes it stop listening for new ad data.
 */
package com.ellaza.android.admod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.ads.AdView;
import com.ellaza.android.mapbarmap1.R;

public class MAdmodActivity extends Activity implements View.OnClickListener{

	private AdView adView;
	private ImageView iv_close;
	private ListView lv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_bar_display_options_custom);
		adView = (AdView)findViewById(R.id.admod_ad);
		if(adView != null){
			adView.enableLocation();
			adView.setVisibility(View.VISIBLE);
			lv = (ListView)findViewById(R.id.lv);
			iv_close = (ImageView)findViewById(R.id.admod_close);
			iv_close.setOnClickListener(this);
			// Message 999 is the only one mHander handles; one second from now it reveals the
			// close icon.
			mHander.sendEmptyMessageDelayed(999, 1000);
		}
		String[] arrs = new String[]{"Item1","Item2"};
		// lv is assigned only inside the block above, so this line needs the ad view to have been
		// found in the layout.
		lv.setAdapter(new ResultAdapter(MAdmodActivity.this, arrs));
		Button button = (Button)findViewById(R.id.botton);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText et = (EditText)findViewById(R.id.et_key);
				final String etv = et.getText().toString();
				// setKeyWord treats blank text as leaving keyword mode, and refreshes the ad only
				// when the text differs from the stored keyword.
				adView.setKeyWord(etv);
			}
			
		});
	}
	
	public Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 999:
				iv_close.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch(id){
		case R.id.admod_close:
			// Setting GONE also makes the ad view drop its data listener, so it gets no new ads
			// while closed.
			adView.setVisibility(View.GONE);
			iv_close.setVisibility(View.GONE);
			break;
		}
		
	}
	
	

	/**
	 * Puts two ad rows after the text rows: with the two strings above, the count is 4, positions
	 * 0 and 1 are text and positions 2 and 3 are ads.
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] mPois = null;
		private int nTotalPage =1;
		private int nCurrentCount =0;
		private int mCount;
		public ResultAdapter(Context context,String[] vPois){
			mInflater = LayoutInflater.from(context);
			mPois = vPois;
			// The +2 reserves positions nCurrentCount and nCurrentCount+1 for the two ad rows.
			mCount = vPois.length+2;
			nCurrentCount = vPois.length;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			// The position itself, boxed, serves as the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		     
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent)       
		  {
			  if(position <nCurrentCount){
				  ViewHolder holder;
					if (convertView == null) {

						convertView = new TextView(MAdmodActivity.this);
						AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, 48);
						convertView.setLayoutParams(vlp);

						holder = new ViewHolder();
						holder.text1 = ((TextView) convertView);
						holder.text1.setGravity(Gravity.CENTER_VERTICAL);

						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					if (mPois != null && position < mPois.length) {
						holder.text1.setText(mPois[position]);
						holder.text1.setTextSize(16);
						holder.text1.setTextColor(Color.WHITE);
					}
			  }else if(position < nCurrentCount+2){
				  ViewAdHolder holder;
					if (convertView == null) {
						
						// Only the last ad row turns on location for its ad; the other ad row
						// inflates the same layout without it.
						if(position == (nCurrentCount+1)){
							convertView = mInflater.inflate(R.layout.activity_add_comment, null);
							holder = new ViewAdHolder();
							holder.ad = (AdView) convertView.findViewById(R.id.admod);
							holder.ad.enableLocation();
							convertView.setTag(holder);
						}else{
							convertView = mInflater.inflate(R.layout.activity_add_comment, null);
							holder = new ViewAdHolder();
							holder.ad = (AdView) convertView.findViewById(R.id.admod);
							convertView.setTag(holder);
						}
					} else {
						holder = (ViewAdHolder) convertView.getTag();
					}
					
					if(holder != null && holder.ad != null){
						holder.ad.setVisibility(View.VISIBLE);
					}
			  }
				
		   convertView.setId(position);		
		   return convertView;
		          
		  }


		 class ViewHolder {
			TextView text1;
		}
		 
		 class ViewAdHolder {
				AdView ad;
			}
		
		 /**
		  * Separate types keep recycled rows matched to their holder, so a text row never receives
		  * a view tagged with a ViewAdHolder. Type 2 is never reached, because the count stops at
		  * nCurrentCount+2.
		  */
		 @Override
		 public int getItemViewType(int position)
		 {
		       
			 if(position < nCurrentCount){
				 return 0;
			 }else if(position<nCurrentCount+2){
				return 1; 
			 }else{
				return 2; 
			 }
			     
		 }
		     
		 /**
		  * nTotalPage stays 1 and mCount is at least 2, so this returns 2, matching the two types
		  * getItemViewType gives.
		  */
		 @Override
		 public int getViewTypeCount()
		 {
			  if(mCount==0){
		      return 0;
		  }
			  if(nTotalPage==1){
		      return 2;
		  }else{
		      return 3;
		  }
		     
		
		 }	
	}
}
