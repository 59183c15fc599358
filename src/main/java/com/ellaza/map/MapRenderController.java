/*
 * Keeps a single render controller. The first call starts the native map, picks the overlay image
 * suffix from the screen scale and starts a background loop that drives a RenderHandler. Later
 * calls only swap in a new renderer.
 */
package com.ellaza.map;

import android.os.Handler;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.vector.GLOverlayJNI;

public class MapRenderController {
	private static MapRenderController instance = null;
	GLMapRenderer renderer = null;
	Handler handler;
	volatile boolean stopped = false;
	private Thread thread;

	public static void reset() {
	}

	public static MapRenderController getInstance(double scaleFactor,
			GLMapRenderer renderer) {
		if (instance == null) {
			instance = new MapRenderController();
			GLMap.init();
			// Only exact matches count: 1.0 picks "@m", 2.0 picks "@h", and any other factor, such
			// as 1.5, uses no suffix.
			if (scaleFactor == 1.0) {
				GLOverlayJNI.setImagePostfix("@m");
			} else if (scaleFactor == 2.0) {
				GLOverlayJNI.setImagePostfix("@h");
			} else {
				GLOverlayJNI.setImagePostfix("");
			}
			instance.renderer = renderer;
			// The handler binds to the looper of the thread making this first call, so that thread
			// needs a looper, and GLMap.run and refreshAtNeed execute on it.
			instance.handler = new RenderHandler(instance);
			instance.thread = new Thread(new RenderLoop(instance));
			instance.thread.start();
		} else {
			// Here scaleFactor is ignored, and the suffix and loop set up by the first call
			// remain.
			instance.renderer = renderer;
		}
		return instance;
	}
}
