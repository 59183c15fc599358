/*
 * Handles web-view navigation for ServiceWebActivity. geo links are left to the WebView, links
 * carrying guid= lose that parameter and open in an external app, and every other link has od=0_0
 * and ver=2_1_1 forced into its query and is fetched through WebViewNetUtil with this client as
 * listener. onResponse then loads the fetched HTML with webUrl as base, so relative links resolve
 * and the next click comes back here. Failures load the bundled error page, and both paths reset
 * MapbarJavaScript.useAndroidGoBack.
 */
package com.ellaza.android.mapbarmap1.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.android.net.HttpHandler;

/**
 * 一个WEBView的客户端,默认的点击本页面加载链接,加载下一个页面的时候仍然是在WEBView里面打开的,如果不另写一个就会是
 * 开启一个WEBVIEW来打开下一个页面的链接
 */
public class MyWebViewClient extends WebViewClient implements HttpHandler.HttpHandlerListener{
	
	private ServiceWebActivity mActivity;
	
	public MyWebViewClient(ServiceWebActivity activity) {
		this.mActivity=activity;
	}
	/**
	 * Last rewritten URL; it must be set before loadServiceUrl because onResponse uses it as both
	 * base and history URL.
	 */
	String webUrl = "";

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if(url != null &&url.startsWith("geo")){
			// geo链接交由WebView自行处理
			return false;
		}else if(url != null &&url.contains("guid=")){
			// 去掉url中的guid参数
			String _url = url.substring(url.indexOf("guid="));
			if(_url.indexOf('&')!=-1){
				_url = _url.substring(_url.substring(0,_url.indexOf('&')).length()+1,_url.length());
				url = url.substring(0,url.indexOf("guid="))+_url;
			}else{
				url = url.substring(0,url.indexOf("guid=")-1);
			}
			// 使用系统程序打开链接
			Uri u = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW,u); 
			mActivity.startActivity(it);
		} else {
			//加载新链接时将返回键的状态重置为使用安卓的返回键
			MapbarJavaScript.useAndroidGoBack=MapbarJavaScript.BACKBYANDROID;
			
			// 检测od字段，若无或不为0_0时，设置为0_0
			String strOD = "od=0_0";
			// A wrong value is replaced, e.g. "p?od=1_2&x=1" becomes "p?od=0_0&x=1". A missing one
			// is appended with '?' or '&', e.g. "p" becomes "p?od=0_0" and then
			// "p?od=0_0&ver=2_1_1" after the version step.
			if (url != null && !url.contains(strOD)) {
				if (url.contains("od=")) {  //错误的OD参数
					String OldOD = url.substring(url.indexOf("od="));
					if (OldOD.contains("&")){
						OldOD = OldOD.substring(0, OldOD.indexOf("&"));
					}
					if (!strOD.equals(OldOD)){
						url = url.replace(OldOD, strOD);
					}
				}else {
					
					if (url.contains("?")){
						url = url + "&" + strOD;
					}else{
						url = url + "?" + strOD;
					}
				}
			}
			// 检测ver字段，若无或不为2_1_1时，设置为2_1_1
			String strVer = "ver=2_1_1";
			if (url != null && !url.contains(strVer)) {
				
				if (url.contains("ver=")) {  //错误的版本信息
					String OldVer = url.substring(url.indexOf("ver="));
					if (OldVer.contains("&")){
						OldVer = OldVer.substring(0, OldVer.indexOf("&"));
					}
					if (!strVer.equals(OldVer)){
						url = url.replace(OldVer, strVer);
					}
				}else {
					
					if (url.contains("?")){
						url = url + "&" + strVer;
					}else{
						url = url + "?" + strVer;
					}
				}
			}
			// The WebView's own load is stopped, and the page arrives later through onResponse
			// instead.
			view.stopLoading();
			webUrl = url;
			WebViewNetUtil.loadServiceUrl(url, mActivity,this);
		}

	
		// 返回true表示已自行处理该链接
		return true;
	}

	public void onExceededDatabaseQuota(final String url,
			final String databaseIdentifier, final long currentQuota,
			final long estimatedSize, final long totalUsedQuota,
			final WebStorage.QuotaUpdater quotaUpdater) {
		// Grants a fixed quota of 200*1024+1, ignoring estimatedSize.
		quotaUpdater.updateQuota(200*1024 + 1);
	}
	
	@Override
	public void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(final WebView view, final String url) {
		super.onLoadResource(view, url);
	}



	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Same cleanup as a failed response: the fetch is stopped, back handling returns to
		// Android, and the error page is shown.
		WebViewNetUtil.sotpHttp();
		MapbarJavaScript.useAndroidGoBack=MapbarJavaScript.BACKBYANDROID;
		view.loadUrl("file:///android_asset/error.html");
		
	}

	@Override
	public void onResponse(int status_code, String msg, byte[] data) {
		if(status_code==200){
			//加载成功
			String datas = "";
			try {
				// If decoding fails, datas stays "" and an empty page is loaded.
				datas = new String(data,"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			 mActivity.wv_myWebView.loadDataWithBaseURL(webUrl, datas, "text/html", "UTF-8",webUrl);
		}else{
			// Any status other than 200 shows the bundled error page.
			MapbarJavaScript.useAndroidGoBack=MapbarJavaScript.BACKBYANDROID;
			mActivity.wv_myWebView.loadUrl("file:///android_asset/error.html");
		}
		// Runs after both success and failure.
		WebViewNetUtil.sotpHttp();
	}
	
}
