/*
 * Called once when a download finishes; implementers must check for null before using the result.
 */
package com.ellaza.android.maps.util;

/**
 * 下载结束回调，result为下载结果（失败为null）
 */
public interface DownloadCallback {
	void downloadEnd(Object result);
}
