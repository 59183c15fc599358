/*
 * Runs turn-by-turn navigation as a single shared instance. It turns a binary route reply, from
 * the server or from a saved file, into an MRouteInfo: one merged line path, per-segment maneuver
 * data, action texts and precomputed voice prompt points. It then moves a car marker along that
 * path, either with a PathAnimation in simulation or by matching GPS fixes to the path in real
 * navigation. Route requests go from setRouteOrigDest/setDestPoint and startRoute into
 * requestRouteFromServer, and off-route detection in updateLocationMatch re-enters that same
 * request path. Every position update, whether animated or matched, ends in onGuideUpdate, which
 * finds the current segment, computes remaining distance and time, sends a NaviData to the one
 * registered NavigationListener and asks SpeakerManager for prompts. Path points use one tenth of
 * the scale of currentPoint and location fixes (degrees × 1E6), so values are multiplied or
 * divided by 10 wherever the two meet.
 */
package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.navi.MRouteInfo.MActionInfo;
import com.ellaza.android.navi.MRouteInfo.RouteSegInfo;
import com.ellaza.android.navi.net.NaviHttpHandler;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.util.ByteArrayUtil;
import com.ellaza.android.search.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Headings throughout follow the toAngle convention: east is 0, south 90, west 180 and north 270
 * (or −90). Android bearings are converted into it by subtracting 90, and map rotation is the
 * heading plus 90. Fields are declared in two places: near the top and again next to the matching
 * and request code that uses them.
 */
public class NaviController {

    /**
     * Turns on debug-only behaviour: URL and TTS logging in requestTts, and the segment cycling in
     * debugRoadIndex, which returns at once while this is false.
     */
    public static boolean isDebug = false;
    public static final int NAVITYPE_NORTH_UP = 0; // 北向上
    public static final int NAVITYPE_FRONT_UP = 1; // 车头向上
    /**
     * The active route, or null when none is loaded. Most navigation methods return early or do
     * nothing while it is null. applyRoute sets it; removeRouteInfo clears it.
     */
    private MRouteInfo routeInfo;
    MPoiObject destPoi = null;

    /**
     * Index into routeInfo's segment list for the segment the car is on. onGuideUpdate advances it
     * through findSegIndex, and it is reset to 0 whenever a route is applied, a simulation starts
     * or stops, or the route is removed.
     */
    private int currentSegIndex = 0;
    /**
     * Index into the merged line path of the vertex the car has most recently passed, taken from
     * each GuideAnimation. computeRemainDistanceTime and the prompt code measure forward from this
     * vertex.
     */
    private int currentGuideIndex = 0;
    private WayPointInfo currentWayPoint;
    private Context context;

    /**
     * Base simulation speed. The effective simulation speed is this times simSpeedFactor, so a
     * factor of 2 gives 30.
     */
    private int baseSpeed = 15;
    /**
     * Position saved when a simulation starts, at currentPoint scale. stopSimulation puts the car
     * back here.
     */
    private Point simStartPoint;

    private boolean simulating = false;
    boolean realNavigating = false;
    private boolean simPaused = false;

    private float simSpeed;
    private float currentSpeed;
    private float simSpeedFactor = 1.0F;

    /**
     * Heading at the start of the route in the toAngle convention. The default of −90 points
     * north. stopSimulation restores currentBearing from it, and the start action of a parsed
     * route carries it.
     */
    private float routeStartAngle = -90;
    private float currentBearing = -90;
    private float lastAngle = 0;

    /**
     * Search mode of the last startRoute call. It is reused for automatic re-route requests, and
     * requestRouteFromServer compares it against the requested mode when deciding whether a
     * request repeats the current route.
     */
    private int routeRequestMode = 0;

    /**
     * Start and end of the route that is currently loaded, set by applyRoute. requestPois below
     * holds the pending request instead; the two are compared to detect duplicate requests.
     */
    MRoutePoisInfo routePois = new MRoutePoisInfo();

    /** 每次请求时的点 **/
    MRoutePoisInfo requestPois = new MRoutePoisInfo();

    /** 动画控制 **/
    private PathAnimation pathAnimation;

    /**
     * Version byte of the last response accepted by checkRouteData. handleRouteData chooses the
     * legacy parser below 3, parseRouteV3 at exactly 3, and no parser above 3.
     */
    private int dataVersion = 0;

    /** 当前位置 **/
    private Point currentPoint;

    NaviMapView mapView;
    SpeakerManager speakerManager;
    private static NaviController sInstance;
    private int mapWidth;
    private int mapHeight;
    private NavigationListener navigationListener;
    /**
     * Key handed out with the current listener. An empty string means no listener, and
     * removeNavigationListener only accepts a key equal to this one.
     */
    private String listenerKey = "";

    /**
     * While true, onMapOperationChanged ignores map operation changes, so autoCenter and the map
     * position stay as they are.
     */
    private boolean guideMode = false;
    private boolean autoCenter = false;

    /**
     * Synthesized speech audio keyed by the spoken text. requestTts fills it only with replies
     * longer than 100 bytes, and getTtsData reads from it.
     */
    private Hashtable<String, byte[]> ttsCache = new Hashtable<String, byte[]>();
    /**
     * Texts already sent to the TTS service. Each text is marked before its reply arrives, so one
     * text is requested at most once per instance, even if that request fails.
     */
    private Hashtable<String, Integer> requestedTts = new Hashtable<String, Integer>();
    /**
     * Segment indexes whose upcoming road names have already been prefetched. This stops
     * playRoadNames from repeating work on every segment change; applyRoute clears it for each new
     * route.
     */
    private HashMap<Integer, Integer> playedIndexes = new HashMap<Integer, Integer>();

    public void enableGuideMode() {
        this.guideMode = true;
    }

    public void disableGuideMode() {
        this.guideMode = false;
    }

    /**
     * Reacts to the map view switching operation type. Only type 0 turns on autoCenter. It
     * refreshes rotation and the car, and it re-centers only when the view is still in type 0 and
     * the map lock setting is on.
     */
    final void onMapOperationChanged(int operationType) {
        if (this.guideMode) return;

        this.autoCenter = operationType == 0;
        if (this.autoCenter && this.mapView != null) {
            this.mapView.getCenterHelper().updateCarState();
            if ( this.mapView.getMapOperationType() == 0) {
                this.updateMapView();
                if ( NaviConfigs.mIsMapLock ) {
                    this.mapView.setCenter( this.currentPoint );
                }
                this.mapView.invalidate();
            }
        }
    }

    /**
     * Keeps the application context rather than the caller's, because the instance outlives any
     * single screen. It then restores the last saved route, if one exists, drawing the first arrow
     * and prefetching road names as if navigation had just begun.
     */
    private NaviController(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.pathAnimation = new PathAnimation(this.baseSpeed);
        this.speakerManager = new SpeakerManager(this.context, this);

        if (this.loadLastRoute()) {
            this.refreshArrow(0);
            this.playRoadNames(0);
            this.updateMapView();
        }
    }

    /**
     * Same-package access to clear realNavigating. The flag is set to false whatever the second
     * argument is.
     */
    static void clearRealNavigating(NaviController controller, boolean z) {
        controller.realNavigating = false;
    }

    final void setMapView(NaviMapView view) {
        this.mapView = view;
        if (this.mapView != null) {
            this.mapWidth = this.mapView.getWidth();
            this.mapHeight = this.mapView.getHeight();
        }
    }

    /**
     * Lazily creates the shared instance with no locking. The context matters only on the first
     * call; destroy() drops the instance so the next call builds a new one.
     */
    public static NaviController getInstance(Context ctx) {
        if (sInstance == null) sInstance = new NaviController(ctx);
        return sInstance;
    }

    /**
     * Ignored while a route request is in flight or any navigation is running. The POI's
     * coordinates are multiplied by 10 to reach currentPoint scale, and the same POI becomes the
     * start of the next request.
     */
    public void setOrigPoint(MPoiObject poi) {
        if (!this.routeRequestInFlight && !this.isRealNaving()
                && !this.isSimulating()) {
            this.setCurrentPoint(new Point(poi.getLon() * 10, poi.getLat() * 10));
            this.requestPois.setStartPoi(poi);
        }
    }

    /**
     * Unlike setOrigPoint, this is still accepted during real navigation, so the destination can
     * change on the way. It is only stored; startRoute has to be called before anything is
     * requested.
     */
    public void setDestPoint(MPoiObject poi) {
        if (!this.routeRequestInFlight && !this.isSimulating()) {
            this.destPoi = poi;
            this.requestPois.setEndPoi(poi);
        }
    }

    public boolean isRouteExist() {
        return this.routeInfo != null;
    }

    final void setCurrentPoint(Point point) {
        this.currentPoint = point;
        if (this.mapView != null && this.mapView.getCenterHelper() != null)
            this.mapView.getCenterHelper().updateCarState();
    }

    final Point getCurrentPoint() {
        return this.currentPoint;
    }

    final float getCurrentBearing() {
        return this.currentBearing;
    }

    /**
     * Sets both ends of the next request at once, under the same guards as setOrigPoint. The car
     * marker moves to the origin (at ×10 scale) before any route exists.
     */
    public void setRouteOrigDest(MPoiObject origPoi, MPoiObject destPoi) {
        if (!this.routeRequestInFlight && !this.isRealNaving()
                && !this.isSimulating()) {
            this.setCurrentPoint(new Point(origPoi.getLon() * 10, origPoi
                    .getLat() * 10));
            this.destPoi = destPoi;
            this.requestPois.setStartPoi(origPoi);
            this.requestPois.setEndPoi(destPoi);
        }
    }

    /**
     * −99 stands for "no heading known". It is the same sentinel lastBearing starts with, and it
     * is sent to the server as the h parameter.
     */
    public void startRoute(int mode) {
        this.requestRoute(mode, -99);
    }

    /**
     * Does nothing without a current point and a destination, or while a request or simulation is
     * running. It clears routeRequestLocked first, so an explicit user request can go out even
     * when automatic requests were locked. The point is divided by 10 to reach route scale, and 3
     * is the request type.
     */
    private void requestRoute(int mode, int dir) {
        if (this.routeRequestInFlight || this.isSimulating()
                || this.currentPoint == null || this.destPoi == null) return;

        this.routeRequestLocked = false;
        this.requestRouteFromServer(new Point(this.currentPoint.x / 10,
                this.currentPoint.y / 10), 3, dir, mode);
        this.routeRequestMode = mode;
    }

