/*
 * Shows the map in an OpenGL surface that redraws only on request, and turns touch input into
 * changes of the shared camera. Each touch goes to the map view, then to a multi-touch gesture
 * handler for pinch, rotate and tilt, and otherwise to overlays and a single-finger gesture
 * detector for drag, tap, fling and double tap. Fling and animated moves run on background threads
 * that update the camera every 50 ms and post message 6 to the view's handler, which asks the
 * renderer to refresh. ZoomHelper animates a relative camera scale in 20 ms ticks and then commits
 * an integer zoom level. Camera3D.setInMotion marks when motion starts and stops, and message 8
 * asks the web overlay to render once motion ends.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.ellaza.android.maps.util.GestureHandler;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;
import com.ellaza.map.GLMap;
import com.ellaza.map.MapLabel;
import com.ellaza.map.MapPoint;
import com.ellaza.map.ZoomLevel;

import java.util.Vector;

/**
 * 合并coverflow和MapView的renderer的GLSurfaceView，渲染模式为RENDERMODE_WHEN_DIRTY。
 * 包括显示POI点覆盖物、光栅层和矢量层。
 */
public class GLMapView extends GLSurfaceView {

	/** 暂停状态 */
	private boolean paused = false;

	/** Map View的Renderer */
	private GLMapRenderer renderer = null;
	/** 摄像头对象 */
	private Camera3D camera = null;
	/** Map View对象 */
	private MapView mapView = null;
	/** Map View对应的矢量数据Rendere对象 */
	private MapVectorRenderer vectorRenderer = null;

	/** 缩放辅助类 */
	private ZoomHelper zoomHelper;

	/** 消息Handler对象 */
	private Handler handler = null;

	/** 保存上次点击的X坐标 */
	private float lastTouchX;
	/** 保存上次点击的Y坐标 */
	private float lastTouchY;
	/** 手势识别类 */
	private GestureDetector gestureDetector;
	/** 是否正在惯性滑动 */
	private boolean flinging = false;
	/** 是否允许长按 */
	private boolean longPressAllowed = false;
	/** 滚动辅助类 */
	private ScrollHelper scrollHelper;
	/** 是否是多点触 */
	private boolean multiTouch = false;
	/** 点标签点击事件对象 */
	private OnLabelClickListener labelClickListener;

	/**
	 * Supplies fling positions only; runForFling reads them and turns each step into a camera
	 * move.
	 */
	protected Scroller mScroller;

	/**
	 * Last scroller position read by the fling thread, so the difference from the next read is the
	 * pixel step; onFling resets both to 4000.
	 */
	private int lastFlingX;
	private int lastFlingY;
	/** 多点触控手势处理对象 */
	private GestureHandler gestureHandler;

