/*
 * Static front end that puts overlays and annotations on the map held by GLMapRenderer.glmap.
 * Before calling native code, each method checks that the object is non-null, that its handle is
 * non-zero and that the map handle is non-zero. If any check fails, the call silently does
 * nothing. Native calls run while holding GLMap.SyncObject, which serializes them with other code
 * that locks the same object. The current selection is kept in one static field for the whole
 * process.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.map.GLMap;

public class GLOverlayManager {
	/**
	 * Set by selectAnnotation and returned by unselectAnnotation.
	 */
	private static GLAnnotation selectedAnnotation;
	
	public static void addOverlay(GLOverlay overlay) {
		if (overlay != null && overlay.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.addOverlay(GLMapRenderer.glmap, overlay.handleObject);
			}
		}
	}

	public static void removeOverlay(GLOverlay overlay) {
		if (overlay != null && overlay.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.removeOverlay(GLMapRenderer.glmap, overlay.handleObject);
			}
		}
	}
	
	public static void insertOverlayAtIndex(GLOverlay overlay, int index) {
	}

	public static void bringOverlayToTop(GLOverlay overlay){
		if (overlay != null && overlay.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.bringOverlayToTop(GLMapRenderer.glmap, overlay.handleObject);
			}
		}
	}

	public static void exchangeOverylayIndices(GLOverlay overlay1, GLOverlay overlay2) {
	}

	public static void sendOverlayToBack(GLOverlay overlay) {
		if (overlay != null && overlay.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.sendOverlayToBack(GLMapRenderer.glmap, overlay.handleObject);
			}
		}
	}

	public static void addAnnotation(GLAnnotation annotation) {
		if(annotation != null && annotation.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.addAnnotation(GLMapRenderer.glmap, annotation.handleObject);
			}
		}
	}

	public static void removeAnnotation(GLAnnotation annotation) {
		if (annotation != null && annotation.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.removeAnnotation(GLMapRenderer.glmap, annotation.handleObject);
				// Zeroing the handle makes later manager calls on this annotation fail the handle
				// check and do nothing.
				annotation.handleObject = 0;
			}
		}
	}
	
	public static void selectAnnotation(GLAnnotation annotation) {
		if (annotation != null && annotation.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				// Clears any existing selection by passing 0, then selects the new handle, so at
				// most one annotation is selected at a time.
				GLOverlayJNI.selectAnnotation(GLMapRenderer.glmap, 0);
				GLOverlayJNI.selectAnnotation(GLMapRenderer.glmap, annotation.handleObject);
				selectedAnnotation = annotation;
			}
		}
	}
	
	/**
	 * Hides the selected annotation's tip and clears the native selection, then returns that
	 * annotation. The field itself is not reset, so a second call returns the same object again.
	 * It returns null if nothing was selected, the handle is 0 or there is no map.
	 */
	public static GLAnnotation unselectAnnotation() {
		if (selectedAnnotation != null && selectedAnnotation.handleObject != 0 && 0 != GLMapRenderer.glmap) {
			synchronized (GLMap.SyncObject) {
				selectedAnnotation.showTip(false);
				GLOverlayJNI.selectAnnotation(GLMapRenderer.glmap, 0);
				return selectedAnnotation;
			}
		}
		return null;
	}
}
