/*
 * Declares the JNI entry points of the native map renderer and loads its library when the class is
 * first used. Most calls take the long handle returned by createMap, so a map must be created
 * before it is drawn, moved or queried. getWorldCenter, world2screen and screen2World write their
 * result into the object passed in rather than returning it. SyncObject is the lock that
 * RenderHandler and URLTask hold around GLMap.run, the renderer refresh and invokeCallback, so the
 * render loop and the download threads never run those calls at the same time.
 */
package com.ellaza.map;

import android.graphics.Point;

public class GLMap {
	static {
		// A missing native library makes class initialization throw UnsatisfiedLinkError before
		// any method here can be called.
		System.loadLibrary("maprender3");
	}

	public static native void run();

	public static native void init();

	public static native void clear();

	public static native long createMap(int texWidth, int texHeight,
			float dpiFactor, Object glFontInstance);

	public static native void refresh(long mapId);

	public static native void clearMap(long mapId);

	public static native void restoreGLContext(long mapId);

	public static native void drawMap(long mapId);

	public static native float getZoomLevel(long mapId);

	public static native void setZoomLevel(long mapId, float zoom);

	public static native void setViewShift(long mapId, float pixels);

	public static native float getHeading(long mapId);

	public static native void setHeading(long mapId, float heading);

	public static native float getElevation(long mapId);

	public static native void setElevation(long mapId, float elevation);

	public static native void resize(long mapId, int width, int height);

	public static native void setWorldCenter(long mapId, int longitude,
			int latitude);

	public static native void getWorldCenter(long mapId, MapPoint outPoint);

	public static native void panTo(long mapId, float dx, float dy);

	public static native void pan(long mapId, float dx, float dy);

	public static native void world2screen(long mapId, int longitude,
			int latitude, Point outScreenPos);

	public static native void screen2World(long mapId, float dx, float dy,
			MapPoint outPoint);

	public static native boolean onTouchDown(long mapId, int numPointers,
			int[] xCoords, int[] yCoords, int[] pointerIds);

	public static native void onTouchMove(long mapId, int numPointers,
			int[] xCoords, int[] yCoords, int[] pointerIds);

	public static native int onTouchUp(long mapId, int numPointers,
			int[] xCoords, int[] yCoords, int[] pointerIds);

	public static native void enableNightMode(long mapId, boolean value);

	public static native void addOverlay(long mapId, long poiId);

	public static native void removeOverlay(long mapId, long poiId);

	public static native String onPoiSelected(Point screenPos);

	// flag: 0, means okay; 1, means failed;
	public static native void invokeCallback(int flag, long requestId, String url,
			byte[] body, long callbackArg);

	public static native void updateResFiles(String path, String[] files);

	public static native void enableTmc(long mapId, boolean value);

	public static native long createTMCOverlay();

	/**
	 * This is the shared monitor that each shown caller of run, refreshAtNeed and invokeCallback
	 * synchronizes on.
	 */
	public static Object SyncObject = new Object();
}
