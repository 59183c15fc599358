package com.ellaza.android.maps;

import android.graphics.Point;

import com.ellaza.map.MapPoint;

/**
 * <p>The GeoPoint type that represents an geographic location which 可能是 latitude, longitude.</p>
 * 
 */
public class GeoPoint {

	private int latitudeE6 ;
	private int longitudeE6;

	private static double distanceFactor = 0.1111;
	
	/**
     * <p>Constructs a GeoPoint from the given latitude and longitude in microdegrees.</p>
     * 
     * @param latitudeE6
     *            A latitude value represented in microdegrees (degrees * 1e6).
     * @param longitudeE6
     *            A longitude value represented in microdegrees (degrees * 1e6).
     */
	public GeoPoint(int latitudeE6, int longitudeE6) {
	    this.latitudeE6 = standardizeLatitude(latitudeE6);
	    this.longitudeE6 = standardizeLongitude(longitudeE6);
    }

	GeoPoint(double latitude, double longitude) {
        this((int) (latitude * 1e6), (int) (longitude * 1e6));
    }
	
	public GeoPoint(MapPoint mp){
	    this(mp.getLatitude() * 10, mp.getLongitude() * 10);
	}

	/**
     * Returns the latitude in microdegrees (degrees * 1e6).
     */
	public int getLatitudeE6() {
        return latitudeE6;
    }
	/**
     * Returns the longitude in microdegrees (degrees * 1e6).
     */
	public int getLongitudeE6() {
        return longitudeE6;
    }
	
	public static int standardizeLongitude(int longitude) {
	    // Wraps into 0 to 360e6, never negative: -1000000 becomes 359000000, so western longitudes
	    // come back above 180e6.
	    return (longitude % 360000000 + 360000000) % 360000000;
	}
	
	private static int standardizeLatitude(int latitude) {
	    // Latitude is clamped, not wrapped: 95e6 becomes 90e6.
	    return Math.min(90000000, Math.max(-90000000, latitude));
	}

	/**
     * Returns a Point * 1e6 representation of itself.
     */
	public Point getPoint() {
	    return new Point(this.longitudeE6 , this.latitudeE6);
	}
	
	public MapPoint getMapPoint() {
	    return new MapPoint(this.latitudeE6/10 , this.longitudeE6 /10);
	}

	
	/**
     * Computes the distance in meters between two points on the surface of earth.
     *
     */
	public int distance(GeoPoint point) {
	    int alat = (latitudeE6 + point.latitudeE6) / 2;
	    // Flat-earth approximation: the longitude difference is shrunk by the cosine of the mean
	    // latitude.
	    int dlon = longitudeE6 - point.longitudeE6;
	    if (dlon > 180000000) {
	        dlon -= 360000000;
	    } else if (dlon < -180000000) {
	        dlon += 360000000;
	    }
	    double detadx = dlon * Math.cos(Math.toRadians(alat / 1e6));
	    double detady = latitudeE6 - point.latitudeE6;

	    // 0.1111 metres per microdegree, about 111 km per degree, so one degree of latitude gives
	    // 111100. Adding .5 rounds to nearest.
	    return (int) (Math.sqrt(detadx * detadx + detady * detady) * distanceFactor + .5);
	}
	
	
	
	/**
     * Calculate the heading to east of two points on the surface of earth.
     *
     * @param  fromX(-180e6~180e6)
     *            the x of location from
     * @param  fromY(-90e6~90e6)
     *            the y of location from
     * @param  toX(-180e6~180e6)
     *            the x of location to
     * @param  toY(-90e6~90e6)
     *            the y of location to
     * @return    the heading of two points angle adjust to display angle
     * 
     * @see com.ellaza.android.maps.GeoPoint#distance(com.ellaza.android.maps.GeoPoint)
     */
	public static int toHeadingAngle(int fromX, int fromY, int toX, int toY,
	        boolean rotate) {
	    double y = toY - fromY;
	    // atan2(dx, dy) measures from north toward east. It is negated and folded into 0 to 359,
	    // and rotate scales the y difference by 0.8.
	    int angle = (-(int) (Math.atan2(toX - fromX, rotate ? y * 0.8 : y) / Math.PI * 180.0) % 360 + 360) % 360;
	    // Adds 90 modulo 360, so a target due north gives 0 here and 90 on return.
	    if (angle > 270) {
	        angle -= 270;
	    } else {
	        angle += 90;
	    }
	    return angle;
	}
	
	@Override
	public int hashCode() {
		// The hash follows the toString text, so changing that format changes hashes.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "GeoPoint: Latitude: " + latitudeE6 + ", Longitude: " + longitudeE6;
	}

}
