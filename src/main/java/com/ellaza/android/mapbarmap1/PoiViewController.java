/*
 * Draws a list of POI results, or the anchor points of a viewed route, as markers on one
 * MapPoiOverlay and lets the user step through them. A caller loads the list and its window with
 * setPois, then calls showPoiView and setListPosition for list mode, or showPoiInLineView for
 * route mode; isLineView records which mode is active. The shared static mPoiListPosition holds
 * the selected absolute index. The back and next buttons and setListPosition change it. In list
 * mode the overlay is then cleared and rebuilt by showPois: the selected marker is drawn on the
 * focus bitmap and the rest on the plain bitmap, each with its number. The back and next buttons
 * also write the new position back into the application's intent data.
 */
package com.ellaza.android.mapbarmap1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.BitmapUtil;
import com.ellaza.android.mapbarmap1.util.MapbarLog;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.vector.GLAnnotIconInfo;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.tools.Utils;

import java.util.List;

/**
 * Listens for clicks on the next, back and list buttons that showPoiView registers, so onClick
 * reacts only to those three ids.
 */
public class PoiViewController implements View.OnClickListener {
    // Activity
    private MapBaseActivity mapViewActivity;

    /**
     * Log tag for the Log.e calls in this class.
     */
    String tag = "PoiViewController";
    
    private MapView             mMapView;
    private MapUIController    uiController;
    
    /**
     * Plain background bitmap for unselected numbered markers; BitmapUtil.drawStr paints the label
     * onto it.
     */
    private Bitmap bmpPoiIcom;
    /**
     * Background bitmap for the selected marker, used when state is STATE_SHOW_NUM.
     */
    private Bitmap bmpPoiIcomfoucs;
    
    private MapPoiOverlay        mMapPoisOverlay;
    private MapController  mMapController;
    
    /**
     * Focus drawable, already bounded by boundCenterBottom. The overlay gets it at construction,
     * and it is the selected icon when state is STATE_SHOW_NUM_NO.
     */
    private Drawable mPoiIconfoucs;
    /**
     * The row is getIndex(...) plus 3 when the application dpi is 160 or lower, so rows 0-2 serve
     * higher densities and rows 3-5 lower ones. Column 0 is passed to drawStr right after the
     * colour, and columns 1 and 2 right after the typeface. Example: label 13 on a 160 dpi device
     * gives getIndex(12) = 1, row 4, values 17, -3, 2.
     */
    private int[][] icodata = { {22, -3, 1}, {21, -3, 2}, {17, -3, 2},
            {18, -3, 1}, {17, -3, 2}, {13, -3, 2} };
    /**
     * Current page of POIs; element i is shown with label startPosition + i + 1.
     */
    private List<POIObject>  lPois;

    /**
     * Absolute index of lPois element 0, read from setPois slot 1. It is subtracted from
     * mPoiListPosition to find the selected element.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Selected absolute index. It is static, so every instance shares it and it outlives any one
     * controller. The buttons clamp it, but setListPosition and setPois store it unchecked.
     */
    public static int    mPoiListPosition   = 0;
    /**
     * Display mode from setPois slot 4, compared with STATE_SHOW_NUM and STATE_SHOW_NUM_NO. Any
     * other value means setMarker is never called for the selected marker in showPois or
     * upDataPois.
     */
    private int state;
    private int STATE_SHOW_NUM_NO = 0;
    private int STATE_SHOW_NUM = 1;
    /**
     * Copied into mIsDetailTip of every list marker by showPois. Route markers always get false,
     * and showLineViewPois then sets this flag back to true.
     */
    private boolean isDetailShow= true;
    
    /**
     * The activity must already supply its map view and UI controller, since both are read here.
     * The overlay is built with the focus drawable and this controller and is appended to the
     * map's overlays once; later calls only clean and refill it.
     */
    public PoiViewController(MapBaseActivity mapViewActivity) {
        this.mapViewActivity = mapViewActivity;
        mMapView = mapViewActivity.getMapView();
        mMapController = mMapView.getController();
        uiController = mapViewActivity.getUiController();
        mPoiIconfoucs = 
            boundCenterBottom(mapViewActivity.getResources().getDrawable(R.drawable.ic_map_pop_foucs));
        bmpPoiIcom=BitmapFactory.decodeResource(mapViewActivity.getResources(), R.drawable.ic_map_pop);
        bmpPoiIcomfoucs=BitmapFactory.decodeResource(mapViewActivity.getResources(), R.drawable.ic_map_pop_foucs);
        
        mMapPoisOverlay = new MapPoiOverlay(mPoiIconfoucs,this,mapViewActivity);
       
        mMapView.getOverlays().add(mMapPoisOverlay);
    }
    public void setDetailShow(boolean isDetailShow) {
        this.isDetailShow = isDetailShow;
    }
    // 是否为路线查看中的list
    private boolean isLineView = false;
    
