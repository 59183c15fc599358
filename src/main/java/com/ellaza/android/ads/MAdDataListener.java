package com.ellaza.android.ads;

/**
 * MAdDataManager 的广告数据监听者(广告条)。
 */
public interface MAdDataListener {
	/** 开始获取广告数据 */
	void startFreshData();

	/** 广告数据已更新, 可以重建显示 */
	void finishFreshData();

	/** 广告条当前是否可见; 不可见的只停止动画, 不更新 */
	boolean isAdViewVisible();

	void stopAnimation();
}
