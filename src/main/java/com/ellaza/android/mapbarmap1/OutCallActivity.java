/*
 * Handles outside launches by reading an "sms" flag from the intent extras. If the static running
 * flag and the sms flag are both set, it brings an existing task of this package to the front and
 * asks it to show the SMS list. Otherwise it starts MapViewActivity and passes the flag on. Both
 * paths call finish, so this activity does not stay on the back stack.
 */
package com.ellaza.android.mapbarmap1;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import java.util.List;

public class OutCallActivity extends Activity {
	
	/**
	 * Static flag read only here; while it is false, launches always fall back to MapViewActivity.
	 */
	public static boolean isAppRuning = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// From API level 11 up no options menu is shown.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean issms=false;
		Intent intent1=getIntent();
		if(intent1!=null){
			 Bundle extras=intent1.getExtras();
			 if(extras!=null)
			 issms=extras.getBoolean("sms");
		}
		if(isAppRuning && issms){
			//如果程序还在运行，将其切换至最前台。
			String packageName = getPackageName();
			String cname  = OutCallActivity.this.getClass().getName();
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Only up to ten running tasks are examined; the first whose top activity belongs to
			// this package and is not this activity is reused.
			List<ActivityManager.RunningTaskInfo> rstis = am.getRunningTasks(10);
			if(rstis != null && rstis.size() > 0){
				for (int i = 0; i < rstis.size(); i++) {
					ActivityManager.RunningTaskInfo rsti = rstis.get(i);
					String tcn = rsti.topActivity.getClassName();
					if(tcn.startsWith(packageName)){
						if(!tcn.equals(cname)){
							
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.ACTION_VIEW); 
							intent.setComponent(rsti.topActivity);
							intent.putExtra("showSmsList", true);
							startActivity(intent);
							finish();
							return;
						}
					} 
				}
			}
		}
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("sms", issms);
		
		startActivity(intent);
		finish();
	}

}
