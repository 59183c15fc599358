/*
 * Restarts the daily update alarm after boot, or after a package event naming this app, and clears
 * the first-alarm flag on every broadcast it receives.
 */
package com.ellaza.android.mapbarmap1.util.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * 开机启动接受 或自身升级后启动
 * 
 */
public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
	PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putBoolean(AlarmUtil.KEY_IS_FIRST_ALARM, false).commit();
	  // 开机启动完毕后启动
	if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
	  AlarmUtil.startUpdateAlarm(context);
	}else{
	 	// Drops the first eight characters of the data string and compares the rest with this
	 	// app's package name.
	 	String packageName=intent.getDataString().substring(8);
	 	if(packageName.equals(context.getPackageName())){
	 		AlarmUtil.startUpdateAlarm(context);
	 	}
	}
  }

}
