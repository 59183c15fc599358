/*
 * Declares a broadcast receiver whose onReceive body is empty, so any broadcast delivered to it is
 * ignored.
 */
package com.ellaza.android.mapnavi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MapNaviBroadcastReceiver extends BroadcastReceiver {	

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