    /**
     * Reads the saved route file in a single read and parses it with request type 3. A missing
     * file or any I/O or parse failure returns false, so the constructor simply starts without a
     * route.
     */
    private boolean loadLastRoute() {
        try {
            File file = new File("/sdcard/navidata/last_saved_route.bin");
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                return this.handleRouteData(buffer, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static boolean handleRouteDataAccess(NaviController controller, byte[] bs, int i) {
        return controller.handleRouteData(bs, i);
    }

    /**
     * Accepts a response only if checkRouteData passes, which also sets dataVersion, then picks
     * the parser for that version. Play points are built before applyRoute installs the route, so
     * prompts are ready when guidance begins. It returns true only when a route was installed;
     * every failure, including exceptions, is logged and returns false.
     */
    boolean handleRouteData(byte[] buffer, int naviState) {
        try {
            if (this.checkRouteData(buffer)) {
                MRouteInfo routeInfo = null;
                if (this.dataVersion < 3) {
                    routeInfo = this.parseRouteLegacy(buffer);
                } else if (this.dataVersion == 3) {
                    routeInfo = this.parseRouteV3(buffer);
                }

                DebugManager.println("[w]", "time="
                        + System.currentTimeMillis() + ";解析路线信息后返回结果routeInfo="
                        + routeInfo);
                if (routeInfo != null) {
                    this.buildPlayPoints(routeInfo);
                    return this.applyRoute(routeInfo);
                }
            } else
                DebugManager.println(
                        "[w]",
                        "time=" + System.currentTimeMillis()
                                + ";setRouteInfo中checkData返回false");
        } catch (Exception e) {
            DebugManager.println(
                    "[w]",
                    "time=" + System.currentTimeMillis() + ";SetRouteInfo抛出异常="
                            + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Installs a parsed route and resets all per-route progress: matching state, segment indexes,
     * played road names and speaker state. The car is placed at the route's start POI and faces
     * along the first path leg. An empty path keeps the default heading of 0.
     */
    private boolean applyRoute(MRouteInfo rinfo) {
        if (rinfo == null) return false;

        try {
            ArrayList<Point> lpts = rinfo.getLinePath();
            float angleValue = 0;
            this.pathAnimation.setPoints(lpts);

            if (lpts == null || lpts.isEmpty()) {
                DebugManager.println("[w]", "time=" + System.currentTimeMillis()
                        + ";路段信息linePaths=" + lpts);
            } else {
                // Only the first iteration has an effect. It takes the heading from vertex 0 to
                // vertex 1, so the path needs at least two points; with exactly one, get(1) throws
                // and the catch below returns false.
                int size = lpts.size();
                angleValue = -90;
                for (int n = 0; n < size; n++) {
                    Point point = lpts.get(n);
                    if (n == 0) {
                        Point point2 = lpts.get(n + 1);
                        angleValue = NaviController.toAngle(point.x, point.y,
                                point2.x, point2.y);
                    }
                }
            }

            // Clears matching progress so the first fix on the new route starts searching from
            // path vertex 0 and takes the direct-jump branch in updateLocationMatch.
            this.lastMatchedIndex = 0;
            this.matchedPoint = null;
            this.currentWayPoint = null;
            this.currentSegIndex = 0;
            this.currentGuideIndex = 0;
            this.lastSegIndex = 0;
            MPoiObject startPoi = rinfo.mRoutePoisInfo.getStartPoi();
            // Start POI coordinates are at route scale, so they are multiplied by 10 for both the
            // simulation start and the car position.
            this.simStartPoint = new Point(startPoi.getLon() * 10, startPoi
                    .getLat() * 10);
            this.currentPoint = new Point(startPoi.getLon() * 10, startPoi
                    .getLat() * 10);

            MPoiObject endPoi = rinfo.mRoutePoisInfo.getEndPoi();
            this.routePois.setStartPoi(startPoi);
            this.routePois.setEndPoi(endPoi);

            this.destPoi = endPoi;
            this.routeStartAngle = angleValue;
            this.currentBearing = angleValue;
            this.routeInfo = rinfo;

            // Clearing this lets playRoadNames prefetch names again for segment indexes that meant
            // something else on the previous route.
            this.playedIndexes.clear();
            this.speakerManager.reset();
            return true;
        } catch (Exception e) {
            DebugManager.println("[w]", "time=" + System.currentTimeMillis()
                    + ";reset抛出异常=" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public void showRoute() {
    }

    static void refreshArrowFromStart(NaviController controller, int i) {
        controller.refreshArrow(0);
    }

    /**
     * Draws the maneuver arrow for one segment index through the map's center helper. With no view
     * or helper it silently does nothing.
     */
    void refreshArrow(int index) {
        if (this.mapView == null || this.mapView.getCenterHelper() == null) return;
        this.mapView.getCenterHelper().drawRouteArrow(index);
    }

    /**
     * Public arrow refresh that only takes effect while the map is in operation type 1.
     * startSimulation refuses to run in that type.
     */
    public void showArrow(int index) {
        if (this.mapView != null
                && this.mapView.getMapOperationType() == 1) {
            this.refreshArrow(index);
        }
    }

    /**
     * Front-up mode rotates the map by heading + 90, so a car heading north (−90) gives rotation 0
     * and one heading east (0) gives 90. Only values above 360 wrap, so 360 itself is passed
     * through. North-up always rotates to 0. The car marker is refreshed in both cases.
     */
    final void updateMapView() {
        if (this.mapView == null) return;

        if (NaviConfigs.mNaviType == NAVITYPE_FRONT_UP) {
            float angle = this.currentBearing + 90;
            angle = angle > 360 ? angle - 360 : angle;
            this.mapView.setRotate(angle);
        } else if (NaviConfigs.mNaviType == NAVITYPE_NORTH_UP) {
            this.mapView.setRotate(0);
        }
        this.mapView.getCenterHelper().updateCarState();
    }

    /**
     * Centers on the car and reapplies rotation only when asked to lock. With false it leaves the
     * map alone.
     */
    final void centerMap(boolean lockCenter) {
        if (lockCenter) {
            if (this.currentPoint != null && this.mapView != null) {
                this.mapView.setCenter(this.currentPoint);
            }
            this.updateMapView();
        }
    }

    public MRouteInfo getRouteInfo() {
        return this.routeInfo;
    }

    /**
     * Only one listener exists at a time: a new one replaces the old and invalidates its key. The
     * key is a fixed prefix plus a random int, and a null listener throws rather than clearing.
     */
    public String setNavigationListener(NavigationListener listener) {
        if (listener != null) {
            this.listenerKey = "NAVI_LISTENER_"
                + new Random().nextInt();
            this.navigationListener = listener;
            return this.listenerKey;
        } else {
            throw new NullPointerException("NavigationListener is Null.");
        }
    }

    /**
     * Removes the listener only for the key returned by the latest setNavigationListener call. An
     * empty or stale key returns false and leaves the listener in place.
     */
    public boolean removeNavigationListener(String key) {
        if (!TextUtils.isEmpty(key) && this.listenerKey.equals(key)) {
            this.listenerKey = "";
            this.navigationListener = null;
            return true;
        }
        return false;
    }

    final String getListenerKey() {
        return this.listenerKey;
    }

    final PathAnimation getPathAnimation() {
        return this.pathAnimation;
    }

    /**
     * Advances the car animation to the view's drawing time, then queues message 8 on
     * refreshHandler after 100 ms. Pending message-8 entries are removed first, so at most one
     * refresh waits at a time.
     */
    final void scheduleRefresh() {
        if ( this.mapView != null) {
            long drawingTime=this.mapView.getDrawingTime();
            this.mapView.getCenterHelper().advanceCarAnimation(drawingTime);
            this.refreshHandler.removeMessages(8);
            this.refreshHandler.sendEmptyMessageDelayed(8, 100L);
        }
    }

    /**
     * Parses a legacy route reply (version below 3), where every path point is a pair of absolute
     * 4-byte ints. Any read beyond the buffer, a bad length or a header failure produces null.
     */
    private MRouteInfo parseRouteLegacy(byte[] buffer) {
        MRouteInfo routeInfo = null;
        try {
            byte[] intBuffer = new byte[4];
            byte[] shortBuffer = new byte[2];

            // The total length sits at offset 2 and was checked by checkRouteData. The
            // header-block length at offset 10 overwrites it in intBuffer, and the header block
            // itself starts at 14.
            System.arraycopy(buffer, 2, intBuffer, 0, 4);
            System.arraycopy(buffer, 10, intBuffer, 0, 4);

            int headBLength = ByteArrayUtil.toInt(intBuffer, 0, 4);
            byte[] headB = new byte[headBLength];
            System.arraycopy(buffer, 14, headB, 0, headBLength);
            int pos = 14 + headBLength;
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            int distance = ByteArrayUtil.toInt(intBuffer, 0, 4);
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            int time = ByteArrayUtil.toInt(intBuffer, 0, 4);
            // The 8 bytes after total time are skipped, then route latitude, longitude and a zoom
            // byte stored one above the level kept.
            pos += 8;
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            int mLat = ByteArrayUtil.toInt(intBuffer, 0, 4);
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            int mLon = ByteArrayUtil.toInt(intBuffer, 0, 4);
            int mZoomLevel = buffer[pos] - 1;
            pos += 1;
            System.arraycopy(buffer, pos, shortBuffer, 0, 2);
            pos += 2;
            int rsiNum = ByteArrayUtil.toInt(shortBuffer, 0, 2);

            routeInfo = new MRouteInfo();
            routeInfo.setDis(distance);
            routeInfo.setTime(time);

            // The header supplies the start and end POIs. Without them no actions can be built, so
            // a header failure turns the whole route into null.
            if (NaviController.parseRouteHeader(routeInfo, headB)) {
                Vector<RouteSegInfo> vRsis = new Vector<RouteSegInfo>();
                ArrayList<Point> linePaths = new ArrayList<Point>();
                Vector<MActionInfo> vActInfos = new Vector<MActionInfo>();

                MPoiObject start = routeInfo.mRoutePoisInfo.getStartPoi();
                // The first action is the start POI, with type 37, no segment (−1) and
                // routeStartAngle as its heading. It keeps the POI's route-scale coordinates.
                vActInfos.add(new MActionInfo(start.getName(), 0, new Point(
                        start.getLon(), start.getLat()),
                        37, -1,
                        this.routeStartAngle));

                // pSIndex is the merged-path index where the current segment starts, linePathIndex
                // the size of the merged path so far, and totalDis the sum of segment lengths
                // measured from the points.
                int pSIndex = 0;
                int linePathIndex = 0;
                int totalDis = 0;

                for (int i = 0; i < rsiNum; i++) {
                    // 路段数据长度
                    System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                    pos += 2;
                    // segLength counts from just after its own 2-byte field. The end of the loop
                    // jumps to segStart + segLength, so fields this parser does not read are
                    // skipped safely.
                    int segStart = pos;
                    int segLength = ByteArrayUtil.toInt(shortBuffer, 0, 2);

                    // 路段长度
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    // The stored segment length is read and discarded. rsiPathLen, computed from
                    // the points below, is what the segment keeps as its distance.
                    ByteArrayUtil.toInt(intBuffer, 0, 4);

                    // 路段时间
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    int RoadTime = ByteArrayUtil.toInt(intBuffer, 0, 4);

                    // 路的级别
                    pos += 8;
                    byte RoadLev = buffer[pos];
                    pos++;

                    byte RoadType = buffer[pos];
                    pos++;

                    byte AniNextCon = buffer[pos];
                    pos++;
                    // A segment whose next-play index points at itself is normalised to −1,
                    // meaning it is not grouped with a later segment for prompts.
                    if (AniNextCon == i) AniNextCon = -1;

                    // 转向信息
                    byte MsgCode = buffer[pos];
                    pos++;

                    // 前方的方向（东西南北）
                    byte Dir = buffer[pos];
                    pos++;

                    byte ta = buffer[pos];
                    pos++;

                    byte td = buffer[pos];
                    pos++;

                    // 转向点在路段中的索引
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    // PointNo is the maneuver point's index inside this segment's own point list.
                    // The 4-byte field after it is skipped.
                    int PointNo = ByteArrayUtil.toInt(intBuffer, 0, 4);
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;

                    // 当前路名
                    byte NameLen = buffer[pos];
                    pos++;
                    // Road name lengths are single signed bytes. A value above 127 reads as
                    // negative, the array allocation throws, and the catch returns a null route.
                    byte[] nameBuffer = new byte[NameLen];
                    System.arraycopy(buffer, pos, nameBuffer, 0, NameLen);
                    pos += NameLen;
                    String RoadNameNow = new String(nameBuffer, "utf-8");

                    // 下一路名
                    NameLen = buffer[pos];
                    pos++;
                    nameBuffer = new byte[NameLen];
                    System.arraycopy(buffer, pos, nameBuffer, 0, NameLen);
                    pos += NameLen;
                    String NextRoadName = new String(nameBuffer, "utf-8");

                    // 该路段有多少个离散点
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    int pSPtNum = ByteArrayUtil.toInt(intBuffer, 0, 4);

                    // A bounding box of the segment's raw coordinates is collected here and stored
                    // as mBounds.
                    int minX, minY, maxX, maxY;
                    minX = minY = Integer.MAX_VALUE;
                    maxX = maxY = Integer.MIN_VALUE;
                    int rsiPathLen = 0;

                    ArrayList<Point> rsiPaths = new ArrayList<Point>();
                    Point actionPoint = null;
                    int preX = 0;
                    int preY = 0;
                    int leaveM = 0;
                    // ai defaults to PointNo and is replaced by a merged-path index when the
                    // maneuver point is visited, so a PointNo beyond the point count leaves the
                    // segment-local value.
                    int ai = PointNo;

                    for (int j = 0; j < pSPtNum; j++) {
                        int cX = 0;
                        int cY = 0;
                        // 经度
                        System.arraycopy(buffer, pos, intBuffer, 0, 4);
                        pos += 4;
                        cX = ByteArrayUtil.toInt(intBuffer, 0, 4);
                        minX = Math.min(minX, cX);
                        maxX = Math.max(maxX, cX);
                        // 纬度
                        System.arraycopy(buffer, pos, intBuffer, 0, 4);
                        pos += 4;
                        cY = ByteArrayUtil.toInt(intBuffer, 0, 4);
                        minY = Math.min(minY, cY);
                        maxY = Math.max(maxY, cY);

                        // rsiPathLen sums every leg of the segment. leaveM sums only legs after
                        // the maneuver point, giving the distance from the maneuver to the
                        // segment's end.
                        if (j != 0) {
                            rsiPathLen += NaviController.distance(preX, preY,
                                    cX, cY, false);
                        }
                        if (j > PointNo) {
                            leaveM += NaviController.distance(preX, preY, cX,
                                    cY, false);
                        }
                        if (j == PointNo) {
                            actionPoint = new Point(cX, cY);
                        }

                        Point point = new Point(cX, cY);
                        rsiPaths.add(point);

                        // Records linePathIndex, the index the point gets if it is appended to
                        // linePaths, so mManuverIndex indexes the merged path rather than the
                        // segment.
                        if (j == PointNo) ai = linePathIndex;
                        // Segments share their boundary point. Only segment 0 appends its first
                        // point; later segments point pSIndex at the last merged point instead.
                        // Points at zero distance from the last merged point are dropped, so the
                        // merged path never repeats a vertex.
                        if (j == 0) {
                            if (i == 0) {
                                linePaths.add(point);
                                linePathIndex++;
                            } else pSIndex = linePathIndex - 1;
                        } else {
                            if (linePathIndex > 0) {
                                double localDis = NaviController.distance(
                                        linePaths.get(linePathIndex - 1), point,
                                        false);
                                if (localDis != 0) {
                                    linePaths.add(point);
                                    linePathIndex++;
                                }
                            } else {
                                linePaths.add(point);
                                linePathIndex++;
                            }
                        }
                        preX = cX;
                        preY = cY;
                    }

                    totalDis += rsiPathLen;
                    // The last merged index covered by this segment. With the shared start,
                    // consecutive segments overlap by one vertex, e.g. [0,5] then [5,9].
                    int pEIndex = linePathIndex - 1;

                    // The heading of the segment's first leg plus 90 is kept in map-rotation form
                    // for the action entries. It needs at least two points per segment, otherwise
                    // get(1) throws and the route is null.
                    Point p1 = rsiPaths.get(0);
                    Point p2 = rsiPaths.get(1);
                    float angle = NaviController.toAngle(p1.x, p1.y, p2.x, p2.y);
                    angle += 90;
                    if (angle > 360) angle -= 360;

                    // 路口信息名称
                    NameLen = buffer[pos];
                    pos++;
                    nameBuffer = new byte[NameLen];
                    System.arraycopy(buffer, pos, nameBuffer, 0, NameLen);
                    pos += NameLen;
                    String lightSubName = new String(nameBuffer, "utf-8");

                    // A non-empty sign name keeps at most its first two slash-separated parts and
                    // gets the direction suffix, so "A/B/C" becomes "A/B" plus the suffix.
                    if (!TextUtils.isEmpty(lightSubName)) {
                        String[] chip = lightSubName.split("/");
                        if (chip.length > 2) {
                            lightSubName = chip[0] + "/" + chip[1];
                        }
                        lightSubName += "方向";
                    }

                    // 沿途信息
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    // The way-point block is copied out but pos is not advanced past it. Reaching
                    // the next segment relies on the jump to segStart + segLength.
                    int pSNZXYLen = ByteArrayUtil.toInt(intBuffer, 0, 4);
                    byte[] pSNZXYBytes = new byte[pSNZXYLen];
                    System.arraycopy(buffer, pos, pSNZXYBytes, 0, pSNZXYLen);

                    Vector<WayPointInfo> lightPois = new Vector<WayPointInfo>();
                    Vector<WayPointInfo> vWPoi = NaviController
                            .parseWayPoints(pSNZXYBytes, rsiPaths, pSIndex,
                                    lightPois);

                    // getActionType stores the action code offset by 6. Consumers such as
                    // getTurnText subtract the 6 again.
                    RouteSegInfo routeSegInfo = new RouteSegInfo(getActionType( MsgCode,  td,  ta), "");
                    //坐标点信息
                    routeSegInfo.mStartIndex = pSIndex;
                    routeSegInfo.mEndIndex = pEIndex;
                    routeSegInfo.mManuverIndex = ai;
                    //几级路
                    routeSegInfo.mPlayLevel = RoadLev;
                    routeSegInfo.mRoadType = RoadType;
                    routeSegInfo.mNextPlayIndex = AniNextCon;
                    //转向信息
                    routeSegInfo.mMsgType = MsgCode;
                    routeSegInfo.mTurnType = td;
                    routeSegInfo.ordinalIndex = ta;
                    //路口的名称
                    routeSegInfo.mSignRoad = lightSubName;
                    //转向点之后的距离
                    routeSegInfo.leaveDis = leaveM;
                    routeSegInfo.setManeuverIndex(PointNo);
                    //路段距离里程
                    routeSegInfo.setDistance(rsiPathLen);
                    //路段用时
                    routeSegInfo.setTime(RoadTime);
                    //路口点
                    routeSegInfo.setActPoint(actionPoint);
                    //当前路名
                    routeSegInfo.setCurRoadName(RoadNameNow);
                    //下一路名
                    routeSegInfo.setNextRoadName(NextRoadName);
                    //路段点
                    routeSegInfo.setPath(rsiPaths);
                    //沿途点
                    routeSegInfo.setWayPoints(vWPoi);
                    routeSegInfo.mLightPois = lightPois;
                    routeSegInfo.mBounds = new Rect(minX, minY, maxX, maxY);

                    vRsis.addElement(routeSegInfo);

                    // The first real action describes leaving the start: enter the current road,
                    // else head toward the sign name, else head in the compass direction Dir. Its
                    // distance is the run from the segment start to its maneuver point (rsiPathLen
                    // − leaveM).
                    if (i == 0) {
                        StringBuffer sbuf = new StringBuffer();

                        if (!"".equals(RoadNameNow)) sbuf.append("进入"
                                + RoadNameNow);
                        else if (lightSubName != null && !"".equals(lightSubName)) {
                            sbuf.append("向" + lightSubName);
                        } else {
                            sbuf.append("向" + NaviConfigs.getHeading(Dir));
                        }

                        vActInfos.add(new MActionInfo(sbuf.toString(),
                                rsiPathLen - leaveM, linePaths
                                        .get(0),
                                17, i - 1, angle));
                    } else {
                        // Each later action announces the previous segment's maneuver. Its
                        // distance is what follows that maneuver (previous leaveDis) plus this
                        // segment up to its own maneuver, and the sign name wins over the next
                        // road name.
                        RouteSegInfo lastRouteSegInfo = vRsis.get(i - 1);
                        String action = lastRouteSegInfo.getNextRoadName();
                        String subRoadName = lastRouteSegInfo.mSignRoad;
                        if (TextUtils.isEmpty(subRoadName)) subRoadName = action;

                        // getAction() holds the code plus 6, so 6 is subtracted here to reach the
                        // turn-text table. For example a stored 15 selects case 9, a right turn.
                        action = NaviController.getTurnText(lastRouteSegInfo.getAction()- 6, subRoadName);
                        vActInfos.add(new MActionInfo(action,
                                (lastRouteSegInfo.leaveDis + rsiPathLen)
                                        - leaveM,
                                lastRouteSegInfo.getActPoint(),
                                lastRouteSegInfo.getAction(), i - 1, angle));
                    }
                    // The last segment adds an action from its final point toward the end POI,
                    // with a compass heading and a straight-line distance. For this, end2 is at
                    // route scale like the POI.
                    if (i == (rsiNum - 1)) {
                        StringBuffer sbuf = new StringBuffer();
                        Point end2 = rsiPaths.get(pSPtNum - 1);
                        MPoiObject end = routeInfo.mRoutePoisInfo.getEndPoi();
                        sbuf.append("向"
                                + NaviConfigs.getHeading(Math.round(NaviController
                                        .toAngle(end2.x, end2.y, end.getLon(),
                                                end.getLat())))).append(
                                ",行驶至目的地");
                        int localDis = NaviController.distance(end2.x, end2.y,
                                end.getLon(), end.getLat(), false);
                        vActInfos.add(new MActionInfo(sbuf.toString(), localDis,
                                end2, 17, i - 1,
                                angle));
                    }

                    pSIndex = linePathIndex;
                    // Resyncs pos to the declared segment end regardless of how much of the
                    // segment was read above.
                    pos = segStart + segLength;
                }

                // Replaces the header's total distance with the sum of measured segment lengths,
                // so totals agree with per-segment distances.
                routeInfo.setDis(totalDis);

                MPoiObject end = routeInfo.mRoutePoisInfo.getEndPoi();
                // The final action is the end POI itself, with type 38, no segment and heading 0.
                vActInfos
                        .add(new MActionInfo(end.getName(), 0, new Point(
                                end.getLon(), end.getLat()),
                                38, -1, 0));

                // 路段数量
                routeInfo.setRoadNum(rsiNum);
                // 路段路径信息
                routeInfo.setSegInfos(vRsis);
                // 路段点
                routeInfo.setLinePath(linePaths);

                routeInfo.setMZoomLevel(mZoomLevel);
                routeInfo.setMLon(mLon);
                routeInfo.setMLat(mLat);
                routeInfo.setActInfos(vActInfos);
            } else {
                routeInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            routeInfo = null;
        }
        return routeInfo;
    }

    /**
     * Reads a big-endian signed 16-bit value: bytes 0xFF,0xFE give −2 and 0x01,0x00 give 256. V3
     * deltas can therefore move in both directions.
     */
    public static int towBytes2Int(byte[] bytes) {
        return (short) (bytes[0] << 8 | (bytes[1] & 0xff));
    }

    /**
     * 解析路线信息V3
     */
    private MRouteInfo parseRouteV3(byte[] buffer) {
        // Parses a version 3 reply. The layout matches the legacy one except for the path points:
        // the first point of each segment is an absolute pair of 4-byte ints, and every later
        // point is a pair of signed 2-byte offsets from the previous one.
        MRouteInfo routeInfo = null;
        try {
            byte[] intBuffer = new byte[4];
            byte[] shortBuffer = new byte[2];

            // As in the legacy parser, the header-block length at offset 10 replaces the total
            // length read into intBuffer.
            System.arraycopy(buffer, 2, intBuffer, 0, 4);
            System.arraycopy(buffer, 10, intBuffer, 0, 4);

            int headBLength = ByteArrayUtil.toInt(intBuffer, 0, 4);
            byte[] headB = new byte[headBLength];
            System.arraycopy(buffer, 14, headB, 0, headBLength);
            int pos = 14 + headBLength;
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            // 路线总里程
            int distance = ByteArrayUtil.toInt(intBuffer, 0, 4);
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            // 路线总时间
            int time = ByteArrayUtil.toInt(intBuffer, 0, 4);
            // 跳过8个字节
            pos += 8;

            // 路线纬度
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            int mLat = ByteArrayUtil.toInt(intBuffer, 0, 4);
            // 路线经度
            System.arraycopy(buffer, pos, intBuffer, 0, 4);
            pos += 4;
            int mLon = ByteArrayUtil.toInt(intBuffer, 0, 4);
            // 路线级别
            int mZoomLevel = buffer[pos] - 1;
            pos += 1;
            // 该路线有多少个路段
            System.arraycopy(buffer, pos, shortBuffer, 0, 2);
            pos += 2;
            int rsiNum = ByteArrayUtil.toInt(shortBuffer, 0, 2);

            routeInfo = new MRouteInfo();
            routeInfo.setDis(distance);
            routeInfo.setTime(time);

            if (NaviController.parseRouteHeader(routeInfo, headB)) {
                Vector<RouteSegInfo> vRsis = new Vector<RouteSegInfo>();
                ArrayList<Point> linePaths = new ArrayList<Point>();
                Vector<MActionInfo> vActInfos = new Vector<MActionInfo>();

                MPoiObject start = routeInfo.mRoutePoisInfo.getStartPoi();
                vActInfos.add(new MActionInfo(start.getName(), 0, new Point(
                        start.getLon(), start.getLat()),
                        37, -1,
                        this.routeStartAngle));

                // 路段起始点索引
                int pSIndex = 0;
                int linePathIndex = 0;
                int totalDis = 0;

                // Each segment block starts with its own 2-byte length, and pos is reset to
                // segStart + segLength after the segment, whatever was actually read.
                for (int i = 0; i < rsiNum; i++) {
                    // 路段数据长度
                    System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                    pos += 2;
                    int segStart = pos;
                    int segLength = ByteArrayUtil.toInt(shortBuffer, 0, 2);

                    // 路段长度
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    ByteArrayUtil.toInt(intBuffer, 0, 4);
                    // 路段时间
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    int RoadTime = ByteArrayUtil.toInt(intBuffer, 0, 4);
                    // 路的级别
                    pos += 8;
                    byte RoadLev = buffer[pos];
                    pos++;

                    byte RoadType = buffer[pos];
                    pos++;

                    byte AniNextCon = buffer[pos];
                    pos++;
                    // A next-play index equal to the segment's own index is stored as −1, meaning
                    // no grouping.
                    if (AniNextCon == i) AniNextCon = -1;

                    // 转向类型
                    byte MsgCode = buffer[pos];
                    pos++;

                    // 前方的方向（东西南北）
                    byte Dir = buffer[pos];
                    pos++;

                    byte ta = buffer[pos];
                    pos++;

                    byte td = buffer[pos];
                    pos++;

                    // The 4-byte field read here is the maneuver point's index within this
                    // segment, named remainStepNum below. The 4 bytes after it are skipped.
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    // 转向点在路段中的索引
                    int remainStepNum = ByteArrayUtil.toInt(intBuffer, 0, 4);

                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;

                    // 当前路名
                    byte buff = buffer[pos];
                    pos++;
                    // Name lengths are one signed byte, so a length byte above 127 makes the
                    // allocation throw and the route parse returns null.
                    byte[] byteRoadNameNow = new byte[buff];
                    System.arraycopy(buffer, pos, byteRoadNameNow, 0, buff);
                    pos += buff;
                    String RoadNameNow = new String(byteRoadNameNow, "utf-8");

                    // 下一路名
                    buff = buffer[pos];
                    pos++;
                    byte[] byteNextRoadName = new byte[buff];
                    System.arraycopy(buffer, pos, byteNextRoadName, 0, buff);
                    pos += buff;
                    String NextRoadName = new String(byteNextRoadName, "utf-8");

                    // 该路段有多少个离散点
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    int pSPtNum = ByteArrayUtil.toInt(intBuffer, 0, 4);

                    // routeX/routeY hold the running absolute position. Each offset is added to
                    // the previous point, so an offset of (−3, 5) after (1000, 2000) yields (997,
                    // 2005).
                    int routeX = 0;
                    int routeY = 0;
                    int minX, minY;
                    int maxX, maxY;

                    // 路段里程
                    int rsiPathLen = 0;
                    maxX = maxY = Integer.MIN_VALUE;
                    minX = minY = Integer.MAX_VALUE;

                    ArrayList<Point> rsiPaths = new ArrayList<Point>();
                    Point actionPoint = null;
                    int preX = 0;
                    int preY = 0;
                    int leaveMeter = 0;
                    int maneuverIndex = remainStepNum;
                    for (int j = 0; j < pSPtNum; j++) {
                        int cX = 0;
                        int cY = 0;
                        // 第一个点为绝对坐标,其后为相对前一点的偏移
                        if (j == 0) {
                            // 经度
                            System.arraycopy(buffer, pos, intBuffer, 0, 4);
                            // The absolute start point restarts the running sum for every segment,
                            // so offsets never carry across segments.
                            pos += 4;
                            routeX = ByteArrayUtil.toInt(intBuffer, 0, 4);
                            // 纬度
                            System.arraycopy(buffer, pos, intBuffer, 0, 4);
                            pos += 4;
                            routeY = ByteArrayUtil.toInt(intBuffer, 0, 4);
                            cX = routeX;
                            cY = routeY;
                        } else {
                            // 经度
                            System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                            pos += 2;
                            // Offsets are signed 16-bit, so consecutive points may differ by at
                            // most 32767 units on each axis.
                            int tempDX = towBytes2Int(shortBuffer);
                            // 纬度
                            System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                            pos += 2;
                            int tempDY = towBytes2Int(shortBuffer);
                            routeX += tempDX;
                            routeY += tempDY;
                            cX = routeX;
                            cY = routeY;
                        }
                        minX = Math.min(minX, cX);
                        maxX = Math.max(maxX, cX);
                        minY = Math.min(minY, cY);
                        maxY = Math.max(maxY, cY);

                        if (j != 0) rsiPathLen += NaviController.distance(preX,
                                preY, cX, cY, false);
                        // leaveMeter collects only legs after the maneuver point, the distance
                        // from the maneuver to the segment end that becomes leaveDis.
                        if (j > remainStepNum) leaveMeter += NaviController.distance(preX,
                                preY, cX, cY, false);
                        if (j == remainStepNum) actionPoint = new Point(cX, cY);
                        Point point = new Point(cX, cY);
                        rsiPaths.add(point);

                        // 记录转向点在整条路线中的索引
                        if (j == remainStepNum) maneuverIndex = linePathIndex;
                        // The same merge rule as the legacy parser applies: later segments reuse
                        // the previous segment's last merged point, and zero-length steps are not
                        // appended.
                        if (j == 0) {
                            if (i == 0) {
                                linePaths.add(point);
                                linePathIndex++;
                            } else pSIndex = linePathIndex - 1;
                        } else {
                            if (linePathIndex > 0) {
                                double localDis = NaviController.distance(
                                        linePaths.get(linePathIndex - 1), point,
                                        false);
                                if (localDis != 0) {
                                    linePaths.add(point);
                                    linePathIndex++;
                                }
                            } else {
                                linePaths.add(point);
                                linePathIndex++;
                            }
                        }

                        preX = cX;
                        preY = cY;
                    }
                    totalDis += rsiPathLen;

                    // 路段前两个点
                    Point p1 = rsiPaths.get(0);
                    Point p2 = rsiPaths.get(1);
                    float angle = NaviController.toAngle(p1.x, p1.y, p2.x, p2.y);
                    angle += 90;
                    if (angle > 360) angle -= 360;

                    // The last merged-path vertex of this segment. The next segment's start index
                    // will equal it, because boundaries are shared.
                    int endPointIndex = linePathIndex - 1;

                    // 路口信息名称
                    byte buffer2 = buffer[pos];
                    pos++;
                    byte[] byteLightSubName = new byte[buffer2];
                    System.arraycopy(buffer, pos, byteLightSubName, 0, buffer2);
                    pos += buffer2;

                    String lightSubName = new String(byteLightSubName, "utf-8");
                    if (!TextUtils.isEmpty(lightSubName)) {
                        String[] chip = lightSubName.split("/");
                        if (chip.length > 2) {
                            lightSubName = chip[0] + "/" + chip[1];
                        }
                        lightSubName += "方向";
                    }

                    // 沿途信息
                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;

                    // Way points for this segment are parsed against the segment's own point list
                    // and offset by pSIndex. lightPois receives the entries with parent type 1.
                    int pSNZXYLen = ByteArrayUtil.toInt(intBuffer, 0, 4);
                    byte[] pSNZXYBytes = new byte[pSNZXYLen];
                    System.arraycopy(buffer, pos, pSNZXYBytes, 0, pSNZXYLen);

                    Vector<WayPointInfo> lightPois = new Vector<WayPointInfo>();
                    Vector<WayPointInfo> vWPoi = NaviController
                            .parseWayPoints(pSNZXYBytes, rsiPaths, pSIndex,
                                    lightPois);

                    RouteSegInfo routeSegInfo = new RouteSegInfo(getActionType( MsgCode,  td,  ta),"");
                    //坐标点信息
                    routeSegInfo.mStartIndex = pSIndex;
                    routeSegInfo.mEndIndex = endPointIndex;
                    routeSegInfo.mManuverIndex = maneuverIndex;
                    //几级路
                    routeSegInfo.mPlayLevel = RoadLev;
                    routeSegInfo.mRoadType = RoadType;
                    routeSegInfo.mNextPlayIndex = AniNextCon;
                    //转向信息
                    routeSegInfo.mMsgType = MsgCode;
                    routeSegInfo.mTurnType = td;
                    routeSegInfo.ordinalIndex = ta;
                    //路口的名称
                    routeSegInfo.mSignRoad = lightSubName;
                    //转向点之后的距离
                    routeSegInfo.leaveDis = leaveMeter;
                    routeSegInfo.setManeuverIndex(remainStepNum);
                    //路段距离里程
                    routeSegInfo.setDistance(rsiPathLen);
                    //路段用时
                    routeSegInfo.setTime(RoadTime);
                    //路口点
                    routeSegInfo.setActPoint(actionPoint);
                    //当前路名
                    routeSegInfo.setCurRoadName(RoadNameNow);
                    //下一路名
                    routeSegInfo.setNextRoadName(NextRoadName);
                    //路段点
                    routeSegInfo.setPath(rsiPaths);
                    //沿途点
                    routeSegInfo.setWayPoints(vWPoi);
                    routeSegInfo.mLightPois = lightPois;
                    routeSegInfo.mBounds = new Rect(minX, minY, maxX, maxY);

                    vRsis.addElement(routeSegInfo);

                    // The first real action text prefers the current road name, then the sign
                    // name, then a compass heading. Its distance runs from the segment start to
                    // the maneuver point.
                    if (i == 0) {
                        StringBuffer sbuf = new StringBuffer();
                        if (!"".equals(RoadNameNow)) {
                            sbuf.append("进入" + RoadNameNow);
                        } else if (lightSubName != null && !"".equals(lightSubName)) {
                            sbuf.append("向" + lightSubName);
                        } else sbuf.append("向"+ NaviConfigs.getHeading(Dir));

                        vActInfos.add(new MActionInfo(sbuf.toString(),
                                rsiPathLen - leaveMeter, linePaths
                                        .get(0),
                                17, i - 1, angle));
                    } else {

                        RouteSegInfo lastRouteSegInfo = vRsis.get(i - 1);
                        String action = lastRouteSegInfo.getNextRoadName();
                        String subRoadName = lastRouteSegInfo.mSignRoad;
                        if (TextUtils.isEmpty(subRoadName)) subRoadName = action;

                        // The stored action is the code plus 6, so 6 is subtracted before looking
                        // up the turn text.
                        action = NaviController.getTurnText(lastRouteSegInfo.getAction()- 6, subRoadName);
                        vActInfos.add(new MActionInfo(action,
                                (lastRouteSegInfo.leaveDis + rsiPathLen)
                                        - leaveMeter,
                                lastRouteSegInfo.getActPoint(),
                                lastRouteSegInfo.getAction(), i - 1, angle));
                    }

                    // After the last segment, an extra action covers the straight run from the
                    // final path point to the end POI.
                    if (i == (rsiNum - 1)) {
                        StringBuffer sbuf = new StringBuffer();
                        Point end2 = rsiPaths.get(pSPtNum - 1);
                        MPoiObject end = routeInfo.mRoutePoisInfo.getEndPoi();
                        sbuf.append("向"
                                + NaviConfigs.getHeading(Math.round(NaviController
                                        .toAngle(end2.x, end2.y, end.getLon(),
                                                end.getLat())))).append(",行驶至目的地");
                        int npDis = NaviController.distance(end2.x, end2.y,
                                end.getLon(), end.getLat(), false);
                        vActInfos.add(new MActionInfo(sbuf.toString(), npDis,
                                end2, 17, i - 1,
                                angle));
                    }

                    // 下一段路段的起始点索引
                    pSIndex = linePathIndex;
                    // Moves to the next segment block by its declared length, so unread trailing
                    // fields are skipped.
                    pos = segStart + segLength;
                }

                routeInfo.setDis(totalDis);

                MPoiObject end = routeInfo.mRoutePoisInfo.getEndPoi();
                vActInfos
                        .add(new MActionInfo(end.getName(), 0, new Point(
                                end.getLon(), end.getLat()),
                                38, -1, 0));

                // 路段数量
                routeInfo.setRoadNum(rsiNum);
                // 路段路径信息
                routeInfo.setSegInfos(vRsis);
                // 路段点
                routeInfo.setLinePath(linePaths);

                routeInfo.setMZoomLevel(mZoomLevel);
                routeInfo.setMLon(mLon);
                routeInfo.setMLat(mLat);
                routeInfo.setActInfos(vActInfos);
            } else {
                routeInfo = null;
            }

        } catch (Exception e) {
            DebugManager.println(
                    "[w]",
                    "time=" + System.currentTimeMillis()
                            + ";analysisRouteFor3抛出异常=" + e.getMessage());
            e.printStackTrace();
            routeInfo = null;
        }

        return routeInfo;
    }

    /**
     * Parses one segment's way-point block into per-type entries. Entries with parent type 1 go
     * into lightPois, all others into the returned list. Any read error returns null for the main
     * list, while lightPois keeps whatever was added before the error.
     */
    private static Vector<WayPointInfo> parseWayPoints(byte[] buffer,
            ArrayList<Point> paths, int startIndex, Vector<WayPointInfo> lightPois) {
        Vector<WayPointInfo> vWPoi = null;
        try {
            byte[] shortBuffer = new byte[2];
            byte[] intBuffer = new byte[4];

            // The first byte is the group count, read signed, so values above 127 make the loop
            // run zero times.
            byte pSNZXYNum = buffer[0];

            vWPoi = new Vector<WayPointInfo>();
            StringBuffer indexStr = new StringBuffer();
            int pos = 1;
            for (int n = 0; n < pSNZXYNum; n++) {
                byte mParentType = buffer[pos];
                pos++;
                System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                int pTSize = ByteArrayUtil.toInt(shortBuffer, 0, 2);

                pos += 2;

                // Each group contributes pTSize entries sharing the group's parent type. Per
                // entry: type, level, speed, longitude, latitude, segment-local point index, a
                // count of prompt distances with their values, and UTF-8 prompt text.
                for (int i = 0; i < pTSize; i++) {
                    WayPointInfo wayPointInfo = new WayPointInfo();
                    wayPointInfo.mParentType = mParentType;

                    byte mType = buffer[pos];
                    pos++;
                    wayPointInfo.mType = mType;
                    byte mPlayLevel = buffer[pos];
                    pos++;
                    wayPointInfo.mPlayLevel = mPlayLevel;
                    System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                    pos += 2;
                    wayPointInfo.mSpeed = ByteArrayUtil.toInt(shortBuffer, 0, 2);

                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    wayPointInfo.mLng = ByteArrayUtil.toInt(intBuffer, 0, 4);

                    System.arraycopy(buffer, pos, intBuffer, 0, 4);
                    pos += 4;
                    wayPointInfo.mLat = ByteArrayUtil.toInt(intBuffer, 0, 4);

                    System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                    pos += 2;
                    int mOnRoadIndex = ByteArrayUtil.toInt(shortBuffer, 0, 2);

                    // Looking the index up in the segment's point list works as a range check: an
                    // index outside the segment throws, and the catch returns null.
                    Point p = paths.get(mOnRoadIndex);
                    indexStr.append(p.toString());

                    // The stored index is moved from segment-local into merged-path numbering by
                    // adding the segment's start index.
                    wayPointInfo.mOnRoadIndex = mOnRoadIndex + startIndex;

                    // The prompt-distance count is a signed byte, and mPlayDisArrs holds exactly
                    // that many 2-byte distances.
                    byte mPlayDisNum = buffer[pos];
                    pos++;
                    wayPointInfo.mPlayDisNum = mPlayDisNum;
                    wayPointInfo.mPlayDisArrs = new int[mPlayDisNum];
                    for (int j = 0; j < mPlayDisNum; j++) {
                        System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                        pos += 2;
                        int mPlayDis = ByteArrayUtil.toInt(shortBuffer, 0, 2);
                        wayPointInfo.mPlayDisArrs[j] = mPlayDis;
                    }

                    System.arraycopy(buffer, pos, shortBuffer, 0, 2);
                    pos += 2;
                    int mPlayTextLen = ByteArrayUtil.toInt(shortBuffer, 0, 2);
                    byte[] mPlayTextBytes = new byte[mPlayTextLen];
                    System.arraycopy(buffer, pos, mPlayTextBytes, 0,
                            mPlayTextLen);
                    pos += mPlayTextLen;

                    wayPointInfo.mPlayText = new String(mPlayTextBytes,
                            "utf-8");

                    if (mParentType == 1) {
                        lightPois.add(wayPointInfo);
                    } else vWPoi.add(wayPointInfo);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            vWPoi = null;
        }
        return vWPoi;
    }

    /**
     * Inserts a block after the first 10 bytes of an outgoing request. The block holds
     * requestPois' start and end as big-endian ints with length-prefixed UTF-8 names, and the
     * total length at offset 2 is patched. On any exception, including a missing POI, the original
     * buffer is returned unchanged.
     */
    final byte[] rewriteRouteRequest(byte[] buffer, int naviType) {
        try {
            byte[] intBuffer = new byte[4];
            MPoiObject startPoi = this.requestPois.getStartPoi();
            MPoiObject endPoi = this.requestPois.getEndPoi();

            // For request type 4 the start POI is first overwritten with the position carried in
            // the request. That position sits after two length-prefixed names that start at offset
            // 70, plus 4 more bytes. This changes the shared requestPois start object itself.
            if (naviType == 4) {
                int pos = 70;

                // 名称长度
                byte bytesLength = buffer[pos];
                pos += (bytesLength + 1);

                // 名称长度
                bytesLength = buffer[pos];
                pos += (bytesLength + 1);

                // 当前位置经度
                pos += 4;
                // Longitude comes before latitude at this point in the request.
                System.arraycopy(buffer, pos, intBuffer, 0, 4);
                int mLon = ByteArrayUtil.toInt(intBuffer, 0, 4);
                pos += 4;

                // 当前位置纬度
                System.arraycopy(buffer, pos, intBuffer, 0, 4);
                int mLat = ByteArrayUtil.toInt(intBuffer, 0, 4);

                startPoi.setLon(mLon);
                startPoi.setLat(mLat);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ByteArrayOutputStream bodyBos = new ByteArrayOutputStream();
            byte[] bodyBuffer = null;

            // to4bytes produces little-endian order and reverse turns it big-endian. A longitude
            // of 0x01020304 is written as 01 02 03 04.
            byte[] bytes = to4bytes(startPoi.getLon());
            bodyBos.write(NaviController.reverse(bytes));
            bytes = to4bytes(startPoi.getLat());
            bodyBos.write(NaviController.reverse(bytes));

            // An empty or missing name is written as a zero length with no bytes, so the reader
            // always finds a 4-byte length.
            if (!TextUtils.isEmpty(startPoi.getName())) {
                byte[] nameBytes = startPoi.getName().getBytes("utf-8");

                //字符串长度
                bytes = to4bytes(nameBytes.length);
                bodyBos.write(NaviController.reverse(bytes));

                bodyBos.write(nameBytes);
            } else {
                bytes = to4bytes(0);
                bodyBos.write(NaviController.reverse(bytes));
            }

            bytes = to4bytes(endPoi.getLon());
            bodyBos.write(NaviController.reverse(bytes));
            bytes = to4bytes(endPoi.getLat());
            bodyBos.write(NaviController.reverse(bytes));

            if (!TextUtils.isEmpty(endPoi.getName())) {
                byte[] nameBytes = endPoi.getName().getBytes("utf-8");

                //字符串长度
                bytes = to4bytes(nameBytes.length);
                bodyBos.write(NaviController.reverse(bytes));

                bodyBos.write(nameBytes);
            } else {
                bytes = to4bytes(0);
                bodyBos.write(NaviController.reverse(bytes));
            }
            bodyBuffer = bodyBos.toByteArray();

            // 头
            bos.write(buffer, 0, 2);

            // 数据包总长度
            System.arraycopy(buffer, 2, intBuffer, 0, 4);
            int mLen = ByteArrayUtil.toInt(intBuffer, 0, 4);
            // The new total adds the body plus its own 4-byte length field. A 100-byte request
            // with a 30-byte body becomes 134 bytes: 2 + 4 + 4 + 4 + 30 + 90.
            byte[] lengthBytes = to4bytes(mLen + bodyBuffer.length + 4);
            bos.write(NaviController.reverse(lengthBytes));

            // Bytes 6–9 of the original header are copied unchanged between the new total length
            // and the inserted body length.
            bos.write(buffer, 6, 4);

            // 正文长度
            int bLen = bodyBuffer.length;
            lengthBytes = to4bytes(bLen);
            bos.write(NaviController.reverse(lengthBytes));

            // 正文
            bos.write(bodyBuffer);

            // 其余数据
            bos.write(buffer, 10, buffer.length - 10);

            // The stream is closed after toByteArray, so the result already holds the full
            // content.
            byte[] result = bos.toByteArray();
            bos.close();
            bodyBos.close();
            buffer = result;
        } catch (Exception e) {
            DebugManager.println(
                    "[w]",
                    "time=" + System.currentTimeMillis()
                            + ";appendBytes抛出异常=" + e.getMessage());
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * Returns a new array in reverse order and leaves the input untouched. An empty input gives an
     * empty array.
     */
    public static byte[] reverse(byte[] value) {
        byte[] temp = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            temp[i] = value[value.length - i - 1];
        }
        return temp;
    }

    /**
     * Little-endian split: byte 0 is the lowest 8 bits, so 0x12345678 gives 78 56 34 12.
     */
    public static byte[] to4bytes(int i) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & i);
        bytes[1] = (byte) ((0xff00 & i) >> 8);
        bytes[2] = (byte) ((0xff0000 & i) >> 16);
        bytes[3] = (byte) ((0xff000000 & i) >> 24);
        return bytes;
    }

    /**
     * The header block holds the start longitude, latitude, a 4-byte name length and a UTF-8 name,
     * then the same four fields for the end. It returns true only if all of them were read; any
     * failure is swallowed and returns false, and then the route's POIs stay unset.
     */
    private static boolean parseRouteHeader(MRouteInfo routeInfo, byte[] buffer) {
        boolean flag = false;
        try {
            byte[] intBuffer = new byte[4];

            // 开始点经度
            System.arraycopy(buffer, 0, intBuffer, 0, 4);
            int startO = ByteArrayUtil.toInt(intBuffer, 0, 4);

            // 开始点纬度
            System.arraycopy(buffer, 4, intBuffer, 0, 4);
            int startA = ByteArrayUtil.toInt(intBuffer, 0, 4);

            // 开始点名字长度
            System.arraycopy(buffer, 8, intBuffer, 0, 4);
            int startNameLen = ByteArrayUtil.toInt(intBuffer, 0, 4);

            byte[] startNameBuffer = new byte[startNameLen];
            System.arraycopy(buffer, 12, startNameBuffer, 0, startNameLen);
            int start = 12 + startNameLen;

            // 开始点名字
            String startName = new String(startNameBuffer, "utf-8");

            // 结束点经度
            System.arraycopy(buffer, start, intBuffer, 0, 4);
            start += 4;
            int endO = ByteArrayUtil.toInt(intBuffer, 0, 4);

            // 结束点纬度
            System.arraycopy(buffer, start, intBuffer, 0, 4);
            start += 4;
            int endA = ByteArrayUtil.toInt(intBuffer, 0, 4);

            // 结束点名字-长度
            System.arraycopy(buffer, start, intBuffer, 0, 4);
            start += 4;
            int endNameLen = ByteArrayUtil.toInt(intBuffer, 0, 4);

            // 结束点名字
            byte[] endNameBuffer = new byte[endNameLen];
            System.arraycopy(buffer, start, endNameBuffer, 0, endNameLen);

            String endName = new String(endNameBuffer, "utf-8");

            // Both POIs keep route-scale coordinates. applyRoute multiplies them by 10 for the car
            // position.
            MPoiObject oPoi = new RoutePoiObject();
            oPoi.setName(startName);
            oPoi.setLon(startO);
            oPoi.setLat(startA);

            MPoiObject dPoi = new RoutePoiObject();
            dPoi.setName(endName);
            dPoi.setLon(endO);
            dPoi.setLat(endA);

            routeInfo.mRoutePoisInfo = new MRoutePoisInfo();
            routeInfo.mRoutePoisInfo.setStartPoi(oPoi);
            routeInfo.mRoutePoisInfo.setEndPoi(dPoi);
            flag = true;
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Starts a simulated drive along the loaded route. It refuses without a map view, in map
     * operation type 1, while already simulating, or without a route. The starting position and
     * heading are saved so stopSimulation can put the car back.
     */
    public void startSimulation() {
        if ( this.mapView != null && this.mapView.getMapOperationType() != 1 && !this.simulating && this.routeInfo != null ) {
            if ( this.pathAnimation != null )
                this.pathAnimation.reset();

            this.currentSegIndex = 0;
            this.currentGuideIndex = 0;
            this.lastSegIndex = 0;

            this.onRoute = false;
            this.lastMatchedIndex = 0;
            this.matchedPoint = null;
            this.currentWayPoint = null;

            this.mapView.doLockMap( true );
            // Takes the car's current position, not the route start, as the position
            // stopSimulation restores.
            this.simStartPoint = new Point( this.currentPoint.x, this.currentPoint.y );
            this.routeStartAngle = this.currentBearing;

            this.speakerManager.reset();
            this.simulating = true;
            // Marks a guidance prompt as pending. resumeSpeaking plays it once the start
            // announcement has finished.
            this.pendingCenter = true;
            this.playVoice("61.mp3", true);

            this.simSpeed = this.baseSpeed * this.simSpeedFactor;
            ArrayList<Point> routePaths = this.routeInfo.getLinePath();
            if (routePaths != null && !routePaths.isEmpty()) {
                int pathsSize = routePaths.size();
                // Duration in milliseconds is route distance × 1000 / speed. A 3000-unit route at
                // speed 15 takes 200000 ms.
                long duration = (long) (this.routeInfo.getDis() * 1000.0 / this.simSpeed);

                this.pathAnimation = new PathAnimation(this.simSpeed);
                this.pathAnimation.setPoints(routePaths);
                this.pathAnimation.setDuration(duration);

                Point start = routePaths.get(0);
                // The animation runs between route points scaled by 10, the same scale
                // currentPoint uses. It covers the whole merged path, from vertex 0 to the last
                // vertex.
                Point oStart = new Point(start.x * 10, start.y * 10);
                Point end = routePaths.get(pathsSize - 1);
                Point oEnd = new Point(end.x * 10, end.y * 10);

                this.pathAnimation.setTurnThreshold(15);
                this.pathAnimation.start(oStart, oEnd, 0, pathsSize - 1);

                if (this.mapView != null) this.scheduleRefresh();
            }
            this.refreshArrow(0);
        }
    }

    /**
     * Stores the factor even when not simulating, so the next startSimulation uses it. A running
     * simulation takes the new speed at once.
     */
    public void setSimulationSpeed(float speedFactor) {
        if (this.mapView == null) return;

        this.simSpeedFactor = speedFactor;
        this.simSpeed = this.baseSpeed * this.simSpeedFactor;
        if (this.isSimulating()) {
            this.pathAnimation.setSpeed(this.simSpeed);
            this.mapView.invalidate();
        }
    }

    /**
     * Pausing only works during an unpaused simulation. rePlaySimulation clears the flag and
     * resumes the same animation.
     */
    public void pauseSimulation() {
        if (this.mapView == null || !this.simulating || this.simPaused) return;

        this.simPaused = true;
        this.pathAnimation.pause();
    }

    public boolean isPauseSimulation() {
        return this.simPaused;
    }

    public void rePlaySimulation() {
        if (this.mapView == null || !this.simPaused) return;

        this.simPaused = false;
        this.pathAnimation.resume();
        this.mapView.invalidate();
    }

    /**
     * Ends a simulation, whether the user stops it or onGuideUpdate finds the destination reached.
     * Position and heading are restored to their values before the simulation, zoom and map lock
     * are reset, and the simulated-arrival event is sent, even if no simulation was running.
     */
    public void stopSimulation() {
        if ( this.mapView == null )
            return;

        if ( this.pathAnimation != null )
            this.pathAnimation.reset();

        this.currentBearing = this.routeStartAngle;
        this.currentPoint = this.simStartPoint;
        this.mapView.restoreZoom();
        this.mapView.getCenterHelper().updateCarState();
        this.updateMapView();
        this.mapView.setCenter( this.currentPoint );
        this.mapView.doLockMap( true );

        this.simulating = false;
        this.simPaused = false;
        this.mapView.refresh();

        this.currentSegIndex = 0;
        this.currentGuideIndex = 0;
        this.lastSegIndex = 0;

        this.playVoice("62.mp3", true);
        this.speakerManager.reset();
        this.refreshArrow( this.currentSegIndex );
        this.onNaviProcessEvent( ProcessEvent.PROCESSCODE_DEST_ARRIVED_SIM );
    }

    static void playVoiceOnce(NaviController controller, String s, boolean z) {
        controller.playVoice(s, false);
    }

    /**
     * Plays a bundled audio file through SpeakerManager. force is passed on unchanged.
     */
    void playVoice(String path, boolean force) {
        this.speakerManager.playFile( path, force );
    }

    public boolean isSimulating() {
        return this.simulating;
    }

    public boolean isRealNaving() {
        return this.realNavigating;
    }

    /**
     * Speaks the current guidance only when the speaker is idle, so a request during playback is
     * dropped rather than queued.
     */
    public void playCurrent() {
        if (!speakerManager.isPlaying()) {
            this.speakGuide(false);
        }
    }

    /**
     * Uses the route-scale position: the matched point during real navigation, otherwise the car
     * position. The speed passed on is the simulation speed while simulating, otherwise the last
     * GPS speed. currentPoint must not be null.
     */
    private void speakGuide(boolean forcePlay) {
        Point posPoint = new Point(this.currentPoint.x / 10,
                this.currentPoint.y / 10);
        if (isRealNaving() && this.matchedPoint != null) {
            posPoint = new Point(this.matchedPoint.x / 10, this.matchedPoint.y / 10);
        }
        float curSpeed = this.currentSpeed;
        if (isSimulating()) curSpeed = this.simSpeed;
        this.speakerManager.playSegmentPrompt(posPoint, curSpeed, this.currentSegIndex, this.currentGuideIndex);
    }

    /**
     * Returns cached speech audio for exactly this text, or null if the text is empty or its audio
     * has not arrived.
     */
    final byte[] getTtsData(String text) {
        byte[] data = null;
        if (!TextUtils.isEmpty(text) && this.ttsCache.containsKey(text)) {
            data = this.ttsCache.get(text);
        }
        return data;
    }

    private boolean playRoad = false;

    /**
     * Only a real change prefetches names, starting from the current segment. Turning the feature
     * off calls playRoadNames too, which then returns at once.
     */
    public void setPlayRoad(boolean autoPlay) {
        if (this.playRoad != autoPlay) {
            this.playRoad = autoPlay;
            this.playRoadNames(this.currentSegIndex);
        }
    }

    static void playRoadNamesFromStart(NaviController controller, int i) {
        controller.playRoadNames(0);
    }

    /**
     * Prefetches TTS for up to seven upcoming road or sign names from this segment onward. It does
     * nothing unless road-name playback is on and the speaker is not in mode 2, and it runs once
     * per group start index.
     */
    void playRoadNames(int segIndex) {
        if (!this.playRoad || this.speakerManager.getSpeakMode() == 2)
            return;
        if (this.routeInfo == null) return;

        Vector<RouteSegInfo> segInfos = this.routeInfo.getSegInfos();
        RouteSegInfo nSegInfo = segInfos.get(segIndex);
        // A segment grouped with a later one is handled under the group's target index, so
        // segments of one group share a single entry in playedIndexes.
        if (nSegInfo.mNextPlayIndex != -1) segIndex = nSegInfo.mNextPlayIndex;

        if (!this.playedIndexes.containsKey(segIndex)) {
            this.playedIndexes.put(segIndex, 0);
        } else return;

        RouteSegInfo nextSegInfo = null;
        int count = 0;
        // Inside the loop, grouped segments jump straight to their target. After that the loop's
        // own increment moves to the segment after the target.
        for (int index = segIndex, size = segInfos.size(); index < size; index++) {
            nextSegInfo = segInfos.get(index);
            if (nextSegInfo.mNextPlayIndex != -1) {
                int nextIndex = nextSegInfo.mNextPlayIndex;
                index = nextIndex;
                nextSegInfo = segInfos.get(nextSegInfo.mNextPlayIndex);
            }

            String roadName = nextSegInfo.getNextRoadName();
            String subRoadName = nextSegInfo.mSignRoad;

            if (!TextUtils.isEmpty(subRoadName)) {
                this.requestTts(subRoadName);
                count++;
            } else if (!TextUtils.isEmpty(roadName)) {
                this.requestTts(roadName);
                count++;
            }


            // count is checked after incrementing, so the loop stops once the seventh name has
            // been requested.
            if (count > 6) break;
        }
    }

    /**
     * Fetches synthesized speech for one text over HTTP with a one-day cache. A reply longer than
     * 100 bytes is kept in ttsCache; shorter or null replies are only logged. The text was already
     * marked as requested before the call, so it is not tried again.
     */
    private void requestTts(final String text) {
        if (TextUtils.isEmpty(text) || this.requestedTts.containsKey(text)) return;

        this.requestedTts.put(text, 0);
        String url = "http://tts.navi.example/tts/?text=" + Tools.encodeUTF8(text);
        NaviHttpHandler httpHandler = new NaviHttpHandler(this.context);
        httpHandler.setCache(true, HttpHandler.CacheType.ONE_DAY);
        httpHandler.setRequest(url, HttpHandler.HttpRequestType.GET);
        if (isDebug) DebugManager.println("[w]", url);

        final NaviController controller = this;
        httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

            @Override
            public void onResponse(int state, String url, byte[] data) {
                String lengthBytes = "null";
                if (data != null) {
                    if (data.length > 100) {
                        controller.ttsCache.put(text, data);
                        if (isDebug) DebugManager.println("[w]", text + " is OK!");
                        return;
                    }
                    lengthBytes = "" + data.length;
                }
                if (isDebug) DebugManager.println("[w]", text + " is Error! => " + lengthBytes);
            }

        });
        httpHandler.execute();
    }

    /**
     * Builds GeoPoints as (lat, lon). Inputs not already scaled are multiplied by 10 to reach the
     * ×1E6 scale, so route points pass false and currentPoint-scale values pass true.
     */
    public static int distance(int lon1, int lat1, int lon2, int lat2, boolean scaled) {
        GeoPoint point1 = null;
        GeoPoint point2 = null;
        if (!scaled) {
            point1 = new GeoPoint(lat1 * 10, lon1 * 10);
            point2 = new GeoPoint(lat2 * 10, lon2 * 10);
        } else {
            point1 = new GeoPoint(lat1, lon1);
            point2 = new GeoPoint(lat2, lon2);
        }
        return point1.distance(point2);
    }

    /**
     * The Point form reads y as latitude and x as longitude, with the same scaling rule as the int
     * form.
     */
    public static int distance(Point point1, Point point2, boolean scaled) {
        GeoPoint p1 = null;
        GeoPoint p2 = null;
        if (!scaled) {
            p1 = new GeoPoint(point1.y * 10, point1.x * 10);
            p2 = new GeoPoint(point2.y * 10, point2.x * 10);
        } else {
            p1 = new GeoPoint(point1.y, point1.x);
            p2 = new GeoPoint(point2.y, point2.x);
        }
        return p1.distance(p2);
    }

    /**
     * Heading from the first point to the second, clockwise from east with north at 270. Longitude
     * differences are weighted by 0.8 before the arctangent. From (0,0) to (10,10): dx = 8, dy =
     * 10, atan(1.25) ≈ 51.3°, result ≈ 308.7. Identical points give 90.
     */
    public static float toAngle(int x1, int y1, int x2, int y2) {
        double angle = 90;
        double dy, dx;
        boolean ulPort = x2 < x1;

        if (x1 != x2) {
            dx = Math.abs(x1 - x2) * 0.8;
            dy = Math.abs(y1 - y2);
            if (ulPort) {
                if (y2 < y1) {
                    angle = 180 - Math.atan(dy / dx) / Math.PI * 180;
                } else {
                    angle = Math.atan(dy / dx) / Math.PI * 180 + 180;
                }
            } else {
                if (y2 < y1) {
                    angle = Math.atan(dy / dx) / Math.PI * 180;
                } else {
                    angle = 360 - Math.atan(dy / dx) / Math.PI * 180;
                }
            }
        } else if (y2 > y1) {
            // With equal x, a rising y gives 270 and anything else stays at the initial 90.
            angle = 270;
        }

        return (float) angle;
    }

    public void onAttachedToWindow() {
    }

    static void clearOnRoute(NaviController controller, boolean z) {
        controller.onRoute = false;
    }

    static void clearMatchedPoint(NaviController controller, Point point) {
        controller.matchedPoint = null;
    }

    static void resetLastMatchedIndex(NaviController controller, int i) {
        controller.lastMatchedIndex = 0;
    }

    /**
     * Matches a fix by direction. It needs at least five fixes in history. It compares the latest
     * bearing, converted to toAngle form, with each path leg after index, and projects the fix
     * onto the legs that agree. The nearest projection is written into matchPoint, and the leg's
     * start index is returned, or −1.
     */
    private int matchToRoute(Point matchPoint, int index, Point curPoint, Point point) {
        ArrayList<Point> routePaths = this.routeInfo.getLinePath();
        int routeSegSize = routePaths.size();
        int mapDis = 9999999;
        Point segStart = null;
        Point curStart = new Point(curPoint.x, curPoint.y);
        int routeLine = -1;
        int locationSize = this.locationHistory.size();
        if (locationSize >= 5) {
            // Bearing minus 90, wrapped into 0–360, is the toAngle convention. Headings either
            // side of the 0/360 seam are compared without wrapping, so 355 and 3 count as 352
            // apart.
            float angle = this.locationHistory.get(locationSize - 1).getBearing() - 90;
            if ( angle < 0 ) angle += 360;

            Point pathFrom = null;
            Point pathTo = null;
            for (int m = index + 1; m < routeSegSize; m++) {
                pathFrom = routePaths.get(m - 1);
                pathTo = routePaths.get(m);
                if (Math.abs(NaviController.toAngle(pathFrom.x, pathFrom.y, pathTo.x, pathTo.y) - angle) > 10) continue;

                // The first candidate leg starts at the previous matched position rather than at
                // its path vertex, so a projection never moves back before where the car was.
                segStart = m != (index + 1) ? new Point(pathFrom.x * 10, pathFrom.y * 10) : curStart;
                Point projected = projectPointOnSegment(segStart, new Point(pathTo.x * 10, pathTo.y * 10), point);
                int tDis = NaviController.distance(projected, point, true);
                // With <=, a later leg at an equal distance replaces an earlier one.
                if (tDis <= mapDis) {
                    mapDis = tDis;
                    matchPoint.x = projected.x;
                    matchPoint.y = projected.y;
                    routeLine = m - 1;
                }
            }
            // A direction match only counts when the projection lies within matchThreshold of the
            // fix; otherwise the caller falls back to nearest-point search.
            if (NaviController.distance(matchPoint, point, true) > this.matchThreshold) {
                routeLine = -1;
            }
            return routeLine;
        }
        return -1;
    }

    /**
     * Largest distance between fix and projection that still counts as on-route. onLocationChanged
     * sets it to 50 when speed is above 5, otherwise 100. Between one and two times this value
     * counts as a small deviation.
     */
    private int matchThreshold = 100;
    /**
     * True after a successful match. While it is true, direction matching is skipped and the
     * nearest-point search is limited by coverage.
     */
    boolean onRoute = false;
    /**
     * Merged-path index of the leg last matched. Searches only look forward from here, so matching
     * never moves the car backwards along the route.
     */
    int lastMatchedIndex = 0;
    /**
     * Last matched position at ×1E6 scale, or null before the first match on a route.
     */
    Point matchedPoint;
    private long lastMatchTime = 0;
    /**
     * The most recent accepted fixes, at most six. Direction matching needs five, and the bearing
     * and speed of the newest fix drive dead reckoning.
     */
    private ArrayList<Location> locationHistory = new ArrayList<Location>();

    /**
     * Snaps a fix onto the route and moves the car. It returns true when the fix is on the route,
     * and returns false when it is off, counting misses toward a re-route request. It also returns
     * true without work when already on the route and the speed is exactly 0, which keeps a
     * stationary car from drifting. synchronized serializes concurrent fixes.
     */
    private synchronized boolean updateLocationMatch(Location location,
            float speed) {
        if (this.routeInfo == null) return false;
        // 已匹配到路线且速度为0时,沿用上一次匹配的结果
        if ( this.onRoute && speed == 0.0f )
            return true;

        // Fixes are converted to the ×1E6 integer scale so they can be compared with route points
        // multiplied by 10.
        int y = (int) Math.round(location.getLatitude() * 1E6);
        int x = (int) Math.round(location.getLongitude() * 1E6);
        Point locationPoint = new Point(x, y);
        Point mPoint = new Point();

        Point startPoint = null;
        if (this.matchedPoint != null) startPoint = new Point(this.matchedPoint.x, this.matchedPoint.y);

        int currentSegIndex = this.lastMatchedIndex;

        ArrayList<Point> routePaths = this.routeInfo.getLinePath();
        int pathsSize = routePaths.size();
        // This local mapWidth is a search distance per second, speed × 4 capped at 100, not the
        // view width kept in the field of the same name.
        int mapWidth = Math.round(this.currentSpeed * 4);
        if ( mapWidth > 100 )
            mapWidth = 100;

        boolean firstRun = false;
        // With no previous match, the search starts at the vertex of lastMatchedIndex. firstRun
        // later makes the bearing come from the newly matched leg.
        if ( startPoint == null ) {
            Point point = routePaths.get(this.lastMatchedIndex);
            startPoint = new Point( point.x * 10, point.y * 10 );
            firstRun = true;
        }

        // 尝试按行驶方向匹配
        int newRouteIndex = -1;
        int nextRouteIndex = -1;
        if (!this.onRoute) {
            newRouteIndex = matchToRoute(mPoint, this.lastMatchedIndex,
                startPoint, locationPoint);
        }
        // 第二种匹配情景，在路径上重新查找最近的投影点。
        if (newRouteIndex == -1) {
            // Coverage allowed = seconds since the last match (at least 1) × the per-second reach.
            // At 10 m/s that is 40 per second, so a 3-second gap allows 120.
            int timeInteval = 1;
            if (lastMatchTime != 0) {
                long mInterval = (location.getTime() - lastMatchTime) / 1000;
                timeInteval = mInterval > 1 ? (int)  mInterval :  1;
            }
            int maxCoverage = timeInteval * mapWidth;

            newRouteIndex = this.lastMatchedIndex;
            int minDistance = 9999999;
            Point lastResult = startPoint;
            int coverage = 0;

            // Walks forward leg by leg, projecting the fix onto the segment from the previous
            // result to each next vertex. It keeps the nearest projection, with ties going to the
            // later leg.
            for (int i = this.lastMatchedIndex + 1; i < pathsSize; i++) {
                Point point = routePaths.get(i);
                Point mItem = new Point(point.x * 10, point.y * 10);
                Point result = projectPointOnSegment(lastResult, mItem,
                        locationPoint);
                // Coverage adds the distance up to the projection and then from the projection on
                // to the vertex, so it grows by roughly each leg's length.
                int lengthTemp = NaviController.distance(lastResult, result, true);
                coverage += lengthTemp;
                int mapDis = NaviController.distance(result, locationPoint, true);
                if (mapDis <= minDistance) {
                    minDistance = mapDis;
                    mPoint = new Point(result.x, result.y);
                    newRouteIndex = i - 1;
                    nextRouteIndex = i;
                }
                // The coverage limit only applies once the car is on the route. Before that, the
                // whole rest of the path is searched.
                if (this.onRoute && coverage > maxCoverage) break;

                lengthTemp = NaviController.distance(result, mItem, true);
                coverage += lengthTemp;
                lastResult = mItem;
            }
        } else {
            // A direction match found leg newRouteIndex, so the animation's end vertex is the one
            // after it.
            nextRouteIndex = newRouteIndex + 1;
        }

        // The same threshold decides success for both matching strategies. mPoint stays (0,0) if
        // nothing was found, which puts it far from any real fix.
        int matchDistance = NaviController.distance(mPoint, locationPoint, true);
        if (matchDistance <= this.matchThreshold) {
            this.offRouteReported = false;
            this.onRoute = true;
            this.farOffRouteCount = 0;
            this.nearOffRouteCount = 0;

            // The local currentSegIndex is a leg index in the merged path, not the field of the
            // same name. It starts at lastMatchedIndex and only takes the new leg on the first
            // match.
            if (firstRun) currentSegIndex = newRouteIndex;
            Point pre = this.matchedPoint;
            Point now = new Point(mPoint.x, mPoint.y);

            // The first match, or one more than 5 s after the last, jumps the car straight to the
            // match. Otherwise the car is animated from the previous match to the new one.
            if (pre == null
                    || (location.getTime() - this.lastMatchTime) > 5000) {
                Point tmp = routePaths.get(currentSegIndex);
                Point next = routePaths.get(currentSegIndex + 1);
                this.currentBearing = NaviController.toAngle(tmp.x, tmp.y, next.x,
                        next.y);
                this.currentPoint = now;

                if (this.mapView != null) {
                    this.updateMapView();
                    this.mapView.getCenterHelper().updateCarState();
                    if (NaviConfigs.mIsMapLock) {
                        this.mapView.setCenter(this.currentPoint);
                    }
                }
                // 直接发出引导更新
                PathAnimation.GuideAnimation ga = new PathAnimation.GuideAnimation();
                // A GuideAnimation is built by hand so a jump goes through the same onGuideUpdate
                // path that animation frames use.
                ga.mGuidePoint = new Point(this.currentPoint.x, this.currentPoint.y);
                ga.mGuideIndex = newRouteIndex;
                ga.mSpeed = speed;
                ga.mGuideAngle = this.currentBearing;
                this.onGuideUpdate(ga);

                // If a prompt is already playing, guidance is flagged for resumeSpeaking instead
                // of cutting in.
                if (this.speakerManager.isPlaying()) {
                    this.pendingCenter = true;
                } else {
                    this.pendingCenter = false;
                    this.speakGuide( true );
                }
            } else {
                // A fresh PathAnimation for each fix runs 980 ms between consecutive matches at
                // the fix's speed, from the start leg to the next vertex.
                this.pathAnimation.reset();
                this.pathAnimation = new PathAnimation(speed);
                this.pathAnimation.setPoints(routePaths);
                this.pathAnimation.setDuration(980L);
                this.pathAnimation.setTurnThreshold(10);
                this.pathAnimation.start(pre, now, currentSegIndex, nextRouteIndex);
            }
            this.lastMatchTime = location.getTime();
            this.lastMatchedIndex = newRouteIndex;
            this.matchedPoint = new Point(now.x, now.y);
            return true;
        } else if (this.matchThreshold < matchDistance
                && this.matchThreshold * 2 >= matchDistance) {
            // A small deviation, between one and two thresholds. Nothing is requested while
            // silenced or while a request is in flight. The fourth consecutive small miss asks for
            // a route from the fix at route scale with the last known bearing.
            if (this.offRouteReported && this.navigationListener != null) {
                this.navigationListener.onNaviDataChange(null);
            }
            if ( this.naviSilent )
                return false;

            if (this.routeRequestInFlight)
                return false;

            // requestRouteFromServer resets both miss counters when it proceeds, so a re-route
            // starts counting anew.
            this.farOffRouteCount++;
            if (3 < this.farOffRouteCount) {
                this.requestRouteFromServer(new Point(x / 10, y / 10),
                        4, this.lastBearing, this.routeRequestMode);
            }
        } else {
            // A large deviation, beyond twice the threshold, re-routes sooner: on the second
            // consecutive miss, or at once when this is the only fix in history.
            if (this.offRouteReported && this.navigationListener != null) {
                this.navigationListener.onNaviDataChange(null);
            }
            if ( this.naviSilent )
                return false;

            if (this.routeRequestInFlight)
                return false;

            this.nearOffRouteCount++;
            if (1 < this.nearOffRouteCount || locationHistory.size() == 1) {
                this.requestRouteFromServer(new Point(x / 10, y / 10),
                        4, this.lastBearing, this.routeRequestMode);
            }
        }

        return false;
    }

    static void clearRouteRequestInFlight(NaviController controller, boolean z) {
        controller.routeRequestInFlight = false;
    }

    static boolean checkRouteDataAccess(NaviController controller, byte[] bs) {
        return controller.checkRouteData(bs);
    }

    /**
     * Accepts a response only if it is non-empty, its first byte is 100, and the 4-byte length at
     * offset 2 equals the real buffer length. Byte 6 is then stored as dataVersion, and the parser
     * choice depends on it. Each failure is logged and gives false.
     */
    boolean checkRouteData(byte[] buffer) {
        boolean flag = false;
        try {
            if (buffer.length == 0) {
                DebugManager.println("[w]", "time="
                        + System.currentTimeMillis()
                        + ";返回数据结构实际尺寸大小buffer.length=" + buffer.length);
            } else {
                byte[] intBuffer = new byte[4];
                byte state = buffer[0];
                if (state != 100) {
                    DebugManager.println("[w]", "time="
                            + System.currentTimeMillis()
                            + ";返回数据结构成功/失败标号(100为成功)state=" + state);
                } else {
                    System.arraycopy(buffer, 2, intBuffer, 0, 4);
                    int len = ByteArrayUtil.toInt(intBuffer, 0, 4);
                    if (len != buffer.length) {
                        DebugManager.println("[w]", "time="
                                + System.currentTimeMillis()
                                + ";返回数据包尺寸大小len=" + len);
                    } else {
                        this.dataVersion = buffer[6];
                        DebugManager.println("[w]", "time="
                                + System.currentTimeMillis()
                                + ";返回数据包的数据版本nDateVersion=" + this.dataVersion);
                        flag = true;
                    }
                }
            }
        } catch (Exception e) {
            DebugManager.println("[w]", "time=" + System.currentTimeMillis()
                    + ";checkData抛出异常=" + e.getMessage());
        }
        return flag;
    }

    /**
     * Limits the off-route voice in onNaviProcessEvent: it plays only while this is below 3 and is
     * reset to 0 once it exceeds 12.
     */
    int excursionVoiceCount = 0;
    /** 路线请求连续失败后的重试延时级别 */
    int speakLevel = 0;
    boolean speakEnabled = true;
    /**
     * True from the moment a route request is sent. It blocks new requests, route setters and turn
     * prompts until cleared.
     */
    boolean routeRequestInFlight = false;
    boolean naviSilent = false;
    boolean offRouteReported = false;
    /**
     * When true, requestRouteFromServer refuses every request. requestRoute clears it before a
     * user-started request.
     */
    boolean routeRequestLocked = false;
    int processState = 0;
    /**
     * Last heading in compass degrees, rounded, or −99 before any usable fix. It is sent with
     * re-route requests and used for dead reckoning when speed is low.
     */
    private int lastBearing = -99;
    /**
     * Receives the delayed message 8 that scheduleRefresh posts.
     */
    Handler refreshHandler = new NaviMessageHandler(this);
    /**
     * Time of the last automatic route attempt. removeRouteInfo sets it too, so onLocationChanged
     * waits 10 s after arrival before requesting again.
     */
    private long lastRouteRetryTime = 0;
    long lastLocationTime;
    /**
     * Set when a guidance prompt could not play; resumeSpeaking plays it later and clears the
     * flag.
     */
    private boolean pendingCenter = false;
    private long lastVoiceTime = 0;
    private int locationCount = 0;
    /**
     * Counts jumped fixes that agree with the previous suspect fix. After 10 of them the new
     * position is accepted as real and the counts reset.
     */
    private int jumpCount = 0;
    /**
     * Fixes rejected as jumps. Each new rejected fix is checked against the last of these to see
     * whether the jumps agree with each other.
     */
    private ArrayList<Location> suspectLocations = new ArrayList<Location>();
    int lastSegIndex = 0;
    /**
     * Consecutive small-deviation misses. Its partner nearOffRouteCount counts misses beyond twice
     * the threshold.
     */
    private int farOffRouteCount = 0;
    private int nearOffRouteCount = 0;
    boolean firstPlayTip = true;

    /**
     * Plays a voice for some events and forwards every event to the listener with no error code.
     * Events 1 and 2 play the off-route voice unless silenced or suspended. Events 5 and 6 play
     * one voice the first time and another afterwards, and only more than 10 s after real
     * navigation started.
     */
    public void onNaviProcessEvent(int naviEvent) {
        switch (naviEvent) {
        case 1:
        case 2:
            if (!this.naviSilent && !this.speakerManager.isSuspended() ) {
                if ( this.excursionVoiceCount < 3 ) {
                    this.playVoice("142.mp3", true);
                } else if ( this.excursionVoiceCount > 12 ) {
                    this.excursionVoiceCount = 0;
                }
            }
            break;
        case 5:
        case 6:
            if (!this.speakerManager.isSuspended()
                    && ((System.currentTimeMillis() - lastVoiceTime) > 10 * 1000)) {
                if (this.firstPlayTip) {
                    this.firstPlayTip = false;
                    this.playVoice("141.mp3", true);
                } else {
                    this.playVoice("140.mp3", true);
                }
            }
            break;
        default:
            break;
        }

        // The listener is told about every event, including ones that played no voice.
        if ( this.navigationListener != null )
            this.navigationListener.onNaviProcessEvent( naviEvent, new ProcessEvent( ProcessEvent.ERRORCODE_NONE ) );
    }

    public void doNotPlayCurrent() {
        this.speakerManager.suspend();
    }

    /**
     * Sends a route search from a route-scale point to destPoi. It does nothing while locked or in
     * flight. The start and end of requestPois are filled if missing: the start comes from the
     * point during real navigation or when no route exists, otherwise from the current route's
     * start. Both off-route counters reset here.
     */
    private void requestRouteFromServer(Point point, int naviType, int bearing, int searchMode) {
        if ( this.routeRequestLocked || this.routeRequestInFlight )
            return;

        if ( this.requestPois.getStartPoi() == null ) {
            NaviPoi startPoi = new NaviPoi();
            if (this.isRealNaving() || this.routePois.getStartPoi() == null) {
                startPoi.x = point.x;
                startPoi.y = point.y;
                startPoi.setName("暂无地名");
            } else {
                MPoiObject piPoi = this.routePois.getStartPoi();
                startPoi.x = piPoi.getLon();
                startPoi.y = piPoi.getLat();
                startPoi.setName( piPoi.getName() );
            }
            this.requestPois.setStartPoi( startPoi );
        }
        if ( this.requestPois.getEndPoi() == null )
            this.requestPois.setEndPoi( this.destPoi );

        this.farOffRouteCount = 0;
        this.nearOffRouteCount = 0;

        // exact is true only when the mode is unchanged, the point equals the loaded route's start
        // and destPoi equals its end. That request would repeat the current route, so it is
        // dropped.
        boolean exact = false;
        if (this.routePois != null) {
            MPoiObject oPoi = this.routePois.getStartPoi();
            MPoiObject dPoi = this.routePois.getEndPoi();
            if (searchMode == this.routeRequestMode) {
                if (oPoi != null) {
                    int olon = oPoi.getLon();
                    int olat = oPoi.getLat();
                    if (point.x == olon && point.y == olat)
                        exact = true;
                }
                if (exact && dPoi != null) {
                    int dlon = dPoi.getLon();
                    int dlat = dPoi.getLat();
                    int dlon2 = this.destPoi.getLon();
                    int dlat2 = this.destPoi.getLat();
                    if (dlon != dlon2 || dlat != dlat2)
                        exact = false;
                }
            } else {
                exact = false;
            }
        } else {
            exact = false;
        }

        // A repeated request clears the pending POIs. Only a user request (type 3) reports the
        // same-point failure to the listener.
        if ( exact ) {
            this.requestPois = new MRoutePoisInfo();
            if (naviType == 3 && this.navigationListener != null)
                this.navigationListener.onNaviProcessEvent(ProcessEvent.PROCESSCODE_ROUTE_FAILED, new ProcessEvent( ProcessEvent.ERRORCODE_ROUTE_THESAME_POINT ));
            return;
        }

        // The in-flight flag is set before the process event fires, so no other request can start
        // from the event handler.
        this.routeRequestInFlight = true;
        this.onNaviProcessEvent( naviType );

        StringBuffer sbuf = new StringBuffer();
        // The view's current size is sent, with the stored size from setMapView as a fallback when
        // there is no view.
        int pWidth = mapWidth;
        int pHeight = mapHeight;
        if ( this.mapView != null ) {
            pWidth = this.mapView.getWidth();
            pHeight = this.mapView.getHeight();
        }
        sbuf.append(NaviHttpHandler.SERVER_ADDRESS).append(NaviHttpHandler.DRIVER_SEARCH);
        sbuf.append("&tp=6_7&st=" + searchMode);
        sbuf.append("&ch=UTF-8&ct=").append(Tools.encodeUTF8("北京市"));
        // Origin and destination go through Tools.getEncryptNum at route scale, as "x,y;x,y".
        sbuf.append("&q=").append(Tools.getEncryptNum(point.x)).append(",")
        .append(Tools.getEncryptNum(point.y)).append(";")
        .append(Tools.getEncryptNum(this.destPoi.getLon())).append(",")
        .append(Tools.getEncryptNum(this.destPoi.getLat()));
        sbuf.append("&sn=1");
        sbuf.append("&h=" + bearing);
        sbuf.append("&he=" + pHeight);
        sbuf.append("&wi=" + pWidth);
        sbuf.append("&dv=" + NaviConfigs.NAVI_DATA_VERSION);

        // Speaker state and any sound in progress are cleared, because prompts for the old route
        // no longer apply.
        if ( this.speakerManager != null ) {
            this.speakerManager.reset();
            this.speakerManager.stopSound();
        }

        DebugManager.println("[w]", "time=" + System.currentTimeMillis() + ";请求url=" + sbuf);
        String url = sbuf.toString();

        this.routeRequestInFlight = true;
        NaviHttpHandler httpHandler = new NaviHttpHandler(this.context);
        httpHandler.setCache(false, HttpHandler.CacheType.NOCACHE);
        httpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
        // The reply goes to a RouteResponseListener that is told the request type. Clearing
        // routeRequestInFlight is left to that reply handling.
        httpHandler.setHttpHandlerListener(new RouteResponseListener(this, naviType));
        httpHandler.execute();
    }

    /**
     * Returns the point on segment p1–p2 nearest to p. u is the position along the segment,
     * clamped to [0,1]. For p1 (0,0), p2 (10,0): p (5,5) gives (5,0) and p (−3,4) gives p1. A
     * zero-length segment returns p1 itself, not a copy.
     */
    private static Point projectPointOnSegment(final Point p1, final Point p2,
            final Point p) {
        double x0 = p1.x;
        double y0 = p1.y;
        double x1 = p2.x;
        double y1 = p2.y;
        double x = p.x;
        double y = p.y;

        double xDelta = x1 - x0;
        double yDelta = y1 - y0;

        if (xDelta == 0 && yDelta == 0) return p1;

        double u = ((x - x0) * xDelta + (y - y0) * yDelta)
                / (xDelta * xDelta + yDelta * yDelta);

        if (u > 1) u = 1;
        if (u < 0) u = 0;

        x = x0 + u * xDelta;
        y = y0 + u * yDelta;

        Point r = new Point((int) Math.round(x), (int) Math.round(y));

        return r;
    }

    /**
     * Drops the route and all progress, deletes the saved route file and clears the route drawing.
     * It also sets lastRouteRetryTime, so onLocationChanged does not request a new route for 10 s.
     * Exceptions are swallowed, so a partial reset can pass silently.
     */
    public void removeRouteInfo() {
        try {
            this.lastRouteRetryTime = System.currentTimeMillis();
            this.currentSegIndex = 0;
            this.currentGuideIndex = 0;
            this.lastSegIndex = 0;
            this.lastMatchedIndex = 0;
            this.matchedPoint = null;
            this.currentWayPoint = null;
            this.routeInfo = null;
            this.routePois = new MRoutePoisInfo();
            File file = new File("/sdcard/navidata/last_saved_route.bin");
            if ( file.exists() && file.isFile() )
                file.delete();
            if (this.mapView != null && this.mapView.getCenterHelper() != null)
                this.mapView.getCenterHelper().clearRoute();
        } catch ( Exception e ) {
        }
    }

    /**
     * Plays the guidance prompt that was deferred while another sound played, exactly once.
     */
    final void resumeSpeaking() {
        if (this.pendingCenter) {
            this.pendingCenter = false;
            this.speakGuide(true);
        }
    }

    /**
     * Decides whether a new fix fits the previous one. A non-positive time gap always passes. With
     * a predicted point, the distance to it must not exceed previous accuracy × seconds (at least
     * 1) plus current accuracy: accuracy 10 over 3 s plus 15 allows 45. Without a prediction, the
     * distance between fixes minus speed × seconds gets the same test.
     */
    private static boolean isLocationConsistent(Location preLocation,
            Location location, Point ocurPoint) {
        long interval = location.getTime() - preLocation.getTime();

        if (interval > 0) {
            float locationAccuracy = location.getAccuracy();
            float prevLocationAccuracy = preLocation.getAccuracy();
            float distance;
            if ( ocurPoint != null ) {
                int lat = (int) Math.round( location.getLatitude() * 1E6 );
                int lon = (int) Math.round( location.getLongitude() * 1E6 );
                GeoPoint gp1 = new GeoPoint( ocurPoint.y, ocurPoint.x );
                GeoPoint gp2 = new GeoPoint( lat, lon );
                distance = gp1.distance( gp2 );
                long count = interval / 1000;
                if ( count < 1 )
                    count = 1;
                prevLocationAccuracy = count * prevLocationAccuracy;
            } else {
                // Without a prediction, the distance between the two fixes is reduced by how far
                // the new fix's speed could carry it in the gap.
                float speed = location.getSpeed();
                int lat2 = (int) Math
                        .round( preLocation.getLatitude() * 1E6 );
                int lon2 = (int) Math.round( preLocation
                        .getLongitude() * 1E6 );
                int lat3 = (int) Math.round( location.getLatitude() * 1E6 );
                int lon3 = (int) Math.round( location.getLongitude() * 1E6 );
                GeoPoint gp12 = new GeoPoint( lat2, lon2 );
                GeoPoint gp22 = new GeoPoint( lat3, lon3 );
                distance = gp12.distance( gp22 ) - speed * interval / 1000.0F;
            }
            if ( distance > ( prevLocationAccuracy + locationAccuracy ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Main GPS entry. The first fix switches into real navigation, locks the map when idle and
     * starts a one-time GPS timeout thread. Later fixes go through a jump filter, and accepted
     * fixes are recorded, matched to the route or used to request one, and finally drawn. Fixes
     * during simulation are ignored except for counting and the threshold update.
     */
    public void onLocationChanged(Location location, boolean speedEnabled) {
        if ( location == null ) return;

        ++this.locationCount;
        this.lastLocationTime = System.currentTimeMillis();

        int lat = (int) Math.round(location.getLatitude() * 1E6);
        int lon = (int) Math.round(location.getLongitude() * 1E6);

        // A stricter match threshold above speed 5 keeps fast driving close to the route.
        if (location.getSpeed() > 5)
            this.matchThreshold = 50;
        else
            this.matchThreshold = 100;

        if ( !this.simulating ) {
            if ( !this.realNavigating ) {
                if ( this.mapView != null && this.mapView.getMapOperationType() == 0 )
                    this.mapView.doLockMap( true );

                this.realNavigating = true;
                this.lastVoiceTime = System.currentTimeMillis();
                this.playVoice("43.mp3", false);
                if ( !NaviConfigs.mIsScanForGps ) {
                    NaviConfigs.mIsScanForGps = true;
                    new Thread( new GpsTimeoutCheck(this) ).start();
                }
            }

            // The first fix is always accepted. Later fixes are checked unless they sit within the
            // threshold of the car's current position on a route.
            boolean skip = !this.locationHistory.isEmpty();
            boolean jumped = false;
            if ( skip ) {
                if ( this.routeInfo != null ) {
                    int curLat = (int) Math.round( location.getLatitude() * 1E6 );
                    int curLon = (int) Math.round( location.getLongitude() * 1E6 );
                    GeoPoint geo = new GeoPoint( this.currentPoint.y, this.currentPoint.x );
                    GeoPoint geo2 = new GeoPoint( curLat, curLon );
                    int dis = geo.distance( geo2 );
                    if (dis <= this.matchThreshold) {
                        this.jumpCount = 0;
                        this.suspectLocations.clear();
                        skip = false;
                    }
                }

                if ( skip ) {
                    if ( this.locationHistory.isEmpty() ) {
                        this.jumpCount = 0;
                        this.suspectLocations.clear();
                    } else {
                        int size = this.locationHistory.size();
                        Location prevLocation = this.locationHistory.get( size - 1 );
                        // Dead reckoning from the previous fix: longitude and latitude × 100000,
                        // moved by speed × seconds along the heading (sine for east, cosine for
                        // north), then × 10 to reach the fix scale.
                        double oLon = 100000.0 * prevLocation.getLongitude();
                        double oLat = 100000.0 * prevLocation.getLatitude();
                        double speed = prevLocation.getSpeed();
                        double angleValue = this.lastBearing;

                        // The stored heading is used unless there is none yet or the previous
                        // speed is above 3, in which case that fix's own bearing, wrapped to
                        // 0–360, is used.
                        if ( angleValue == -99 || speed > 3 ) {
                            float angle = prevLocation.getBearing();
                            if (angle < 0)
                                angle += 360;
                            angleValue = Math.round(angle > 360 ? angle - 360
                                    : angle);
                            if ( angleValue < 0 )
                                angleValue += 360;
                        }
                        double hudu = angleValue * Math.PI / 180;
                        long interval = location.getTime() - prevLocation.getTime();
                        // 按上一次的速度和方向推算当前位置
                        double oOLon = oLon + Math.sin( hudu ) * speed * interval / 1000.0;
                        double oOLat = Math.cos( hudu ) * speed * interval / 1000.0 + oLat;

                        Point ocurPoint = new Point( (int) Math.round( oOLon * 10 ), (int) Math.round( oOLat * 10 ) );
                        // A rejected fix that agrees with the previous suspect adds to jumpCount.
                        // Ten consistent jumps in a row are accepted as a real move.
                        if ( !NaviController.isLocationConsistent( prevLocation, location, ocurPoint ) ) {
                            if (!this.suspectLocations.isEmpty()) {
                                Location suspectLocation = this.suspectLocations
                                        .get(this.suspectLocations.size() - 1);
                                if ( NaviController.isLocationConsistent( suspectLocation, location, null ) ) {
                                    ++this.jumpCount;
                                }
                            }
                            this.suspectLocations.add( location );
                            // Below 10 agreeing jumps the fix is dropped; only the map is redrawn.
                            if ( this.jumpCount < 10 )
                                jumped = true;
                            else {
                                this.jumpCount = 0;
                                this.suspectLocations.clear();
                                jumped = false;
                            }
                        } else {
                            this.jumpCount = 0;
                            this.suspectLocations.clear();
                        }
                    }
                }
            }

            // A fix flagged as a jump changes no state at all, not even speed or history.
            if ( jumped ) {
                if ( this.mapView != null )
                    this.mapView.invalidate();
            } else {
                this.currentSpeed = location.getSpeed();

                // Removing before adding keeps at most six fixes.
                if (this.locationHistory.size() > 5)
                    this.locationHistory.remove(0);
                this.locationHistory.add(location);

                float speed = this.currentSpeed;
                int msize = this.locationHistory.size();
                // The heading is refreshed when moving faster than 3, when none is known, or while
                // history is short and the car is moving. It is wrapped to 0–360 and rounded.
                if ( speed > 3 || this.lastBearing == -99 || ( msize < 5 && speed != 0 ) ) {
                    if ( msize > 0 ) {
                        float angle = this.locationHistory.get(msize - 1).getBearing();
                        if (angle < 0)
                            angle += 360;
                        this.lastBearing = Math.round(angle > 360 ? angle - 360 : angle);
                    }
                }
                skip = true;
                // Without a route but with a destination, a new route is requested from this fix's
                // heading at most every 10 s.
                if (this.routeInfo != null) {
                    skip = !this.updateLocationMatch(location,
                            this.currentSpeed);
                    if (!skip) {
                        if (this.autoCenter) this.scheduleRefresh();
                    }
                } else if (this.destPoi != null
                    && (System.currentTimeMillis() - this.lastRouteRetryTime) > 10 * 1000) {
                    this.lastRouteRetryTime = System.currentTimeMillis();
                    this.requestRoute(this.routeRequestMode,
                            this.lastBearing);
                }

                // Unmatched fixes, or fixes with no route, move the car to the raw GPS position.
                // The Android bearing is converted with −90, and the map follows when idle and
                // locked.
                if (skip) {
                    this.currentPoint = new Point(lon, lat);
                    this.currentBearing = location.getBearing() - 90;
                    if ( this.mapView != null ) {
                        this.mapView.getCenterHelper().updateCarState();
                        if (this.mapView.getMapOperationType() == 0) {
                            if ( NaviConfigs.mNaviType == NAVITYPE_FRONT_UP && NaviConfigs.mIsMapLock ) {
                                float angle = this.currentBearing + 90;
                                angle = angle > 360 ? angle - 360 : angle;
                                this.mapView.setRotate( angle );
                            }
                            if ( NaviConfigs.mIsMapLock )
                                this.mapView.setCenter( this.currentPoint );
                        }
                        this.mapView.invalidate();
                    }
                }
            }
        }
    }

    public void setSpeakMode(int speakMode) {
        this.speakerManager.setSpeakMode(speakMode);
    }

    /**
     * Only north-up and front-up are accepted, and selecting the active one does nothing. The mode
     * is stored in NaviConfigs, so it stays for all instances until destroy() resets it.
     */
    public void setNaviType(int naviType) {
        if (naviType == NAVITYPE_FRONT_UP || naviType == NAVITYPE_NORTH_UP) {
            if (NaviConfigs.mNaviType == naviType) return;

            NaviConfigs.mNaviType = naviType;
            if ( this.mapView != null) {
                if ( NaviConfigs.mIsMapLock) {
                    this.mapView.setCenter(this.currentPoint);
                }
                this.updateMapView();
                this.mapView.refresh();
            }
        }
    }

    public int getNaviType() {
        return NaviConfigs.mNaviType;
    }

    /**
     * Turns the segment's message, turn type and ordinal into an action code and adds 6 before
     * returning. MsgCode 4 with turn type 8 gives 3 + 6 = 9, so getTurnText(3) gives "keep left".
     * MsgCode 8 with ordinal 2 gives 13 + 6 = 19, inside the exit-roundabout range 12–20. Ordinals
     * above 9 give 7, "leave the roundabout". MsgCode 10 and 11 keep 5, "go straight".
     */
    private int getActionType(int MsgCode, int turnType, int ordinal) {

        int actionType = 5;
        switch (MsgCode) {
            case 1:
                actionType = 0;
                break;
            case 3:
                actionType = 1;
                break;
            case 4:
            case 5:
                if ( turnType == 8 || turnType == 4 ) {
                    actionType = 3;
                } else if ( turnType ==  9 || turnType ==  5 ) {
                    actionType = 6;
                } else {
                    actionType = getActionCode( turnType );
                }
                break;
            case 8:
                if ( ordinal > 9 ) {
                    actionType = 7;
                } else {
                    actionType = ( ordinal + 11 );
                }
                break;
            case 10:
            case 11:
                break;
            case 12:
                actionType = 29;
                break;
            case 13:
                actionType = 30;
                break;
            default:
                actionType = getActionCode( turnType );
                break;
        }

        // Every branch is offset by 6. Readers subtract 6 before using the code as a getTurnText
        // type.
        actionType += 6;
        return actionType;
    }

    /**
     * Maps a turn type to a getTurnText type, e.g. 2 → 2 (U-turn), 3 → 9 (right turn), 6 → 23.
     * Unknown values give 0, plain "go straight".
     */
    private static int  getActionCode( int index ) {
        int type = 0;
        switch (index) {
            case 0:
            	type =  5;
                break;
            case 1:
            	type =  8;
                break;
            case 2:
            	type =  2;
                break;
            case 3:
            	type =  9;
                break;
            case 4:
            	type =  10;
                break;
            case 5:
            	type =  11;
                break;
            case 6:
            	type =  23;
                break;
            case 7:
            	type =  24;
                break;
            case 8:
            	type =  21;
                break;
            case 9:
            	type =  22;
            	break;
            default :
            	break;
        }

        return type;
    }

    /**
     * Resets the static NaviConfigs flags to their defaults, releases the speaker and drops the
     * shared instance, so the next getInstance starts fresh. The route and any running simulation
     * are not cleared here.
     */
    public void destroy() {
        NaviConfigs.mNaviType = NAVITYPE_NORTH_UP;
        NaviConfigs.mIsMapLock = true;
        NaviConfigs.mIsScanForGps = false;
        this.firstPlayTip = true;
        this.autoCenter = true;

        this.speakerManager.reset();
        this.speakerManager.release();
        this.locationHistory.clear();
        sInstance = null;
        DebugManager.close();
    }

    /**
     * Builds the spoken maneuver text. Types 12–20 are all "exit the roundabout". Other types
     * select a phrase such as left turn (8), right turn (9), U-turn (2), keep left or right (21,
     * 22), adding the road name when there is one. Types 0 and 1 ignore the road name, and unknown
     * types fall back to "go straight".
     */
    private static String getTurnText(int type, String roadName) {
        StringBuffer sbuf = new StringBuffer();
        if (type >= 12 && type <= 20) {
            sbuf.append("请驶离环岛");
            if (!TextUtils.isEmpty(roadName)) {
                sbuf.append(",进入" + roadName);
            }
        } else {
            switch (type) {
                case 0:
                    return "请直行";
                case 1:
                    return "到达目的地附近";
                case 2:
                    sbuf.append("请掉头");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",进入" + roadName);
                    }

                    break;
                case 3:
                    sbuf.append("请靠左,驶入");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(roadName);
                    } else {
                        sbuf.append("主路");
                    }

                    break;
                case 4:
                    sbuf.append("请进入");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(roadName);
                    } else {
                        sbuf.append("环岛");
                    }

                    break;
                case 5:
                    sbuf.append("请直行");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",进入" + roadName);
                    }

                    break;
                case 6:
                    sbuf.append("请靠右,驶入");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(roadName);
                    } else {
                        sbuf.append("辅路");
                    }

                    break;
                case 7:
                    sbuf.append("请离开环岛");
                    break;
                case 8:
                    sbuf.append("请左转");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",进入" + roadName);
                    }

                    break;
                case 9:
                    sbuf.append("请右转");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",进入" + roadName);
                    }

                    break;
                case 10:
                    sbuf.append("请向左前方");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",驶入" + roadName);
                    } else {
                        sbuf.append("行驶");
                    }

                    break;
                case 11:
                    sbuf.append("请向右前方");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",驶入" + roadName);
                    } else {
                        sbuf.append("行驶");
                    }

                    break;
                case 21:
                    sbuf.append("请保持左侧");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",驶入" + roadName);
                    } else {
                        sbuf.append("行驶");
                    }

                    break;
                case 22:
                    sbuf.append("请保持右侧");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",驶入" + roadName);
                    } else {
                        sbuf.append("行驶");
                    }

