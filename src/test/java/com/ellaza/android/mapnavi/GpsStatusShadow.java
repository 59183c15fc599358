/*
 * Stands in for LocationManager's GpsStatus calls. Listeners go into a static list. satellites()
 * builds a GnssStatus from {svid, cn0} pairs, keeps it as the latest and signals every listener.
 * getGpsStatus converts that latest status whenever the app asks. The state is static and outlives
 * each test, so reset() has to run before each one.
 */
package com.ellaza.android.mapnavi;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * The platform keeps the GpsStatus API working for an app that targets SDK 14 (as this one does);
 * Robolectric's LocationManager refuses it on SDK 31 and later. This shadow keeps the listeners
 * and hands them the satellites a test reports, as GpsStatus.create makes them from GnssStatus.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	/**
	 * A list, not a set: a listener added twice is called twice, and removing it drops only one
	 * occurrence.
	 */
	private static final List<GpsStatus.Listener> LISTENERS = new ArrayList<GpsStatus.Listener>();
	private static GnssStatus last;

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		LISTENERS.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		LISTENERS.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// The status argument is ignored. Before any satellites() call, or after reset(), this
		// answers null.
		return last == null ? null : (GpsStatus) ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
				ClassParameter.from(GnssStatus.class, last), ClassParameter.from(int.class, 1000));
	}

	/** GPS satellites {svid, cn0} as the receiver reports them. */
	public static void satellites(int[]... svs) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int[] sv : svs) {
			// Each satellite has a fixed elevation of 45 and azimuth of 90. It counts as having
			// ephemeris and almanac and as used in the fix, with no carrier frequency and no
			// baseband cn0.
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, sv[0], sv[1], 45, 90, true, true, true, false, 0, false, 0);
		}
		last = b.build();
		// The loop runs over a copy, so a listener that removes itself in its callback does not
		// break it.
		for (GpsStatus.Listener l : new ArrayList<GpsStatus.Listener>(LISTENERS)) {
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}

	public static void reset() {
		LISTENERS.clear();
		last = null;
	}
}
