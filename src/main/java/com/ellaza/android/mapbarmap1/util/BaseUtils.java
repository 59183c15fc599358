/*
 * Static helpers that report whether a package is known to the package manager and whether the
 * active network is connected.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseUtils {
	
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept; a
			// NameNotFoundException means the package is unknown and gives false.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 检查是否有网络
	 * @param context
	 * @return
	 */
	public static boolean hasNetwork(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
		.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		}
		return activeNetInfo.isConnected();
	}

}
