/*
 * Shows the device position from GPS fixes and, optionally, the compass heading. onLocationChanged
 * stores the latest fix and its point, posts any runnables queued by runOnFirstFix, and asks the
 * map to redraw. draw then paints an accuracy circle, the dot and a heading line. Each compass
 * reading replaces azimuth and also triggers a redraw; NaN means no heading. Listeners stay
 * registered until disableMyLocation and disableCompass are called, so each enable call needs its
 * matching disable.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

/**
 * 我的位置覆盖物：从GPS接收定位，在地图上画出位置和精度范围，打开指南针时画出朝向。
 * 点击位置附近时调用dispatchTap。
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	/** 点击位置与我的位置相距多少像素以内算点中 */
	private static final int TAP_RADIUS = 24;
	/**
	 * Radius of the dot in pixels. It is also the smallest accuracy radius worth drawing and the
	 * unit for the heading line, which is three times as long.
	 */
	private static final int DOT_RADIUS = 8;

	private final Context context;
	private final MapView mapView;
	/**
	 * Created with the constructing thread's looper, so posted first-fix runnables run on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * myLocation is set before this lock is taken and read under it in runOnFirstFix. So each
	 * runnable is posted exactly once, whichever call comes first.
	 */
	private final ArrayList<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private boolean myLocationEnabled = false;
	private Location lastFix;
	private GeoPoint myLocation;
	private SensorManager sensorManager;
	/**
	 * NaN means no heading is drawn; disableCompass resets the value to NaN.
	 */
	private float azimuth = Float.NaN;
	private final Paint accuracyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final SensorEventListener compassListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// values[0] of the orientation sensor is the azimuth in degrees, measured clockwise
			// from north.
			azimuth = event.values[0];
			mapView.postInvalidate();
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		accuracyPaint.setColor(Color.argb(48, 0, 96, 255));
		dotPaint.setColor(Color.rgb(0, 96, 255));
		dotPaint.setStrokeWidth(4);
	}

	/**
	 * 开始接收GPS定位
	 */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With no location service or no GPS provider, this returns false and leaves the overlay
		// disabled.
		if (manager == null || manager.getProvider(LocationManager.GPS_PROVIDER) == null) {
			return false;
		}
		// Minimum time 0 and minimum distance 0 ask for every fix the provider produces.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		myLocationEnabled = true;
		return true;
	}

	/**
	 * 停止接收GPS定位
	 */
	public void disableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			manager.removeUpdates(this);
		}
		myLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * 开始接收方向传感器，没有该传感器时返回false
	 */
	@SuppressWarnings("deprecation")
	public boolean enableCompass() {
		// Kept in a field so disableCompass can unregister from the same manager.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor == null) {
			return false;
		}
		// Returns registerListener's own result, which is false when the sensor could not be
		// enabled.
		return sensorManager.registerListener(compassListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void disableCompass() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(compassListener);
		}
		azimuth = Float.NaN;
	}

	/**
	 * Keeps the fix and its point; the first fix also runs what runOnFirstFix queued.
	 */
	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		lastFix = location;
		// Degrees are scaled to microdegrees and truncated toward zero: latitude -12.5 gives
		// -12500000.
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		synchronized (firstFixRunnables) {
			for (Runnable runnable : firstFixRunnables) {
				// Posted rather than run here, so they run on the handler's thread after this
				// callback returns.
				handler.post(runnable);
			}
			// Cleared so that later fixes do not run the same runnables again.
			firstFixRunnables.clear();
		}
		updateOverlay();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 最近一次定位的位置，还没有定位时为null
	 */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public Location getLastFix() {
		return lastFix;
	}

	/**
	 * Runs the runnable on this thread's looper once a fix is known.
	 * 
	 * @return true if a fix is already known and the runnable was posted now
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		synchronized (firstFixRunnables) {
			if (myLocation != null) {
				handler.post(runnable);
				return true;
			}
			firstFixRunnables.add(runnable);
			return false;
		}
	}

	/**
	 * 重绘我的位置
	 */
	public void updateOverlay() {
		mapView.postInvalidate();
	}

	/**
	 * 点中了我的位置
	 * 
	 * @return true if the tap was handled
	 */
	protected boolean dispatchTap() {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (myLocation == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point me = projection.toPixels(myLocation, null);
		// The hit area is a square around the dot, not a circle. Both axis distances must be at
		// most TAP_RADIUS, so an offset of (20,20) hits even though it is about 28 px away.
		if (Math.abs(tap.x - me.x) <= TAP_RADIUS && Math.abs(tap.y - me.y) <= TAP_RADIUS) {
			return dispatchTap();
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass. A null myLocation means there is no fix yet, and
		// lastFix is always set together with it, so getAccuracy below has a fix.
		if (shadow || myLocation == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point me = projection.toPixels(myLocation, null);
		float accuracy = projection.metersToEquatorPixels(lastFix.getAccuracy());
		// The halo is drawn only when it would reach beyond the dot.
		if (accuracy > DOT_RADIUS) {
			canvas.drawCircle(me.x, me.y, accuracy, accuracyPaint);
		}
		canvas.drawCircle(me.x, me.y, DOT_RADIUS, dotPaint);
		if (!Float.isNaN(azimuth)) {
			// The compass heading is shown as a short line from the dot.
			double angle = Math.toRadians(azimuth);
			// Screen y grows downward, so north (azimuth 0) draws upward. Azimuth 90 gives a 24 px
			// line straight to the right.
			canvas.drawLine(me.x, me.y, (float) (me.x + 3 * DOT_RADIUS * Math.sin(angle)),
					(float) (me.y - 3 * DOT_RADIUS * Math.cos(angle)), dotPaint);
		}
	}
}
