/*
 * Renders a map through a native engine whose handle is stored in the static glmap, keeping the
 * engine in step with a Camera3D. The first surface creation creates the native map; later
 * surfaces restore its GL context. On each frame, while holding GLMap.SyncObject, the camera state
 * is pushed to the engine, or read back from it during multi-touch, before the map is drawn. After
 * drawing, a pending snapshot is served and the load listener is fired. Callbacks from the engine
 * (refresh requests, POI hits, annotation clicks) arrive through GLMapRendererListener, and
 * snapshot blocks the caller until the GL thread has read the pixels.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.maps.util.GlBitmapReader;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;
import com.ellaza.map.GLMap;
import com.ellaza.map.MapLabel;
import com.ellaza.map.MapPoint;
import com.ellaza.map.ZoomLevel;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer class for MapView.
 * 
 */
public class GLMapRenderer implements GLSurfaceView.Renderer, GLMapRendererListener {
	private static final String TAG = GLMapRenderer.class.getSimpleName();
	
	/*
	 * 外部接口指针
	 */
	private static Context appContext;
	private Camera3D mapCamera = null;
	private MapVectorRenderer vectorRenderer = null;
	private boolean glSurfaceViewActive = false;//glSurfaceView是否已经进入后台
	
	
	/*
	 * 内部数据
	 */
	public static long glmap = 0;
	private boolean mapLoaded = false;
	private MapViewBase.OnLoadListener loadListener = null;
	/**
	 * GLSurfaceView calls onSurfaceCreated before onSurfaceChanged, so the native map is created
	 * with these sizes and then resized in onSurfaceChanged.
	 */
	private int surfaceWidth = 10, surfaceHeight = 10;
	private GLSurfaceView glSurfaceView;
	private boolean needsRefresh = false;
	private Object syncLock = new Object();
	// 截屏标示
	private Bitmap snapshotBitmap = null;
	private boolean snapshotPending = false;
	private boolean snapshotResult = false;
	// 上次设置给地图的偏移比例
	private float lastOffCenterRatio = 0;

	/**
	 * 屏幕密度
	 */
	private float density = 2.0f;
	
	public GLMapRenderer(GLSurfaceView glSurfaceView) {
		super();
		this.glSurfaceView = glSurfaceView;
	}

	public GLMapRenderer(MapViewBase mapView, Camera3D camera, GLSurfaceView glSurfaceView, MapVectorRenderer mapRenderer) {
		super();
		appContext = mapView.getContext();
		mapCamera = camera;
		mapCamera.snap();
		this.vectorRenderer = mapRenderer;
		this.glSurfaceView = glSurfaceView;
	}

	/**
	 * Coalesces refresh requests: any number of onNeedsRefresh calls between checks lead to a
	 * single requestRender.
	 */
	public void refreshAtNeed() {
		synchronized (syncLock) {
			if (needsRefresh) {
				glSurfaceView.requestRender();
				needsRefresh = false;
			}
		}
	}

	public static Context getContext() {
		return appContext;
	}
	
	public void onNeedsRefresh() {
		synchronized (syncLock) {
			needsRefresh = true;
		}
	}

	public void refresh() {
		glSurfaceView.requestRender();
	}

	public void onPoiSelected(String name, int x, int y) {
		if(name == null || name.length() == 0) {
			return ;
		}
		Vector<MapLabel> list = new Vector<MapLabel>();
		// MapLabel takes its coordinates as (y, x).
		MapLabel item = new MapLabel(y, x);
		item.assign(name, 0);
		list.add(item);
		vectorRenderer.saveHitLabels(list);
	}

	public void onAnnotationClicked(String name, int x, int y, int type) {
		if(loadListener != null) {
			loadListener.onAnnotationClicked(name, x, y, type);
		}
	}
	
