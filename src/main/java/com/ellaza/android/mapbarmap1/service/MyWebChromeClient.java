/*
 * Tracks page-load progress in a static flag and copies each received page title onto the owning
 * activity's title. Because ISLOADING is static, every instance shares it, so the last progress
 * reported by any WebView wins.
 */
package com.ellaza.android.mapbarmap1.service;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页加载进度: 进度未到100时ISLOADING为true, 返回键据此决定后退方式。
 * ServiceWebActivity 与 UserWebActivity 共用。
 */
public class MyWebChromeClient extends WebChromeClient {
	public static boolean ISLOADING = false;
	private Activity mActivity;

	public MyWebChromeClient(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only a full 100 counts as loaded; 99 keeps ISLOADING true.
		ISLOADING = newProgress < 100;
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		mActivity.setTitle(title);
	}
}
