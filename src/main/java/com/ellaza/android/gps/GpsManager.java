/*
 * Singleton that starts GPS replay from a recorded file and forwards each fix it receives to
 * NaviController. Construction obtains the controller, registers itself as the GPSDebug listener
 * and calls init. destroy tears down both and clears the singleton, so the next getInstance starts
 * afresh.
 */
package com.ellaza.android.gps;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;

import com.ellaza.android.mapnavi.LocationHandlerListener;
import com.ellaza.android.navi.NaviController;

public class GpsManager implements LocationHandlerListener {
	private GPSDebug mGPSDebug;
	private static GpsManager mGpsManager;
	private NaviController mNaviController;

	private GpsManager(Context context, String dataFile) {
		mNaviController = NaviController.getInstance(context);
		mGPSDebug = GPSDebug.getInstance(this, dataFile);
		mGPSDebug.init();
	}

	public void destroy() {
		if (mGPSDebug != null) {
			mGPSDebug.destroy();
			mGPSDebug = null;
		}
		if (mNaviController != null) {
			mNaviController.destroy();
			mNaviController = null;
		}
		mGpsManager = null;
	}

	/**
	 * dataFile matters only on creation; later calls return the existing instance.
	 */
	public static GpsManager getInstance(Context context, String dataFile) {
		if (mGpsManager == null) {
			mGpsManager = new GpsManager(context, dataFile);
		}
		return mGpsManager;
	}

	@Override
	public void onLocationChanged(Location loc, boolean bFilter) {
		if (mNaviController != null) {
			mNaviController.onLocationChanged(loc, bFilter);
		}
	}

	@Override
	public void setSatelliteSatus(GpsStatus status) {

	}

}
