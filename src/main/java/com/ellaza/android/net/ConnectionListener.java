/*
 * Mirrors BroadcastReceiver.onReceive, so connectivity intents can be passed on unchanged.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;

/** Told of connectivity broadcasts (ConnectivityManager.CONNECTIVITY_ACTION). */
public interface ConnectionListener {
	public void onReceive(Context context, Intent intent);
}
