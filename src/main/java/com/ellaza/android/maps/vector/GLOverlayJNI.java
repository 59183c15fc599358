/*
 * Declares the native entry points. Each new* method returns a long handle that later calls take
 * as their first argument. Calls that take glmap expect the map handle that GLOverlayManager reads
 * from GLMapRenderer.glmap. Colors are packed ARGB ints, the same layout as
 * android.graphics.Color.
 */
package com.ellaza.android.maps.vector;

public class GLOverlayJNI {

	/**
	 * coords alternate longitude and latitude, two ints per point, as built by GLPolylineOverlay
	 * and GLArrowOverlay.
	 */
	public static native long newGLPolylineOverlay(int[] coords, boolean straightLine);
	public static native void setStrokeStyleGLPolylineOverlay(long handleObject, int strokeStyle);
	public static native void setOutlineColorGLPolylineOverlay(long handleObject, int pixelARGB8888);
	public static native void setWidthGLPolylineOverlay(long handleObject, float width);
	
	
	public static native long newGLArrowOverlay(int[] coords);
	public static native void setWidthGLArrowOverlay(long handleObject, float width);
	
	
	/**
	 * Circle, icon and annotation calls take single int longitude and latitude values read from
	 * MapPoint.
	 */
	public static native long newGLCircleOverlay(int longitude, int latitude, float radius);
	public static native void setCenterGLCircleOverlay(long handleObject, int longitude, int latitude);
	public static native void setRadiusGLCircleOverlay(long handleObject, float radius);
	
	
	public static native long newGLIconOverlay(String resourceName, boolean hasAlphaLevel);
	public static native void setScaleFactorGLIconOverlay(long handleObject, float scaleFactor);
	public static native void setPositionGLIconOverlay(long handleObject, int longitude, int latitude);
	public static native void setOrientationGLIconOverlay(long handleObject, float radianAngle);
	public static native void markAsAnimatedGLIconOverlay(long handleObject, int frameIndex, String resourcePrefix);
	
	
	/**
	 * Shared by every GLOverlay subclass through GLOverlay.setColor.
	 */
	public static native void setColorGLOverlay(long handleObject, int pixelARGB8888);
	
	
	public static native long newGLAnnotationByID(int order, int longitude, int latitude, int leadingPointImageID, float pivotX, float pivotY);
	public static native void setTitleGLAnnotation(long handleObject, String title, int pixelARGB8888);
	public static native void setSubtitleGLAnnotation(long handleObject, String title, int pixelARGB8888);
	public static native void setClickableGLAnnotation(long handleObject, boolean clickable);
	/**
	 * GLOverlayManager passes a handle of 0 to clear the current selection.
	 */
	public static native void selectAnnotation(long glmap,long handle);
	public static native void showTipGLAnnotation(long handleObject, boolean show);
	public static native void setLeftIconGLAnnotation(long handleObject, int icon);
	public static native void setRightIconGLAnnotation(long handleObject, int icon);
	public static native void setIconTextGLAnnotation(long handleObject, String text, int color, float x, float y);
	public static native void setTipPivotGLAnnotation(long handleObject, float x, float y);
	public static native void setIconGLAnnotation(long handleObject, int leadingPointImageID, float pivotX, float pivotY);
	
	/**
	 * These calls attach, detach and reorder overlays and annotations on a given map.
	 */
	public static native void addOverlay(long glmap, long overlayHandle);
	public static native void removeOverlay(long glmap, long overlayHandle);
	public static native void bringOverlayToTop(long glmap, long overlayHandle);
	public static native void sendOverlayToBack(long glmap, long overlayHandle);
	public static native void addAnnotation(long glmap, long overlayHandle);
	public static native void removeAnnotation(long glmap, long overlayHandle);
	
	
	/**
	 * Takes no handle, unlike the other methods, so it affects all later calls rather than a
	 * single object.
	 */
	public static native void setImagePostfix(String postfix);
}
