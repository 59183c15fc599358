/*
 * Starts and cancels the APK download. ACTION_DOWNLAOD reads the SoftUpdateInfo extra, runs a
 * DownloadAPKThread with this receiver as its listener, and marks a download in progress in shared
 * preferences. The thread's stop or error callback clears that mark, and a successful stop opens
 * the installer. ACTION_CANCLE kills the thread and removes the notification.
 */
package com.ellaza.android.mapbarmap1.util.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ellaza.android.mapbarmap1.pojo.SoftUpdateInfo;
import com.ellaza.android.mapbarmap1.util.update.notifi.UpdaetNotificationUtil;

public class DownApkBroadcast extends BroadcastReceiver implements
    DownloadListener {
  public final static String ACTION_DOWNLAOD = "com.ellaza.map.down.do";
  public final static String ACTION_CANCLE = "com.ellaza.map.down.cancle";
  public final static String UPDATE_URL = "http://wireless.update.example/update/";
  public final static String MAPBAR_UPDATE_FILE = "update_maps.apk";
  public static String MAPBAR_DATA_PATH = "/sdcard/mapbar/";

  private SoftUpdateInfo sofInfo;
  /**
   * Static, so a cancel broadcast can reach a download that an earlier onReceive started, even on
   * another receiver object.
   */
  private static DownloadAPKThread thread;
  private Context mContext;
  private UpdaetNotificationUtil notifiUtil;

  @Override
  public void onReceive(Context context, Intent intent) {
	mContext = context;
	if (ACTION_DOWNLAOD.equals(intent.getAction())) {
	  sofInfo = (SoftUpdateInfo) intent
		  .getSerializableExtra(UpdateBroadcastService.BANDLE_SOFTINFO_NAME);
	  thread = new DownloadAPKThread(0, UPDATE_URL + sofInfo.getApkName(),
		  MAPBAR_DATA_PATH, MAPBAR_UPDATE_FILE, "temp.bin", "易行下载",
		  sofInfo.getSize());
	  notifiUtil = new UpdaetNotificationUtil(context, sofInfo);
	  thread.setOnDownloadNotificationListener(notifiUtil);
	  thread.setOnDownloadListener(this);
	  thread.start();
	  // While this flag is true, UpdateBroadcastService skips its update check.
	  PreferenceManager.getDefaultSharedPreferences(mContext).edit()
		  .putBoolean(AlarmUtil.KEY_IS_DOWN_STUATE, true).commit();
	} else if (ACTION_CANCLE.equals(intent.getAction())) {
	  if (thread != null) {
		thread.kill();
	  }
	  // notifiUtil is per instance, so a receiver that did not start the download builds one
	  // without update info just to cancel the notification.
	  if(notifiUtil==null){
		  notifiUtil=new UpdaetNotificationUtil(mContext, null);
	  }
	  notifiUtil.cancelNotifi();
	  thread = null;
	  if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
		  AlarmUtil.KEY_IS_DOWN_STUATE, false)) {
		// 暂时未使用
	  }
	}
  }

  @Override
  public void onDownloadProgress(long nowPoi) {
  }

  /**
   * Runs on the download thread. When the retries run out, onDownLoadError fires first and then
   * this with isSuccess false, so the error notification stays in place.
   */
  @Override
  public void onDownLoadStop(int threadId, boolean isSuccess) {
	if (isSuccess) {
	  if(notifiUtil==null){
		  notifiUtil=new UpdaetNotificationUtil(mContext, null);
	  }
	  notifiUtil.cancelNotifi();
	  UpdateBroadcastService.insertApk(mContext);
	}
	PreferenceManager.getDefaultSharedPreferences(mContext).edit()
		.putBoolean(AlarmUtil.KEY_IS_DOWN_STUATE, false).commit();
  }

  @Override
  public void onDownLoadError(int threadId) {
	try {
	  if(notifiUtil==null){
		  notifiUtil=new UpdaetNotificationUtil(mContext, null);
	  }
	  notifiUtil.showErrorNotifi();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	PreferenceManager.getDefaultSharedPreferences(mContext).edit()
		.putBoolean(AlarmUtil.KEY_IS_DOWN_STUATE, false).commit();
  }
}
