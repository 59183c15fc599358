/*
 * Shows a single tip bubble over the map for a chosen point and turns presses on it into actions.
 * addOverlay registers a GL annotation for the marker, splits its title into lines and sizes the
 * bubble rectangle mTipRect, which draw and isInTheTip reuse. A long press shows a loading tip and
 * asks the inverse geocoder for the address. onResult then hands the answer to mHandler, which
 * shows the final tip through the activity. Annotation clicks set flags that onTouchEvent reads on
 * ACTION_UP to start route planning, while in map-point mode onTap stores the picked location in
 * the application and leaves the screen.
 */
package com.ellaza.android.mapnavi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.vector.GLAnnotation;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.tools.Utils;
import com.ellaza.map.MapPoint;

import java.util.ArrayList;

public class TipItemizedOverlay extends ItemizedOverlay<MMarker> implements SearcherListener {

    /** Tip窗口MarkerItem */
    private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();
    /** 地图上的标注 */
    private Drawable marker = null;
    /** 是否要去取地址; 默认false */
    private boolean isGetMapPoint = false;
    /** 是否是定位弹出的Tip的标识 */
    private boolean isMylocation = false;
    /** 是否在弹出的Tip范围内 */
    private boolean inTheTip = false;
    /** Tip气泡的最大宽度 */
    private static int TIP_MAX_WIDTH = 300;
    /** Tip气泡标题的字体大小 */
    private static int TITLE_FONT_SIZE = 24;
    /**
     * Static like the other size values, so each construction overwrites them for every instance;
     * the constructor picks the actual sizes.
     */
    private static int ADDRESS_FONT_SIZE = 20;
    /**
     * Title lines built by addOverlay and drawn by draw; only clean() empties it, so lines from
     * every addOverlay since the last clean() are drawn together.
     */
    private ArrayList<String> mTitles = new ArrayList<String>();
    private Rect myBounds;
    /**
     * Bubble rectangle in pixels relative to the marker's screen point, assigned only in
     * addOverlay; getBounds, draw and isInTheTip read it, so they need an earlier addOverlay call.
     */
    private Rect mTipRect;
    private Rect mCallIconRect;
    private Rect mRouteIconRect;
    private Paint mPaint;
    private final MapNaviActivity mMapNaviActivity;
    /** 地址编码的搜索类 */
    private InverseGeocodeSearcher inverseGeocodeSearcher;
    /** 屏幕宽 */
    private int screenWidth;
    /** 屏幕高 */
    private int screenHeight;
    /** 是否显示详情Tip */
    private boolean mIsDetailTip = true;
    private boolean mIsAvailPhone = false;
    
    /**
     * Set by onAnnotationClicked and reset on the next ACTION_UP in onTouchEvent while a tip
     * exists, like isClickRouteIcon and inTheTip.
     */
    private boolean isClickCallIcon = false;
    
    private boolean isClickRouteIcon = false;
    private boolean isMove = false;
    private GestureDetector mGestureDetector;
    
    /**
     * Leaves the screen through the activity's back handling; onTap posts to it only after storing
     * the picked point and cleaning the tip.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            mMapNaviActivity.onBackPressed();
        }
    };

    /**
     * True while the current touch began on the bubble or one of its icons; it keeps long press,
     * single tap and the base onTap from acting on the map underneath.
     */
    private boolean isTipAction = false;
    private Handler naviHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Route planning starts for the first marker and the tip is hidden, except with no
            // marker or while the marker still carries the loading name that getGeoCoding gives
            // it.
            if (mOverlays.size() == 0) {
                return;
            }
            // 获取当前的路过点
            MMarker markerItem = mOverlays.get(0);
            if (mMapNaviActivity.getString(R.string.mapview_loading).equals(markerItem.mPoi.getName())) {
                return;
            }
            
