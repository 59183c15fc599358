/*
 * Runs at most one service-page HTTP request at a time through static state. loadServiceUrl starts
 * a gzip POST with one-hour caching only while no request is marked running. sotpHttp clears that
 * mark and cancels the current request.
 */
package com.ellaza.android.mapbarmap1.service;

import android.content.Context;

import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.net.HttpHandler;

/**
 * 专门用于接口的http请求
 */
public class WebViewNetUtil {
	private static boolean isRunning = false;
	private static HttpHandler http;

	public static void loadServiceUrl(String url,Context mContext,
			HttpHandler.HttpHandlerListener listener) {
		// A call made while the flag is set is dropped rather than queued.
		if (!isRunning) { 
			isRunning = true;
			http = new MapHttpHandler(mContext);
			http.setRequest(url, HttpHandler.HttpRequestType.POST);
			http.setCache(HttpHandler.CacheType.ONE_HOUR);
			http.setGzip(true);
			http.setHttpHandlerListener(listener);
			http.execute();
		}
	}
	/**
	 * 停止异步线程
	 */
	public static void sotpHttp(){
		isRunning = false;
		if(http!=null){
			http.cancel(true);
		}
	}
}
