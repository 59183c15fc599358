/*
 * Lazily builds one process-wide holder of the ConnectivityManager, taken from the application
 * context so no Activity is held. getInstance is synchronized, so concurrent first calls still
 * create only one instance.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The one ConnectivityManager that the map downloads and the app's HTTP handlers ask for the
 * active network.
 */
public class ConnectivityProvider {
	private static ConnectivityProvider instance;

	private final ConnectivityManager connectivityManager;

	private ConnectivityProvider(Context context) {
		connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized ConnectivityProvider getInstance(Context context) {
		// The context of the first call wins; contexts passed later are ignored.
		if (instance == null) {
			instance = new ConnectivityProvider(context);
		}
		return instance;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	/** Connectivity is gone: ends the mobile network feature (WAP) that a request may have started. */
	public void stopUsingNetworkFeature() {
		try {
			connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		} catch (Throwable e) {
			// removed on newer systems: nothing was started
		}
	}
}
