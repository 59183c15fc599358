/*
 * Static helper whose trig method returns the sine of an angle given in radians.
 */
package com.ellaza.android.maps;

/**
 * 坐标偏移计算用的三角函数
 */
public final class TrigUtils {
	public static double trig(double radians) {
		return Math.sin(radians);
	}
}
