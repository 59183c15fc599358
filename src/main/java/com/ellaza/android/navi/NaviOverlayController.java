/*
 * Draws the navigation layers on a NaviMapView: a blue route line with yellow chevrons, a turn
 * arrow around a maneuver point, the car icon with its halo, and a camera marker, each in its own
 * overlay added in the constructor. Car position and bearing come from the view's NaviController,
 * either directly (updateCarPosition, updateCarState) or frame by frame from its PathAnimation
 * (advanceCarAnimation). Route shape points are multiplied by 10 when converted to GeoPoint, while
 * car and guide points are used unscaled. Every GeoPoint is built latitude first, from a Point
 * whose x is longitude and y latitude.
 */
package com.ellaza.android.navi;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.PolylineItem;
import com.ellaza.android.overlay.MCameraItemizedOverlay;
import com.ellaza.android.overlay.MCarItemizedOverlay;
import com.ellaza.android.overlay.MRouteItemizedOverlay;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 导航覆盖物管理器
 */
final class NaviOverlayController {
	private NaviMapView mapView;
	private NaviController naviController;
	private MCameraItemizedOverlay cameraOverlay;

	//车位置及方向
	private Point carPoint;
	/**
	 * Bearing in degrees handed to the car overlay; the constructor's call to updateCarPosition
	 * replaces it with the controller's bearing.
	 */
	private float carRotation = -90;
	/**
	 * Reused on every frame as the output of PathAnimation.update, so no object is allocated per
	 * frame.
	 */
	private PathAnimation.GuideAnimation guideAnimation = new PathAnimation.GuideAnimation();

	//路径动画覆盖物
	private PolylineItem routeLine;
	/**
	 * Index 0 holds the yellow chevron paint and index 1 the wider blue base paint, as filled in
	 * the constructor; PolylineItem receives both.
	 */
	private Paint[] routePaints = new Paint[2];
	private Paint[] arrowPaints = new Paint[2];
	/**
	 * Distance from the maneuver point, in route point coordinates, at which the turn arrow is cut
	 * off on each side.
	 */
	private int arrowSpacing = 60;
	private MRouteItemizedOverlay routeOverlay;
	private MCarItemizedOverlay carOverlay;

	private Drawable carDrawable;
	private Drawable carHaloDrawable;
	private Drawable eyeDrawable;
	private Paint dashPaint;

