/*
 * A FrameLayout subclass adding no behaviour; the two constructors let it be built in code or
 * inflated from XML.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 地图页的拖动层(MapBaseActivity 中的字段)。
 */
public class MDragLayer extends FrameLayout {

	public MDragLayer(Context context) {
		super(context);
	}

	public MDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