                    break;
                case 23:
                    sbuf.append("请向左后方");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",驶入" + roadName);
                    } else {
                        sbuf.append("行驶");
                    }

                    break;
                case 24:
                    sbuf.append("请向右后方");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",驶入" + roadName);
                    } else {
                        sbuf.append("行驶");
                    }

                    break;
                default:
                    sbuf.append("请直行");
                    if (!TextUtils.isEmpty(roadName)) {
                        sbuf.append(",进入" + roadName);
                    }
                    break;
            }
        }
        return sbuf.toString();
    }

    /**
     * Point at distance dis from p1 toward p2, by linear interpolation in integer coordinates.
     * With p1 (0,0), p2 (100,0), a distance of 1000 and dis 250, the result is (25,0). The two
     * points must differ, because a zero distance divides by zero.
     */
    public static Point getPointForDis(Point p1, Point p2, int dis) {
        long rmTotal = NaviController.distance(p1, p2, false);

        Point returnPoint = new Point();
        returnPoint.x = (int) (((p2.x - p1.x) * dis / rmTotal) + p1.x);
        returnPoint.y = (int) (((p2.y - p1.y) * dis / rmTotal) + p1.y);

        return returnPoint;
    }

    /**
     * Finds the first segment from startIndex on whose range covers both guideIndex and the next
     * vertex. If none is found it retries once from 0 and otherwise returns −1. Shared boundaries
     * mean vertex 5 of segments [0,5] and [5,9] belongs to the later segment.
     */
    private int findSegIndex(int guideIndex, MRouteInfo routeInfo,
            int startIndex) {
        while (routeInfo != null) {
            int step = guideIndex + 1;
            Vector<RouteSegInfo> vSegInfos = routeInfo.getSegInfos();
            int size = vSegInfos.size();
            for (int i = startIndex; i < size; i++) {
                RouteSegInfo segInfo = vSegInfos.get(i);
                if (segInfo.mStartIndex <= guideIndex
                        && segInfo.mEndIndex >= step) {
                    return i;
                }
            }
            if (startIndex != 0) {
                startIndex = 0;
            } else {
                break;
            }
        }
        return -1;
    }

    /**
     * Returns {remaining route distance, remaining time, distance to the next announced maneuver},
     * measured along path vertices from position, which is at route scale. Segment times are
     * prorated by distance, so every segment used must have a non-zero distance.
     */
    private int[] computeRemainDistanceTime(Point position, int segIndex,
            int guideIndex) {
        position = new Point(position.x, position.y);
        Vector<RouteSegInfo> vSegInfos = this.routeInfo.getSegInfos();
        RouteSegInfo nSegInfo = vSegInfos.get(segIndex);
        ArrayList<Point> routePaths = this.routeInfo.getLinePath();

        Point point1 = position;
        Point point2 = null;
        int time = 0;
        int remDis = 0;
        int currentDis = 0;

        // A segment grouped with a later one is measured through to the group's target. Counting
        // of whole remaining segments then starts after that target.
        int endIndex = segIndex + 1;
        if (nSegInfo.mNextPlayIndex != -1) {
            endIndex = nSegInfo.mNextPlayIndex + 1;
            for (int i = guideIndex + 1; i < nSegInfo.mEndIndex + 1; i++) {
                point2 = routePaths.get(i);
                currentDis += NaviController.distance(point1, point2, false);
                point1 = point2;
            }
            // The time for the partly driven segment is its share of the segment time: 400 of 1000
            // units on a 120-time segment gives 48.
            time += currentDis * nSegInfo.getTime() / nSegInfo.getDistance();
            remDis += currentDis;
            for (int i = segIndex + 1; i < nSegInfo.mNextPlayIndex; i++) {
                RouteSegInfo segInfo = vSegInfos.get(i);
                remDis += segInfo.getDistance();
                time += segInfo.getTime();
                currentDis += segInfo.getDistance();
            }

            // The target segment counts in full toward the remaining distance, but only up to its
            // maneuver point (distance − leaveDis) toward the next-maneuver distance.
            RouteSegInfo routeSegInfo = vSegInfos.get(nSegInfo.mNextPlayIndex);
            remDis += routeSegInfo.getDistance();
            time += routeSegInfo.getTime();
            currentDis += (routeSegInfo.getDistance() - routeSegInfo.leaveDis);
        } else {
            // In the ungrouped case the next maneuver is on this segment. Distance to it is the
            // vertex walk to the maneuver index, and remaining distance adds leaveDis. For example
            // 300 to go, leaveDis 200, segment 1000 units in 100 time: time 50, remaining 500, to
            // next turn 300.
            int local = 0;
            for (int i = guideIndex + 1; i < nSegInfo.mManuverIndex + 1; i++) {
                point2 = routePaths.get(i);
                local += NaviController.distance(point1, point2, false);
                point1 = point2;
            }
            currentDis = local;
            remDis += local;
            remDis += nSegInfo.leaveDis;

            local += nSegInfo.leaveDis;
            local = (int) (nSegInfo.getTime() * local / nSegInfo.getDistance());
            time += local;
        }

        // Every later segment is added with its full stored distance and time.
        for (int i = endIndex; i < this.routeInfo.getRoadNum(); i++) {
            RouteSegInfo nextSegInfo = vSegInfos.get(i);
            remDis += nextSegInfo.getDistance();
            time += nextSegInfo.getTime();
        }

        return new int[] { remDis, time, currentDis };
    }

    public WayPointInfo getCurrentWptInfo() {
        return this.currentWayPoint;
    }

    /**
     * Single sink for every position update, animated or matched. It locates the segment, updates
     * the car, sends a NaviData snapshot to the listener, picks the nearest way point, requests
     * voice prompts and detects arrival. A guide index not covered by any segment only prints an
     * error.
     */
    final void onGuideUpdate(PathAnimation.GuideAnimation ga) {
        if (this.routeInfo == null) return;

        // The search starts at the current segment, so normal forward progress is found quickly.
        // findSegIndex falls back to a search from the start.
        int segIndex = this.findSegIndex(ga.mGuideIndex, this.routeInfo,
                this.currentSegIndex);
        if (segIndex != -1) {
            if (this.currentSegIndex != segIndex) {
                // The arrow is not redrawn when entering the last segment. Road names are
                // prefetched for each newly entered segment.
                if (segIndex < this.routeInfo.getRoadNum() - 1)
                    this.refreshArrow(segIndex);
                this.playRoadNames(segIndex);
                this.currentSegIndex = segIndex;
            }
            this.lastSegIndex = this.currentSegIndex;

            this.currentGuideIndex = ga.mGuideIndex;
            this.currentPoint = ga.mGuidePoint;
            this.currentBearing = ga.mGuideAngle;

            // GuideAnimation points are at currentPoint scale, so they are divided by 10 before
            // being measured against route vertices.
            Point zipPoint = new Point(ga.mGuidePoint.x / 10, ga.mGuidePoint.y / 10);
            Vector<RouteSegInfo> vSegInfos = this.routeInfo.getSegInfos();
            RouteSegInfo segInfo = vSegInfos.get(segIndex);
            int[] remain = this.computeRemainDistanceTime(zipPoint, segIndex, ga.mGuideIndex);

            int playDis = 0;
            if (this.navigationListener != null) {
                String curRoadName = segInfo.getCurRoadName();
                int arrowIndex = segInfo.mStartIndex;
                int passedDis = 0;

                // For a grouped segment, the distance of earlier segments in the same group is
                // added to the driven distance, walking back while the index is above 0. Names and
                // the turn type then come from the group's target segment.
                if (segInfo.mNextPlayIndex != -1) {
                    int nextPlayIndex = segInfo.mNextPlayIndex;

                    int startIndex = segIndex - 1;
                    while (startIndex > 0) {
                        RouteSegInfo nextSegInfo = vSegInfos.get(startIndex);
                        if (nextSegInfo.mNextPlayIndex != nextPlayIndex) break;

                        passedDis += nextSegInfo.getDistance();
                        startIndex--;
                    }
                    segInfo = vSegInfos.get(segInfo.mNextPlayIndex);
                }

                String nextRoadName = segInfo.getNextRoadName();
                String subRoadName = segInfo.mSignRoad;
                String name = !TextUtils.isEmpty(subRoadName) ? subRoadName : nextRoadName;
                ArrayList<Point> routePaths = this.routeInfo.getLinePath();

                int disTemp = 0;
                for (int i = arrowIndex; i < ga.mGuideIndex; i++) {
                    Point point = routePaths.get(i);
                    Point point2 = routePaths.get(i + 1);
                    disTemp += NaviController.distance(point, point2, false);
                }

                Point point = routePaths.get(ga.mGuideIndex);
                // Driven distance = the vertex walk from the original segment's start to the guide
                // vertex + the offset from that vertex to the car + earlier group segments.
                playDis = NaviController.distance(point, zipPoint, false) + disTemp + passedDis;

                int RMTotal = remain[0];
                int type = segInfo.getAction();

                float coeff = isSimulating() ? this.simSpeedFactor : 1;
                // Remaining time uses a fixed average speed by remaining distance: 14, or 20 above
                // 10000, or 28 above 50000, scaled by the simulation factor. 30000 remaining in
                // real driving gives 1500; at factor 2 in simulation, 750.
                int mAvgSpeed = 14;
                if ( RMTotal > 50000 )
                    mAvgSpeed = 28;
                else if ( RMTotal > 10000 )
                    mAvgSpeed = 20;

                int timeTemp = Math.round( RMTotal / ( coeff * mAvgSpeed ));

                NaviData data = new NaviData();
                data.mCarIconIndex = 0;
                data.mCarPoint = new Point( this.currentPoint.x / 10, this.currentPoint.y / 10 );
                data.mCurrentRoadName = curRoadName;
                data.mNextRoadName = name;
                // The detail position is the segment index plus 2, matching the action list, which
                // starts with the start POI and the departure action.
                data.mPoisitionForDetail = this.currentSegIndex + 2;
                data.mTotalDistance = (int) this.routeInfo.getDis();
                data.mHasGoneDistance = playDis;
                data.mDistanceToEnd = remain[0];
                data.mDistanceToNextTurn = remain[2];
                data.mRemainTime = timeTemp;
                data.mTurnType = type;
                data.mShowExpandView = false;
                data.mMonitorPos = null;

                this.navigationListener.onNaviDataChange( data );
            }

            WayPointInfo wayInfo = findNearestWayPoint(this.routeInfo, segIndex, ga.mGuideIndex);
            // When the next way point changes, the speaker's play state is reset so prompts for
            // the new way point can play.
            if (this.currentWayPoint != null && wayInfo != null
                && this.currentWayPoint.mOnRoadIndex != wayInfo.mOnRoadIndex) {
                this.speakerManager.resetPlayState();
            }
            this.currentWayPoint = wayInfo;

            float controlSpeed = this.currentSpeed;
            if (isSimulating()) controlSpeed = this.simSpeed;
            // No route prompts play while a re-route request is in flight, because they would
            // refer to the old route.
            if (!this.routeRequestInFlight) {
                this.speakerManager.playRoutePrompt(zipPoint, controlSpeed, segIndex, ga.mGuideIndex);
            }

            int leaveM = remain[2];
            if (this.mapView != null) {
                this.mapView.onViewSizeChanged( leaveM, playDis );
            }

            // A simulation stops when at most 2 units remain. Real navigation treats less than 20
            // as arrival: it drops the route and destination, restores zoom and sends the arrival
            // event.
            if ( this.isSimulating() ) {
                if ( remain[0] <= 2 ) {
                    this.stopSimulation();
                }
            } else if ( this.isRealNaving() ) {
                if ( remain[0] < 20 ) {
                    this.removeRouteInfo();
                    this.destPoi = null;
                    if ( this.mapView != null ) {
                        this.mapView.restoreZoom();
                        this.mapView.invalidate();
                    }
                    this.onNaviProcessEvent( ProcessEvent.PROCESSCODE_DEST_ARRIVED );
                }
            }
        } else System.out.println("[Error]" + segIndex);
    }

    /**
     * Returns the way point ahead of the car closest to guideIndex, searching the segment and then
     * the rest of its group in order. The first segment with any way point ahead wins, even if a
     * later segment's way point is closer. A way point whose index falls outside the line path is
     * skipped.
     */
    private static WayPointInfo findNearestWayPoint(MRouteInfo routeInfo, int segIndex, int guideIndex) {
        RouteSegInfo segInfo = (RouteSegInfo) routeInfo.getSegInfos().get(segIndex);
        int nextPlayIndex = segIndex;

        int startIndex = segIndex;
        if (segInfo.mNextPlayIndex != -1) nextPlayIndex = segInfo.mNextPlayIndex;
        for (int n = startIndex; n <= nextPlayIndex; n++) {
            Vector<WayPointInfo> vWPoi = ((RouteSegInfo) routeInfo.getSegInfos().get(n))
                    .getWayPois();
            if (vWPoi != null && !vWPoi.isEmpty()) {
                int osi = -1;
                int ori = -1;
                int size2 = vWPoi.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    WayPointInfo wayInfo2 = vWPoi.get(i2);
                    int index = wayInfo2.mOnRoadIndex;
                    if (index > guideIndex) {
                        if (osi == -1 || index < osi) {
                            osi = index;
                            ori = i2;
                        }
                    }
                }

                if (osi != -1 && osi < routeInfo.getLinePath().size()) return vWPoi.get(ori);
            }
        }

        return null;
    }

    /**
     * Debug helper that steps lastSegIndex through the segments, wrapping at the end. It draws
     * that segment's arrow and centers on its maneuver vertex, scaled to ×1E6 for the GeoPoint.
     */
    public void debugRoadIndex() {
        if (!isDebug || this.routeInfo == null || this.mapView == null)
            return;

        this.lastSegIndex += 1;
        if (this.lastSegIndex >= this.routeInfo.getRoadNum())
            this.lastSegIndex = 0;

        RouteSegInfo segInfo = (RouteSegInfo) this.routeInfo.getSegInfos().get(this.lastSegIndex);
        ArrayList<Point> routePaths = this.routeInfo.getLinePath();

        this.mapView.getCenterHelper().drawRouteArrow(this.lastSegIndex);

        Point mPoint = routePaths.get(segInfo.mManuverIndex);
        this.mapView.setCenter(new GeoPoint(mPoint.y * 10, mPoint.x * 10));
        this.mapView.invalidate();
    }

    /**
     * Precomputes voice prompt points for each group of segments: a segment and, if it has one,
     * the later segment its next-play index names. The sorted and filtered list is stored on the
     * group's last segment. The final segment never starts a group of its own.
     */
    private void buildPlayPoints(MRouteInfo routeInfo) {
        if (routeInfo == null) return;
        Vector<RouteSegInfo> vSegInfos = routeInfo.getSegInfos();
        if (vSegInfos == null || vSegInfos.isEmpty()) {
            DebugManager.println("[w]", "time=" + System.currentTimeMillis()
                    + ";路段信息的集合vRsis=" + vSegInfos + ";vRsis.isEmpty()"
                    + vSegInfos.isEmpty());
            return;
        }

        int size = vSegInfos.size();
        int nextIndex = 0;
        // The loop continues after the group's last segment, so segments inside a group are not
        // processed again.
        for (int i = 0; i < size - 1; i = nextIndex + 1) {
            int preIndex = i;
            int latterIndex = i;
            RouteSegInfo segInfo = vSegInfos.get(i);
            if (segInfo.mNextPlayIndex >= 0) {
                latterIndex = segInfo.mNextPlayIndex;
            }
            nextIndex = latterIndex;

            ArrayList<Point> routePaths = routeInfo.getLinePath();
            Vector<RouteSegInfo> vSegInfos2 = routeInfo.getSegInfos();
            RouteSegInfo segInfo2 = vSegInfos2.get(latterIndex);
            int playLevel = segInfo2.mPlayLevel;
            // dis is the distance from the group start to the last segment's maneuver: that
            // segment's run up to its maneuver plus the full lengths of the earlier group
            // segments.
            int dis = segInfo2.getDistance() - segInfo2.leaveDis;

            int startIndex = segInfo2.mStartIndex;
            int endIndex = segInfo2.mManuverIndex;
            String nextRoad = segInfo2.getNextRoadName();
            if (!TextUtils.isEmpty(segInfo2.mSignRoad)) {
                nextRoad = segInfo2.mSignRoad;
            }

            // For a group, the prompt walk starts at the first segment's start vertex rather than
            // the last segment's.
            if (preIndex != latterIndex) {
                startIndex = vSegInfos2.get(preIndex).mStartIndex;
            }
            for (int y = preIndex; y < latterIndex; y++) {
                dis += vSegInfos2.get(y).getDistance();
            }

            ArrayList<MPlayPointInfo> list = new ArrayList<MPlayPointInfo>();
            Hashtable<Integer, Integer> dTable = new Hashtable<Integer, Integer>();

            // The departure prompt goes 40 units past the group start, at the first leg where the
            // cumulative distance reaches 40. It announces the next road only when that differs
            // from the road at that point.
            int disTemp = 0;
            int disTemp2 = 0;
            boolean gotIt = false;
            for (int y = startIndex; y < endIndex; y++) {
                Point point1 = routePaths.get(y);
                Point point2 = routePaths.get(y + 1);
                int localDis = NaviController.distance(point1, point2, false);
                disTemp += localDis;
                // disTemp2 holds the distance covered before the current leg, so the point is
                // placed 40 − disTemp2 into that leg.
                if (disTemp < 40) {
                    disTemp2 += localDis;
                    continue;
                }

                gotIt = true;
                int stepIndex = findSegIndex(y, routeInfo, 0);

                RouteSegInfo segInfo3 = vSegInfos2.get(stepIndex);
                String npRoadName = segInfo3.getCurRoadName();

                Point mPoint = getPointForDis(point1, point2, 40 - disTemp2);
                MPlayPointInfo playPointInfo2 = new MPlayPointInfo();
                playPointInfo2.mPlayPoint = mPoint;
                playPointInfo2.mType = 4;
                playPointInfo2.mFrontPtIndex = y;
                playPointInfo2.mPlayDis = 40;
                playPointInfo2.mPlayCode = 999;
                playPointInfo2.mPlayLevel = playLevel + 1;
                playPointInfo2.mKey = 999;
                playPointInfo2.isPlayRoadName = isRoadNameDifferent(npRoadName,
                        nextRoad);
                playPointInfo2.mRoadIndex = stepIndex;
                list.add(playPointInfo2);

                // If the maneuver is more than 4000 beyond the departure point, the 4010 entry is
                // marked as used so the 4000 prompt is not added.
                if ((dis - 40) > 4000) {
                    dTable.put(4010, 0);
                }
                break;
            }

            // When the whole run to the maneuver is under 40, a forced prompt is placed at the
            // maneuver vertex.
            if (!gotIt) {
                int stepIndex = findSegIndex(endIndex - 1, routeInfo, 0);
                MPlayPointInfo playPointInfo2 = new MPlayPointInfo();
                playPointInfo2.mPlayPoint = routePaths.get(endIndex);
                playPointInfo2.mType = 4;
                playPointInfo2.mFrontPtIndex = endIndex - 1;
                playPointInfo2.mPlayDis = 40;
                playPointInfo2.mPlayCode = 999;
                playPointInfo2.mPlayLevel = playLevel + 1;
                playPointInfo2.mKey = 999;
                playPointInfo2.isPlayRoadName = false;
                playPointInfo2.mRoadIndex = stepIndex;
                playPointInfo2.isForcePlay = true;
                list.add(playPointInfo2);
            }

            int preDisTemp = 0;
            disTemp2 = 0;
            // Walks back from the maneuver vertex, adding the distance-countdown prompts as the
            // cumulative distance passes each threshold. It stops once the largest threshold has
            // been handled.
            for (int y = endIndex; y > startIndex; y--) {
                int stepIndex = findSegIndex(y - 1, routeInfo, 0);
                RouteSegInfo segInfo3 = vSegInfos2.get(stepIndex);
                boolean isCurrentLight = isRoadNameDifferent(
                        segInfo3.getCurRoadName(), nextRoad);
                Point point1 = routePaths.get(y);
                Point point2 = routePaths.get(y - 1);
                int localDis = NaviController.distance(point1, point2, false);
                preDisTemp += localDis;
                if ( !this.addDistancePoints( preDisTemp, disTemp2, dis,
                        y - 1, point1, point2, dTable, list, playLevel,
                        isCurrentLight, stepIndex ) )
                    break;

                disTemp2 += localDis;
            }

            // For every segment in the group: a pre-maneuver prompt for intermediate segments with
            // a play level, then prompts for their way points. preDis carries the previous way
            // point's distance so prompts of consecutive way points do not overlap.
            int preDis = 0;
            for (int y = preIndex; y <= latterIndex; y++) {
                RouteSegInfo segInfo3 = vSegInfos2.get(y);
                boolean needPlayRoadName = isRoadNameDifferent(
                        segInfo3.getCurRoadName(), nextRoad);
                if (segInfo3.mPlayLevel != 0) {
                    if (y != latterIndex) {
                        disTemp2 = 0;
                        int turnPreDis = 0;
                        disTemp = 0;
                        for (int yy = startIndex; yy < segInfo3.mManuverIndex; yy++) {
                            Point point1 = routePaths.get(yy);
                            Point point2 = routePaths.get(yy + 1);
                            disTemp += NaviController.distance(point1, point2, false);
                        }
                        int index = segInfo3.mManuverIndex;
                        // Walks back from this segment's maneuver until 40 units are covered and
                        // places a type-5 prompt there. Its play distance is the maneuver's
                        // distance from the group start minus 40.
                        while (index > startIndex) {
                            Point point1 = routePaths.get(index);
                            Point point2 = routePaths.get(index - 1);
                            int localDis = NaviController.distance(point1, point2, false);
                            disTemp2 += localDis;
                            if ( disTemp2 >= 40 ) {
                                Point mPoint = getPointForDis( point1, point2, 40 - turnPreDis );
                                MPlayPointInfo playPointInfo2 = new MPlayPointInfo();
                                playPointInfo2.mPlayPoint = mPoint;
                                playPointInfo2.mType = 5;
                                playPointInfo2.mFrontPtIndex = index - 1;
                                playPointInfo2.mPlayDis = disTemp - 40;
                                playPointInfo2.mPlayCode = 40;
                                playPointInfo2.mPlayLevel = segInfo3.mPlayLevel;
                                playPointInfo2.mKey = disTemp;
                                playPointInfo2.mTurnType = ( segInfo3.getAction() - 6 );
                                playPointInfo2.isPlayRoadName = needPlayRoadName;
                                playPointInfo2.mRoadIndex = y;
                                list.add( playPointInfo2 );
                                break;
                            }
                            turnPreDis += localDis;
                            --index;
                        }
                    }
                }

                Vector<WayPointInfo> vWPoi = segInfo3.getWayPois();
                if (vWPoi == null || vWPoi.isEmpty()) continue;

                int wayPointCount = vWPoi.size();
                for (int yy = 0; yy < wayPointCount; yy++) {
                    WayPointInfo wayPoint = vWPoi.get(yy);

                    int RMTemp2 = 0;
                    // The way point's distance from the group start is stored on the way point as
                    // mMyDis.
                    for (int z = startIndex; z < wayPoint.mOnRoadIndex; z++) {
                        Point point1 = routePaths.get(z);
                        Point point2 = routePaths.get(z + 1);
                        int localDis = NaviController.distance(point1, point2, false);
                        RMTemp2 += localDis;
                    }
                    wayPoint.mMyDis = RMTemp2;

                    disTemp = 0;
                    disTemp2 = 0;
                    dTable = new Hashtable<Integer, Integer>();
                    // Each way point gets its own threshold table, so every way point can receive
                    // its full set of prompts.
                    int z = wayPoint.mOnRoadIndex;
                    while ( z > startIndex ) {
                        Point point1 = routePaths.get( z );
                        Point point2 = routePaths.get( z - 1 );
                        int localDis = NaviController.distance( point1, point2, false );
                        disTemp += localDis;
                        if ( !this.addWayPointPoints( disTemp, disTemp2, RMTemp2, preDis, z - 1, point1, point2, dTable, list, wayPoint, needPlayRoadName, y ) )
                            break;
                        disTemp2 += localDis;
                        z--;
                    }
                    preDis = RMTemp2;
                }
            }

            // Sorting uses MPlayPointInfo's own ordering before nearby prompts are filtered out.
            Collections.sort(list);
            segInfo2.mPlayPts = filterPlayPoints(list);
        }
    }

    /**
     * True only when the second name is non-empty and the first is empty or different, so ("",
     * "X") is true and ("X", "") is false.
     */
    private static boolean isRoadNameDifferent(String first, String second) {
        boolean different = false;
        if (!TextUtils.isEmpty(second)) {
            if (TextUtils.isEmpty(first)) different = true;
            else if (!first.equals(second)) different = true;
        }
        return different;
    }

    /**
     * Thins prompts that fall within 100 of each other, comparing each against the last kept
     * anchor. Types 8, 1 and 2 are always kept; other types within 100 keep the one whose play
     * level is not numerically lower. Lists of size 0 or 1 come back unchanged, and on an
     * exception the unfiltered list is returned.
     */
    private static ArrayList<MPlayPointInfo> filterPlayPoints(
            ArrayList<MPlayPointInfo> playPts) {
        try {
            if (playPts == null || playPts.isEmpty() || playPts.size() == 1)
                return playPts;

            ArrayList<MPlayPointInfo> lpts = new ArrayList<MPlayPointInfo>();
            MPlayPointInfo previous = null;
            MPlayPointInfo e = null;
            int previousIndex = 0;
            for (int i = 1, size = playPts.size(); i < size; i++) {
                previous = playPts.get(previousIndex);
                e = playPts.get(i);

                // Type-8 prompts are always kept and never become the comparison anchor.
                if ( e.mType == 8 ) {
                    if ( i == 1 )
                        lpts.add(previous);
                    lpts.add(e);
                    continue;
                }

                // delta compares play distances. Type-1 and type-2 prompts are always added and
                // become the new anchor.
                int delta = Math.abs(previous.mPlayDis - e.mPlayDis);
                if ((e.mType == 1 || e.mType == 2)) {
                    if (i == 1) {
                        lpts.add(previous);
                    }

                    if (e.mType == 1
                            && delta < 100
                            && previous.mPlayLevel < e.mPlayLevel
                            && lpts.contains(previous)) { // 距离相差100以内且后者级别高时去掉前者
                        lpts.remove(previous);
                    }

                    lpts.add(e);
                    previousIndex = i;
                } else if (delta < 100) {
                    // An anchor whose level is equal or higher stays and the new prompt is
                    // dropped. The anchor is not moved, so later prompts are still compared with
                    // it.
                    if (previous.mPlayLevel >= e.mPlayLevel) {
                        if (!lpts.contains(previous))
                            lpts.add(previous);
                    } else {
                        // The higher-level new prompt replaces the anchor, except when they are
                        // more than 20 apart and only the anchor is type 1 or 7; then both are
                        // kept.
                        boolean need2AddPointA = false;
                        if (!(delta > 20 && (previous.mType == 1 || previous.mType == 7)
                            && e.mType != 1
                            && e.mType != 7)) {
                            need2AddPointA = true;
                        }

                        if (need2AddPointA && lpts.contains(previous))
                            lpts.remove(previous);

                        lpts.add(e);
                        previousIndex = i;
                    }
                } else {
                    // Prompts more than 100 apart are both kept. Adding the anchor when i is 1
                    // makes sure the list's first element is not lost.
                    if (i == 1) {
                        lpts.add(previous);
                    }
                    lpts.add(e);
                    previousIndex = i;
                }
            }

            playPts = lpts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playPts;
    }

    /**
     * Countdown thresholds in parallel arrays: the walk-back distance where a prompt is placed,
     * its type and its spoken distance code. The 50 entry has type 1, the 4010 entry type 3.
     */
    private int[] playDistances = { 50, 310, 510, 1010, 2010, 3010, 4010 };
    private int[] playTypes = { 1, 0, 0, 0, 0, 0, 3 };
    private int[] playDistanceCodes = { 20, 300, 500, 1000, 2000, 3000, 4000 };

    /**
     * Adds the countdown prompts passed while walking back from the maneuver. disTemp is the
     * distance walked including this leg, and disTemp2 the distance before it. It returns false
     * once the largest threshold is reached, which ends the walk, and returns true early while not
     * even the first is reached.
     */
    private boolean addDistancePoints(int disTemp, int disTemp2, int disTotal,
            int i, Point point1, Point point2,
            Hashtable<Integer, Integer> dTable,
            ArrayList<MPlayPointInfo> playPointInfos, int playLevel2,
            boolean needPlayNextRoadName, int stepIndex) {
        int endIndex = this.playDistances.length;
        for (int index = 0; index < endIndex; index++) {
            int baseDis = this.playDistances[index];
            int type = this.playTypes[index];
            int code = this.playDistanceCodes[index];

            if (disTemp >= baseDis) {
                if (!dTable.containsKey(baseDis)) {
                    // The point lies baseDis − disTemp2 into the leg from the later vertex back
                    // toward the earlier one. Its play distance is the distance from the group
                    // start: total 2000 with threshold 310 gives 1690.
                    Point mPoint = getPointForDis(point1, point2, baseDis - disTemp2);
                    MPlayPointInfo playPointInfo = new MPlayPointInfo();
                    playPointInfo.mPlayPoint = mPoint;
                    playPointInfo.mType = type;
                    playPointInfo.mFrontPtIndex = i;
                    playPointInfo.mPlayDis = disTotal - baseDis;
                    playPointInfo.mPlayCode = code;
                    playPointInfo.mPlayLevel = playLevel2;
                    playPointInfo.mKey = baseDis;
                    playPointInfo.isPlayRoadName = needPlayNextRoadName;
                    playPointInfo.mRoadIndex = stepIndex;
                    dTable.put(baseDis, 0);
                    playPointInfos.add(playPointInfo);
                }
                if (index == endIndex - 1) return false;
            } else if (index == 0) return true;
        }
        return true;
    }

    /**
     * Way-point prompt thresholds with their codes and types. The 10 entry has type 8 and is only
     * used for way-point types 1, 2 and 4.
     */
    private int[] wayPointDistances = { 10, 320, 520 };
    private int[] wayPointCodes = { 5, 300, 500 };
    private int[] wayPointTypes = { 8, 6, 6 };

    /**
     * Adds prompts before a way point as the walk back passes 10, 320 and 520. It stops the walk
     * after the last threshold. A prompt that would land before the previous way point (nextPreDis
     * > mDis − baseDis) is skipped.
     */
    private boolean addWayPointPoints(int disTemp, int preDis, int mDis, int nextPreDis, int i, Point point1, Point point2, Hashtable<Integer, Integer> dTable, ArrayList<MPlayPointInfo> playPointInfos, WayPointInfo wayPointInfo, boolean needPlayNextRoadName, int stepIndex) {
        int firstIndex = 1;
        int endIndex = this.wayPointDistances.length;
        // Way points of type 1, 2 or 4 also get the close-range prompt at 10; all others start
        // from 320.
        if (wayPointInfo.mType == 1 || wayPointInfo.mType == 2 || wayPointInfo.mType == 4)
            firstIndex = 0;

        for (int index = firstIndex; index < endIndex; index++) {
            int baseDis = wayPointDistances[index];
            int type = wayPointTypes[index];
            int code = wayPointCodes[index];

            if (disTemp >= baseDis) {
                if (!dTable.containsKey(baseDis)) {
                    if (nextPreDis > (mDis - baseDis)) continue;
                    Point mPoint = getPointForDis(point1, point2, baseDis - preDis);
                    MPlayPointInfo playPointInfo = new MPlayPointInfo();
                    playPointInfo.mPlayPoint = mPoint;
                    playPointInfo.mType = type;
                    playPointInfo.mFrontPtIndex = i;
                    playPointInfo.mPlayDis = mDis - baseDis;
                    playPointInfo.mPlayCode = code;
                    playPointInfo.mPlayLevel = wayPointInfo.mPlayLevel;
                    playPointInfo.isPlayRoadName = needPlayNextRoadName;
                    playPointInfo.mRoadIndex = stepIndex;
                    playPointInfo.isCamera = true;
                    // A type-8 prompt is keyed by its own position. The others are keyed by the
                    // way point's distance, which is also written back to mMyDis.
                    if (type == 8) playPointInfo.mKey = (mDis - baseDis);
                    else {
                        playPointInfo.mKey = mDis;
                        wayPointInfo.mMyDis = mDis;
                    }
                    dTable.put(baseDis, 0);
                    playPointInfos.add(playPointInfo);
                }

                if (index == endIndex - 1) return false;
            } else if (index == firstIndex) return true;
        }

        return true;
    }

}
