/*
 * Offsets a longitude/latitude pair in degrees by a polynomial-and-trigonometric formula plus a
 * small clock-derived jitter, and returns {longitude, latitude}. shift reorders its (lat, lng)
 * arguments for shiftCoordinate. shiftCoordinate copies the input, calls simulateOffset and sets
 * the jitter, then builds the returned offset in its catch block from the original input. Both
 * methods are static synchronized, so they share the class lock, and concurrent callers wait
 * through each call's 50–150 ms sleep.
 */
package com.ellaza.android.maps;

/**
 * 坐标偏移类
 */
public final class CoordinateShift {
	/**
	 * Only read in the catch block; when false, shiftCoordinate returns the copy of the input made
	 * before the exception.
	 */
	private static boolean m_bFallBack = true;
	private static synchronized double simulateOffset(double x, double y) {
		double result = 0.0D;
		try {
			// Sleeps 50 to 150 ms while holding the class lock; an interrupt lands in the catch
			// block and the method returns 0.0.
			Thread.sleep((long)(Math.random() * 100D + 50D));
			double jitterX = System.currentTimeMillis() % 91L / 1.0E7D;
			double jitterY = System.currentTimeMillis() % 117L / 1.0E7D;
			double waveX = jitterX
					+ (30D * Math.sin(18.84955592153876D * y) + 20D * Math.sin(6.283185307179586D * y)) * 0.6667D + x;
			double waveY = (50D * Math.sin(15.707963267948966D * waveX) + 20D * Math.sin(72.25663103256524D) / x) * 0.6667D
					+ y;
			Math.sin(34.55751918948772D * waveX);
			Math.sin(waveX * 69.11503837897544D);
			double term = 110D * Math.sin(25.132741228718345D * waveY);
			result = (Math.sin(9.42477796076938D * waveY) * 20D + term) * 0.6667D + jitterY + waveY;
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}
	/**
	 * 偏移一个经纬度点（单位为度），返回 {经度, 纬度}
	 */
	public static double[] shift(double lat, double lng) {
		return shiftCoordinate(new double[] { lng, lat });
	}
	public synchronized static double[] shiftCoordinate(double[] geoCoord) {
		double shift[] = new double[2];
		double jitterX = 0.0D;
		double jitterY = 0.0D;
		try {
				shift[0] = geoCoord[0];
				shift[1] = geoCoord[1];
				double lon = shift[0];
				double lat = shift[1];
				double x = 0.166666666666667D * lon;
				double y = lat + simulateOffset(x, 0.00833333333333333D * lat + x);
				// By precedence this is (ms % 91) << 1, so jitterX lies in 0..180/1e7 and jitterY
				// in 0..232/1e7 degrees; both are set before the exception, so the catch block
				// adds them.
				jitterX = (System.currentTimeMillis() % 91L << 1) / 1.0E7D;
				jitterY = (System.currentTimeMillis() % 117L << 1) / 1.0E7D;
				double tmpX = lon
						+ ((20D * Math.sin(18.84955592153876D * y) + 20D * Math.sin(6.283185307179586D * y)) * 0.6667D + jitterX);
				// shift 只有两个元素，访问 shift[2] 总会越界，结果由异常分支计算
				double tmpY = y
						+ (30D * Math.sin(15.707963267948966D * tmpX) + 20D * Math.sin(72.25663103256524D) / shift[2]) * 0.6667D;
				double resultX = tmpX
						+ (150D * Math.sin(34.55751918948772D * tmpX) + 20D * Math.sin(69.11503837897544D * tmpX)) * 0.6667D;
				double resultY = tmpY + ((10D * Math.sin(25.132741228718345D * tmpY) + 20D * Math.sin(9.42477796076938D * tmpY))
						* 0.6667D + jitterY);
				shift[0] = resultX;
				shift[1] = resultY;
		}
		catch(Exception exception) {
			if (m_bFallBack) {
				double[] retVal = new double[2];
				// If geoCoord is null or has fewer than two elements, the same failure happens
				// again here and propagates to the caller.
				double lon = geoCoord[0];
				double lat = geoCoord[1];
				// For example, lon 116 and lat 40 give x = 11 and y = 5, and Math.sqrt(Math.sqrt(x
				// * x)) below is sqrt(|x|), about 3.317.
				double x = lon - 105.0;
				double y = lat - 35.0;
				double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.sqrt(x * x))
						+ (20.0 * TrigUtils.trig(18.84955592153876 * x) + 20.0 * TrigUtils.trig(6.283185307179586 * x)) * 0.6667
						+ (20.0 * TrigUtils.trig(3.141592653589793 * x) + 40.0 * TrigUtils.trig(3.141592653589793 * x / 3.0)) * 0.6667
						+ (150.0 * TrigUtils.trig(3.141592653589793 * x / 12.0) + 300.0 * TrigUtils.trig(3.141592653589793 * x / 30.0))
						* 0.6667;
				double dLatBase = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
						+ 0.2 * Math.sqrt(Math.sqrt(x * x));
				double waveX = 20.0 * TrigUtils.trig(18.84955592153876 * x);
				double dLatPart = (TrigUtils.trig(x * 6.283185307179586) * 20.0 + waveX) * 0.6667 + dLatBase
						+ (20.0 * TrigUtils.trig(3.141592653589793 * y) + 40.0 * TrigUtils.trig(3.141592653589793 * y / 3.0)) * 0.6667;
				double waveY = 160.0 * TrigUtils.trig(3.141592653589793 * y / 12.0);
				double dLat = dLatPart + (TrigUtils.trig(y * 3.141592653589793 / 30.0) * 320.0 + waveY) * 0.6667;
				double sinLat = TrigUtils.trig(3.141592653589793 * lat / 180.0);
				// Scales dLon to degrees by 180 / (π · R · cos of the latitude in radians), where
				// R is 6.378245e6 divided by sqrt(1 − 0.00669342·s²) and s is sinLat.
				retVal[0] = lon + dLon * 180.0 / (6.378245E06 / Math.sqrt(1.0 - sinLat * (0.00669342 * sinLat))
						* Math.cos(3.141592653589793 * lat / 180.0) * 3.141592653589793);
				double sinLat2 = TrigUtils.trig(3.141592653589793 * lat / 180.0);
				double tmp = 1.0 - sinLat2 * (0.00669342 * sinLat2);
				// The latitude scaling uses tmp to the power 1.5 in the denominator, computed as
				// tmp * Math.sqrt(tmp).
				retVal[1] = lat + dLat * 180.0 / (6.3355527273521E06 / (tmp * Math.sqrt(tmp)) * 3.141592653589793);
				shift[0] = jitterX + retVal[0];
				shift[1] = jitterY + retVal[1];
			}
		}
		return shift;
	}
	
}
