/*
 * Shows and updates a single status-bar notification for a software-update download, using a
 * custom RemoteViews layout with a title, a progress bar, size text and download/cancel buttons.
 * inintNotifi builds the notification and keeps it and its view in fields. updateNotifi edits
 * those same objects, so inintNotifi must run first. Every call posts under the same id, so each
 * one replaces what is shown; showErrorNotifi swaps in a plain failure message and cancelNotifi
 * removes it. Button taps go out as broadcasts to DownApkBroadcast.
 */
package com.ellaza.android.mapbarmap1.util.update.notifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.NotifiObject;
import com.ellaza.android.mapbarmap1.pojo.SoftUpdateInfo;
import com.ellaza.android.mapbarmap1.util.update.DownApkBroadcast;

/**
 * 软件更新通知栏
 */

public class UpdaetNotificationUtil implements NotificationListener{
	private Context mContext;
	private SoftUpdateInfo mUpdateInfo;
	
	/**
	 * Every notify and cancel call in this class uses this one id, so there is never more than one
	 * update notification.
	 */
	private int NOTIFI_ID = 179258;
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private RemoteViews contentView;
	
	public UpdaetNotificationUtil(Context mContext_, SoftUpdateInfo softInfo){
		mContext = mContext_;
		mUpdateInfo = softInfo;
		notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void inintNotifi(NotifiObject notifiObj) {
		int icon = R.drawable.stat_sys_download_anim0;
		CharSequence tickerText = "图吧地图更新";
		long when = System.currentTimeMillis();
		
		// Creates the notification and content view that updateNotifi later edits in place.
		notification = new Notification(icon, tickerText, when);
		contentView = new RemoteViews(mContext.getApplicationContext().getPackageName(), R.layout.layer_notifi_item);
		contentView.setTextViewText(R.id.text1, notifiObj.getTitle());							//标题
		contentView.setProgressBar(R.id.progress_horizontal, 100, 0, false);					//进度条值
		// The bar and the size text start hidden: GONE drops the bar from the layout, while
		// INVISIBLE on text2 keeps its space.
		contentView.setViewVisibility(R.id.progress_horizontal, View.GONE);					//进度条隐藏
		
		contentView.setTextViewText(R.id.text2, "0KB/0KB");
		contentView.setViewVisibility(R.id.text2, View.INVISIBLE);
		contentView.setTextViewText(R.id.text3, "软件已经更新，请升级下载。");

		Intent downIntent = new Intent(mContext, DownApkBroadcast.class);
		downIntent.putExtra("update_softInfo_key", mUpdateInfo);
		downIntent.setAction("com.ellaza.map.down.do");
		// The download and cancel intents share request code 0 but differ by action, which keeps
		// their PendingIntents distinct; only the download one carries the update info extra.
		PendingIntent doPend = PendingIntent.getBroadcast(mContext, 0, downIntent, 0);
		contentView.setOnClickPendingIntent(R.id.btn_down_apk, doPend);
		
		Intent cancleIntent = new Intent(mContext, DownApkBroadcast.class);
		cancleIntent.setAction("com.ellaza.map.down.cancle");
		PendingIntent canclePend = PendingIntent.getBroadcast(mContext, 0, cancleIntent, 0);
		contentView.setOnClickPendingIntent(R.id.btn_cancle_apk, canclePend);
		
		notification.contentView = contentView;
		// Tapping the notification body dismisses it and fires contentIntent, an action-less
		// broadcast to the same receiver.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		final Intent in = new Intent(mContext,DownApkBroadcast.class);
		PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, in, 0);
		notification.contentIntent = contentIntent;
		
		notificationManager.notify(NOTIFI_ID, notification);
	}
	
	@Override
	public void updateNotifi(NotifiObject notifiObj) {
		String localUnit = "MB";
		String serverUnit = "MB";
		// Dividing by a tenth of a MB, truncating, then dividing by 10 keeps one decimal:
		// 5,500,000 bytes / 104,857.6 = 52.45, giving 52 and then 5.2 MB. Values under 0.1 MB redo
		// this in KB, e.g. 50,000 bytes gives 48.8 KB.
		float fileSize = (int)(notifiObj.getFileSize()/(1024*1024*0.1))/10f;
		if(fileSize < 0.1){
			fileSize = (int)(notifiObj.getFileSize()/(1024*0.1))/10f;//单位为KB,转换数据为1位小数点
			serverUnit = "KB";
		}
		
		float localFileSize = (int)(notifiObj.getLocalFileSize()/(1024*1024*0.1))/10f;//单位为MB
		if(localFileSize < 0.1){
			localFileSize = (int)(notifiObj.getLocalFileSize()/(1024*0.1))/10f;//单位为KB,转换数据为1位小数点
			localUnit = "KB";
		}
		
		String datePb = localFileSize + localUnit + " / " + fileSize + serverUnit;//下载进度
		
		// Multiplying by the long 100L first keeps the product from wrapping for large files; e.g.
		// 2,621,440 of 5,242,880 bytes gives 50.
		int progress = (int) (100L * notifiObj.getLocalFileSize() / notifiObj.getFileSize());// 百分比
		
		//正在下载时可操作控件
		contentView.setViewVisibility(R.id.progress_horizontal, View.VISIBLE);
		contentView.setViewVisibility(R.id.text2, View.VISIBLE);
		// Once progress arrives, the download button and prompt text are removed and the bar and
		// size text are shown.
		contentView.setViewVisibility(R.id.btn_down_apk, View.GONE);
		contentView.setViewVisibility(R.id.text3, View.GONE);
		
		contentView.setProgressBar(R.id.progress_horizontal, 100, progress, false);
		contentView.setTextViewText(R.id.text2, datePb);
		
		notification.contentView = contentView;
		notificationManager.notify(NOTIFI_ID, notification);
	}

	@Override
	public void cancelNotifi() {
		notificationManager.cancel(NOTIFI_ID);
	}
	
	/**
	 * 显示错误的Notifi
	 */
	public void showErrorNotifi(){
		// Replaces the custom-view notification with a plain one under the same id, so the
		// progress view disappears.
		notification = new Notification(R.drawable.sym_action_clew, "", System.currentTimeMillis());

		PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, DownApkBroadcast.class), 0);
		notification.setLatestEventInfo(mContext,"图吧提示" , "下载失败，请稍后重试", contentIntent);
		
		notificationManager.notify(NOTIFI_ID, notification);
	}
}
