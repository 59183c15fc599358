/*
 * Posts and clears one ongoing status-bar notification that leads back into the app once its
 * activities leave the foreground. showNoti asks checkAppRuning whether an activity under
 * com.ellaza.android is on top. If none is, it reads the top activity of the second running task
 * to pick which screen the notification reopens, and passes that to showNotification.
 * showNotification and cancelNotify share NOTIFY_ID and toggle MapApplication's notify flag, so a
 * cancel removes exactly what a show posted.
 */
package com.ellaza.android.mapbarmap1.util;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;

public class NotificationUtil {
	
	/**
	 * One id is used for both notify and cancel; posting again with the same id replaces the
	 * existing notification instead of adding a second one.
	 */
	private int NOTIFY_ID = 110;
	private Context context;
	private MapApplication app;
	private ComponentName mLaunchName;
	private final String APP_NAME = "com.ellaza.android.mapbarmap1";
	private final String APP_MAIN_ACTIVITY = "com.ellaza.android.mapbarmap1.MapViewActivity";
	
	public NotificationUtil(Context context){
		this.context = context;
	}
	
	public void showNoti(){
		// Posts only when checkAppRuning is false, meaning no com.ellaza.android activity is in
		// front.
		if(!checkAppRuning()&&context.getPackageName().startsWith("com.ellaza.android.mapbarmap1")){
			// Task 0 is the one in front and task 1 is the one behind it, whose top activity
			// decides the target; with fewer than two tasks the empty name falls through to the
			// main activity.
			List<RunningTaskInfo>  runningTaskInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(2); 
		    String activity_name = runningTaskInfo.size() > 1 ? runningTaskInfo.get(1).topActivity.getClassName() : "";
		    if (activity_name.contains("ScreenShotActivity")) {
				mLaunchName = new ComponentName(context,APP_NAME+".ScreenShotActivity");
			} else if(activity_name.contains("MyCommentActivity")){
				mLaunchName = new ComponentName(context,APP_NAME+".search.MyCommentActivity");
			} else {
				mLaunchName = new ComponentName(context,APP_MAIN_ACTIVITY);
			}
		    showNotification(NOTIFY_ID,mLaunchName);
		}
	}
	
	private void showNotification(int id,ComponentName component) {
		app = (MapApplication) this.context.getApplicationContext();
		app.setNotify(true);
		app.setHome(true);
        Notification notification = new Notification(R.drawable.notification_icon, context.getResources().getString(R.string.app_name),
        		System.currentTimeMillis() );
		Intent mIintent = new Intent(Intent.ACTION_MAIN);  
		mIintent.addCategory(Intent.ACTION_VIEW);     
		mIintent.setComponent(component);  
		// SINGLE_TOP reuses the target activity when it is already on top of its task rather than
		// stacking a new copy.
		mIintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIintent, 0);  
		notification.setLatestEventInfo(context, context.getString(R.string.app_name), context.getString(R.string.app_running), contentIntent);
		// ONGOING keeps the entry from being swiped away, while AUTO_CANCEL removes it once the
		// user taps it.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		nm.notify(id, notification);		
	}
	
	/**
	 * Returns true only when the front activity's class starts with com.ellaza.android. This
	 * package's SysErrDialogActivity counts as not running. Any exception while reading tasks also
	 * gives false.
	 */
	public boolean checkAppRuning() {
		boolean mRunAPk = false;
		String mTmpPkg = "";
		try {
			mTmpPkg = context.getPackageName();
			List<ActivityManager.RunningTaskInfo> mRunTaskInfo = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningTasks(1);

			// class name of the activity currently in front
			String mclassName = mRunTaskInfo.get(0).topActivity.getClassName();
			if (mclassName != null&&mclassName.equals(mTmpPkg + ".SysErrDialogActivity")) {
				
			} else {
				if(mclassName != null&&mclassName.startsWith("com.ellaza.android")){
					mRunAPk = true;
					
				}
			}
		} catch (Exception mExcept) {
			mExcept.printStackTrace();

		}

		return mRunAPk;
	}
	
	public void cancelNotify(){
		 NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 nm.cancel(NOTIFY_ID);
	     // Only notify is reset here; the home flag that showNotification set stays true.
	     app = (MapApplication) context.getApplicationContext();
		 app.setNotify(false);
	}

}
