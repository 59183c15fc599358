/*
 * Extends MapView and ties it to the shared NaviController. The constructor registers the view
 * with the controller, sets a default center and gives the superclass its own attribute listener,
 * while the caller's listener is kept in attrsChangeListener and told about size, lock and zoom
 * changes. Lock state lives in the static NaviConfigs.mIsMapLock: doLockMap changes it, recenters
 * through the controller and toggles the car background. A touch unlocks the map, and a release
 * may post a delayed message to LockMapHandler. While locked with navigation type 1, zooms are
 * anchored at the car point, placed at half the image width and two-thirds of its height.
 */
package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;

/**
 * 导航地图控件
 **/
public class NaviMapView extends MapView {
    /**
     * setMapOperationType accepts only these two values and ignores any other.
     */
    public static final int MAPOPERATION_NAVIGATION = 0;
    public static final int MAPOPERATION_VIEW = 1;
    private int operationType = 0;
    /**
     * Set before a zoom request is sent; while it is true, both zoomTo overloads return without
     * zooming.
     */
    boolean zooming = false;
    /**
     * Holds the caller's listener, because the superclass always receives simpleAttrsListener
     * instead.
     */
    MapView.OnMapAttrsChangeListener attrsChangeListener;
    /**
     * Stays false until the first onSizeChanged, which centers the map on the controller's current
     * point.
     */
    private boolean centerInitialized = false;
    private MapView.SimpleOnMapAttrsChangeListener simpleAttrsListener = new NaviMapAttrsListener(this);
    /**
     * Static, so every instance shares it; recomputed from the shorter side on each size change.
     */
    public static double dDensity = 1.0D;
    private Handler handler = new LockMapHandler(this);
    private String listenerId = null;
    /**
     * -1 means there is no level to restore; zoomIn and zoomOut reset it to -1.
     */
    private int restoreZoomLevel = -1;
    private NaviController naviController;
    private NaviOverlayController centerHelper;
    /**
     * MESSAGE_MAP_UNLOCK_AUTO is posted 10 s after a touch release, and MESSAGE_MAP_UNLOCK 10.5 s
     * after a zoom button.
     */
    private final static int MESSAGE_MAP_UNLOCK_AUTO = 100001;
    private final static int MESSAGE_MAP_UNLOCK = 100002;

    public NaviMapView(Context context) {
        this(context, null, android.R.attr.mapViewStyle);
    }

