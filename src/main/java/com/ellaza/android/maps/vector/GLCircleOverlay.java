/*
 * Creates a native circle from a center and radius. Each setter sends the new value to native code
 * before caching it for the getters. The center must be non-null because its coordinates are read
 * directly.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.map.MapPoint;

public class GLCircleOverlay extends GLOverlay {
    private MapPoint center;
    private float radius;
    
    public GLCircleOverlay(MapPoint point, float radius) {
    	this.center = point;
    	this.radius = radius;
    	handleObject = GLOverlayJNI.newGLCircleOverlay(point.getLongitude(), point.getLatitude(), radius);
    }
    
    public float getRadius() {
    	return radius;
    }
    
    public void setRadius(float radius) {
    	GLOverlayJNI.setRadiusGLCircleOverlay(handleObject, radius);
    	this.radius = radius;
    }
    
    public MapPoint getCenter() {
    	return center;
    }
    
    public void setCenter(MapPoint center) {
    	GLOverlayJNI.setCenterGLCircleOverlay(handleObject, center.getLongitude(), center.getLatitude());
    	this.center = center;
    }
}
