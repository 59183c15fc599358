/*
 * Declares the callbacks a location source uses to pass on a fix, flagged as GPS or not, and
 * satellite status.
 */
package com.ellaza.android.mapnavi;

import android.location.GpsStatus;
import android.location.Location;

public interface LocationHandlerListener {
	void onLocationChanged(Location location ,boolean isGps);
	void setSatelliteSatus(GpsStatus status);	
}
