/*
 * Plain holder with public fields and no logic; whoever fills it sets each field directly.
 */
package com.ellaza.android.maps.vector;

import android.graphics.PointF;

/**
 * 标注图标信息：图标id、锚点、图标上的文字及气泡锚点
 */
public class GLAnnotIconInfo {
	public int iconId;
	public PointF iconPvoit;
	public String iconText;
	public int iconTextColor;
	public PointF iconTextPvoit;
	public PointF tipPvoit;
}
