/*
 * Runs as a started service that watches system broadcasts while the app is alive. onCreate
 * registers receivers for close-system-dialogs, screen-on and screen-off, and onDestroy
 * unregisters the same three instances. The close-dialogs receiver reacts only to the home key. It
 * then inspects the second most recent task, and if its top activity belongs to the app, a chooser
 * or resolver, or the stock launcher, it shows a notification and marks the application as hung
 * up.
 */
package com.ellaza.android.mapbarmap1;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ellaza.android.mapbarmap1.util.NotificationUtil;

import java.util.List;

public class LockActionService extends Service {
	public UnLockActionReceiver unlockReceiver;
	public LockActionReceiver lockReceiver;
	/** 监听home键退出程序**/
	public CloseSystemDialogsIntentReceiver mCloseSystemDialogsReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter_dialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mCloseSystemDialogsReceiver = new CloseSystemDialogsIntentReceiver();
		registerReceiver(mCloseSystemDialogsReceiver, filter_dialog);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		unlockReceiver = new UnLockActionReceiver();
		lockReceiver = new LockActionReceiver();
		registerReceiver(unlockReceiver, filter);
		registerReceiver(lockReceiver, filter2);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receivers are unregistered in onDestroy using the same instances registered in
		// onCreate.
		unregisterReceiver(mCloseSystemDialogsReceiver);
		unregisterReceiver(unlockReceiver);
		unregisterReceiver(lockReceiver);
	}

	/**
	 * 当点击home键时，显示通知并将程序标记为挂起
	 * 
	 */
	private class CloseSystemDialogsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Only a reason extra equal to homekey is handled; any other reason, or none, is
			// ignored.
			if ("homekey".equals(reason)) {
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Requests at most two recent tasks. With fewer than two there is no second task
				// to check, so the receiver returns.
				List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(2);
				if (list == null || list.size() < 2) {
					return;
				}
				// Index 1 is the task just below the most recent one.
				ComponentName currentActivityInfo = list.get(1).topActivity;
				// Matching is done on substrings of the component's string form, so any activity
				// whose name contains one of these four texts counts.
				if (currentActivityInfo.toString().contains("com.ellaza.android.mapbarmap1")
						||currentActivityInfo.toString().contains("com.android.internal.app.ChooserActivity")
						||currentActivityInfo.toString().contains("com.android.internal.app.ResolverActivity")
						||currentActivityInfo.toString().contains("com.android.launcher.Launcher")){
					//显示notification
					NotificationUtil util = new NotificationUtil(
							LockActionService.this.getApplicationContext());
					util.showNoti();
					// The hang-up flag is set on the application object, which is where other code
					// can read it.
					MapApplication ma=(MapApplication)LockActionService.this.getApplication();
					ma.setHangUp(true);
				}
			}
		
		}

	}

}
