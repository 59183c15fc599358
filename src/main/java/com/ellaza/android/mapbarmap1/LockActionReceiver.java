package com.ellaza.android.mapbarmap1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.android.mapbarmap1.util.NotificationUtil;

/**
 * 锁屏(屏幕关闭)时, 与按home键一样显示通知并将程序标记为挂起。由LockActionService在代码中注册。
 */
public class LockActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new NotificationUtil(context.getApplicationContext()).showNoti();
		((MapApplication) context.getApplicationContext()).setHangUp(true);
	}
}
