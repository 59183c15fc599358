/*
 * Map widget that builds the engine objects in its constructor and wires them together. Camera3D
 * holds centre, zoom and image size. GLMapView renders through MapVectorRenderer. MapController
 * and Projection read and write the camera through this view. The GL view is the first child;
 * right after it is drawn, OverlayBundle paints user and web overlays. onLayout places the other
 * children at screen points that the camera computes from their GeoPoints. Camera changes come
 * back through sendListenerMsg and reach the attribute listener on the handler's thread. destory
 * releases the GL view and the renderer.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.maps.util.DebugLog;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;
import com.ellaza.map.GLMap;
import com.ellaza.map.MapLabel;
import com.ellaza.map.MapRenderController;
import com.ellaza.map.ResourceFileCollector;
import com.ellaza.map.ZoomLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图控件。创建并持有地图引擎对象（Camera3D、MapVectorRenderer、GLMapView及其GLMapRenderer），
 * 管理覆盖物、Web覆盖物和按地理位置摆放的子视图。
 */
public class MapView extends MapViewBase {
	private static final String TAG = "MapView";

	/**
	 * 地图属性改变事件监听器
	 */
	public interface OnMapAttrsChangeListener {
		void onChangeStart();

		void onChangeStop();

		void onElevationChanged(float elevation);

		void onRotationChanged(float rotation);

		void onZoomChanged(float scale, PointF center);

		void onMapZoomChanged(int level);

		void onMoveChanged();

		void onMapSizeChanged(int width, int height);

		void onMapLockState(boolean isLocked);

		void onMapShowExpandView(boolean isVisible);
	}

	/**
	 * 空实现，子类只覆盖需要的方法
	 */
	public static class SimpleOnMapAttrsChangeListener implements OnMapAttrsChangeListener {
		public void onChangeStart() {
		}

		public void onChangeStop() {
		}

		public void onElevationChanged(float elevation) {
		}

		public void onRotationChanged(float rotation) {
		}

		public void onZoomChanged(float scale, PointF center) {
		}

		public void onMapZoomChanged(int level) {
		}

		public void onMoveChanged() {
		}

		public void onMapSizeChanged(int width, int height) {
		}

		public void onMapLockState(boolean isLocked) {
		}

		public void onMapShowExpandView(boolean isVisible) {
		}
	}

	/**
	 * 子视图的布局参数。point不为空时，子视图跟随该地理位置，x、y为相对它的像素偏移，
	 * alignment为Gravity常量，决定子视图的哪一点对准该位置。
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	private Camera3D camera;
	private MapVectorRenderer vectorRenderer;
	GLMapView glMapView;
	private MapController controller;
	private Projection projection;
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private OverlayBundle overlayBundle;
	private WebOverlayManager webOverlayManager;
	private OnMapAttrsChangeListener attrsChangeListener;
	private OnLabelListener labelListener;
	private OnLabelClickListener labelClickListener;
	private View.OnTouchListener touchListener;
	/**
	 * Stored even while the native map is not yet created, so isTraffic reports the requested
	 * state.
	 */
	private boolean traffic = false;
	private int moveCount = 0;
	/**
	 * Start at the extreme int values so the first logMapCenterRange call sets both bounds to the
	 * centre.
	 */
	private int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
	private int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;

