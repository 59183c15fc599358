/*
 * Drives a GLSurfaceView's renderer from the main looper instead of a GL thread. requestRender and
 * setRenderMode post the frame runnable FRAME_MS later. The runnable calls onSurfaceCreated on the
 * first frame it can draw, then onSurfaceChanged whenever the view's size differs from the last
 * one drawn, then onDrawFrame with a GL whose calls all do nothing. The pending flag, guarded by
 * the runnable's own monitor, keeps at most one frame queued, and continuous mode reposts after
 * each draw, so tests advance frames only by idling the looper.
 */
package com.ellaza.android.mapbarmap1;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The GL thread's part of a device, which Robolectric's GLSurfaceView lacks (its thread never
 * calls the renderer): a frame that is asked for (requestRender, or continuous mode) is drawn on
 * the main looper one frame interval later, with a GL (1.1, as a device's) that does nothing,
 * after the surface is created or resized, and the window's drawing time is that frame's. One
 * frame is pending at a time, so the looper's time paces the frames.
 */
@Implements(GLSurfaceView.class)
public class GLFrames extends ShadowSurfaceView {
	/** A device's frame interval. */
	static final long FRAME_MS = 16;

	/**
	 * A dynamic proxy implementing GL11, and through it GL10; every call on it does nothing and
	 * returns null.
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL11.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return null;
				}
			});

	@RealObject
	private GLSurfaceView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean pending;
	/**
	 * -1 means no surface has been reported yet, so the first frame that draws gets
	 * onSurfaceCreated and, since -1 never equals a real size, onSurfaceChanged as well.
	 */
	private int width = -1, height = -1;

	private final Runnable frame = new Runnable() {
		public void run() {
			// Inside run, this is the frame runnable, the same monitor requestRender locks, so
			// clearing the flag before drawing lets the draw's own requestRender queue the next
			// frame.
			synchronized (this) {
				pending = false;
			}
			GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
			// With no renderer, no window or a zero width nothing is drawn and width stays -1, so
			// surface creation waits for a frame that can draw.
			if (renderer == null || !view.isAttachedToWindow() || view.getWidth() == 0) {
				return;
			}
			if (width == -1) {
				renderer.onSurfaceCreated(GL, null);
			}
			if (width != view.getWidth() || height != view.getHeight()) {
				width = view.getWidth();
				height = view.getHeight();
				renderer.onSurfaceChanged(GL, width, height);
			}
			renderer.onDrawFrame(GL);
			// the window is drawn at the same frame: views read its time from getDrawingTime()
			ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime",
					SystemClock.uptimeMillis());
			// Continuous mode chains frames: each draw queues the next one FRAME_MS later.
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
				requestRender();
			}
		}
	};

	@Implementation
	protected void requestRender() {
		synchronized (frame) {
			if (!pending) {
				pending = true;
				main.postDelayed(frame, FRAME_MS);
			}
		}
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		// A mode change queues a frame, which in continuous mode starts the chain.
		requestRender();
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}
}
