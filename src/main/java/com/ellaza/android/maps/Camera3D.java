/*
 * Holds a map view's camera state (center, integer and fractional zoom, elevation, heading, roll,
 * viewport size and off-center ratio) and rebuilds a 2D canvas matrix from it. Changes made
 * through the setters are reported to the owning MapViewBase through sendListenerMsg with a type
 * code: 0 for heading, 1 for elevation, 2 for zoom and 3 for center. Screen and world conversions
 * go through the native map handle held statically in GLMapRenderer.glmap, and leave their output
 * untouched while that handle is 0. prepareCanvas must be paired with restoreCanvas, because it
 * saves the canvas state that restoreCanvas pops.
 */
package com.ellaza.android.maps;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.ellaza.android.maps.util.Configs;
import com.ellaza.map.GLMap;
import com.ellaza.map.MapPoint;
import com.ellaza.map.ZoomLevel;

/**
 * Camera3D 相机视角信息类
 */
public class Camera3D {
	private static final String TAG = Camera3D.class.getSimpleName();
	/** Map zoom steps, used to calculate the map width. */
	public static int MAP_LON_STEPS[] = { 9000000, 4000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20 };
	public static int MAP_LAT_STEPS[] = { 7200000, 3200000, 1600000,  800000, 400000, 160000, 80000,  40000, 16000, 8000,  4000,  1600, 800,  400, 160, 80, 40, 16 };
	private GeoPoint mapCenter = new GeoPoint(39923450, 116345670); // 地图中心
	private int mapWidth = 10000; // 地图宽度
	private int imageWidth = 600; // 地图显示区域的宽度
	private int imageHeight = 400;
	private int elevation = 90;
	private int heading = 0;
	private int roll = 0; // rotation around the Y axis
	private int zoomLevel = 12;
	private int targetZoom = 12;
	private float zoomLevelEx = 12;
	private float relativeScale = 1;
	private MapViewBase mapView = null;
	private Projector projector = null;
	private float skyRange = 0f;
	private float offCenterRatio = 0f;
	
	public interface Projector {
		void project(float src[], float dest[]);
		void unproject(float src[], float dest[]);
	};
	
	public void setProjector(Projector proj) {
		projector = proj;
	}
	
	public void setSkyRange(float range) {
		skyRange = range;
	}
	
	public float getSkyRange() {
		return skyRange;
	}
	
	/**
	 * 计算天空区域的高度
	 * @return
	 */
	public float calculateSkyRange() {
		float elevationStart = 49;

		// A positive shift raises the threshold angle; for example, 0.1 moves it from 49 to 55
		// degrees.
		if(offCenterRatio != 0) {
			elevationStart += 60*offCenterRatio;
		}
		
		float horizonHeightPx = 0;
		
		if (elevation < elevationStart) {
			horizonHeightPx = (float) ((0.5f + offCenterRatio) * imageHeight - (0.5f + offCenterRatio) * imageHeight
					/ Math.tan(Math.toRadians(elevationStart)) * Math.tan(Math.toRadians(elevation)));			
		}
		return horizonHeightPx;
	}

	private Camera c = new Camera(); // Temp variable; DO NOT USE!
	private Matrix matrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();

	public Camera3D(MapViewBase view, int width, int height) {
		super();
		mapView = view;
		this.imageWidth = width;
		this.imageHeight = height;
	}

	private void sendListenerMsg(int type, int value) {
		mapView.sendListenerMsg(type, value);
	}

	public void setMapCenterAndZoom(GeoPoint centerPoint, int level) {
		setMapCenter(centerPoint);
		setZoomLevel(level);
	}

	public boolean is3DView() {
		return heading != 0 || elevation != 90;
	}

	/**
	 * Unlike is3DView, this treats elevations of 89 and 90 as flat.
	 */
	public boolean is3DMode() {
		return heading != 0 || elevation < 89;
	}

	public void prepareCanvas(final Canvas canvas) {
		canvas.save();
		if (is3DView()) {
			canvas.concat(matrix);
		}
	}