    public NaviMapView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.mapViewStyle);
    }

    public NaviMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default center used before any position is known; GeoPoint takes latitude, then
        // longitude, in E6 units.
        setMapCenter(new GeoPoint(39932116, 116390619));
        naviController = NaviController.getInstance(context);
        naviController.setMapView(this);
        centerHelper = new NaviOverlayController(this);
        // Calls super directly, because this class's override only stores the caller's listener.
        super.setOnMapAttrsChangeListener(simpleAttrsListener);
    }

    public NaviController getNaviController() {
        return naviController;
    }

    final NaviOverlayController getCenterHelper() {
        return centerHelper;
    }

    public int getMapOperationType() {
        return operationType;
    }

    public void setMapOperationType(int type) {
        if (type == MAPOPERATION_VIEW || type == MAPOPERATION_NAVIGATION) {
            operationType = type;
            if (operationType == MAPOPERATION_VIEW) {
                // Switching to view mode always unlocks the map.
                doLockMap(false);
            }
        }
    }

    public void setOnMapAttrsChangeListener(MapView.OnMapAttrsChangeListener listener) {
        attrsChangeListener = listener;
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Recenters on the first size change, and again on every later one while the map is
        // locked, so the car stays in view after a resize.
        if (!centerInitialized || NaviConfigs.mIsMapLock) {
            centerInitialized = true;
            Point point = naviController.getCurrentPoint();
            // A zero in either coordinate means there is no position yet, so the center is left
            // alone.
            if (point != null && point.x != 0 && point.y != 0) {
                setCenter(point);
            }
        }

        // For example, 480x320 gives 320 and so 0.6667, 320x240 gives 0.5, and 800x480 gives 1.
        int minSize = Math.min(width, height);
        if (minSize <= 320) {
            dDensity = 0.6667;
            if (minSize <= 240) {
                dDensity = 0.5;
            }
        } else {
            dDensity = 1;
        }

        if (attrsChangeListener != null) {
            attrsChangeListener.onMapSizeChanged(width, height);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean touchable = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doLockMap(false);
                break;
            case MotionEvent.ACTION_UP:
                // In navigation mode the auto message is scheduled only while a simulation runs
                // unpaused, or during real navigation, which overrides the simulation check.
                if (operationType != MAPOPERATION_VIEW) {
                    if (!naviController.isSimulating() || naviController.isPauseSimulation()) {
                        touchable = false;
                    }
                    if (naviController.isRealNaving()) {
                        touchable = true;
                    }
                    if (touchable) {
                        sendDelayedMessage(MESSAGE_MAP_UNLOCK_AUTO, 10000);
                    }
                }
                break;
        }
        // The event always reaches MapView, so panning still works; touchable only decides whether
        // the timer is scheduled.
        return super.onTouchEvent(event);
    }

    private void removeHandlerMessage(int what) {
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }

    }

    private void sendDelayedMessage(int msg, long millis) {
        handler.sendEmptyMessageDelayed(msg, millis);
    }

    /**
     * Always cancels a pending auto message first. The rest runs only when the state actually
     * changes, so repeated calls neither notify the listener again nor refresh.
     */
    public void doLockMap(boolean isLocked) {
        removeHandlerMessage(MESSAGE_MAP_UNLOCK_AUTO);
        if (isLocked != NaviConfigs.mIsMapLock) {
            NaviConfigs.mIsMapLock = isLocked;
            naviController.centerMap(isLocked);
            centerHelper.setCarBackgroundVisible(isLocked);
            if (attrsChangeListener != null) {
                attrsChangeListener.onMapLockState(isLocked);
            }
            refresh();
        }
    }

    /**
     * Without a route, the new center also becomes the controller's current point. Type 1 sets the
     * camera's off-center ratio to 50/300 (about 0.167); any other type sets it to 0.
     */
    public void setCenter(Point center) {
        if (center != null) {
            if (!naviController.isRouteExist()) {
                naviController.setCurrentPoint(center);
            }

            if (naviController.getNaviType() == 1) {
                getCamera().setOffCenterRatio(50.0F / 300.0F);
            } else {
                getCamera().setOffCenterRatio(0.0F);
            }

            // Point keeps longitude in x and latitude in y, hence the swapped order.
            getController().setCenter(new GeoPoint(center.y, center.x));
        }
    }

    /**
     * Works like the Point overload and converts back to Point(longitude, latitude) for the
     * controller.
     */
    public void setCenter(GeoPoint center) {
        if (center != null) {
            if (!naviController.isRouteExist()) {
                naviController.setCurrentPoint(new Point(center.getLongitudeE6(), center.getLatitudeE6()));
            }

            if (naviController.getNaviType() == 1) {
                getCamera().setOffCenterRatio(50.0F / 300.0F);
            } else {
                getCamera().setOffCenterRatio(0.0F);
            }

            getController().setCenter(center);
        }
    }

    /**
     * Replaces any pending message, so each zoom pushes the deadline to 10.5 s after the last one.
     */
    private void restartUnlockTimer() {
        removeHandlerMessage(MESSAGE_MAP_UNLOCK);
        sendDelayedMessage(MESSAGE_MAP_UNLOCK, 10500);
    }

    public void setRotate(float angle) {
        // The cast truncates toward zero, so 45.9 becomes 45.
        getCamera().setHeading((int) angle);
    }

    public float getRotate() {
        return getCamera().getHeading();
    }

    /**
     * Consumes every trackball event so that the map ignores it.
     */
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    /**
     * The listener gets the current lock state and zoom before the superclass attaches; the
     * listener key fetched afterwards is used on detach to unregister.
     */
    protected void onAttachedToWindow() {
        naviController.setMapView(this);
        if (attrsChangeListener != null) {
            attrsChangeListener.onMapLockState(NaviConfigs.mIsMapLock);
            attrsChangeListener.onMapZoomChanged(getZoomLevel());
        }
        super.onAttachedToWindow();
        listenerId = naviController.getListenerKey();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        naviController.setMapView(null);
        naviController.removeNavigationListener(listenerId);
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        naviController.onMapOperationChanged(visibility);
    }

    final void onViewSizeChanged(int width, int height) {
    }

    /**
     * Does nothing while restoreZoomLevel is -1.
     */
    final void restoreZoom() {
        if (restoreZoomLevel != -1) {
            getController().setZoom(restoreZoomLevel);
            if (attrsChangeListener != null) {
                attrsChangeListener.onMapZoomChanged(restoreZoomLevel);
            }
        }
    }

    /**
     * In locked type-1 mode this zooms one level around the car point at half width and two-thirds
     * height, so a 480x800 image anchors at (240, 533); at the maximum level nothing happens.
     */
    public void zoomIn() {
        restoreZoomLevel = -1;
        restartUnlockTimer();
        int naviType = naviController.getNaviType();
        if (NaviConfigs.mIsMapLock && naviType == 1) {
            if (getZoomLevel() < getMaxZoomLevel()) {
                int x = getCamera().getImageWidth() / 2;
                int y = getCamera().getImageHeight() * 2 / 3;
                Point carPoint = centerHelper.getCarPoint();
                zoomTo(getZoomLevel() + 1, x, y, new GeoPoint(carPoint.y, carPoint.x));
            }
        } else {
            getController().zoomIn();
        }
    }

    /**
     * Mirrors zoomIn but stops at level 0.
     */
    public void zoomOut() {
        restoreZoomLevel = -1;
        restartUnlockTimer();
        int naviType = naviController.getNaviType();
        if (NaviConfigs.mIsMapLock && naviType == 1) {
            if (getZoomLevel() > 0) {
                int x = getCamera().getImageWidth() / 2;
                int y = getCamera().getImageHeight() * 2 / 3;
                Point carPoint = centerHelper.getCarPoint();
                zoomTo(getZoomLevel() - 1, x, y, new GeoPoint(carPoint.y, carPoint.x));
            }
        } else {
            getController().zoomOut();
        }
    }

    /**
     * The locked branch delegates to the four-argument overload, which sets the zooming flag
     * itself.
     */
    public final void zoomTo(int level) {
        if (!zooming) {
            int naviType = naviController.getNaviType();
            if (NaviConfigs.mIsMapLock && naviType == 1) {
                int x = getCamera().getImageWidth() / 2;
                int y = getCamera().getImageHeight() * 2 / 3;
                Point carPoint = centerHelper.getCarPoint();
                zoomTo(level, x, y, new GeoPoint(carPoint.y, carPoint.x));
            } else {
                zooming = true;
                getController().zoomTo(level);
            }
        }
    }

    public final void zoomTo(int level, int x, int y, GeoPoint geoPoint) {
        if (!zooming) {
            zooming = true;
            getController().zoomTo(level, x, y, geoPoint);
        }
    }
}
