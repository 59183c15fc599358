/*
 * Records live GPS fixes as comma-separated lines and replays such a file back to a listener.
 * writeGPSdata appends one line per Location to a timestamped file under dataPath, opening it on
 * the first call, and close releases it. For replay, getInstance sets the listener, init loads the
 * file into memory and starts a thread whose run loop parses each line and posts to a Handler that
 * passes mLocation to the listener. The loop sleeps for the gap between consecutive recorded
 * times. bEndRun is the run flag shared by init, restart, destroy and the loop.
 */
package com.ellaza.android.gps;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ellaza.android.mapnavi.LocationHandlerListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * GPS调试类
 */
public class GPSDebug implements Runnable {

	/**
	 * Created once by getInstance; destroy clears it so the next getInstance builds a fresh one.
	 */
	private static GPSDebug mGPSDebug;
	/**
	 * Recording stream shared by both writeGPSdata overloads; null before the first write and
	 * after close.
	 */
	private static OutputStream osGPS;
	private static LocationHandlerListener mListener;
	/**
	 * Counts one-second start-up ticks until bBeginRead, then holds the index of the next line in
	 * vGpsData.
	 */
	private int runNum = 0;
	private boolean bEndRun = false;
	/**
	 * After this many ticks the first line seeds currentTime and replay begins.
	 */
	private int beginNum = 2;
	private String mFile;
	private int totalCount;
	private boolean bBeginRead = false;
	private long currentTime = 0;
	private Vector<String> vGpsData;
	private Location mLocation;
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the listener runs there,
	 * not on the replay thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mListener != null) {
				mListener.onLocationChanged(mLocation, false);
			}
		}
	};
	/**
	 * Added to every replayed fix: a recorded 39.9, 116.4 replays as 39.90136, 116.40619.
	 */
	private double mGPSOffsetLon = 0.00619;
	private double mGPSOffsetLat = 0.00136;

	private GPSDebug(LocationHandlerListener listener, String pFile) {
		this.mListener = listener;
		this.mFile = pFile;
	}

	/**
	 * An existing instance is returned unchanged, keeping its first file; only the listener is
	 * replaced.
	 */
	public static GPSDebug getInstance(LocationHandlerListener listener,
			String pFile) {
		if (mGPSDebug == null) {
			mGPSDebug = new GPSDebug(listener, pFile);
		}
		mListener = null;
		mListener = listener;
		return mGPSDebug;
	}

	public void init() {
		if (!bEndRun) {
			bEndRun = true;
			readGPSdata();
			new Thread(this).start();
		}
	}

	/**
	 * Unlike init, does not reload the file, so vGpsData and runNum carry over.
	 */
	public void restart() {
		if (!bEndRun) {
			bEndRun = true;
			new Thread(this).start();
		}
	}

	public void setListener(LocationHandlerListener listener) {
		mListener = listener;
	}

	public void destroy() {
		currentTime = 0;
		isWriteGpsData = false;
		bEndRun = false;
		mGPSDebug = null;
	}

	@Override
	public void run() {
		while (bEndRun) {
			try {
				long time = 1000;
				if (bBeginRead) {
					if (runNum < totalCount) {
						String strLine = vGpsData.elementAt(runNum);
						Location loc = createLocation(strLine);
						// Unparsable lines are skipped at once, without sleeping.
						if (loc == null) {
							runNum++;
							continue;
						}
						long tmpTime = loc.getTime();
						// Fixes at 1000 and 3000 ms dispatch and then sleep 2000 ms; a zero or
						// backward step skips the dispatch and sleeps one second.
						time = tmpTime - currentTime;
						if (time > 0) {
							mHandler.sendEmptyMessage(0);
						} else {
							time = 1000;
						}
						currentTime = tmpTime;
						mLocation = loc;
						runNum++;
					} else {
						bEndRun = false;
					}
				} else {
					runNum++;
					if (runNum == beginNum) {
						bBeginRead = true;
						runNum = 0;
						String strLine = vGpsData.elementAt(runNum);
						mLocation = createLocation(strLine);
						currentTime = mLocation.getTime();
					}
				}
				Thread.sleep(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void close() {
		if (osGPS != null) {
			try {
				osGPS.close();
				osGPS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isWriteGpsData = false;
	public static String naviFile;
	private static String dataPath = "/sdcard/mapbar/gpsdata";

	/**
	 * Line layout: lat, lon, hasAltitude, altitude, hasSpeed, speed, hasBearing, bearing,
	 * hasAccuracy, accuracy, time, satellite count, then id, strength, azimuth and elevation per
	 * satellite. createLocation reads the same indices, so both must change together. A null loc
	 * writes an empty line.
	 */
	public static void writeGPSdata(Location loc) {
		StringBuffer sb = new StringBuffer();
		if (loc != null) {
			try {
				sb.append(loc.getLatitude() + "," + loc.getLongitude() + ","
						+ loc.hasAltitude() + "," + loc.getAltitude() + ","
						+ loc.hasSpeed() + "," + loc.getSpeed() + ","
						+ loc.hasBearing() + "," + loc.getBearing() + ","
						+ loc.hasAccuracy() + "," + loc.getAccuracy() + ","
						+ loc.getTime() + ",");
				Bundle extras = loc.getExtras();
				if (extras != null) {
					int num = extras.getInt("NumSatellite");
					sb.append(num);
					if (num != 0) {
						for (int i = 0; i < num; i++) {
							sb.append("," + extras.getInt("SatelliteID" + i));
							sb.append("," + extras.getInt("SignalStrength" + i));
							sb.append("," + extras.getInt("Azimuth" + i));
							sb
									.append("," + extras.getInt("ElevationAngle"
											+ i));
						}
					}
				} else {
					sb.append(0);
				}
			} catch (Exception exc) {
			}
		}
		writeGPSdata(sb.toString());
	}

	public static void writeGPSdata(String data) {
		// The first write makes the directory (one level only), a file named by the current
		// millis, and naviFile with the same stamp. If opening fails, osGPS stays null and each
		// later call retries.
		if (osGPS == null) {
			isWriteGpsData = true;

			File fl = new File(dataPath);
			if (!(fl.exists() && fl.isDirectory())) {
				fl.mkdir();
			}
			long tmpFile = System.currentTimeMillis();
			String dataFile = dataPath + "/" + tmpFile + ".txt";
			naviFile = dataPath + "/" + tmpFile + "nav.txt";
			File flDebug = new File(dataFile);
			try {
				flDebug.createNewFile();
				osGPS = new FileOutputStream(flDebug);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (osGPS != null) {
			try {
				// Flushed after every line, so the file holds every fix written so far.
				byte[] btGPSdata = (data + "\n").getBytes();
				osGPS.write(btGPSdata);
				osGPS.flush();
			} catch (Exception exc) {
			}
		}
	}

	private Location createLocation(String strLine) {
		try {
			String[] tmpArr = strLine.split(",");
			// At least twelve fields are needed; satellite i starts at index 12 + 4i, e.g.
			// satellite 1 at 16 to 19. Too few satellite fields throw, so the whole line returns
			// null. The has* flags are not read.
			if (tmpArr != null && tmpArr.length > 11) {
				Location location = new Location("agps");
				location.setLatitude(Double.parseDouble(tmpArr[0])
						+ mGPSOffsetLat);
				location.setLongitude(Double.parseDouble(tmpArr[1])
						+ mGPSOffsetLon);
				location.setAltitude(Double.parseDouble(tmpArr[3]));
				location.setSpeed(Float.parseFloat(tmpArr[5]));
				location.setBearing(Float.parseFloat(tmpArr[7]));
				location.setAccuracy(Float.parseFloat(tmpArr[9]));
				location.setTime(Long.parseLong(tmpArr[10]));
				Bundle extras = null;
				int num = Integer.parseInt(tmpArr[11]);
				// With a satellite count of zero, extras stay null.
				if (num > 0) {
					extras = new Bundle();
					extras.putInt("NumSatellite", num);
					for (int i = 0; i < num; i++) {
						extras.putInt("SatelliteID" + i, Integer
								.parseInt(tmpArr[i * 4 + 12]));
						extras.putInt("SignalStrength" + i, Integer
								.parseInt(tmpArr[i * 4 + 12 + 1]));
						extras.putInt("Azimuth" + i, Integer
								.parseInt(tmpArr[i * 4 + 12 + 2]));
						extras.putInt("ElevationAngle" + i, Integer
								.parseInt(tmpArr[i * 4 + 12 + 3]));
					}
				}
				location.setExtras(extras);
				return location;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the whole file from dataPath into memory; totalCount is set only when reading finishes
	 * without error.
	 */
	private void readGPSdata() {
		try {

			vGpsData = new Vector<String>();
			BufferedReader br = new BufferedReader(new FileReader(new File(
					dataPath + "/" + mFile)));
			String strLine = br.readLine();
			while (strLine != null) {
				vGpsData.addElement(strLine);
				strLine = br.readLine();
			}
			br.close();
			totalCount = vGpsData.size();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
