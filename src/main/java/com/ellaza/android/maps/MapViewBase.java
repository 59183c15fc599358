/*
 * Abstract ViewGroup that engine classes hold instead of MapView. It gives them the listener types
 * and the single sendListenerMsg callback, which MapView implements by posting to its handler.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 地图控件的基类，Camera3D、GLMapRenderer等引擎对象通过它回调地图控件。
 */
public abstract class MapViewBase extends ViewGroup {

	/**
	 * 地图加载事件监听器，由MapActivity.onLoadListener()提供。
	 */
	public interface OnLoadListener {
		/** 首帧绘制完成 */
		void onInitialized(boolean success);

		void onCanCoverCenter(boolean canCoverCenter);

		/** 点击了地图上的标注 */
		void onAnnotationClicked(String name, int x, int y, int type);
	}

	/**
	 * 地图标签点击监听器，收到被点击标签的位置和名称。
	 */
	public interface OnLabelListener {
		/**
		 * MapView fills this from the hit label: the label's position, its strLabel as name, and
		 * its type.
		 */
		void onLabel(GeoPoint point, String name, int type);
	}

	public MapViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Camera3D calls this on every change: type 0 heading, 1 elevation, 2 zoom level, 3 centre
	 * moved. It may come from any thread.
	 */
	abstract void sendListenerMsg(int type, int value);
}