    /**
     * 显示poi
     */
    public void showPoiView() {
        // Switches to list mode, so later onClick and setListPosition calls rebuild the markers
        // through showPois.
        isLineView = false;
        // The guide bar with next, back and list buttons appears only when there are at least two
        // POIs. This method draws no markers itself.
        if((lPois!=null)&&(lPois.size()>1)){
            //显示上一个下一个界面的引导ui
            uiController.initMapLayOutUI(View.VISIBLE);
            // 设置显示布局及监听
            uiController.getBtn_maps_next().setOnClickListener(this);
            uiController.getBtn_maps_back().setOnClickListener(this);
            uiController.getBtn_show_list().setOnClickListener(this);
        }
    }
    
    /**
     * @discript 显示锚点
     */
    
    public void showPoiInLineView(boolean ifdraw, 
            List<RouteObject.SegInfo> segs,int index){
        showLineViewPois(ifdraw,segs,index);
    }
    /**
     * 路线查看加载锚点
     */
    private void showLineViewPois(boolean ifdraw, 
            List<RouteObject.SegInfo> vSegInfos,int selectedIndex){
        // Route mode: from now on setListPosition only refocuses existing markers through
        // getPoiInfo.
        isLineView = true;
        // Only segments with a non-null action point produce a marker. Start and end icons are
        // chosen by list position, so a first or last segment without a point yields no start or
        // end marker.
        int size = vSegInfos.size();
        MMarker marker=null;
        for(int i=0;i<size;i++){
            RouteObject.SegInfo segInfo = vSegInfos.get(i);
            if(segInfo.getActPoint()!=null){
                POIObject poi=new POIObject();
                // The point's y becomes latitude and its x becomes longitude.
                poi.setLat(segInfo.getActPoint().y);
                poi.setLon(segInfo.getActPoint().x);
                //坐标名称
                String name = segInfo.getInfo();
                // An empty or missing segment text falls back to the geo_point string resource.
                if (Utils.isStrAvail(name)) {
                    poi.setName(name);
                } else {
                    poi.setName(mapViewActivity.getResources().getString(R.string.geo_point)); 
                }
                
                // With ifdraw false the icon info keeps its defaults and the marker is never added
                // to the overlay, yet it can still be focused below.
                GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
                // The first segment gets the start icon with id 2002 and the last gets the end
                // icon with 2003; a one-segment route takes the start branch. Middle segments
                // choose by action: -1 uses the bus station icon, 1 the walk icon, 3 the
                // getGetoffIcon icon, 0 the getGotonIcon icon, and any other value the generic POI
                // icon.
                if(i==0){
                    if(ifdraw){
                        mIconInfo.iconId = 2002;
                        mIconInfo.iconPvoit = new PointF(0.4f,1);
                    }
                    marker = new MMarker(poi,mIconInfo);
                    marker.mIndex = i;
                    marker.setMarker(boundCenterBottom(uiController.getStartIcon()));
                }else if(i==(size-1)){
                    if(ifdraw){
                        mIconInfo.iconId = 2003;
                        mIconInfo.iconPvoit = new PointF(0.4f,1);
                    }
                    marker = new MMarker(poi,mIconInfo);
                    marker.mIndex = i;
                    marker.setMarker(boundCenterBottom(uiController.getEndIcon()));
                }else{
                    int action = segInfo.getAction();
                    //公交
                    if(segInfo.getAction()==-1){
                        if(ifdraw){
                            mIconInfo.iconId = 2004;
                        }
                        marker = new MMarker(poi,mIconInfo);
                        marker.mIndex = i;
                        marker.offsetX = 4;
                        marker.setMarker(boundCenterBottom(uiController.getBusStationIcon()));
                    }else if(segInfo.getAction()==1){
                        if(ifdraw){
                            mIconInfo.iconId = 2005;
                            //图标坐标
                            mIconInfo.iconPvoit = new PointF(0,1);
                            mIconInfo.tipPvoit = new PointF(0.7f, 0);
                        }
                        marker = new MMarker(poi,mIconInfo);
                        marker.mIndex = i;
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(boundCenterBottom(uiController.getWalkIcon()));
                    }else if(segInfo.getAction()==3){
                        if(ifdraw){
                            mIconInfo.iconId = 2006;
                            //图标坐标
                            mIconInfo.iconPvoit = new PointF(1,1);
                            mIconInfo.tipPvoit = new PointF(0.3f, 0);
                        }
                        marker = new MMarker(poi,mIconInfo);
                        marker.mIndex = i;
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(boundCenterBottom(uiController.getGetoffIcon()));
                    }else if(segInfo.getAction()==0){
                        if(ifdraw){
                            mIconInfo.iconId = 2007;
                            //图标坐标
                            mIconInfo.iconPvoit = new PointF(0, 1);
                            mIconInfo.tipPvoit = new PointF(0.7f, 0);
                        }
                        marker = new MMarker(poi,mIconInfo);
                        marker.mIndex = i;
                        marker.offsetX = 4;
                        marker.offsetY = 0;
                        marker.setMarker(boundCenterBottom(uiController.getGotonIcon()));
                    }else{
                        if(ifdraw){
                            mIconInfo.iconId = 2008;
                            mIconInfo.iconPvoit = new PointF(0.5f, 0.98f);
                        }
                        marker = new MMarker(poi,mIconInfo);
                        marker.mIndex = i;
                        marker.setMarker(boundCenterBottom(uiController.getPoiIcon()));
                    }
                }
                // Route markers never request the detailed tip.
                marker.mIsDetailTip = false;
                if(ifdraw){
                    mMapPoisOverlay.addOverlay(marker);
                }
                // Only the marker whose list index equals selectedIndex is focused. A
                // selectedIndex whose segment has no action point focuses nothing.
                if(i==selectedIndex){
                    mMapPoisOverlay.setFocus(marker);
                }
            }
        }
        // Restores the default, so a later showPois gives list markers the detailed tip again.
        if (isDetailShow != true) {
            isDetailShow = true;
        }
    }
    