            // 如果当前点正确，发起路径规划请求
            mMapNaviActivity.requestRoute(markerItem.mPoi.getName(),
                    markerItem.mPoi.getLon(),
                    markerItem.mPoi.getLat(),null);
            hideLocationTip();
        }

    };
    /** 地址解析 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 获取Marker
            MMarker markerItem = mMapNaviActivity.getTipItemizedOverlay()
                    .getCurrentMarker();
            // Rebuilds the tip from a geocode result, keeping the coordinates of the marker
            // currently shown.
            if (markerItem != null && msg != null) {
                POIObject poi = (POIObject) msg.obj;
                MMarker marker = null;
                // && binds tighter than ||, so the result is accepted when the name passes
                // isStrAvail and is not the generic map-point literal, or whenever the region name
                // passes; e.g. a blank name with a city still gives a detail tip.
                if (Utils.isStrAvail(poi.getName()) 
                        && !"地图上的点".equals(poi.getName().trim()) 
                        || Utils.isStrAvail(poi.getRegionName())) {
                    if (markerItem.mPoi != null) {
                        poi.setLat(markerItem.mPoi.getLat());
                        poi.setLon(markerItem.mPoi.getLon());
                    }
                    marker = new MMarker(poi);
                } else {
                    // Otherwise the name becomes the failure text and the tip is marked as not a
                    // detail tip.
                    poi.setName(mMapNaviActivity.getResources().getString(
                            R.string.mapview_get_address_fail));
                    if (markerItem.mPoi != null) {
                        poi.setLat(markerItem.mPoi.getLat());
                        poi.setLon(markerItem.mPoi.getLon());
                    }
                    marker = new MMarker(poi);
                    marker.mIsDetailTip = false;
                }
                // Same offsets as the loading marker in getGeoCoding, so the bubble does not shift
                // when the result replaces it.
                marker.offsetX = 2;
                marker.offsetY = 0;
                mMapNaviActivity.showTip(marker);
                if (mMapNaviActivity.getMapView() != null) {
                	mMapNaviActivity.getMapView().postInvalidate();
                }
            }
        }
    };
    public void setIsMyLocation(boolean b) {
        this.isMylocation = b;
    }
    
    public boolean isGetMapPoint() {
        return isGetMapPoint;
    }
    /**
     * postInvalidate lets this run from a handler or gesture callback and still redraw the map.
     */
    public void hideLocationTip(){
        this.clean();
        mMapNaviActivity.getMapView().postInvalidate();
        
    }
    
    /**
     * set是否取地址
     * @param state true为取地址,false为不取
     */
    public void setGetMapPoint(boolean state) {
        isGetMapPoint = state;
    }
    
    public TipItemizedOverlay(Drawable marker, final MapNaviActivity mMapNaviActivity) {
        super(marker);
        super.setWillNotDraw(false);
        Context context= mMapNaviActivity.getApplicationContext();
        this.marker = marker;
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mMapNaviActivity = mMapNaviActivity;
        DisplayMetrics dm = new DisplayMetrics();
        mMapNaviActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // This overlay is the geocoder's listener, so results arrive through onResult.
        inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(mMapNaviActivity);
        inverseGeocodeSearcher.setOnResultListener(TipItemizedOverlay.this);
        try {
        	// 按屏幕长边选择气泡宽度和字体大小
        	int nModule = Math.max(screenWidth, screenHeight);
			// E.g. a 480x800 screen gives 800, so width 270 with fonts 24 and 20; 320x480 gives
			// 480, so 190 with 16 and 14.
			if (nModule>=700) {
				TIP_MAX_WIDTH = 270;
				TITLE_FONT_SIZE = 24;
				ADDRESS_FONT_SIZE = 20;
			}else if(nModule>= 400){
				TIP_MAX_WIDTH = 190;
				TITLE_FONT_SIZE = 16;
				ADDRESS_FONT_SIZE = 14;
			}else{
				TIP_MAX_WIDTH = 140;
				TITLE_FONT_SIZE = 14;
				ADDRESS_FONT_SIZE = 12;
			}
		} catch (Exception e) {
		}
        populate();
        mGestureDetector = new GestureDetector(context, 
                new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on the map, outside a tip action and outside map-point mode,
                // dismisses the bubble and reverse-geocodes the pressed pixel.
                if (!isTipAction && !isGetMapPoint) {
                    mMapNaviActivity.bubbleDismiss();
                    int x = (int) e.getX();
                    int y = (int) e.getY();
                    getGeoCoding(x, y);
                }
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A plain tap on the map closes the tip; a tap that began on the tip keeps it.
                if (!isTipAction) {
                    hideLocationTip();
                }
                return super.onSingleTapUp(e);
            }
        });
        
    }

    @Override
    protected MMarker createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    @Override
    public Rect getBounds() {
        // A new Rect is returned, so changing it leaves mTipRect as it is.
        myBounds = new Rect(mTipRect.left, mTipRect.top, 
                mTipRect.right, mTipRect.bottom);
        return myBounds;
    }
    
    public void addOverlay(MMarker overlay) {
        // Markers without a POI are dropped, since the annotation needs its coordinates.
        if (overlay == null || overlay.mPoi == null) {
            return;
        }
        // Icon id 1101 is one of the two ids clean() removes when unselecting, which ties this
        // annotation's lifetime to clean().
        overlay.mAnnot = new GLAnnotation(
                0, 
                new MapPoint(overlay.mPoi.getLat(), overlay.mPoi.getLon()),
                1101,
                null);
        overlay.mAnnot.setTitle(overlay.getTitle());
        overlay.mAnnot.setSubtitle(mMapNaviActivity.getString(R.string.click_to_navi));
        GLOverlayManager.addAnnotation(overlay.mAnnot);
        GLOverlayManager.selectAnnotation(overlay.mAnnot);
        inTheTip = false;
        mIsDetailTip = overlay.mIsDetailTip;
        mIsAvailPhone = overlay.mIsAvailPhone;
        
        String name = overlay.getTitle();
        mPaint.setTextSize(TITLE_FONT_SIZE);
        String lineName = name;

        int nameLen = lineName.length();
        // h is a negative height growing upward: it starts two title sizes above the point and
        // each title or hint line subtracts its font size; e.g. one title line at 24 and a hint at
        // 20 give -48 - 24 - 20 = -92.
        int h = -2 * TITLE_FONT_SIZE;
        float wTmp = 0.0f;
        float wName = mPaint.measureText(lineName, 0, nameLen);
        if (wName <= TIP_MAX_WIDTH) {
            if (wName > wTmp) {
                wTmp = wName;
            }
            mTitles.add(lineName);
            h += -1 * TITLE_FONT_SIZE;
        } else {
            // 标题过长时按最大宽度拆成多行
            while (wName > TIP_MAX_WIDTH) {
                // Characters are cut from the end one by one until the head fits; the head becomes
                // a line, the rest is measured again, and the loop ends once a remaining part
                // fits, so a long title can give three or more lines.
                nameLen--;
                lineName = name.substring(0, nameLen);
                wName = mPaint.measureText(lineName, 0, lineName.length());
                if (wName <= TIP_MAX_WIDTH) {
                    wTmp = Math.max(wTmp, wName);
                    mTitles.add(lineName);
                    h += -1 * TITLE_FONT_SIZE;
                    name = name.substring(nameLen);
                    lineName = name;
                    nameLen = lineName.length();
                    wName = mPaint.measureText(lineName, 0, nameLen);
                    if (wName <= TIP_MAX_WIDTH) {
                        wTmp = Math.max(wTmp, wName);
                        mTitles.add(lineName);
                        h += -1 * TITLE_FONT_SIZE;
                        break;
                    }
                }
            }
        }
        // wName now holds the widest title line, not the full title.
        wName = wTmp;
        float wAddress = 0.0f;
        // The second line is the fixed navigation hint, cut one character at a time with a
        // trailing ellipsis until it fits the maximum width.
        String original = mMapNaviActivity.getString(R.string.click_to_navi);
        lineName = original;
        if (lineName != null) {
            mPaint.setTextSize(ADDRESS_FONT_SIZE);
            lineName = lineName.trim();
            nameLen = lineName.length();
            wAddress = mPaint.measureText(lineName, 0, nameLen);
            while (wAddress > TIP_MAX_WIDTH) {
                nameLen--;
                lineName = original.substring(0, nameLen) + "...";
                wAddress = mPaint.measureText(lineName, 0, lineName.length());
            }
        }
        if (lineName != null && lineName.length() > 0) {
            h += -1 * ADDRESS_FONT_SIZE;
        }

        // Width is the wider of title and hint plus 12 pixels of padding, never below 50; e.g.
        // lines of 180 and 150 give 192.
        int w = 0;
        if (wName > wAddress) {
            w = (int) wName + 12;
        } else {
            w = (int) wAddress + 12;
        }
        if (w < 50) {
            w = 50;
        }
        // The rectangle is centred on the marker point plus offsetX with its bottom at offsetY;
        // screens with both sides under 450 shift it 8 down, those with a side of 750 or more
        // shift it 8 up with a wider left margin. E.g. w = 192, h = -62 on a 480x640 screen with
        // offsetX 2 gives (-98, -62, 96, 0).
        if (screenWidth < 750 && screenHeight < 750) {
            if (screenWidth < 450 && screenHeight < 450) {
                mTipRect = new Rect(-w / 2 - 4 + overlay.offsetX,
                        h + overlay.offsetY + 8,
                        w / 2 - 2 + overlay.offsetX,
                        0 + overlay.offsetY + 8);
            } else {
                mTipRect = new Rect(-w / 2 - 4 + overlay.offsetX,
                        h + overlay.offsetY,
                        w / 2 - 2 + overlay.offsetX,
                        0 + overlay.offsetY);
            }
        } else {
            mTipRect = new Rect(-w / 2 - 14 + overlay.offsetX,
                    h + overlay.offsetY - 8,
                    w / 2 + 2 + overlay.offsetX,
                    0 + overlay.offsetY - 8);
        }
        // The default marker drawable is sized to the bubble rectangle.
        marker.setBounds(mTipRect);
        mOverlays.add(overlay);
        populate();
    }
    
    public void clean() {
        // Only annotations with icon id 1101 (set by addOverlay) or 2009 are removed; any other
        // selected annotation is just unselected.
        GLAnnotation annot = GLOverlayManager.unselectAnnotation();
        if (annot != null) {
            int iconId = annot.getIconId();
            if (iconId == 1101
                    || iconId == 2009) {
                GLOverlayManager.removeAnnotation(annot);
            }
        }
        
        mOverlays.clear();
        this.mTitles.clear();
        this.setLastFocusedIndex(-1);
        inTheTip = false;
        populate();
    }
    
    @Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (size() == 0) {
        	return;
        }
        // At most one marker is drawn: the loop returns after the first one that draws without an
        // exception, and a failing one falls through to the next.
        for (MMarker markerItem : mOverlays) {
            try {
                String address = markerItem.getSnippet();

                Rect markerRect = markerItem.getMarker(0).getBounds();
                // Text starts at the negated top-left of mTipRect, then moves by the marker
                // drawable's bounds plus a screen-size padding of 5/3, 6/5 or 10/8 pixels.
                Point textPoint = new Point(-mTipRect.left, -mTipRect.top);
                
                // The second marker drawable is used while the bubble is pressed.
                drawAt(canvas, markerItem.getMarker(inTheTip ? 1 : 0),
                        textPoint.x, textPoint.y, false);
                if (screenWidth < 750 && screenHeight < 750) {
                    if (screenWidth < 450 && screenHeight < 450) {
                        textPoint.x += markerRect.left + 5;
                        textPoint.y += markerRect.top + 3;
                    } else {
                        textPoint.x += markerRect.left + 6;
                        textPoint.y += markerRect.top + 5;
                    }
                } else {
                    textPoint.x += markerRect.left + 10;
                    textPoint.y += markerRect.top + 8;
                }

                mPaint.setTextSize(TITLE_FONT_SIZE);
                mPaint.setColor(Color.BLACK);

                for (int i = 0, size = mTitles.size(); i < size; i++) {
                    // y advances before each drawText because Canvas.drawText treats y as the text
                    // baseline.
                    textPoint.y += TITLE_FONT_SIZE;
                    canvas.drawText(mTitles.get(i), textPoint.x, textPoint.y, mPaint);
                }
                // The snippet line steps by the title size but is drawn smaller and in gray; a
                // null or empty snippet is skipped.
                if (address != null && !"".equals(address)) {
                    textPoint.y += TITLE_FONT_SIZE;
                    mPaint.setTextSize(ADDRESS_FONT_SIZE);
                    mPaint.setColor(Color.GRAY);
                    canvas.drawText(address, textPoint.x, textPoint.y, mPaint);
                }
                return;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        boolean result = true;
        MapApplication app=(MapApplication)mMapNaviActivity.getApplicationContext();
        // In map-point mode the application's tapped flag stops a second pick once a point has
        // been stored.
        if (isGetMapPoint && !app.isTaped()) {
            
            if (size() == 0) {
                // With no tip yet, the tapped point goes straight back to the activity; a tap
                // outside the tip below does the same.
                mMapNaviActivity.returnCurPoint(p);
            } else {
                if (inTheTip) {
                    try {
                        // 点击Tip范围之内
                        // 获取Marker
                        MMarker markerItem = mOverlays.get(0);
                        GeoPoint geoPoint = null;
                        if (markerItem.mPoi != null) {
                            // The POI holds coordinates divided by 10, so multiplying by 10
                            // restores E6 values; e.g. a stored 3991234 gives 39912340.
                            geoPoint = new GeoPoint(markerItem.mPoi.getLat() * 10,
                                markerItem.mPoi.getLon() * 10);
                        } else {
                            geoPoint = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
                        }
                        
                        if (!app.isTaped()) {
                            app.setIfTaped(true);
                            app.setMapSelectedLat(geoPoint.getLatitudeE6());
                            app.setMapSelectedLon(geoPoint.getLongitudeE6());
                            // The tip is cleaned before the message is posted, so its annotation
                            // is gone by the time the handler calls onBackPressed.
                            this.clean();
                            mhandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    mMapNaviActivity.returnCurPoint(p);
                }
            }
        } else if (!isTipAction) {
            // Outside map-point mode the base class handles the tap unless the touch began on the
            // tip; in every other case the result stays true.
            result = super.onTap(p, mapView);
        }
        return result;
    }
    
    /**
     * Tip是否在点击范围里边
     */
    private boolean isInTheTip(int x, int y, MapView mapView) {
        boolean rtn = false;
        if (size() != 0) {
            try {
                MMarker markerItem = mOverlays.get(0);
                GeoPoint loc = new GeoPoint(markerItem.mPoi.getLat() * 10,
                        markerItem.mPoi.getLon() * 10);
                Point tmp = mMapNaviActivity.getMapView().getProjection().toPixels(loc,null);
                if (null != mTipRect) {
	                // The tip rectangle is moved to the marker's pixel position and trimmed by 2
	                // on the right and 15 at the bottom; e.g. point (300, 400) with mTipRect (-98,
	                // -62, 96, 0) gives (202, 338, 394, 385).
	                int left = tmp.x + mTipRect.left;
	                int top = tmp.y + mTipRect.top;
	                Rect tipRect = new Rect(left, top, left
	                        + mTipRect.right - mTipRect.left - 2, top
	                        + mTipRect.bottom - mTipRect.top - 15);
	                rtn = tipRect.contains(x, y);
                }
            } catch (Exception e) {
                // Any failure, such as a marker without a POI, counts as outside.
                rtn = false;
            }
        }
        return rtn;
    }
    
    /**
     * 获取当前Marker
     */
    public MMarker getCurrentMarker() {
        // Only the first marker counts as current; null when the overlay is empty.
        if (size() > 0) {
            try {
                return mOverlays.get(0);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // In map-point mode isTipAction just follows inTheTip, and no icon or route handling
        // happens.
        if (isGetMapPoint) {
           int d= event.getAction();
            if (d== MotionEvent.ACTION_DOWN) {
                if (size() == 0) {
                    inTheTip = false;
                }
                isTipAction = inTheTip;
            } else if (d == MotionEvent.ACTION_UP) {
                isTipAction = inTheTip;
            }
        } else {
            int action = event.getAction();
            if (action== MotionEvent.ACTION_DOWN) {
                // A press that began on the bubble or an icon becomes a tip action, and long press
                // is disabled so it cannot start a geocode under the tip.
                isTipAction = false;
                if (size() == 0) {
                    inTheTip = false;
                } else {
                    if (inTheTip || isClickCallIcon || isClickRouteIcon) {
                        isTipAction = true;
                    }
                    populate();
                }
                if (isTipAction) {
                    mGestureDetector.setIsLongpressEnabled(false);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                mGestureDetector.setIsLongpressEnabled(true);
                if (inTheTip || isClickCallIcon || isClickRouteIcon) {
                    isTipAction = true;
                    populate();
                }
                if (size() == 0) {
                    inTheTip = false;
                } else {
                    // A release without movement on the bubble posts to naviHandler to plan the
                    // route.
                    if (isMove != true) {
                        if (mIsDetailTip) {
                            try {
                                if (isClickCallIcon && mIsAvailPhone) {
                                } else if (isClickRouteIcon && mIsAvailPhone) {
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (inTheTip) {
                            try {
                                naviHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // These flags are reset on every ACTION_UP while a tip exists, so each
                    // onAnnotationClicked report lasts one gesture.
                    isMove = false;
                    isClickCallIcon = false;
                    isClickRouteIcon = false;
                    inTheTip = false;
                }
            }
        }

        // The detector sees each event after the flags are updated, so its long-press and tap
        // callbacks read the current isTipAction; long press is re-enabled on every release.
        mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mGestureDetector.setIsLongpressEnabled(true);
        }
        return super.onTouchEvent(event, mapView);
    }

    @Override
    public void onResult(Object result, int arg1, int arg2) {
        // The geocoder's POI name and city become name and region; the handler then rebuilds the
        // tip on the looper thread it was created on.
        if (result != null) {
            InverseGecodeObject inverseDetail = (InverseGecodeObject) result;
            POIObject self = new POIObject();
            self.setName(inverseDetail.getPoiName());
            self.setRegionName(inverseDetail.getCity());
            Message msg = Message.obtain();
            msg.obj = self;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 地址编码
     * 
     * @param x 屏幕x坐标
     * @param y 屏幕y坐标
     */
    public void getGeoCoding(int x, int y) {
        GeoPoint point = mMapNaviActivity.getMapView().getProjection().fromPixels(x, y);
        // Each E6 coordinate is divided by 10 with integer truncation; longitudeE6E holds the
        // latitude value and latitudeE6E the longitude value, passed and stored in that order.
        int longitudeE6E = point.getLatitudeE6() / 10;
        int latitudeE6E = point.getLongitudeE6() / 10;
        inverseGeocodeSearcher.getInverseGeocding(longitudeE6E, latitudeE6E);
        POIObject poi = new POIObject();
        // A loading tip is shown at once, onResult later replaces it, and naviHandler refuses to
        // plan a route while this name is shown.
        poi.setName(mMapNaviActivity.getResources().getString(R.string.mapview_loading));
        poi.setLat(longitudeE6E);
        poi.setLon(latitudeE6E);
        MMarker marker = new MMarker(poi);
        marker.offsetX = 2;
        marker.offsetY = 0;
        marker.mIsDetailTip = false;
        mMapNaviActivity.showTip(marker);
        mMapNaviActivity.getMapController().animateTo(point);
    }

    public void onAnnotationClicked(String name, int x, int y, int area) {
        // Areas other than 2, 3 and 4 are ignored; the flags are read and cleared in onTouchEvent
        // on the next ACTION_UP.
        switch (area) {
        case 2:
            // 电话
            this.isClickCallIcon = true;
            break;
        case 3:
            // 气泡区域
            this.inTheTip = true;
            break;
        case 4:
            // 路径规划
            this.isClickRouteIcon = true;
            break;
        default:
            break;
        }

    }

}