	public void onDrawFrame(GL10 gl) {
		if (glmap != 0) {
			synchronized (GLMap.SyncObject) {
				setCameraToMap();
				GLMap.drawMap(glmap);
			}
			trySnapShot(gl);
		}
		// mapLoaded is set only when a listener exists, so this runs on every frame until one is
		// registered.
		if(!mapLoaded) {
			onLoadListener();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		if(glmap != 0) {
			GLMap.resize(glmap, width, height);
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER); // Disable dithering
        
		if (glmap == 0) {
			density = Configs.DPI_SCALE;
			glmap = GLMap.createMap(surfaceWidth, surfaceHeight, density, this);
			GLMap.restoreGLContext(glmap);
		} else {
			GLMap.restoreGLContext(glmap);
			GLMap.refresh(glmap);
			// the one native map may carry another map view's shift (navigation's): sent anew
			lastOffCenterRatio = -1;
		}
	}

	public void offset(float x, float y) {
		synchronized (GLMap.SyncObject) {
			GLMap.pan(glmap, x, y);
		}
	}

	/*
	 * zoom the map out half a level;
	 */
	public void zoomOut() {
		float level = GLMap.getZoomLevel(glmap);
		level += 0.5f;
		GLMap.setZoomLevel(glmap, level);
	}

	/*
	 * zoom the map in half a level;
	 */
	public void zoomIn() {
		float level = GLMap.getZoomLevel(glmap);
		level -= 0.5f;
		GLMap.setZoomLevel(glmap, level);
		
	}

	/*
	 * decrease view elevation by 2 degrees
	 */
	public void elevationDown() {
		float ev = GLMap.getElevation(glmap);
		GLMap.setElevation(glmap, ev -= 2);
	}

	/*
	 * increase view elevation by 2 degrees
	 */
	public void elevationUp() {
		float ev = GLMap.getElevation(glmap);
		GLMap.setElevation(glmap, ev += 2);
	}

	/**
	 * A factor of 2 gives log2 = 1 and lowers the native level by 1, which zooms in one level; a
	 * factor of 0.5 raises it by 1.
	 */
	public void zoomScale(float factor) {
		synchronized (GLMap.SyncObject) {
			float log2 = (float) (Math.log(factor) / Math.log(2));
			float level = GLMap.getZoomLevel(glmap) - log2;
			GLMap.setZoomLevel(glmap, level);
		}
	}

	public void rotateAngle(float angle) {
		synchronized (GLMap.SyncObject) {
			float  head= GLMap.getHeading(glmap)- angle;
			GLMap.setHeading(glmap, head );
		}
	}

	public  void destroy() {
		try {
			if (loadListener != null) {
				loadListener = null;
			}
			glSurfaceView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void lock() {
		
	}

	public void releaseLock() {
		
	}
	public void setOnLoadListener(MapViewBase.OnLoadListener listener) {
		loadListener = listener;
	}
	public boolean isInitialized() {
		return mapLoaded;
	}
	private void onLoadListener() {
		if(loadListener != null) {
			mapLoaded = true;
			loadListener.onInitialized(true);
			System.out.println("[MapLoadReay]");
		}
	}
	
	public void setGLSurfaceViewState(boolean glsurfaceViewState) {
		this.glSurfaceViewActive = glsurfaceViewState;
	}
	
	/**
	 * 地图截屏接口
	 * @param bmp 用来保存数据的返回值
	 * @return true:截屏成功，false:截屏失败
	 */
	public  boolean snapshot(Bitmap bmp) {
		boolean result = false;
		try {
			snapshotBitmap = bmp;
			snapshotPending = true;
			
			if(glSurfaceViewActive) {
				glSurfaceView.onResume();
			}
			glSurfaceView.requestRender();
			
			synchronized (snapshotBitmap) {
				while (snapshotPending) {
					snapshotBitmap.wait();
				}
			}
			
			if(glSurfaceViewActive) {
				glSurfaceView.onPause();
			}
			result = snapshotResult;
			try {
				snapshotPending = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 尝试截屏
	 * @param gl
	 */
	private  void trySnapShot(GL10 gl) {
		try {
			if (snapshotPending && snapshotBitmap != null) {
				snapshotResult = GlBitmapReader.readPixelsToBitmap(gl,
						snapshotBitmap);
				synchronized (snapshotBitmap) {
					snapshotPending = false;
					snapshotBitmap.notify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * During multi-touch the native engine owns the view, so its values are copied back into the
	 * camera (heading without posting a redraw). Otherwise the camera is sent to the engine. For
	 * example, zoom 12 with relativeScale 2 becomes 12 + 1 = 13 and is sent as MAX_LEVEL - 13. The
	 * off-center ratio is doubled and sent only when it changes.
	 */
	private void setCameraToMap() {
        if (((GLMapView)glSurfaceView).isMultiTouch()) {
        	float mapElevation = GLMap.getElevation(glmap);
        	float mapHeading = GLMap.getHeading(glmap);
        	float mapZoomLevel = GLMap.getZoomLevel(glmap);
        	float zoomLevel = ZoomLevel.MAX_LEVEL - mapZoomLevel;
        	MapPoint mapPoint = new MapPoint(0, 0);
        	GLMap.getWorldCenter(glmap, mapPoint);      	
        	
        	mapCamera.setElevation((int)mapElevation);
        	mapCamera.setHeading((int)mapHeading,false);
			mapCamera.setZoomLevel(zoomLevel);
			mapCamera.setCenter(new GeoPoint(mapPoint));
        } else { 
			MapPoint center = mapCamera.getMapCenter().getMapPoint();
			float mapCameraElevation = mapCamera.getElevation();
			float mapCameraHeading = mapCamera.getHeading();
			float relativeScale = mapCamera.getRelativeScale();
			float mapCameraZoomLevel = mapCamera.getZoomLevelex();
			float zoomLevel = mapCameraZoomLevel;
			if (relativeScale != 1.0f) {
				float log2 = (float) (Math.log(relativeScale) / Math.log(2));
				zoomLevel += log2;
			}
			zoomLevel = ZoomLevel.MAX_LEVEL - zoomLevel;
			GLMap.setElevation(glmap, mapCameraElevation);
			GLMap.setHeading(glmap, mapCameraHeading);
			GLMap.setZoomLevel(glmap, zoomLevel);
			GLMap.setWorldCenter(glmap, center.getLongitude(), center.getLatitude());
			// 设置offcenter
			float offCenterRatio = mapCamera.getOffCenterRatio();
			if(this.lastOffCenterRatio != offCenterRatio) {
				this.lastOffCenterRatio = offCenterRatio;
				GLMap.setViewShift(glmap, offCenterRatio*2);
			} 
		}
	}
}
