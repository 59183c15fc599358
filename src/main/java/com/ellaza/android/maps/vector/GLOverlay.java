/*
 * Base class for overlays: holds the native handle that subclasses fill and forwards setColor to
 * native code.
 */
package com.ellaza.android.maps.vector;

public class GLOverlay {

	public long handleObject = 0;
	private int index;
	
	void setNeedsDisplay() {
		
	}

	public void setColor(int color) {
		GLOverlayJNI.setColorGLOverlay(handleObject, color);
	}

	/**
	 * Always stores and returns -1.
	 */
	int getIndex() {
		return index = -1;
	}

}
