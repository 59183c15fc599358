/*
 * A ListView subclass with no added behaviour; its two constructors allow creation from code or
 * layout XML.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 详情页与导航输入页中的列表。
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
