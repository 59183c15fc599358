/*
 * Process-wide mutable statics with no locking: request headers read the identifiers, and timing
 * code keeps running totals, from which an average is totalElapsed / sampleCount.
 */
package com.ellaza.android.maps.util;

/**
 * 设备信息（请求头和User-Agent用）及联网耗时统计
 */
public class DeviceInfo {
	public static String imei = "";
	public static String mv = Configs.MAPLET_VERSION;
	public static String extraId = "";

	/** 请求耗时（毫秒）：最小值为0表示还没有样本 */
	public static int minElapsed;
	public static int maxElapsed;
	public static int totalElapsed;
	public static int sampleCount;
}
