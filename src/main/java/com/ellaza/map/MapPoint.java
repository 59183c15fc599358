/*
 * Holds one map coordinate as an integer longitude and latitude. The int constructors and setters
 * keep longitude wrapped into [0, 36000000) and latitude clamped to [-9000000, 9000000]. The
 * double constructors scale degrees by 100000 and try a conversion through CoordinateConverter and
 * CoordinateShift, falling back to the plain scaled values unless both converted values are
 * positive. getDoublePoint runs the stored integers back through CoordinateConverter, and equality
 * compares both stored integers.
 */
package com.ellaza.map;

import android.app.PendingIntent;

import com.ellaza.android.maps.CoordinateShift;
import com.ellaza.android.maps.util.CoordinateConverter;

/**
 * 地图上的一个点，经纬度以十万分之一度为单位
 */
public class MapPoint {
	private int longitude;
	private int latitude;

	/**
	 * 构造函数
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public MapPoint(int latitude, int longitude) {
		this.latitude = standardizeLatitude(latitude);
		this.longitude = standardizeLongitude(longitude);
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param src
	 */
	public MapPoint(MapPoint src) {
		this.latitude = standardizeLatitude(src.latitude);
		this.longitude = standardizeLongitude(src.longitude);
	}

	/**
	 * 构造函数
	 * 
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 */
	public MapPoint(double lat, double lng) {
		// The cast truncates toward zero, so 39.123456 becomes 3912345.
		int latE5 = (int) (100000.0 * lat);
		int lngE5 = (int) (100000.0 * lng);
		double[] converted = CoordinateConverter.encodeCoordinate(
				lngE5, latE5);
		converted = CoordinateShift.shift(converted[0], converted[1]);

		int convertedLng = (int) (100000.0 * converted[0]);
		int convertedLat = (int) (100000.0 * converted[1]);
		// A converted value of zero or below on either axis is treated as a failed conversion. The
		// fallback values skip standardization, so a negative longitude stays negative here.
		if (convertedLng > 0 && convertedLat > 0) {
			this.longitude = convertedLng;
			this.latitude = convertedLat;
		} else {
			this.longitude = lngE5;
			this.latitude = latE5;
		}
	}	
	
	/**
	 * 构造函数
	 * 
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param sender
	 *            PendingIntent
	 */
	public MapPoint(double lat, double lng, PendingIntent sender) {
		// Coordinates are set only for a sender whose target package starts with a fixed prefix.
		// The shift is applied to the raw degrees, without the encode step that the two-argument
		// constructor uses.
		if (sender != null && sender.getTargetPackage().startsWith("com.ellaza.android")) {
			double[] converted = CoordinateShift.shift(lat, lng);
			int convertedLng = (int) (100000.0 * converted[0]);
			int convertedLat = (int) (100000.0 * converted[1]);
			if (convertedLng > 0 && convertedLat > 0) {
				this.longitude = convertedLng;
				this.latitude = convertedLat;
			} else {
				this.longitude = (int) (100000.0 * lng);
				this.latitude = (int) (100000.0 * lat);
			}
		}
	}	
	
	/**
	 * 获取double类型的坐标
	 */
	public double[] getDoublePoint(){
		return CoordinateConverter.decodeCoordinate(longitude, latitude);					
	}

	/**
	 * 返回纬度
	 * 
	 * @return
	 */
	public int getLatitude() {
		return latitude;
	}

	/**
	 * 设置纬度
	 */
	public void setLatitude(int latitude) {
		this.latitude = standardizeLatitude(latitude);
	}

	/**
	 * 返回经度
	 * 
	 * @return
	 */
	public int getLongitude() {
		return longitude;
	}

	/**
	 * 设置经度
	 */
	public void setLongitude(int longitude) {
		this.longitude = standardizeLongitude(longitude);
	}

	/**
	 * 设置经纬度
	 */
	public void set(int x, int y) {
		// x is the longitude and y the latitude, and each is normalized by its setter.
		setLongitude(x);
		setLatitude(y);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(longitude).append(",").append(latitude);
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof MapPoint)) {
			return false;
		}
		MapPoint point = (MapPoint) obj;
		return this.longitude == point.longitude
				&& this.latitude == point.latitude;
	}

	public static int standardizeLongitude(int longitude) {
		// Java's % keeps the sign of the dividend, so the value is moved up by a full turn before
		// the second modulo. For example, -100000 gives (-100000 + 36000000) % 36000000 =
		// 35900000, and 36000000 wraps to 0.
		return (longitude % (360 * 100000) + 360 * 100000) % (360 * 100000);
	}

	private static int standardizeLatitude(int latitude) {
		// Latitude is clamped rather than wrapped, so 9500000 becomes 9000000.
		return Math.min(9000000, Math.max(-9000000, latitude));
	}

}