    /**
     * 清除显示poi的图层
     */
    public void clearPoiView() {
        // Empties both this overlay and the activity's tip overlay and hides the guide bar,
        // leaving the controller ready for a new setPois.
        if(null != mMapPoisOverlay) {
            mMapPoisOverlay.clean();
        }
        //隐藏上一个下一个界面的引导ui
        uiController.initMapLayOutUI(View.INVISIBLE);
        
        mapViewActivity.getTipItemizedOverlay().clean();
        if (bmpPoiIcomfoucs.isRecycled()) {
            bmpPoiIcomfoucs.recycle();
        }
        if (bmpPoiIcom.isRecycled()) {
            bmpPoiIcom.recycle();
        }
    }

    @Override
    public void onClick(View arg0) {
        // Back and next both turn off my-location and track mode, move mPoiListPosition by one and
        // clamp it. Example: startPosition 10 with 10 POIs allows 10..19, so next at 19 stays 19
        // and back at 10 stays 10.
        int id = arg0.getId();
        switch (id) {
        case R.id.btn_show_list:
            mapViewActivity.onBackPressed();
            break;
        case R.id.btn_maps_back:
            mapViewActivity.getTipItemizedOverlay().setIsMyLocation(false);
            mapViewActivity.getApp().setTrackMode(false);
            mPoiListPosition--;
            //更新listData
            if (mPoiListPosition < startPosition) {
                mPoiListPosition = startPosition;
            }
            
            MapApplication app = (MapApplication) mapViewActivity.getApplicationContext();
            // The stored intent data is updated in place with the new position. A two-element
            // array takes it in slot 1, a five-element one in slot 3, the slot setPois reads as
            // the position. Arrays of other lengths are written back unchanged.
            Object[] objs = (Object[]) app.getIntentData();
            if (objs != null) {
                if(objs.length==2){
                   objs[1]=mPoiListPosition;
                }else if(objs.length==5){
                   objs[3]=mPoiListPosition;
                }
                app.setIntentData(objs);
            }
            
            // In route mode the markers stay as they are and only the position changes.
            if(!isLineView){
                mMapPoisOverlay.clean();
                showPois();
            }
            break;
        case R.id.btn_maps_next:
            mapViewActivity.getTipItemizedOverlay().setIsMyLocation(false);
            mapViewActivity.getApp().setTrackMode(false);
            mPoiListPosition++;
            // Needs lPois to be set, since its size bounds the clamp.
            if (mPoiListPosition > startPosition + lPois.size() - 1) {
                mPoiListPosition = startPosition + lPois.size() - 1;
            }
            // Next redraws before saving the position, while back saves first; both store the same
            // clamped value.
            if(!isLineView){
                mMapPoisOverlay.clean();
                showPois();
            }
            app = (MapApplication) mapViewActivity.getApplicationContext();
            Object[] objs2 = (Object[]) app.getIntentData();
            if (objs2 != null) {
                if(objs2.length==2){
                   objs2[1]=mPoiListPosition;
                }else if(objs2.length==5){
                   objs2[3]=mPoiListPosition;
                }
                app.setIntentData(objs2);
            }
            break;
        default:
            break;
        }
    }

