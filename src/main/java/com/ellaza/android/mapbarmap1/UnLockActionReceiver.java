/*
 * Sets the shared MapApplication's hang-up flag to false on every broadcast it gets; the intent's
 * action is never checked, so the filter it was registered with alone decides when this runs.
 */
package com.ellaza.android.mapbarmap1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕点亮时取消程序的挂起标记。由LockActionService在代码中注册。
 */
public class UnLockActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		((MapApplication) context.getApplicationContext()).setHangUp(false);
	}
}