	/**
	 * Camera3D changes arrive from gesture and animation threads; listeners are called on the
	 * thread that built the view.
	 */
	private Handler listenerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The field is read once, so a listener cleared between the check and the call is not
			// dereferenced.
			OnMapAttrsChangeListener listener = attrsChangeListener;
			if (listener == null) {
				return;
			}
			switch (msg.what) {
				case 0 :
					// The value travels in Message.arg1, an int, so angles reach the listener as
					// whole numbers.
					listener.onRotationChanged(msg.arg1);
					break;
				case 1 :
					listener.onElevationChanged(msg.arg1);
					break;
				case 2 :
					listener.onMapZoomChanged(msg.arg1);
					break;
				case 3 :
					listener.onMoveChanged();
					break;
				default :
					break;
			}
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		// mapViewStyle is the platform's default style attribute for map views.
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// MapConfig sets the GL mode that ZoomLevel reads when it is first loaded.
		new MapConfig(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Configs.updateDpiScale(dm.density);
		// The camera starts with the display size; onSizeChanged later replaces it with the view's
		// own size.
		camera = new Camera3D(this, dm.widthPixels, dm.heightPixels);
		vectorRenderer = new MapVectorRenderer(this, camera);
		glMapView = new GLMapView(context, this, camera, vectorRenderer);
		// Added first, so it is child 0 and is drawn below every other child. Its params are not
		// MapView.LayoutParams, so onLayout puts it at (0,0) with its measured size.
		addView(glMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		MapRenderController.getInstance(Configs.DPI_SCALE, glMapView.getRenderer());
		new ResourceFileCollector(context).collect();
		// A load listener is only taken from a MapActivity context; any other context leaves it
		// unset.
		if (context instanceof MapActivity) {
			glMapView.setOnLoadListener(((MapActivity) context).onLoadListener());
		}
		glMapView.setOnLabelClickListener(new OnLabelClickListener() {
			public void onLabelClick(MapLabel label) {
				dispatchLabel(label);
			}
		});
		controller = new MapController(this);
		projection = new Projection(this);
		webOverlayManager = new WebOverlayManager(context, this);
		// The bundle shares the live overlays list, so overlays added to getOverlays() later are
		// drawn and get events without any further call.
		overlayBundle = new OverlayBundle(overlays, webOverlayManager);
	}

	/**
	 * A label hit on the map goes first to the label listener, as a map point, then to the label
	 * click listener.
	 */
	private void dispatchLabel(MapLabel label) {
		if (labelListener != null) {
			labelListener.onLabel(new GeoPoint(label), label.strLabel, label.type);
		}
		if (labelClickListener != null) {
			labelClickListener.onLabelClick(label);
		}
	}

	void sendListenerMsg(int type, int value) {
		// The type goes in what and the value in arg1. Sending returns at once, so any thread may
		// call this.
		listenerHandler.sendMessage(listenerHandler.obtainMessage(type, value, 0));
	}

	public MapController getController() {
		return controller;
	}

	public Camera3D getCamera() {
		return camera;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		// Returned as the live list; callers add and remove overlays on it directly.
		return overlays;
	}

	/**
	 * 所有覆盖物的合成，GLMapView把点击和触摸事件交给它
	 */
	Overlay getOverlayBundle() {
		return overlayBundle;
	}

	public WebOverlayManager getWebOverlayManager() {
		return webOverlayManager;
	}

	public GeoPoint getMapCenter() {
		return camera.getMapCenter();
	}

	public void setMapCenter(GeoPoint center) {
		camera.setMapCenter(center);
		// Unlike MapController.setCenter, this neither stops scrolling nor refreshes the web
		// overlays.
		glMapView.requestRenderEx();
	}

	public int getZoomLevel() {
		return camera.getZoomLevel();
	}

	public int getMaxZoomLevel() {
		return ZoomLevel.MAX_LEVEL;
	}

	public ZoomLevel getZoom() {
		return ZoomLevel.of(camera.getZoomLevel());
	}

	public void setZoom(ZoomLevel zoom) {
		camera.setZoomLevel(zoom.getLevel());
	}

	public int getMapWidth() {
		return camera.getImageWidth();
	}

	public int getMapHeight() {
		return camera.getImageHeight();
	}

	/**
	 * 打开或关闭实时路况图层
	 */
	public void setTraffic(boolean traffic) {
		this.traffic = traffic;
		// A zero handle means the native map is not created yet. The flag is still kept and a
		// redraw is still requested.
		if (GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				GLMap.enableTmc(GLMapRenderer.glmap, traffic);
			}
		}
		glMapView.requestRenderEx();
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void refresh() {
		glMapView.requestRenderEx();
		// requestRenderEx redraws the GL surface. postInvalidate redraws the canvas overlays
		// painted in drawChild and may be called from any thread.
		postInvalidate();
	}

	/**
	 * 缩放层级改变后刷新地图上的标注
	 */
	public void refreshGridLabel(boolean force) {
		refresh();
	}

	/**
	 * 按当前相机位置重新摆放跟随地理位置的子视图
	 */
	public void refreshChild(Camera3D camera) {
		// requestLayout makes onLayout run again, which recomputes each geo-anchored child's
		// screen position from the current camera. The camera argument is not read.
		requestLayout();
	}

	public Bitmap getScreenshot() {
		return glMapView.getScreenshot(0, 0, getWidth(), getHeight());
	}

	public boolean canLongpress() {
		return glMapView.canLongpress();
	}

	public void setOnLabelClickListener(OnLabelClickListener listener) {
		labelClickListener = listener;
	}

	public void setOnLableListener(OnLabelListener listener) {
		labelListener = listener;
	}

	public void setOnMapAttrsChangeListener(OnMapAttrsChangeListener listener) {
		attrsChangeListener = listener;
	}

	public OnMapAttrsChangeListener getMapAttrsChangeListener() {
		return attrsChangeListener;
	}

	/**
	 * 统计地图拖动次数
	 */
	public void logMvCount() {
		moveCount++;
		DebugLog.log(TAG, "move count " + moveCount);
	}

	/**
	 * 统计地图中心经过的范围
	 */
	public void logMapCenterRange() {
		GeoPoint center = camera.getMapCenter();
		minLat = Math.min(minLat, center.getLatitudeE6());
		maxLat = Math.max(maxLat, center.getLatitudeE6());
		minLon = Math.min(minLon, center.getLongitudeE6());
		maxLon = Math.max(maxLon, center.getLongitudeE6());
		DebugLog.log(TAG, "center range " + minLat + "," + minLon + " - " + maxLat + "," + maxLon);
	}

	public void destory() {
		glMapView.destroy();
		vectorRenderer.destroy();
	}

	/**
	 * The touch listener sees each event before the map does; returning true keeps it from the map.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The overlays get touches through the GL child inside super.dispatchTouchEvent, so a true
		// result here keeps the event from them too.
		if (touchListener != null && touchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The camera's image size follows the view's size. Projection and WebOverlayManager read
		// it back as the map width and height.
		camera.setImageWidth(w);
		camera.setImageHeight(h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with this view's own specs. The view takes the size it is given,
		// or the suggested minimum when the spec is unspecified.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point screen = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Children without MapView.LayoutParams, such as the GL view, sit at the top-left with
			// their measured size.
			if (!(params instanceof LayoutParams)) {
				child.layout(0, 0, w, h);
				continue;
			}
			LayoutParams lp = (LayoutParams) params;
			int x = lp.x;
			int y = lp.y;
			// Without a point, x and y are plain pixel positions inside this view.
			if (lp.point != null) {
				camera.to3DView(lp.point, screen);
				x += screen.x;
				y += screen.y;
			}
			// Example: a point shown at (200,300), x=0, y=-10, alignment CENTER_HORIZONTAL|BOTTOM
			// and a 40x20 child give x = 200-20 = 180 and y = 290-20 = 270. The child's bottom
			// centre then sits 10 px above the point.
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL :
					x -= w / 2;
					break;
				case Gravity.RIGHT :
					x -= w;
					break;
				default :
					break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL :
					y -= h / 2;
					break;
				case Gravity.BOTTOM :
					y -= h;
					break;
				default :
					break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/**
	 * Overlays are drawn right above the map surface, below the other child views.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == glMapView) {
			// Overlays are drawn with shadow false, so the shadow pass of drawAt is never used
			// from here.
			overlayBundle.draw(canvas, this, false);
		}
		return more;
	}
}