    /*
     * @discription更新数据
     */
    private void upDataPois() {
        
        // Restyles the markers already in the overlay instead of recreating them. It relies on
        // getMMarker(i) matching lPois element i, which holds because showPois adds markers in
        // list order. It stops at the first null POI, or at once if the overlay is empty, and then
        // skips the guider update.
        MapbarLog.i("-----PoiViewController---upDataPois------");
        if(lPois != null){
            Log.e(tag, "mPoiListPosition = "+mPoiListPosition);
            int size=lPois.size();
        
            for (int i = 0; i < size; ++i) {
                POIObject poi = lPois.get(i);
    
                // 如果当前的索引文件位置 就是要显示的POI点
                if(poi==null||mMapPoisOverlay.size()==0){
                    return;
                }
                // The selected element gets the focus bitmap with its label, is focused, and shows
                // its tip when it has a name. The map then animates to it.
                if (i == mPoiListPosition - startPosition) {
                    MMarker curMarker=mMapPoisOverlay.getMMarker(i);
                    //修改Texture的显示
                    int num = startPosition + i;
                  //Texture中包裹图标，显示的文字,为图标自有的属性
                    Drawable drawableIcon;
                    PointF iconTextPvoit;
                    String iconText;
                    int iconTextColor;

                    iconTextPvoit = new PointF(0.4f, 1.0f);
                    iconText = String.valueOf(num+1);
                    iconTextColor = Color.WHITE;
                    curMarker.mAnnot.setIconText(iconText, iconTextColor, iconTextPvoit);
                    int _index_bmp = getIndex(num);
                    if (((MapApplication) mapViewActivity.getApplicationContext()).getDpi() <= 160) {
                        _index_bmp = _index_bmp + 3;
                    } else {
                        _index_bmp = _index_bmp + 0;
                    }
                    
                    MapbarLog.i("当前显示数字为:"+(num+1));
                    drawableIcon = BitmapUtil.drawStr("" + (num+1)
                            , bmpPoiIcomfoucs, Color.WHITE, icodata[_index_bmp][0]
                            , Typeface.DEFAULT_BOLD
                            , icodata[_index_bmp][1],
                            icodata[_index_bmp][2]
                            , Bitmap.Config.ARGB_8888
                            , ((MapApplication)mapViewActivity.getApplication()).getDpi()); 
                    
                    if(state==STATE_SHOW_NUM) {
                        drawableIcon.setBounds(0, 
                                -drawableIcon.getIntrinsicHeight(), 
                                drawableIcon.getIntrinsicWidth(), 0);
                        curMarker.setMarker(drawableIcon);
                    }
                    else if(state==STATE_SHOW_NUM_NO) {
                        curMarker.setMarker(mPoiIconfoucs);
                    }
                    mMapPoisOverlay.setFocus(curMarker);
    
                    if (poi.getName() != null && !poi.getName().equals("")) {
                        mapViewActivity.showTip(curMarker);
                    }
                    // Stored coordinates are multiplied by 10 before the GeoPoint is built, the
                    // same conversion used in showPois and getPoiInfo.
                    GeoPoint ctrPt = new GeoPoint(poi.getLat() * 10, poi.getLon() * 10);
                    mMapController.animateTo(ctrPt);
                } else {
                    // Every other element gets the plain bitmap with its label, bounded so its
                    // bottom edge sits at y 0.
                    MMarker marker=mMapPoisOverlay.getMMarker(i);
                    int num = startPosition + i;
                  //Texture中包裹图标，显示的文字,为图标自有的属性
                    Drawable drawableIcon;
                    PointF iconTextPvoit;
                    String iconText;
                    int iconTextColor;

                    iconTextPvoit = new PointF(0.4f, 1.0f);
                    iconText = String.valueOf(num+1);
                    iconTextColor = Color.WHITE;
                    marker.mAnnot.setIconText(iconText, iconTextColor, iconTextPvoit);
                    int _index_bmp = getIndex(num);
                    if (((MapApplication) mapViewActivity.getApplicationContext()).getDpi() <= 160) {
                        _index_bmp = _index_bmp + 3;
                    } else {
                        _index_bmp = _index_bmp + 0;
                    }
                    
                    drawableIcon = BitmapUtil.drawStr("" + (num+1)
                            , bmpPoiIcom, Color.WHITE, icodata[_index_bmp][0]
                            , Typeface.DEFAULT_BOLD, icodata[_index_bmp][1],
                            icodata[_index_bmp][2]
                            , Bitmap.Config.ARGB_8888
                            , ((MapApplication)mapViewActivity.getApplication()).getDpi()); 
                    drawableIcon.setBounds(0, 
                            -drawableIcon.getIntrinsicHeight(), 
                            drawableIcon.getIntrinsicWidth(), 0);
                    
                    marker.setMarker(drawableIcon);
                }
            }
            // Reports the shown range, start to start + size, and the selected position to the
            // activity.
            mapViewActivity.updateListGuiderState(startPosition, startPosition + lPois.size(),
                    mPoiListPosition);
        }
    }

