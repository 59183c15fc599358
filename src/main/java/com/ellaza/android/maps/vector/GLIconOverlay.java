/*
 * Wraps a native icon overlay created from a resource name. Scale, position and orientation are
 * each sent to native code and then cached. Until a setter runs they keep their defaults: 0 for
 * the floats and null for the position, because the constructor passes only the resource name.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.map.MapPoint;

public class GLIconOverlay extends GLOverlay {
	private float scaleFactor;
	private MapPoint position;
	private float orientation; // 弧度

	public GLIconOverlay(String resourceName, boolean hasAlphaLevel) {
		handleObject = GLOverlayJNI.newGLIconOverlay(resourceName, hasAlphaLevel);
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		GLOverlayJNI.setScaleFactorGLIconOverlay(handleObject, scaleFactor);
		this.scaleFactor = scaleFactor;
	}

	public MapPoint getPosition() {
		return position;
	}

	public void setPosition(MapPoint position) {
		GLOverlayJNI.setPositionGLIconOverlay(handleObject, position.getLongitude(), position.getLatitude());
		this.position = position;
	}

	public float getOrientation() {
		return orientation;
	}

	/**
	 * Takes degrees but caches radians, so getOrientation returns radians: setOrientation(90)
	 * makes it return about 1.5708.
	 */
	public void setOrientation(float degrees) {
		float radians = (float) Math.toRadians(degrees);
		GLOverlayJNI.setOrientationGLIconOverlay(handleObject, radians);
		this.orientation = radians;
	}

	/**
	 * Only forwards to native code; nothing is cached on the Java side.
	 */
	public void markAsAnimated(int frameIndex, String resourcePrefix) {
		GLOverlayJNI.markAsAnimatedGLIconOverlay(handleObject, frameIndex, resourcePrefix);
	}

}
