/*
 * Converts integer coordinates scaled by 100,000 through a trigonometric offset: decodeCoordinate
 * adds the offset once, while encodeCoordinate subtracts it in two passes to approximate the
 * inverse. Both return a two-element array ordered y then x, divided back by 100,000.
 */
package com.ellaza.android.maps.util;

public class CoordinateConverter {

	/**
	 * 解释编码坐标（脱密） 入参经纬格式为 乘以1E5
	 * */
	public static double[] decodeCoordinate(int x, int y) {
		double dbByHundreds = 100000.0;
		double oldX = x;
		double oldY = y;
		// Java's remainder keeps the sign, so a negative input stays negative after reduction
		// modulo 36,000,000.
		oldY %= 36000000;
		oldX %= 36000000;

		int newX = 0;
		int newY = 0;
		double ran = (oldX / 18000.0);
		double tmpCos = cosScaled(oldY) * ran;
		double tmpSin = sinScaled(oldX) * (oldY / 9000.0);
		// Example: x = 18000, y = 0 gives ran = 1, tmpCos = cos(0) × 1 = 1 and tmpSin = 0, so newX
		// = 18001, newY = 0 and the result is {0.0, 0.18001}.
		newX = (int) (oldX + (tmpCos + tmpSin));
		newY = (int) (oldY + (sinScaled(oldY) * ran + cosScaled(oldX)
				* (oldY / 9000.0)));

		return new double[] { newY / dbByHundreds, newX / dbByHundreds };
	}

	// 编码坐标（加密） 入参经纬格式为 乘以1E5
	public static double[] encodeCoordinate(int x, int y) {
		double dbByHundreds = 100000.0;
		double oldX = x;
		double oldY = y;

		oldY %= 36000000;
		oldX %= 36000000;

		int newX = 0;
		int newY = 0;
		int old_x = (int) (oldX + (-(offsetLongitude(oldX, oldY))));
		int old_y = (int) (oldY + (-(offsetLatitude(oldX, oldY))));
		// The second pass re-evaluates the offset at the first estimate, and newY uses the refined
		// newX rather than old_x. Each result is nudged by +1 for a positive input and by -1
		// otherwise, zero included.
		newX = (int) (oldX + (-(offsetLongitude(old_x, old_y)))
				+ (oldX > 0 ? 1 : -1));
		newY = (int) (oldY + (-(offsetLatitude(newX, old_y)))
				+ (oldY > 0 ? 1 : -1));

		return new double[] { newY / dbByHundreds, newX / dbByHundreds };
	}

	private static double offsetLongitude(double x, double y) {
		return cosScaled(y) * (x / 18000.0) + sinScaled(x) * (y / 9000.0);
	}

	private static double offsetLatitude(double x, double y) {
		return sinScaled(y) * (x / 18000.0) + cosScaled(x) * (y / 9000.0);
	}

	private static double cosScaled(double x) {
		return Math.cos(x / 100000.0);
	}

	private static double sinScaled(double x) {
		return Math.sin(x / 100000.0);
	}
}