    /**
     * 显示POI
     */
    private void showPois() {
        // Rebuilds the overlay from lPois. Markers are only added here, so callers clean the
        // overlay first. Element i is selected when i equals mPoiListPosition - startPosition;
        // with startPosition 10 and position 12, element 2 is selected and labelled 13. A null
        // selected element ends the method early, so later markers are not added and the guider
        // state is not updated.
        MapbarLog.i("-----PoiViewController---showPois------");
        if(lPois != null){
            int size=lPois.size();
            Log.e(tag, "mPoiListPosition = "+mPoiListPosition);
            Log.e(tag, "startPosition = "+startPosition);
            Log.e(tag, "size = "+size);
        
            for (int i = 0; i < size; ++i) {
                Log.e(tag, "i = "+i);
                POIObject poi = lPois.get(i);
                Log.e(tag, "poi.getName() = "+poi.getName());
    
                // 如果当前的索引文件位置 就是要显示的POI点
                if (i == mPoiListPosition - startPosition) {
                    Log.e(tag, "poi = "+poi);
                    Log.e(tag, "选中i = "+i);
                    if(poi==null){
                        return;
                    }
                    int index_cur = i;
                    // 图标
                    Drawable drawableIcon;
    
                    // 传入的是当前显示的POI图标数字
                    int num = index_cur + startPosition + 1;
                    
                    // The selected icon uses id 2001 and carries its number as icon text only in
                    // STATE_SHOW_NUM.
                    GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
    
                    //为图标自有的属性
                    mIconInfo.iconId = 2001;
                    mIconInfo.iconPvoit = new PointF(0.4f, 1.0f);
    
                    //Texture中包裹图标，显示的文字,为图标自有的属性
                    if(state==STATE_SHOW_NUM) {
                        mIconInfo.iconText = String.valueOf(num);
                        mIconInfo.iconTextColor = Color.WHITE;
                        mIconInfo.iconTextPvoit = new PointF(0.45f, 0.4f);
                    }
                    
                    MMarker curMarker = new MMarker(poi, mIconInfo);
                    curMarker.startPosition = startPosition;
                    curMarker.mIndex = index_cur;
                    // Every list marker has its offsetY reduced by 7.
                    curMarker.offsetY -= 7;
                    curMarker.mIsDetailTip = isDetailShow;
                  // getIndex takes the zero-based num - 1, so labels 1-9 map to 0, 10-99 to 1 and
                  // larger labels to 2.
                  int _index_bmp = getIndex(num - 1);
            
                    if (((MapApplication) mapViewActivity.getApplicationContext()).getDpi() <= 160) {
                        _index_bmp = _index_bmp + 3;
                    } else {
                        _index_bmp = _index_bmp + 0;
                    }
                    //设置重叠点得效果
                  drawableIcon = BitmapUtil.drawStr("" + num
                            , bmpPoiIcomfoucs, Color.WHITE, icodata[_index_bmp][0],
                            Typeface.DEFAULT_BOLD
                            , icodata[_index_bmp][1],
                            icodata[_index_bmp][2]
                            , Bitmap.Config.ARGB_8888
                            , ((MapApplication)mapViewActivity.getApplication()).getDpi());
                    
                    // In STATE_SHOW_NUM the focus bitmap with the number painted on it becomes the
                    // marker; in STATE_SHOW_NUM_NO the plain focus drawable is used.
                    if(state==STATE_SHOW_NUM) {
                        drawableIcon.setBounds(0, 
                                -drawableIcon.getIntrinsicHeight(), 
                                drawableIcon.getIntrinsicWidth(), 0);
                        curMarker.setMarker(drawableIcon);
                    }
                    else if(state==STATE_SHOW_NUM_NO) {
                        curMarker.setMarker(mPoiIconfoucs);
                    }
                    // The marker is added before setFocus, so the overlay already holds the marker
                    // it focuses.
                    mMapPoisOverlay.addOverlay(curMarker);
                    mMapPoisOverlay.setFocus(curMarker);
    
    
                    if (poi.getName() != null && !poi.getName().equals("")) {
                        mapViewActivity.showTip(curMarker);
                    }
                    
                    GeoPoint ctrPt = new GeoPoint(poi.getLat() * 10, poi.getLon() * 10);
                    Log.e(tag, "Latitude = "+ctrPt.getLatitudeE6());
                    Log.e(tag, "Longitude = "+ctrPt.getLongitudeE6());
                    mMapController.animateTo(ctrPt);
                } else {
                    // 如果当前的索引文件位置 不是要显示的POI点
                    int num = i + startPosition + 1;
                    // Unselected markers always carry their number as icon text, with id 2000,
                    // whatever the state.
                    GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
                    //为图标自有的属性
                    mIconInfo.iconId = 2000;
                    mIconInfo.iconPvoit = new PointF(0.4f, 1.0f);
    
                    //Texture中包裹图标，显示的文字,为图标自有的属性
                    mIconInfo.iconText = String.valueOf(num);
                    mIconInfo.iconTextColor = Color.WHITE;
                    mIconInfo.iconTextPvoit = new PointF(0.45f, 0.4f);
    
                    MMarker marker = new MMarker(poi, mIconInfo);
                    marker.startPosition = startPosition;
                    marker.mIndex = i;
                    marker.offsetY -= 7;
                    marker.mIsDetailTip = isDetailShow;
                    
                    int _index_bmp = getIndex(num - 1);
                    
                    if (((MapApplication) mapViewActivity.getApplicationContext()).getDpi() <= 160) {
                        _index_bmp = _index_bmp + 3;
                    } else {
                        _index_bmp = _index_bmp + 0;
                    }
                    Drawable drawableIcon = BitmapUtil.drawStr("" + num
                            , bmpPoiIcom, Color.WHITE, icodata[_index_bmp][0]
                            , Typeface.DEFAULT_BOLD, icodata[_index_bmp][1],
                            icodata[_index_bmp][2]
                            , Bitmap.Config.ARGB_8888
                            , ((MapApplication)mapViewActivity.getApplication()).getDpi()); 
                    drawableIcon.setBounds(0, 
                            -drawableIcon.getIntrinsicHeight(), 
                            drawableIcon.getIntrinsicWidth(), 0);
                    
                    marker.setMarker(drawableIcon);
                    mMapPoisOverlay.addOverlay(marker);
                }
            }
            mapViewActivity.updateListGuiderState(startPosition, startPosition + lPois.size(),
                    mPoiListPosition);
        }
    }
    
