/*
 * Checks for a newer app version when the update alarm fires. onReceive skips the check while a
 * download is marked in progress; otherwise it posts a request for the update JSON. onResponse
 * parses the reply into softInfo. When its versionCode is higher than the installed one, it
 * messages mHandler, which shows the update notification. insertApk opens the system installer on
 * the downloaded APK.
 */
package com.ellaza.android.mapbarmap1.util.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ellaza.android.mapbarmap1.pojo.NotifiObject;
import com.ellaza.android.mapbarmap1.pojo.SoftUpdateInfo;
import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.mapbarmap1.util.update.notifi.UpdaetNotificationUtil;
import com.ellaza.android.net.HttpHandler;

import java.io.File;

import org.json.JSONObject;

/**
 * 判断是否有更新操作
 * 
 */
public class UpdateBroadcastService extends BroadcastReceiver implements HttpHandler.HttpHandlerListener{
	
	/**
	 * Intent extra key under which DownApkBroadcast reads the SoftUpdateInfo.
	 */
	public final static String BANDLE_SOFTINFO_NAME="update_softInfo_key";
	public final static String UPDATE_JSON_NAME="android_update.json";
	public final static String UPDATE_ADDRESS="http://wireless.update.example/update/";
	private SoftUpdateInfo softInfo = null;
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext=context;
		boolean isDownNitifi=PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(AlarmUtil.KEY_IS_DOWN_STUATE, false);
		if(isDownNitifi){
			return ;
		}
		HttpHandler http=new MapHttpHandler(mContext);
		http.setRequest(UPDATE_ADDRESS + UPDATE_JSON_NAME, HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(true);
		http.setHttpHandlerListener(this);
		http.execute();
	}
	
	@Override
	public void onResponse(int status, String requestId, byte[] data) {
		if(status==200){
			try {
				// If the JSON lacks any of the five keys or fails to parse, softInfo stays null on
				// a fresh receiver. The comparison below then throws, this catch absorbs it, and
				// no notification appears.
				String str = new String(data, "utf-8");
				inintSoft(str);
				int vsersionCode=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				// Only a strictly greater versionCode counts as an update; an equal code does
				// nothing.
				if(softInfo.getVsersionCode()>vsersionCode){
					// The Handler binds to the looper of the thread that created this receiver, so
					// the notification is built there, whatever thread delivers the response.
					mHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 解析更新信息json
	 */
	private void inintSoft(String data) {
		try {
			JSONObject json = new JSONObject(data);
			int newVsersionCode = json.getInt("versionCode");
			String newVsersionName = json.getString("versionName");
			int size = json.getInt("size");
			String apkName = json.getString("apkName");
			String updateDescribe = json.getString("updateDescribe");
			softInfo = new SoftUpdateInfo();
			softInfo.setVsersionName(newVsersionName);
			softInfo.setVsersionCode(newVsersionCode);
			softInfo.setSize(size);
			softInfo.setApkName(apkName);
			softInfo.setUpdateDescribe(updateDescribe);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void insertApk(Context mContext) {

		File apkFile = new File(DownApkBroadcast.MAPBAR_DATA_PATH
				+ DownApkBroadcast.MAPBAR_UPDATE_FILE);
		// If the APK file is missing, nothing is launched.
		if (apkFile.exists()) {
			Intent intent = new Intent();
			// Needed because the context passed in may not be an Activity, and starting an
			// activity from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);

			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(apkFile), type);
			mContext.startActivity(intent);
		}
	}
	
	
	/**
	 * 弹出更新提示通知
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UpdaetNotificationUtil notifiUtil=new UpdaetNotificationUtil(mContext,softInfo);
			notifiUtil.inintNotifi(new NotifiObject("易行提示", softInfo.getSize(), 0L));
		}
	};
}
