/*
 * Callback that receives the engine's MapLabel when a map label is clicked; MapView calls it after
 * OnLabelListener.
 */
package com.ellaza.android.maps;

import com.ellaza.map.MapLabel;

/**
 * 地图标签点击监听
 */
public interface OnLabelClickListener {
	void onLabelClick(MapLabel label);
}