    /**
     * Groups a zero-based index by the digit count of its one-based label: 0-8 give 0, 9-98 give
     * 1, and 99 and above give 2. Negative values give 0.
     */
    private int getIndex(int num){
        int index_id;
        if (num < 9) {
            index_id = 0;
        } else if (num >= 9 && num < 99) {
            index_id = 1;
        } else {
            index_id = 2;
        }
        return index_id;
    }
    
    
    /*
     * 定位并显示当前选中的POI
     */
    private void getPoiInfo() {
        // Route-mode refocus. mPoiListPosition is used directly as an index into lPois and into
        // the overlay, without subtracting startPosition. The marker is fetched only when the POI
        // has a name or address and the overlay is large enough; its tip is then shown and it is
        // focused. The map animates to the POI whenever the index is in range.
        POIObject curPoi =getCurPoi(lPois, mPoiListPosition);
        if (curPoi != null) {
            GeoPoint ctrPt = new GeoPoint(curPoi.getLat() * 10, curPoi.getLon() * 10);

            //得到该点的Mark
            MMarker curMarker = null;
            if ((Utils.isStrAvail(curPoi.getName()) 
                    || Utils.isStrAvail(curPoi.getAddress())) 
                    && (mPoiListPosition < mMapPoisOverlay.size())) {
                curMarker = mMapPoisOverlay.getMMarker(mPoiListPosition);
            }

            if(curMarker!=null) {
                curMarker.mIndex = mPoiListPosition;
                curMarker.mIsDetailTip = false;
                mapViewActivity.showTip(curMarker);
                mMapPoisOverlay.setFocus(curMarker);
            }

            mMapController.animateTo(ctrPt);
        }
        // The guider is updated even when the index falls outside the list.
        mapViewActivity.updateListGuiderState(startPosition, startPosition + lPois.size(),
                mPoiListPosition);
    }

