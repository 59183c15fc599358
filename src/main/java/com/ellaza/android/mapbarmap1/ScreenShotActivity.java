/*
 * Shows a screenshot of the application's shared map view. onCreate shows a progress dialog and
 * posts message 1 to mHandler, which passes the map view and that same handler to
 * ScreenShot.shoot. A message 555 that carries a true Boolean leads to message 0. Message 0
 * dismisses the dialog, decodes the saved PNG from the share directory into mBitmap and displays
 * it, or shows a toast when decoding gives null. The share button sends the same file path to
 * ShareDialogActivity, and onDestroy recycles the bitmap.
 */
package com.ellaza.android.mapbarmap1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.util.ScreenShot;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class ScreenShotActivity extends MapJumpActivity implements View.OnClickListener{
	private ImageView iv_screenshot;
	private TextView tv_title;
	private Button btn_return;
	private Bitmap mBitmap;
	private ProgressDialog mDialog;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On API level 11 and above no options menu is created; older levels defer to the parent.
		return Integer.parseInt(Build.VERSION.SDK)>=11?false:super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot);
		iv_screenshot=(ImageView) findViewById(R.id.iv_screenshot);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.map_screenshot_bitmap);
		btn_return=(Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.screen_loading));
		mDialog.show();
		// Posting the capture instead of calling it here lets onCreate finish and the dialog show
		// before the shot is taken.
		mHandler.sendEmptyMessage(1);
	}
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.btn_share:
			(((MapApplication)this.getApplication())).setFrom_screen(true);
			Intent share_intent = new Intent(this,ShareDialogActivity.class);
			// Share type 22 and the file path tell the share dialog what to send; the path must
			// match the one decoded in message 0.
			share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE,22);
			share_intent.putExtra(Configs.EXTRA_FILE_PATH, "/sdcard/mapbar/share/"+ScreenShot.PNGSAVANAME);
			startActivity(share_intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// The back key and the return button both leave through goBack rather than finishing
			// directly.
			super.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			super.goBack(this);
			break;

		default:
			break;
		}
	}

	public Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mDialog != null) {
					try {
						// Exceptions from dismiss are only logged, so the bitmap is still loaded.
						mDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mBitmap=BitmapFactory.decodeFile("/sdcard/mapbar/share/"+ScreenShot.PNGSAVANAME);
				if(mBitmap!=null){
					iv_screenshot.setImageBitmap(mBitmap);
				}else{
					Toast.makeText(ScreenShotActivity.this, "\u622a\u56fe\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
				break;
			case 555:
				// msg.obj must be a Boolean here; a false result sends nothing further.
				boolean result=(Boolean) msg.obj;
				if(result){
					mHandler.sendEmptyMessage(0);
				}
				break;
			case 1:
				MapApplication ma = (MapApplication)getApplication();
				ScreenShot.shoot(ma.getMapView(), mHandler);
				break;
			}
		};
	};

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBitmap!=null){
			// Recycling frees the bitmap's pixel memory once the activity is gone, and clearing
			// the field keeps it from being used again.
			mBitmap.recycle();
			mBitmap=null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
}
