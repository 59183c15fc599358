/*
 * Routes user-center link clicks back into the same WebView through the activity. Each new URL
 * resets the back-key mode and starts the activity's timer; a finished page cancels the timer and
 * hides the progress bar and loading text; an error cancels the timer and loads the bundled error
 * page.
 */
package com.ellaza.android.mapbarmap1.user;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用户中心网页的客户端(service.MyWebViewClient 的对应类): 链接在本WebView中打开并计时,
 * 加载完成后隐藏加载提示, 出错时显示错误页。
 */
public class MyWebViewClient extends WebViewClient {

	private UserWebActivity mActivity;

	public MyWebViewClient(UserWebActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("geo")) {
			// geo链接交由WebView自行处理
			return false;
		}
		// 加载新链接时将返回键的状态重置为使用安卓的返回键
		MapbarJavaScript.useAndroidGoBack = MapbarJavaScript.BACKBYANDROID;
		// The timer starts before loading begins, so the cancel in onPageFinished or
		// onReceivedError comes after it.
		mActivity.doTimeTask(url);
		view.loadUrl(url);
		// Returning true tells the WebView this method has handled the URL itself.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mActivity.cancelTimeTask();
		mActivity.getPb_webview().setVisibility(View.GONE);
		mActivity.getTv_loading().setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mActivity.cancelTimeTask();
		MapbarJavaScript.useAndroidGoBack = MapbarJavaScript.BACKBYANDROID;
		view.loadUrl("file:///android_asset/error.html");
	}
}