	/**
	 * android.graphics.Camera rotates about the origin. The pre/post translations move the pivot
	 * to the image center; for a 600x400 view, points are shifted by (-300,-200), rotated, then
	 * shifted back. The inverse matrix maps screen points back through the same transform.
	 */
	private void updateInternalMatrices() {
		try {
			c.save();
			c.rotateX(90 - elevation); // 俯视角
			c.rotateY(roll); // 俯侧偏角
			c.rotateZ(heading); // 方向角
			c.getMatrix(matrix);
			matrix.preTranslate(-imageWidth / 2, -imageHeight / 2);
			matrix.postTranslate(imageWidth / 2, imageHeight / 2);
			c.restore();
			matrix.invert(inverseMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Matrix getMatrix() {
		return matrix;
	}

	public final Matrix getInverseMatrix() {
		return inverseMatrix;
	}

	public void restoreCanvas(final Canvas canvas) {
		canvas.restore();
	}

	public void setElevation(int elevation) {
		// Values outside 30..90 are ignored silently, and so is a repeat of the current value, so
		// no redraw or listener message happens in either case.
		if (elevation >= 30 && elevation <= 90 && this.elevation != elevation) {
			this.elevation = elevation;
			updateInternalMatrices();
			if(mapView != null) {
				mapView.postInvalidate();
			}
			sendListenerMsg(1, elevation);
		}
	}

	/**
	 * 获取当前俯仰角
	 * @return
	 */
	public int getElevation() {
		return elevation;
	}

	public int getHeading() {
		return heading;
	}

	public void setHeading(int heading) {
		setHeading(heading, true);
	}

	/**
	 * Normalizes into 0..359 before comparing. For example, -90 gives (-90 + 360) % 360 = 270, and
	 * 725 gives 365 % 360 = 5. When update is false the listener is still told, but no redraw is
	 * posted.
	 */
	public void setHeading(int heading, boolean update) {
		heading = (heading % 360 + 360) % 360;
		if (this.heading != heading) {
			this.heading = heading;
			updateInternalMatrices();
			if(update && mapView != null) {
				mapView.postInvalidate();
			}
			sendListenerMsg(0, heading);
		}
	}

	public void setRoll(final int roll) {
		if (this.roll != roll) {
			this.roll = roll;
			updateInternalMatrices();
		}
	}

	public int getRoll() {
		return roll;
	}

	public double getElevationRadians() {
		return Math.toRadians(90 - elevation);
	}

	public void setMapView(MapViewBase view) {
		mapView = view;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int wid) {
		int old = imageWidth;
		this.imageWidth = wid;
		if (old != imageWidth) {
			updateInternalMatrices();
		}
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int hgt) {
		int old = imageHeight;
		imageHeight = hgt;
		if (old != imageHeight) {
			updateInternalMatrices();
		}
	}

	/**
	 * Stores a copy so that later changes to the caller's object cannot move the camera; a null or
	 * equal point is ignored.
	 */
	public void setMapCenter(final GeoPoint centerPoint) {
		if(centerPoint != null 
				&& (mapCenter == null || (mapCenter != null && !mapCenter.equals(centerPoint)))) {
			mapCenter = new GeoPoint(centerPoint.getLatitudeE6(),
					centerPoint.getLongitudeE6());
			sendListenerMsg(3, 0);
		}
	}
	
	void setCenter(final GeoPoint centerPoint) {
		if(centerPoint != null 
				&& (mapCenter == null || (mapCenter != null && !mapCenter.equals(centerPoint)))) {
			mapCenter = new GeoPoint(centerPoint.getLatitudeE6(),
					centerPoint.getLongitudeE6());
			sendListenerMsg(3, 0);
		}
	}

	/**
	 * The int overload resets zoomLevelEx to the whole level, so the fraction has to be written
	 * after it. The fraction is stored even when the integer part is unchanged or rejected.
	 */
	public void setZoomLevel(float level) {
		setZoomLevel((int)level);
		zoomLevelEx = level;
	}

	public void setZoomLevel(final int zoomLevel) {
		if (this.zoomLevel != zoomLevel
				&& zoomLevel >= 0
				&& zoomLevel <= ZoomLevel.MAX_LEVEL) {
			zoomLevelEx = zoomLevel;
			targetZoom = zoomLevel;
			this.zoomLevel = zoomLevel;
			// Map width scales the level's longitude step by the viewport's share of two tiles. If
			// tileSize were 256, level 12 on a 600 px view would give 1000*600/512 = 1171.
			mapWidth = (int) ((float) MAP_LON_STEPS[this.zoomLevel] * imageWidth / (Configs.tileSize << 1));
			sendListenerMsg(2, zoomLevel);
		}
	}

	public float getRelativeScale() {
		return relativeScale;
	}

	public void setRelativeScale(float scale) {
		relativeScale = scale;
	}
	
	/**
	 * 返回带浮点的zoomLevel
	 * @return
	 */
	public float getZoomLevelex() {
		return zoomLevelEx;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * 获取用户设置的目标级别
	 * @return
	 */
	public int getTargetZm(){
		return targetZoom;
	}
	
	public void setTargetZm(int zm){
		targetZoom = zm;
	}
	
	/**
	 * Reuses inPoint when one is given, so callers can avoid allocating.
	 */
	private MapPoint screen2World(float x, float y, MapPoint inPoint) {
		MapPoint outPoint;
		if (inPoint == null) {
			outPoint = new MapPoint(0, 0);
		} else {
			outPoint = inPoint;
		}
		if (GLMapRenderer.glmap != 0) {
			GLMap.screen2World(GLMapRenderer.glmap, x, y, outPoint);
		}
		return outPoint;
	}
	
	private void world2screen(int wx, int wy, Point point) {
		Point outPoint = null;
		if (point == null) {
			outPoint = new Point();
		} else {
			outPoint = point;
		}
		if (GLMapRenderer.glmap != 0) {
			GLMap.world2screen(GLMapRenderer.glmap, wx, wy, outPoint);
		}
	}

	/**
	 * Native world coordinates are a tenth of the E6 scale, so they are multiplied by 10 here and
	 * divided by 10 in to3DView.
	 */
	public GeoPoint toGeopoint(float[] screenPoint) {
		MapPoint mp = screen2World(screenPoint[0], screenPoint[1], null);
		return new GeoPoint(mp.getLatitude() * 10, mp.getLongitude() * 10);
	}
	
	public Point to3DView(GeoPoint geoPoint, Point result) {
		world2screen(geoPoint.getLongitudeE6() / 10, geoPoint.getLatitudeE6() / 10, result);
		return result;
	}

	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append(mapCenter + ",");
		buffer.append(zoomLevel + ",");
		buffer.append(elevation + ",");
		buffer.append(heading + ",");
		buffer.append(imageWidth + ",");
		buffer.append(imageHeight);
		return buffer.toString();
	}
	
	public String toCoreString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append(mapCenter + ",");
		buffer.append(zoomLevel + ",");
		buffer.append(imageWidth + ",");
		buffer.append(imageHeight);
		return buffer.toString();
	}

	/**
	 * Copies the matrices directly rather than rebuilding them. mapCenter is copied so the two
	 * cameras share no point. zoomLevelEx, mapWidth and mapView are left as they are.
	 */
	public void assign(Camera3D a) {
		targetZoom = a.targetZoom;
		zoomLevel = a.zoomLevel;
		mapCenter = new GeoPoint(a.getMapCenter().getLatitudeE6(), a
				.getMapCenter().getLongitudeE6());

		matrix.set(a.matrix);
		inverseMatrix.set(a.inverseMatrix);
		imageHeight = a.imageHeight;
		imageWidth = a.imageWidth;
		elevation = a.elevation;
		heading = a.heading;
		roll = a.roll;
		offCenterRatio = a.offCenterRatio;
		relativeScale = a.relativeScale;
		skyRange = a.skyRange;
		projector = a.projector;
	}

	public Camera3D snap() {
		Camera3D snap = new Camera3D(mapView, imageWidth, imageHeight);
		snap.assign(this);
		return snap;
	}

	/**
	 * 判定是否相等
	 */
	public boolean equals(Object a) {
		boolean same = false;
		if (a != null && a instanceof Camera3D) {
			Camera3D b = (Camera3D) a;
			if (mapCenter.getLatitudeE6() == b.mapCenter.getLatitudeE6()
					&& mapCenter.getLongitudeE6() == b.mapCenter.getLongitudeE6()
					&& zoomLevel == b.zoomLevel
					&& elevation == b.elevation
					&& heading == b.heading
					&& imageHeight == b.imageHeight
					&& imageWidth == b.imageWidth
					&& offCenterRatio == b.offCenterRatio) {
				same = true;
			}
		}
		return same;
	}

	/**
	 * These static flags are shared by every camera instance.
	 */
	private static boolean inMotion = false;
	
	public static void setInMotion(boolean isMove) {
		Camera3D.inMotion = isMove;
	}

	public static boolean isInMotion() {
		return inMotion;
	}

	private static boolean inAction = false;
	
	public static void setInAction(boolean isAction) {
		inAction = isAction;
	}
	
	/**
	 * Reports true while either flag is set.
	 */
	public static boolean isInAction() {
		return inAction || inMotion;
	}


	/**
	 * 获取渲染区域相对中心点的偏移值
	 * @return
	 */
	public float getOffCenterRatio() {
		return offCenterRatio;
	}

	public void setOffCenterRatio(float offCenterRatio) {
		this.offCenterRatio = offCenterRatio;
	}
}