    /**
     * 获得当前点为Poi点
     * 根据列表索引值
     * @param vPOIs 
     *               poi列表
     * @param position 
     *               poi在列表中的位置          
     * @return
     */
    private POIObject getCurPoi(List<POIObject> vPOIs, int position){
        // Returns null for a null list or for an index outside 0..size-1, rather than throwing.
        POIObject curPoi = null;
        if (vPOIs != null) {
            if (position >= 0 && position < vPOIs.size()) {
                curPoi = vPOIs.get(position);
            }
        }
        return curPoi;
    }

    /**
     * 当前的POI Index 在POI列表中的位置
     * 
     * @param position
     * @param isOnce
     */
    public void setListPosition(int position, boolean isOnce) {
        
        Log.e(tag, "position = "+position);
        mapViewActivity.getTipItemizedOverlay().setIsMyLocation(false);
        // With isOnce true, position is taken as absolute; otherwise it is relative to
        // startPosition, so 3 with startPosition 20 becomes 23. The value is not clamped.
        mPoiListPosition = isOnce ? position : position + startPosition;
        // List mode rebuilds every marker; route mode only refocuses.
        if(!isLineView){
            mMapPoisOverlay.clean();
            showPois();
        }else{
            getPoiInfo();
        }
    }

    /**
     * @return the mMapPoisOverlay
     */
    public MapPoiOverlay getMapPoiOverlay() {
        return mMapPoisOverlay;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<POIObject> getPois() {
        return lPois;
    }

    /**
     * Replaces only the list; startPosition and the selected position keep their values.
     */
    public void setPois(List<POIObject> lPois) {
        this.lPois = lPois;
    }

    /**
     * Reads a positional array: slot 0 is the POI list, 1 startPosition, 2 endPosition, 3
     * mPoiListPosition and 4 state. Fields past the array's length keep their values. A wrong
     * element type throws ClassCastException, and a null in an Integer slot throws
     * NullPointerException on unboxing.
     */
    public void setPois(Object[] poiData) {
        if (poiData.length > 0) {
            lPois = (List<POIObject>) poiData[0];
        }
        if (poiData.length > 1) {
            startPosition = (Integer) poiData[1];
        }
        if (poiData.length > 2) {
            endPosition = (Integer) poiData[2];
        }
        if (poiData.length > 3) {
            mPoiListPosition = (Integer) poiData[3];
        }
        if (poiData.length > 4) {
            state = (Integer)poiData[4];
        }
    }

    /**
     * @return the mMapController
     */
    public MapController getMapController() {
        return mMapController;
    }
    
    /**
     * Returns the bottom bounded bitmap of the given image.
     * @param balloon the drawabe to bound
     */
    protected static Drawable boundCenterBottom(Drawable balloon) {
      
        // Sets bounds so the drawable's left edge sits at x 0 and its bottom edge at y 0; a 30x40
        // image gets (0, -40, 30, 0). The given drawable is changed and returned, and a null
        // argument returns null.
        if (balloon != null) {
            balloon.setBounds(0, -balloon.getIntrinsicHeight(), balloon.getIntrinsicWidth(), 0);
            
        }
        return balloon;
    }
    
}
