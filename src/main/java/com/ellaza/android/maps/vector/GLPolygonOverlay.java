/*
 * Creates no native object, so the handle stays 0 and GLOverlayManager skips it.
 */
package com.ellaza.android.maps.vector;

import java.util.ArrayList;

public class GLPolygonOverlay extends GLOverlay {

	public GLPolygonOverlay() {

		super();
		new ArrayList<>();
	}

}
