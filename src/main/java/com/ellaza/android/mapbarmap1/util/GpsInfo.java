/*
 * Holds process-wide GPS fix, time, satellite and connection status in public static fields with
 * no methods. Every reader and writer in the process shares one copy, and values persist until
 * something overwrites them.
 */
package com.ellaza.android.mapbarmap1.util;

import java.util.List;

public class GpsInfo {

	/**
	 * The four satellite lists are null until assigned, so readers must check before iterating.
	 */
	public static List<Integer> mSatelliteIDs;
	public static List<Integer> mAzimuths;
	public static List<Integer> mElevationAngles;
	public static List<Integer> mSignalStrengths;

	public static boolean mHasAltitude = false;
	public static boolean mHasSpeed = false;
	public static boolean mHasAccuracy = false;
	public static boolean mHasBearing = false; 

	public static boolean mGpsInit = true;

	public static int mAccuracy = 0;
	
	public static long mTime = 0;
	/**
	 * mLastTime starts at -1, while mTime starts at 0.
	 */
	public static long mLastTime = -1;
	public static int mLatitude = 0;
	public static int mLongitude = 0;
	public static int rLatitude = 0;
	public static int rLongitude = 0;
	
	public static int mAltitude = 0;
	public static float mSpeed = 0.0f;
	
	public static int mBearing = 0;
	
	public static boolean mConnected = false;

	public static int mYear = 0;
	public static int mMonth = 0;
	public static int mDay = 0;

	public static int mHour = 0;
	public static int mMinute = 0;
	public static int mSecond = 0;

	public static boolean bCheckCurrentCountry = false;
	/**
	 * bInCurrentCountry, bShowCellToast and bFirstConnected start true, while the other flags here
	 * start false.
	 */
	public static boolean bInCurrentCountry = true;
	public static boolean bCellConnected = false;
	public static boolean bShowCellToast = true;
	public static boolean bFirstConnected = true;		
	public static boolean bHaveGpsConnected = false;
	public static boolean bRerouteAlert = false;
	
	public static int mNumSatellite = 0;
	public static long mConnectTime = 0;
	public static long mConnectedTime = 0;
	public static boolean bSatelliteSatus = false;

}
