package com.ellaza.android.scanner;

import com.ellaza.android.MPoiObject;

import java.util.Vector;

/**
 * 雷达视图(MTriangleView)的结果监听
 */
public interface MResultListener {

    /** 视野内的POI改变 */
    void onResultChanged(Vector<MPoiObject> pois);

    /** 点中了某个POI */
    void onTapToItem(MPoiObject poi);
}