	public NaviOverlayController(NaviMapView mapView) {
		this.mapView = mapView;
		// Read once here, so the view must already hold its controller; updateCarPosition at the
		// end of the constructor depends on it.
		naviController = mapView.getNaviController();
		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setDither(true);
		dashPaint.setColor(Color.RED);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(2);
		dashPaint.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));

		//路径动画线
		Paint paintFore = new Paint();
		paintFore.setAntiAlias(true);
		paintFore.setDither(true);
		paintFore.setColor(Color.YELLOW);// 0xFFFFFF00
		paintFore.setStyle(Paint.Style.STROKE);
		paintFore.setStrokeJoin(Paint.Join.ROUND);
		paintFore.setStrokeCap(Paint.Cap.ROUND);
		paintFore.setStrokeWidth(4);
		// Triangle pointing along +x, 7.66 units long and 8 wide; PathDashPathEffect stamps it
		// every 64 units with phase 32, rotated to follow the line, so the yellow stroke becomes
		// chevrons along the direction of travel.
		Path p = new Path();
		p.moveTo(8.66f, 0);
		p.lineTo(1, -4);
		p.lineTo(1, 4);
		PathDashPathEffect enforceEffect = new PathDashPathEffect(p, 64, 32,
				PathDashPathEffect.Style.ROTATE);
		paintFore.setPathEffect(enforceEffect);

		Paint paintBack = new Paint();
		paintBack.setAntiAlias(true);
		paintBack.setDither(true);
		paintBack.setColor(0xFF1192D6);
		paintBack.setStyle(Paint.Style.STROKE);
		paintBack.setStrokeJoin(Paint.Join.ROUND);
		paintBack.setStrokeCap(Paint.Cap.ROUND);
		paintBack.setStrokeWidth(6);

		//路径动画箭头
		Paint arrow = new Paint();
		arrow.setAntiAlias(true);
		arrow.setDither(true);
		arrow.setColor(0xFFFFFFFF);
		arrow.setStyle(Paint.Style.STROKE);
		arrow.setStrokeJoin(Paint.Join.ROUND);
		arrow.setStrokeCap(Paint.Cap.ROUND);
		arrow.setStrokeWidth(6);

		Paint arrowBorder = new Paint();
		arrowBorder.setAntiAlias(true);
		arrowBorder.setDither(true);
		arrowBorder.setColor(0xFF000000);
		arrowBorder.setStyle(Paint.Style.STROKE);
		arrowBorder.setStrokeJoin(Paint.Join.ROUND);
		arrowBorder.setStrokeCap(Paint.Cap.ROUND);
		arrowBorder.setStrokeWidth(7);

		routePaints[0] = paintFore;
		routePaints[1] = paintBack;
		arrowPaints[0] = arrow;
		arrowPaints[1] = arrowBorder;

		// loadDrawable reports failure as null, so a missing or undecodable icon stops
		// construction with IllegalArgumentException.
		carDrawable = loadDrawable("/res/cars0.png");
		if (carDrawable == null) {
			throw new IllegalArgumentException("Not Find Resources \"drawable/cars0\".");
		}
		carHaloDrawable = loadDrawable("/res/ic_car_halos.png");
		if (carHaloDrawable == null) {
			throw new IllegalArgumentException("Not Find Resources \"drawable/ic_car_halos\".");
		}
		eyeDrawable = loadDrawable("/res/ic_small_eye.png");
		if (eyeDrawable == null) {
			throw new IllegalArgumentException("Not Find Resources \"drawable/ic_small_eye\".");
		}
		// Car and halo share one centered square; for example, dDensity 2.0 gives a half size of
		// 76 and bounds (-76, -76, 76, 76).
		carDrawable     = setDrawableBounds(carDrawable, 38);
		carHaloDrawable = setDrawableBounds(carHaloDrawable, 38);
		// 电子眼图标底边对准坐标点
		int eyeHalfSize = (int) (NaviMapView.dDensity * 16.0);
		// Example: dDensity 1.5 gives eyeHalfSize 24 and bounds (-24, -47, 24, 1), a 48-pixel-wide
		// icon.
		eyeDrawable.setBounds(-eyeHalfSize, 1 - eyeHalfSize * 2, eyeHalfSize, 1);

		routeOverlay = new MRouteItemizedOverlay();
		mapView.getOverlays().add(routeOverlay);
		carOverlay = new MCarItemizedOverlay(carHaloDrawable, carDrawable);
		mapView.getOverlays().add(carOverlay);
		cameraOverlay = new MCameraItemizedOverlay(eyeDrawable);
		mapView.getOverlays().add(cameraOverlay);

		// Needs carOverlay to exist, so it must stay after the overlays are created; it also draws
		// any route the controller already holds.
		updateCarPosition();
	}

	/**
	 * 从指定路径加载位图
	 * @param resFile   资源文件路径
	 * @return   成功返回Drawable即图片，否则返回null
	 */
	private Drawable loadDrawable(String resFile) {
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(resFile);
			BitmapDrawable drawable = new BitmapDrawable(is);
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 显示/隐藏车图标背景
	 * @param visible <code>true</code>显示车背景，否则隐藏
	 */
	final void setCarBackgroundVisible(boolean visible) {
		if (carOverlay != null) {
			carOverlay.setDrawCarBg(visible);
		}
	}

	/**
	 * 更新车的位置
	 */
	final void updateCarPosition() {
		carPoint = naviController.getCurrentPoint();
		carRotation = naviController.getCurrentBearing();
		// A missing point, or one with a zero coordinate, is treated as unknown: the map center is
		// used instead and written back to the controller, and the map is not recentered.
		if (carPoint == null || carPoint.x == 0 || carPoint.y == 0) {
			GeoPoint center = mapView.getMapCenter();
			carPoint = new Point(center.getLongitudeE6(), center.getLatitudeE6());
			naviController.setCurrentPoint(carPoint);
		} else if (NaviConfigs.mIsMapLock) {
			mapView.setCenter(carPoint); //设置地图中心
		}
		carOverlay.setCarPoint(new GeoPoint(carPoint.y, carPoint.x));//设置车的位置
		carOverlay.setCarRotate(carRotation);//设置车的方向
		carOverlay.refresh();
		// Every car position update also rebuilds the route line and the turn arrow.
		updateRouteLine();
	}
	
	/**
	 * 更新路径箭头线
	 */
	final void updateRouteLine() {
		// Does nothing without route info; with an empty path, routeLine stays null and the
		// overlay keeps its previous line.
		MRouteInfo routteInfo = naviController.getRouteInfo();
		if (routteInfo == null) {
			return;
		}
		ArrayList<Point> shapePoint = routteInfo.getLinePath();
		routeLine = null;
		if (shapePoint != null && !shapePoint.isEmpty()) {
			int size = shapePoint.size();
			Vector<GeoPoint> points = new Vector<GeoPoint>();
			for (int j = 0; j < size; j++) {
				Point pt = shapePoint.get(j);
				// Route shape coordinates are scaled by 10 into GeoPoint units, with latitude (y)
				// passed first.
				points.add(new GeoPoint(pt.y * 10, pt.x * 10));
			}
			routeLine = new PolylineItem(points, routePaints);
		}
		if (routeLine != null) {
			routeOverlay.setRouteLine(routeLine);//设置路径动画线
			// The arrow is redrawn for segment index 0 each time the line is rebuilt.
			drawRouteArrow(0);
			mapView.invalidate();
		}
	}
	
	private static Drawable setDrawableBounds(Drawable drawable, int dp) {
		// dp is the half size, so the drawable spans 2 * dp * density pixels, truncated to int and
		// centered on the anchor.
		int halfSize = (int) (NaviMapView.dDensity * (double) dp);
		drawable.setBounds(-halfSize, -halfSize, halfSize, halfSize);
		return drawable;
	}

	/**
	 * 执行车动画
	 * @param currentTime    当前时间
	 * @return 车位置是否已更新
	 */
	final boolean advanceCarAnimation(long currentTime) {
		boolean moved = false;
		WayPointInfo pathTip = naviController.getCurrentWptInfo();
		GeoPoint cameraPt = null;
		if (pathTip != null) {
			// The camera marker sits on the route point at the current waypoint's mOnRoadIndex;
			// with no waypoint, null is passed.
			Point onPath = (Point) naviController.getRouteInfo().getLinePath().get(pathTip.mOnRoadIndex);
			cameraPt = new GeoPoint(onPath.y * 10, onPath.x * 10);
		}
		cameraOverlay.setCameraPt(cameraPt);
		cameraOverlay.setOnTop(true);
		// Because of the short-circuit order, update is called only on a running animation, and it
		// fills guideAnimation in place.
		if (naviController.getPathAnimation() != null && !naviController.getPathAnimation().isStopped()
				&& naviController.getPathAnimation().update(currentTime, guideAnimation)) {
			carRotation = guideAnimation.mGuideAngle;
			carPoint = new Point(Math.round(guideAnimation.mGuidePoint.x), Math.round(guideAnimation.mGuidePoint.y));
			carOverlay.setCarPoint(new GeoPoint(carPoint.y, carPoint.x));//设置车的位置
			// The map follows the car only when it is locked and getMapOperationType returns 0,
			// and it turns with the car only when mNaviType is 1. Example: carRotation 300 gives b
			// = 390, which wraps to 30.
			if (mapView.getMapOperationType() == 0 && NaviConfigs.mIsMapLock) {
				// 动画时，调整地图角度
				if (NaviConfigs.mNaviType == 1) {
					float b = carRotation + 90;
					if (b > 360) {
						b = b - 360;
					}
					mapView.setRotate(b);
				}
				mapView.setCenter(new Point(Math.round(guideAnimation.mGuidePoint.x), Math.round(guideAnimation.mGuidePoint.y)));
			}
			// Brings the bearing back by at most one turn: 400 becomes 40 and -370 becomes -10,
			// while values within ±360 pass through.
			float a = carRotation;
			if (carRotation < -360) {
				a = a + 360;
			} else if (carRotation > 360) {
				a = a - 360;
			}
			carOverlay.setCarRotate(a);
			naviController.onGuideUpdate(guideAnimation);
			mapView.refresh();
			moved = true;
		} else {
			// The map is refreshed on every call, even when the car did not move.
			mapView.refresh();
		}
		return moved;
	}

	final Point getCarPoint() {
		return carPoint;
	}

	/**
	 * 从当前位置画线箭头线到下个路口处
	 * @param segIndex   路口索引
	 */
	final void drawRouteArrow(int segIndex) {
		MRouteInfo routteInfo = naviController.getRouteInfo();
		// Valid indexes stop one short of getRoadNum(); with 3 roads, only segments 0 and 1 get an
		// arrow. Out of range, the current arrow is left as it is.
		if (routteInfo != null && segIndex >=0 && segIndex < routteInfo.getRoadNum() - 1) {
			PointF pointf = new PointF(0, 0);
			// buildArrowPoints returns null when it gathers fewer than three points or hits an
			// exception.
			Vector<GeoPoint> points = buildArrowPoints(segIndex, pointf); //构造路径箭头点
			PolylineItem routeArrow = new PolylineItem(points, arrowPaints, true);//路径箭头线
			routeOverlay.setRouteArraw(routeArrow);//设置路径动画箭头线
			mapView.refresh();
		}
	}

	/**
	 * 构造路径箭头点
	 * @param segIndex   路口索引
	 * @param pointf   其x接收箭头末端角度，无法计算时为-1
	 */
	private Vector<GeoPoint> buildArrowPoints(int segIndex, PointF pointf) {
		Vector<GeoPoint> arrowPts = null;
		MRouteInfo routeInfo = naviController.getRouteInfo();
		if (routeInfo == null) {
			return arrowPts;
		}
		try {
			if (segIndex >= routeInfo.getRoadNum()) {
				return arrowPts;
			}
			ArrayList<Point> linePts = routeInfo.getLinePath();
			int nPathCountNum = linePts.size();
			// The arrow centers on this segment's maneuver point; mManuverIndex indexes into the
			// same line path.
			int pointIndex = ((MRouteInfo.RouteSegInfo) routeInfo.getSegInfos().get(segIndex)).mManuverIndex;
			Point target = linePts.get(pointIndex);
			Point next = null;
			int i;
			arrowPts = new Vector<GeoPoint>();
			Point prev = null;
			float arrowAngle = -1;
			Vector<GeoPoint> prePoints = new Vector<GeoPoint>();
			// Walks backward from the turn, keeping each point nearer than arrowSpacing; the first
			// point at or beyond that distance adds one cut point and ends the walk.
			for (i = pointIndex - 1; i >= 0; i--) {
				next = linePts.get(i);
				prev = collectArrowPoint(prePoints, arrowSpacing, target, next, prev);
				if (prev == null) {
					break;
				}
			}
			if (pointf == null) {
				pointf = new PointF(0, 0);
			}
			prev = null;
			// The forward walk starts at the turn point itself; next tracks the last point kept.
			for (i = pointIndex, next = null; i < nPathCountNum; i++) {
				Point current = linePts.get(i);
				prev = collectArrowPoint(arrowPts, arrowSpacing, target, current, prev);
				if (prev != null) {
					next = current;
				} else {
					if (next != null) {
						// Angle of the final leg, from the last near point toward the first far
						// one; it stays -1 if the loop runs off the end of the path.
						arrowAngle = NaviController.toAngle(next.x, next.y, current.x, current.y);
					}
					break;
				}
			}
			pointf.x = arrowAngle;
			// prePoints were collected nearest first, and inserting each at index 0 reverses them,
			// so the arrow runs in path order from its far back end, through the turn, and onward.
			for (i = 0; i < prePoints.size(); i++) {
				arrowPts.add(0, prePoints.get(i));
			}
			// At least three points are required; otherwise null is returned.
			if (arrowPts.size() <= 2) {
				arrowPts = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			arrowPts = null;
		}
		return arrowPts;
	}

	/**
	 * 从路径中收集箭头点
	 * @param points   箭头点集合
	 * @param spacing   箭头绘制间距
	 * @param path3    当前路口拐点
	 * @param point1  当前箭头收集完的最后点
	 * @return 距离不足时返回该路径点，否则返回null
	 */
	private Point collectArrowPoint(Vector<GeoPoint> points, int spacing, Point path3, Point curSegLast, Point point1) {
		// 距离不足,保存点,不保存箭头
		Point point2 = new Point(curSegLast.x, curSegLast.y);
		// path3 is the turn point and point1 the last near point kept by the caller, or null on
		// the first step.
		boolean spacingEnough = NaviController.distance(path3, point2, false) >= spacing;
		if (!spacingEnough) {
			// Near points are kept as they are and returned, so the caller passes them back as
			// point1 on the next call.
			points.add(new GeoPoint(point2.y * 10, point2.x * 10));
			return point2;
		}
		Point curSegArrowPt;
		// 起始点
		if (point1 == null) {
			curSegArrowPt = NaviController.getPointForDis(path3, point2, spacing);

		} else {
			// 求线段point1-point2上与拐点距离为spacing的点
			int l1x = point1.x;
			int l1y = point1.y;
			int l4x = point2.x;
			int l4y = point2.y;
			int l2x = path3.x;
			int l2y = path3.y;
			// Solves |point1 + t(point2 - point1) - path3|² = spacing² for t, so a, b and c are
			// the coefficients of the quadratic. Example: path3 (0,0), point1 (30,0), point2
			// (90,0) and spacing 60 give a = 3600, b = 3600, c = -2700, with roots t1 = 0.5 and t2
			// = -1.5.
			double a = ((double) l4x - (double) l1x) * ((double) l4x - (double) l1x) + ((double) l4y - (double) l1y) * ((double) l4y - (double) l1y);
			double b = 2 * (((double) l4x - (double) l1x) * ((double) l1x - (double) l2x) + ((double) l4y - (double) l1y) * ((double) l1y - (double) l2y));
			double c = ((double) l1x) * ((double) l1x) + ((double) l1y) * ((double) l1y) + ((double) l2x) * ((double) l2x) + ((double) l2y) * ((double) l2y) - 2 * ((double) l1x * l2x + (double) l1y * l2y) - spacing * spacing;

			double t1 = (-b + Math.sqrt(Math.abs(b * b - 4 * a * c))) / (2 * a);// 根式
			double t2 = (-b - Math.sqrt(Math.abs(b * b - 4 * a * c))) / (2 * a);

			double path2;
			// t2 is taken when it lies strictly inside the segment, otherwise t1; in the example,
			// t1 = 0.5 yields (60,0), exactly 60 from the turn. The absolute value of the
			// discriminant keeps sqrt defined.
			if (t2 > 0d && t2 < 1d) {
				path2 = t2 * (l4y - l1y) + l1y;
				l4x = (int) Math.round(((double) l1x) + ((double) (l4x - l1x)) * t2);
				l4y = (int) Math.round(path2);
			} else {
				path2 = t1 * (l4y - l1y) + l1y;
				l4x = (int) Math.round(((double) l1x) + ((double) (l4x - l1x)) * t1);
				l4y = (int) Math.round(path2);
			}
			curSegArrowPt = new Point(l4x, l4y);
		}
		// Returning null tells both walks in buildArrowPoints that the cut point has been added
		// and that they should stop.
		points.add(new GeoPoint(curSegArrowPt.y * 10, curSegArrowPt.x * 10));
		return null;
	}

	/**
	 * 清除路径箭头线
	 */
	public final void clearRoute() {
		// Drops the route line and the overlay's contents; updateRouteLine rebuilds them from the
		// controller's route info.
		routeLine = null;
		routeOverlay.clean();
		mapView.refresh();
	}

	/**
	 * 更新车的位置和角度
	 */
	final void updateCarState() {
		// Unlike updateCarPosition, takes the controller's point as it is, without the map-center
		// fallback, recentering or rebuilding the route line.
		carPoint = naviController.getCurrentPoint();
		carRotation = naviController.getCurrentBearing();
		carOverlay.setCarPoint(new GeoPoint(carPoint.y, carPoint.x));//设置车的位置
		float a = carRotation;
		carOverlay.setCarRotate(a);//设置车的方向
		carOverlay.refresh();
	}
}
