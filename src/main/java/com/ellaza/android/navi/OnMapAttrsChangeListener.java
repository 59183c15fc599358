package com.ellaza.android.navi;

import com.ellaza.android.maps.MapView;

/**
 * 地图各种事件监控
 **/
public abstract interface OnMapAttrsChangeListener extends
		MapView.OnMapAttrsChangeListener {

}