	/**
	 * Read only by checkHitLabels; while it is null, taps never hit-test labels.
	 */
	void setOnLabelClickListener(OnLabelClickListener listener) {
		this.labelClickListener = listener;
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param mapView
	 *            Map View对象
	 * @param camera3D
	 *            摄像头对象
	 * @param vectorRenderer
	 *            Map View对应的矢量数据Rendere对象
	 */
	public GLMapView(Context context, MapView mapView, Camera3D camera3D,
			MapVectorRenderer vectorRenderer) {
		super(context);

		mScroller = new Scroller(context);

		this.mapView = mapView;
		this.camera = camera3D;
		zoomHelper = new ZoomHelper();
		scrollHelper = new ScrollHelper();
		this.vectorRenderer = vectorRenderer;

		// GLSurfaceView needs setRenderer before setRenderMode, so the renderer is built and
		// attached first.
		renderer = new GLMapRenderer(this.mapView, camera, this, vectorRenderer);

		setRenderer(renderer);

		// 仅在需要时渲染
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		// 保证半透明显示
		setZOrderMediaOverlay(true);

		// The no-argument Handler binds to the thread running the constructor, so background
		// threads post codes here and the work runs on that thread: 6 refreshes the renderer, 8
		// renders the web overlay, 7 refreshes the markers shown.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 6 :
						requestRenderEx();
						break;

					case 8 :
						mapView.getWebOverlayManager().requestRender();
						break;

					case 7 :
						// keep refresh all of markers who is showed now
						mapView.refreshChild(mapView.getCamera());
						break;

					default :
						break;
				}
			}
		};

		initGesture();

		// Each multi-touch gesture locks into one of tilt, rotate or zoom once it passes its
		// threshold; the other two callbacks then return early until onStart or onEnd clears the
		// flags.
		gestureHandler = new GestureHandler(new GestureHandler.GestureListener() {
			private float startElevation = 0;
			private float startHeading = 0;
			private boolean elevationMoved = false;
			private boolean headingMoved = false;
			private boolean zoomMoved = false;

			public void onStart() {
				elevationMoved = false;
				headingMoved = false;
				zoomMoved = false;
				startElevation = camera.getElevation();
				startHeading = camera.getHeading();
				if (mapView.getMapAttrsChangeListener() != null) {
					mapView.getMapAttrsChangeListener().onChangeStart();
				}
			}

			public void onElevationChanged(float span, MotionEvent e) {
				if (headingMoved || zoomMoved) {
					return;
				}

				float elevation = 0;
				// A span of the full image height equals 90 degrees, and the result is kept in
				// 10..90; with height 800 and span 200 the change is 22.5, so a start of 60 gives
				// 37.5, set as 37.
				elevation = span * 90 / camera.getImageHeight();
				float resultElevation = Math.max(10, startElevation
						- elevation);
				resultElevation = Math.min(90, resultElevation);
				if (!elevationMoved) {
					// The first move past 0.8 degrees only sets the camera; later moves also
					// request a refresh.
					if (Math.abs(resultElevation - startElevation) > 0.8) {
						elevationMoved = true;
						camera.setElevation((int) resultElevation);
					}
				} else {
					camera.setElevation((int) resultElevation);
					requestRenderEx();
				}
			}

			public void onRotationChanged(float dAngle, MotionEvent e) {
				if (elevationMoved || zoomMoved) {
					return;
				}
				// Heading is wrapped into 0..360, and the threshold uses the shorter way round:
				// start 359 and result 2 differ by 357, so the distance is 3, still under 3.6.
				float resultHeading = startHeading
						- getDegreesFromRadians(dAngle);
				if (resultHeading < 0) {
					resultHeading += 360;
				} else if (resultHeading > 360) {
					resultHeading -= 360;
				}
				if (!headingMoved) {
					if (Math.min(Math.abs(resultHeading - startHeading),
							360 - Math.abs(resultHeading - startHeading)) > 3.6) {
						headingMoved = true;
						camera.setHeading((int) resultHeading);
					}
				} else {
					camera.setHeading((int) resultHeading);
					requestRenderEx();
				}
			}

			public void onZoomChanged(float scaleFactor,PointF centerPoint , MotionEvent e) {
				if (elevationMoved || headingMoved) {
					return;
				}
				if (!zoomMoved) {
					// A pinch counts as zoom only after the scale leaves 1 by more than 2 percent.
					if (Math.abs(scaleFactor - 1) > 0.02) {
						zoomMoved = true;
						camera.setRelativeScale(scaleFactor);
					}
				} else {
					camera.setRelativeScale(scaleFactor);
					requestRenderEx();
				}
			}

			public void onEnd() {
				elevationMoved = false;
				headingMoved = false;
				zoomMoved = false;
				// The pinch scale is folded back to 1 and snapped to the zoom level whose
				// resolution ratio is closest, searching down for scale below 1 and up for scale
				// above 1; on a tie the first level found wins. At level 0 or MAX_LEVEL it returns
				// before the stop listener and overlay render.
				float resultScale = camera.getRelativeScale();
				camera.setRelativeScale(1);
				if (resultScale != 1) {
					ZoomLevel oldZoom = mapView.getZoom();
					int oldZoomLevel = oldZoom.getLevel();
					int newZoomLevel = oldZoomLevel;
					if (resultScale < 1) {
						if (oldZoomLevel == 0) {
							return;
						}
						float detaShow = Float.MAX_VALUE;
						for (int i = oldZoomLevel; i >= 0; i--) {
							ZoomLevel currentZoom = ZoomLevel.of(i);
							float delta = Math.abs(1f
									/ currentZoom.getResolutionRatio(oldZoom)
									- resultScale);
							if (delta < detaShow) {
								detaShow = delta;
								newZoomLevel = i;
							}
						}
					} else {
						if (oldZoomLevel == ZoomLevel.MAX_LEVEL) {
							return;
						}
						float detaShow = Float.MAX_VALUE;
						for (int i = oldZoomLevel; i <= ZoomLevel.MAX_LEVEL; i++) {
							ZoomLevel currentZoom = ZoomLevel.of(i);
							float detaValue = Math.abs(oldZoom
									.getResolutionRatio(currentZoom)
									- resultScale);
							if (detaValue < detaShow) {
								detaShow = detaValue;
								newZoomLevel = i;
							}
						}
					}
					camera.setZoomLevel(newZoomLevel);
					mapView.setZoom(ZoomLevel.of(newZoomLevel));
					if (mapView.getMapAttrsChangeListener() != null) {
						mapView.getMapAttrsChangeListener().onChangeStop();
					}
					requestRenderEx();
				}
				mapView.getWebOverlayManager().requestRender();
			}
		});
	}

	/**
	 * 作用同requestRender()，另外发送刷新当前显示的子视图的消息
	 */
	public void requestRender() {
		// Removing the pending code 7 before sending keeps bursts of calls to one queued marker
		// refresh.
		handler.removeMessages(7);
		handler.sendEmptyMessage(7);
		super.requestRender();
	}

	/**
	 * 通知Renderer需要刷新地图
	 */
	public void requestRenderEx() {
		// Unlike requestRender this posts no marker refresh; the null check covers calls after
		// destroy.
		if (renderer != null) {
			renderer.onNeedsRefresh();
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * 惯性滑动线程
	 */
	private void runForFling() {
		// Polls the scroller every 50 ms until it finishes or is aborted, for example by onDown.
		new Thread(new Runnable() {
			public void run() {
				int screenW = camera.getImageWidth();
				int screenH = camera.getImageHeight();
				float x = screenW / 2;
				float y = screenH / 2;

				do {
					if (mScroller.computeScrollOffset()) {
						int deltaX = mScroller.getCurrX() - lastFlingX;
						int deltaY = mScroller.getCurrY() - lastFlingY;

						lastFlingX = mScroller.getCurrX();
						lastFlingY = mScroller.getCurrY();

						// The pixel step is turned into a geographic step by projecting the screen
						// centre and the centre shifted back by the step; the map centre then
						// moves by their difference.
						GeoPoint currentPoint = camera
								.toGeopoint(new float[] { x, y });
						GeoPoint startPoint = camera
								.toGeopoint(new float[] { x - deltaX,
										y - deltaY });

						int dLon = startPoint.getLongitudeE6()
								- currentPoint.getLongitudeE6();
						int dLat = startPoint.getLatitudeE6()
								- currentPoint.getLatitudeE6();

						GeoPoint center = camera.getMapCenter();
						center = new GeoPoint(center.getLatitudeE6() - dLat,
								center.getLongitudeE6() - dLon);

						camera.setCenter(center);

						// Remove then send keeps at most one pending refresh for the UI thread.
						handler.removeMessages(6);
						handler.sendEmptyMessage(6);

						try {
							Thread.sleep(50);
						} catch (Exception e) {
						}
					} else {
						break;
					}
				} while (true);

				// fire moving end event
				Camera3D.setInMotion(false);
				requestRenderEx();
				handler.removeMessages(8);
				handler.sendEmptyMessage(8);
			}
		}).start();
	}

	/**
	 * 初始化手势识别类
	 */
	private void initGesture() {
		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// A new touch stops any fling still running.
						flinging = false;
						if (!mScroller.isFinished()) {
							mScroller.abortAnimation();
						}
						return false;
					}

					/**
					 * 处理和抽取拖动时的功能
					 */
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// With two fingers down the gesture handler drives the camera, so drags
						// are ignored here.
						if (multiTouch) {
							return true;
						}
						mapView.logMvCount();
						mapView.logMapCenterRange();
						float x1 = e2.getX();
						float y1 = e2.getY();
						// Uses the last recorded touch rather than distanceX/Y, so the geographic
						// point under the finger follows it; lastTouchX/Y is only updated after
						// the detector runs.
						GeoPoint point1 = camera.toGeopoint(new float[] {
								lastTouchX, lastTouchY });
						GeoPoint point2 = camera
								.toGeopoint(new float[] { x1, y1 });
						int lonDelta = point2.getLongitudeE6()
								- point1.getLongitudeE6();
						int latDelta = point2.getLatitudeE6()
								- point1.getLatitudeE6();
						GeoPoint oldCenter = camera.getMapCenter();
						camera.setMapCenter(new GeoPoint(oldCenter
								.getLatitudeE6()
								- latDelta, oldCenter.getLongitudeE6()
								- lonDelta));

						requestRenderEx();

						return true;
					}

					/**
					 * 点击屏幕
					 */
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						mapView.logMvCount();
						float x = e.getX();
						float y = e.getY();

						// 处理和点击屏幕行为相关的Overlay
						GeoPoint geoPoint = camera
								.toGeopoint(new float[] { x, y });
						// Overlays get the tap first; labels are hit-tested only when no overlay
						// takes it.
						if (!mapView.getOverlayBundle().onTap(geoPoint, mapView)) {
							checkHitLabels(x, y);
						}
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						flinging = true;
						mScroller.abortAnimation();
						// Starting in the middle of the 0..8000 bounds lets the fling travel up to
						// 4000 px either way; the velocity is halved and negated so the map
						// follows the finger.
						lastFlingX = 4000;
						lastFlingY = 4000;

						mScroller.fling(lastFlingX, lastFlingX,
								(int) -velocityX / 2, (int) -velocityY / 2, 0,
								8000, 0, 8000);
						// fire moving begin event
						Camera3D.setInMotion(true);
						runForFling();
						requestRenderEx();

						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						mapView.logMvCount();
						super.onLongPress(e);
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						mapView.logMvCount();
						// A double tap zooms in one level from the pending target, if any.
						zoomIn();
						return super.onDoubleTap(e);
					}
				});
		// The detector never calls onLongPress; longPressAllowed is tracked in onTouchEvent
		// instead.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * 直接移动到GeoPoint 点
	 * 
	 * @param geopoint
	 *            GeoPoint 对象
	 */
	void animateTo(GeoPoint geopoint) {
		// Replaces any running animation with a 500 ms move from the current centre.
		scrollHelper.abortAnimation();
		scrollHelper.startScroll(camera.getMapCenter(), geopoint, 500);
		runForAnimateTo();
		requestRenderEx();
	}

	/**
	 * 按类型以动画方式移动中心点，或改变角度、仰角到指定值
	 * 
	 * @param geopoint
	 * @param nowValue
	 * @param type
	 */
	void animateTo(GeoPoint geopoint, float nowValue, int type) {
		// Type 0 moves the centre, 1 animates the heading and 2 the elevation, with nowValue as
		// the target; other types do nothing.
		switch (type) {
		// 中心点
			case 0 :
				animateTo(geopoint);
				break;
			// 角度
			case 1 :
				scrollHelper.abortAnimation();
				scrollHelper.startRotate(camera.getHeading(), nowValue, 500);
				runForAnimateTo();
				requestRenderEx();
				break;
			// 仰角
			case 2 :
				scrollHelper.abortAnimation();
				scrollHelper.startElevate(camera.getElevation(), nowValue, 500);
				runForAnimateTo();
				requestRenderEx();
				break;
			default :
				break;
		}
	}

	/**
	 * 执行移动、旋转或仰角动画的线程
	 */
	private void runForAnimateTo() {
		// A paused surface would draw no frames, so it is resumed first.
		if (paused) {
			onResume();
		}
		new Thread(new Runnable() {
			public void run() {
				do {
					if (scrollHelper.computeOffset()) {
						int mode = scrollHelper.getMode();
						switch (mode) {
							case 0 :
								int scrollX = scrollHelper.getScrollX();
								int scrollY = scrollHelper.getScrollY();
								// GeoPoint takes latitude first, so the Y value, latitude E6, goes
								// first.
								camera.setCenter(new GeoPoint(scrollY, scrollX));
								break;
							case 1 :
								float targetValue1 = scrollHelper.getRotation();
								camera.setHeading((int) targetValue1);
								break;
							case 2 :
								float targetValue2 = scrollHelper.getElevation();
								camera.setElevation((int) targetValue2);
								break;
							default :
								break;
						}
						handler.removeMessages(6);
						handler.sendEmptyMessage(6);
						try {
							Thread.sleep(50);
						} catch (Exception e) {
						}
					} else {
						break;
					}
				} while (true);
				handler.removeMessages(8);
				handler.sendEmptyMessage(8);

			}
		}).start();
	}

	/**
	 * A delay of 0 refreshes at once; otherwise it posts code what after the delay and drops any
	 * pending message with the same code. Only codes 6, 7 and 8 do anything.
	 */
	public void requestRenderDelayed(int what, long delay) {
		if (delay == 0) {
			requestRenderEx();
		} else {
			handler.removeMessages(what);
			handler.sendEmptyMessageDelayed(what, delay);
		}
	}

	/**
	 * 由弧度数计算出度数
	 * 
	 * @param radians
	 *            弧度
	 * @return 角度
	 */
	private static float getDegreesFromRadians(float radians) {
		// For example π/2 gives 90.
		return (float) (radians * 180.0 / Math.PI);
	}

	/**
	 * 检查点击位置是否有Label，取最上面的一个并触发Label的点击事件.
	 * 
	 * @param screenX
	 * @param screenY
	 */
	private void checkHitLabels(float screenX, float screenY) {
		// The first label returned is treated as the topmost. For type 60 labels without an id,
		// text like "Foo(12,bar)" is split into label "Foo", id "12" and info "bar"; any parse
		// failure is caught and the listener still gets the label.
		if (labelClickListener != null) {
			Vector<MapLabel> mapLabels = vectorRenderer.checkHitLabels(screenX,
					screenY);
			if (mapLabels != null && !mapLabels.isEmpty()) {
				MapLabel label = mapLabels.get(0);
				if (label != null) {
					// 如果是被标注点,通过label前的标签取得实际的站点名称
					if (label.type == 60 && label.strId == null) {
						try {
							// 去掉右括号, 按左括号分割
							String[] sts = label.strLabel
									.replaceAll("\\)", "").split("\\(");
							// 按逗号.再分割
							String[] sts_temp = sts[1].split(",");
							// 将赋值
							label.strId = sts_temp[0];
							label.strInfo = sts_temp[1];
							label.strLabel = sts[0];
						} catch (Exception e) {

						}
					}
					labelClickListener.onLabelClick(label);
				}
			}
		}
	}

	public GLMapRenderer getRenderer() {
		return renderer;
	}

	/**
	 * After this, requestRenderEx and setOnLoadListener see a null renderer and do nothing.
	 */
	public void destroy() {
		camera = null;
		if (renderer != null) {
			renderer.destroy();
			renderer = null;
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		requestRenderEx();
		return true;
	}

	public boolean isMultiTouch() {
		return multiTouch;
	}

	boolean isZooming() {
		return zoomHelper.isZooming();
	}

	boolean doZoom(boolean zoomIn, boolean fix, int toolbarWidth, int zoomTipH) {
		return zoomHelper.doZoom(zoomIn, fix, toolbarWidth, zoomTipH);
	}

	/**
	 * Steps one level from the pending target or, if none, the current zoom.
	 */
	void zoomIn() {
		zoomHelper.doZoom(true, false, 0, 0);
	}

	void zoomOut() {
		zoomHelper.doZoom(false, false, 0, 0);
	}

	void zoomTo(ZoomLevel level) {
		zoomHelper.doZoom(level, false, 0, 0);
	}

	public boolean canLongpress() {
		return longPressAllowed;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		// Each event is held for 16 ms before it is handled.
		try {
			Thread.sleep(16);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		float x = e.getX();
		float y = e.getY();

		// The map view sees every event, even before the renderer is ready.
		mapView.onTouchEvent(e);

		// Until the renderer is initialised, events are consumed without gesture handling.
		if (getRenderer() != null && getRenderer().isInitialized()) {
			boolean gestured = false;
			synchronized (GLMap.SyncObject) {
				gestured = gestureHandler.handleTouch(e);
			}

			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN :
					vectorRenderer.cleanHitLabels();
					// A long press is allowed only when the gesture handler did not claim the down
					// event.
					if (gestured) {
						longPressAllowed = false;
					} else {
						longPressAllowed = true;
					}
					break;
				// A second finger starts multi-touch mode, which blocks long press and clears the
				// motion flag.
				case MotionEvent.ACTION_POINTER_2_DOWN :
					synchronized (GLMap.SyncObject) {
						multiTouch = true;
						longPressAllowed = false;
						Camera3D.setInMotion(false);
					}
					break;
				case MotionEvent.ACTION_UP :
					// A pressed annotation is reported first; otherwise GLMap is asked for a
					// selected POI and fills dest with its screen position.
					int annoId = gestureHandler.getPressedAnnotationId();
					if (annoId != 0) {
						renderer.onAnnotationClicked(null, 0, 0, annoId);
					} else {
						Point dest = new Point();
						String uId = GLMap.onPoiSelected(dest);
						if (uId != null) {
							renderer.onPoiSelected(uId, dest.x, dest.y);
						}
					}
					synchronized (GLMap.SyncObject) {
						// Leaving multi-touch copies elevation, heading, zoom and centre back from
						// the native map into the camera, with zoom stored as MAX_LEVEL minus the
						// native value. It returns early so the lifting finger does not reach
						// overlays or the detector.
						if (multiTouch) {
							float elevation = GLMap.getElevation(GLMapRenderer.glmap);
							float azimuth = GLMap.getHeading(GLMapRenderer.glmap);
							float zm = GLMap.getZoomLevel(GLMapRenderer.glmap);
							zm = ZoomLevel.MAX_LEVEL - zm;
							MapPoint mapPt = new MapPoint(0, 0);
							GLMap.getWorldCenter(GLMapRenderer.glmap, mapPt);
							camera.setElevation((int) elevation);
							camera.setHeading((int) azimuth, false);
							camera.setZoomLevel(zm);
							camera.setCenter(new GeoPoint(mapPt));
							multiTouch = false;
							lastTouchX = x;
							lastTouchY = y;
							return true;
						}
					}
					break;
			}

			// While two fingers are down, only the last position is tracked.
			if (multiTouch) {
				lastTouchX = x;
				lastTouchY = y;
				return true;
			}
			// 处理overlay的事件
			if (!mapView.getOverlayBundle().onTouchEvent(e, mapView)) {
				gestureDetector.onTouchEvent(e);
				switch (e.getAction()) {
					case MotionEvent.ACTION_UP :
					case MotionEvent.ACTION_CANCEL :
						// After a fling the overlay render is left to the fling thread.
						if (!flinging) {
							mapView.getWebOverlayManager().requestRender();
						}
						Camera3D.setInMotion(false);
						break;
					case MotionEvent.ACTION_MOVE :
						float deltaX = x - lastTouchX;
						float deltaY = y - lastTouchY;
						// a move of at most 2 pixels does not count as moving
						if ((Math.abs(deltaX)) + Math.abs(deltaY) <= 2) {
							Camera3D.setInMotion(false);
						} else {
							Camera3D.setInMotion(true);
						}
						break;
					default :
						Camera3D.setInMotion(false);
						break;
				}

				// Updated after the detector runs, so onScroll still saw the previous position.
				lastTouchX = x;
				lastTouchY = y;
			}
		}
		return true;
	}

	/**
	 * Pairs with releaseRenderer.
	 */
	public void lockRenderer() {
		renderer.lock();
	}

	public void releaseRenderer() {
		renderer.releaseLock();
	}

	void setOnLoadListener(MapViewBase.OnLoadListener listener) {
		if (renderer != null) {
			renderer.setOnLoadListener(listener);
		}
	}

	/**
	 * The bitmap is r by b pixels; the result is null when the renderer cannot fill it or an
	 * exception occurs.
	 */
	Bitmap getScreenshot(int l, int t, int r, int b) {
		Bitmap snapshot = null;
		try {
			snapshot = Bitmap.createBitmap(r, b, Bitmap.Config.RGB_565);
			if (!renderer.snapshot(snapshot)) {
				snapshot = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return snapshot;
	}

	/** 停止滚动动画 */
	void stopScrolling() {
		// Stops both the fling and the animated move; their threads exit on their next poll.
		this.mScroller.abortAnimation();
		this.scrollHelper.abortAnimation();
	}

	@Override
	public void onPause() {
		// The renderer learns the new state before the GLSurfaceView pauses or resumes.
		paused = true;
		renderer.setGLSurfaceViewState(paused);
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		renderer.setGLSurfaceViewState(paused);
		super.onResume();
	}

	/**
	 * 地图动画效果
	 * 
	 */
	class ScrollHelper {
		private GeoPoint startPoint;
		private GeoPoint targetPoint;
		private int scrollX;
		private int scrollY;
		/** 旋转初始值 */
		private float startHeading;
		/** 旋转的目标值 */
		private float targetHeading;
		/** 旋转的当前值 */
		private float currentRotation;
		/** 仰角初始值 */
		private float startElevation;
		private float targetElevation;
		/** 仰角的当前值 */
		private float currentElevation;
		// scroll, rotate,elevate三种切换
		private int mode;
		private boolean running = false;
		private long duration = 500;
		private long startTime = -1;

		public ScrollHelper() {
			mode = 0;
		}

		public void startScroll(GeoPoint startPoint, GeoPoint endPoint,
				long duration) {
			this.startPoint = startPoint;
			this.targetPoint = endPoint;
			this.duration = duration;
			startTime = System.currentTimeMillis();
			running = true;
			mode = 0;
		}

		public void startRotate(float startValue, float nowValue, long duration) {
			this.startHeading = startValue;
			this.targetHeading = nowValue;
			this.duration = duration;
			startTime = System.currentTimeMillis();
			running = true;
			mode = 1;
		}

		public void startElevate(float startValue, float nowValue, long duration) {
			this.startElevation = startValue;
			this.targetElevation = nowValue;
			this.duration = duration;
			startTime = System.currentTimeMillis();
			running = true;
			mode = 2;
		}

		/**
		 * With duration 500 and 250 ms elapsed, f is 0.5, so heading 0 to 90 gives 45. Once f
		 * reaches 1, values are set to the target, running clears, and this call still returns
		 * true so the caller applies the final value.
		 */
		public boolean computeOffset() {
			if (running) {
				long spendTime = System.currentTimeMillis() - startTime;
				float f = spendTime / (float) duration;
				boolean over = f >= 1f;
				f = Math.max(Math.min(f, 1f), 0);
				switch (mode) {
					case 0 :
						scrollX = targetPoint.getLongitudeE6();
						scrollY = targetPoint.getLatitudeE6();
						break;
					case 1 :
						currentRotation = targetHeading;
						break;
					case 2 :
						currentElevation = targetElevation;
						break;
				}
				running = !over;
				if (running) {
					if (f >= 0 && f <= 1f) {
						switch (mode) {
							case 0 :
								// Interpolates in integer E6 units, truncating each step.
								scrollX = startPoint.getLongitudeE6() + (int) ((targetPoint
										.getLongitudeE6() - startPoint
										.getLongitudeE6()) * f);
								scrollY = startPoint.getLatitudeE6() + (int) ((targetPoint
										.getLatitudeE6() - startPoint
										.getLatitudeE6()) * f);
								break;
							case 1 :
								currentRotation = (float) (startHeading + (targetHeading - startHeading)
										* f);
								break;
							case 2 :
								currentElevation = (float) (startElevation + (targetElevation - startElevation)
										* f);
								break;
						}
					}
				}
				return true;
			}
			return false;
		}

		public int getScrollX() {
			return scrollX;
		}

		public int getScrollY() {
			return scrollY;
		}

		public float getRotation() {
			return currentRotation;
		}

		public float getElevation() {
			return currentElevation;
		}

		public int getMode() {
			return mode;
		}

		/**
		 * The next computeOffset returns false without moving to the target, so the animation
		 * stops where it is.
		 */
		public void abortAnimation() {
			running = false;
		}

	}

	/**
	 * 地图缩放动画辅助类
	 */
	private class ZoomHelper {
		private GLMapView mapView = GLMapView.this;
		private boolean zooming = false;

		// 地图缩放状态
		/** 目标缩放级别 */
		private ZoomLevel targetZoom;
		private long duration = 500;
		private long startTime = -1;
		/** 缩放起始比例 */
		private float baseScale;
		private float targetScale;
		private float currentScale = 1;

		private Handler handler;

		public ZoomHelper() {
			// Code 0 ends a zoom by clearing motion and rendering; code 1 is the next animation
			// tick.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 0 :
							// fire moving end event
							Camera3D.setInMotion(false);
							mapView.requestRenderEx();
							mapView.mapView.getWebOverlayManager()
									.requestRender();
							break;
						case 1 :
							mapView.mapView.postInvalidate();
							runThreadForZooming();
							break;
						default :
							break;
					}

				}
			};
		}

		/*
		 * 缩放方法
		 */
		boolean doZoom(boolean zoomIn, boolean fix, int toolbarWidth,
				int zoomTipH) {
			// Steps from the pending target when one exists, so quick repeated zoom-ins add up; at
			// the end of the range next or previous is null and this returns false.
			ZoomLevel oldZl = targetZoom != null ? targetZoom : mapView.mapView
					.getZoom();
			ZoomLevel nextZl = (zoomIn ? oldZl.next() : oldZl.previous());
			return nextZl == null ? false : this.doZoom(nextZl, fix,
					toolbarWidth, zoomTipH);
		}

		boolean doZoom(ZoomLevel zoomLevel, boolean fix, int toolbarWidth,
				int zoomTipH) {
			return this.doZoom(zoomLevel, fix, toolbarWidth, zoomTipH, null);
		}

		/*
		 * 按指定缩放级别缩放
		 */
		boolean doZoom(ZoomLevel zoomLevel, boolean fix, int toolbarWidth,
				int zoomTipH, GeoPoint gotoPoint) {
			// !zooming is checked first so targetZoom is not read when no zoom is running; a
			// request for the level already targeted is ignored. Outside GL mode nothing happens,
			// but true is still returned.
			if (!zooming || zoomLevel.getLevel() != targetZoom.getLevel()) {
				if (MapConfig.isGLMode()) {
					addScaleForGLMode(zoomLevel);
					zooming = true;
					// fire moving begin event
					Camera3D.setInMotion(true);
					runThreadForZooming();
				}
			}
			return true;
		}

		public boolean isZooming() {
			return zooming;
		}

		boolean onDraw(long time) {
			boolean keepGoing = false;
			if (zooming) {
				// -1, set by addScaleForGLMode, means the first tick records its own time as the
				// start.
				if (startTime == -1) {
					startTime = time;
				}
				long spendTime = time - startTime;
				float f = spendTime / (float) duration;
				boolean over = f >= 1;
				f = Math.max(Math.min(f, 1), 0);

				zooming = !over;
				currentScale = targetScale;
				// 缩放过大会造成引擎报错
				if (camera.getRelativeScale() > 5) {
					zooming = false;
				}
				if (!zooming) {
					// execute real zoom
					int fin = this.targetZoom.getLevel();
					mapView.camera.setRelativeScale(1);
					mapView.camera.setZoomLevel(fin);
					targetZoom = null;
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 100);
				} else if (f >= 0 && f <= 1) {
					// currentScale holds the offset from baseScale, not the whole scale: base 1,
					// target 2 and f 0.5 give offset 0.5 and scale 1.5.
					currentScale = (targetScale - baseScale) * f;
					float scale = baseScale + currentScale;
					mapView.camera.setRelativeScale(scale);
				}
				keepGoing = zooming;
			}
			return keepGoing;
		}

		private void addScaleForGLMode(ZoomLevel zoomLevel) {
			ZoomLevel oldZl = mapView.mapView.getZoom();
			if (targetZoom == null) {
				// On a new target mid-zoom, the base absorbs the offset so the next animation
				// starts from the shown scale, for example 1 plus 0.5 gives 1.5. The target scale
				// is measured from the committed zoom, not the earlier target.
				baseScale = currentScale = 1;
			} else {
				// 更新比例
				this.baseScale += this.currentScale;
			}
			this.targetZoom = zoomLevel;
			// 更新target瓦片层级
			this.mapView.camera.setTargetZm(zoomLevel.getLevel());
			this.startTime = -1;
			// 计算比例
			this.targetScale = getScale(oldZl, zoomLevel);
		}

		private float getScale(ZoomLevel sourceZoomLevel,
				ZoomLevel targetZoomLevel) {
			// Zooming to a higher level uses the ratio directly; otherwise it uses its reciprocal.
			if (targetZoomLevel.isHigherThan(sourceZoomLevel)) {
				return sourceZoomLevel.getResolutionRatio(targetZoomLevel);
			} else {
				return 1 / targetZoomLevel.getResolutionRatio(sourceZoomLevel);
			}
		}

		/**
		 * 缩放未结束时定时继续刷新
		 */
		private void runThreadForZooming() {
			// Despite its name, this starts no thread: each call computes one frame and, if the
			// zoom continues, posts the next tick 20 ms later.
			boolean keepZooming = onDraw(System.currentTimeMillis());
			if (keepZooming) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 20);
			}
		}
	}
}
