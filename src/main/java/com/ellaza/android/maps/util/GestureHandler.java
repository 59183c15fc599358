/*
 * Passes each MotionEvent's fingers to the native map through the static touch helper. It also
 * tracks a two-finger gesture from the second finger down until any finger lifts or the event is
 * cancelled. At gesture start it records finger distance, angle and mid height, and each later
 * move reports ratio, angle change and vertical shift against those start values. The returned
 * boolean tells the caller whether the event was consumed. State lives in the instance, so events
 * must arrive in the view's order.
 */
package com.ellaza.android.maps.util;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.map.GLMap;

/**
 * 多点触控手势处理：每个触摸事件都交给渲染库（按下、抬起时只给按下或抬起的那个手指，移动时给全部手指），
 * 双指手势期间由渲染库缩放、旋转或俯仰地图；同时把双指的缩放比例、转角和上下移动距离报告给监听器。
 * 调用者持有GLMap.SyncObject。
 */
public class GestureHandler {
	public interface GestureListener {
		void onStart();

		/** span: 双指中点从手势开始起的纵向移动（像素） */
		void onElevationChanged(float span, MotionEvent e);

		/** dAngle: 双指连线从手势开始起转过的角度（弧度） */
		void onRotationChanged(float dAngle, MotionEvent e);

		void onZoomChanged(float scaleFactor, PointF center, MotionEvent e);

		void onEnd();
	}

	private GestureListener listener;
	/**
	 * True from the second finger down until the next up or cancel; it keeps onStart and onEnd
	 * paired.
	 */
	private boolean inGesture = false;
	private float startSpan;
	private float startAngle;
	private float startMidY;
	private int pressedAnnotationId = 0;

	public GestureHandler(GestureListener listener) {
		this.listener = listener;
	}

	/**
	 * @return 按下时：渲染库是否按住了一个标注；其余事件：是否属于双指手势
	 */
	public boolean handleTouch(MotionEvent e) {
		// Masking strips the pointer index bits, so the pointer down and up actions match for any
		// finger.
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		int index = e.getActionIndex();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Cleared at each new touch sequence so a previous tap's annotation is not reported
			// again.
			pressedAnnotationId = 0;
			return touch(TOUCH_DOWN, e, 0, 1) != 0;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the finger that just went down is sent; getActionIndex gives its position in
			// the event.
			touch(TOUCH_DOWN, e, index, index + 1);
			// Starts only when exactly two fingers are down, so a third finger does not restart a
			// running gesture.
			if (!inGesture && e.getPointerCount() == 2) {
				inGesture = true;
				startSpan = span(e);
				startAngle = angle(e);
				startMidY = (e.getY(0) + e.getY(1)) / 2;
				listener.onStart();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			touch(TOUCH_MOVE, e, 0, e.getPointerCount());
			if (inGesture && e.getPointerCount() >= 2) {
				// A zero start distance would divide by zero, so no zoom is reported then;
				// otherwise fingers 100 px apart at start and 150 px now give scaleFactor 1.5
				// about the current midpoint.
				if (startSpan > 0) {
					PointF center = new PointF((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
					listener.onZoomChanged(span(e) / startSpan, center, e);
				}
				float dAngle = angle(e) - startAngle;
				// atan2 jumps from π to -π when the line crosses the negative x axis: start 3.0
				// and current -3.0 give -6.0 raw, and 0.28 after adding 2π.
				if (dAngle > Math.PI) {
					dAngle -= 2 * Math.PI;
				} else if (dAngle < -Math.PI) {
					dAngle += 2 * Math.PI;
				}
				listener.onRotationChanged(dAngle, e);
				listener.onElevationChanged((e.getY(0) + e.getY(1)) / 2 - startMidY, e);
			}
			// Moves outside a gesture still reach the map but are reported as not consumed.
			return inGesture;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 取消时所有手指都抬起
			int id = action == MotionEvent.ACTION_CANCEL ? touch(TOUCH_UP, e, 0, e.getPointerCount())
					: touch(TOUCH_UP, e, index, index + 1);
			// Only the last finger's up records the tapped annotation; a pointer up or cancel
			// leaves the previous value.
			if (action == MotionEvent.ACTION_UP) {
				pressedAnnotationId = id;
			}
			boolean gesture = inGesture;
			// Any finger lifting ends the gesture even if two remain; a new one needs another
			// pointer down that leaves exactly two fingers.
			if (inGesture) {
				inGesture = false;
				listener.onEnd();
			}
			return gesture;
		default:
			return false;
		}
	}

	private static final int TOUCH_DOWN = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_UP = 2;

	/**
	 * 把第from到to-1个手指交给渲染库；返回按下时是否按住标注（1/0）或抬起时点中的标注
	 */
	private static int touch(int kind, MotionEvent e, int from, int to) {
		long map = GLMapRenderer.glmap;
		// With no native map the event is dropped and 0 returned, so a down reports no annotation.
		if (map == 0) {
			return 0;
		}
		int n = to - from;
		// Coordinates are truncated to whole pixels before they reach the native map.
		int[] xs = new int[n], ys = new int[n], ids = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = (int) e.getX(from + i);
			ys[i] = (int) e.getY(from + i);
			ids[i] = e.getPointerId(from + i);
		}
		if (kind == TOUCH_DOWN) {
			return GLMap.onTouchDown(map, n, xs, ys, ids) ? 1 : 0;
		} else if (kind == TOUCH_MOVE) {
			GLMap.onTouchMove(map, n, xs, ys, ids);
			return 0;
		}
		// This int is what handleTouch stores as the annotation id on the final up.
		return GLMap.onTouchUp(map, n, xs, ys, ids);
	}

	/** 最近一次抬起时点中的标注，0为没有 */
	public int getPressedAnnotationId() {
		return pressedAnnotationId;
	}

	/**
	 * Reads pointers 0 and 1 only; callers call it just when at least two are down.
	 */
	private static float span(MotionEvent e) {
		float dx = e.getX(1) - e.getX(0);
		float dy = e.getY(1) - e.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static float angle(MotionEvent e) {
		return (float) Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0));
	}
}
