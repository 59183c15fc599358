/*
 * Hosts a full-screen WebView built by LayoutManager.Web and loads the address passed in the
 * intent extra.
 */
package com.ellaza.android.share.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.android.share.constant.Configs;

/**
 * 微博授权页面：在网页中打开授权地址（Configs.INTENT_WEB）。网页转到应用的回调地址
 * （weibo4android:、qqweibo4android:、wangyiweibo4android: 等非 http 地址）时，
 * 把该地址交回分享编辑界面（其 onNewIntent 完成绑定），并关闭本页。
 */
public class OutsideRenrenAuthorizationAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutManager.Web web = new LayoutManager(this).new Web();
		setContentView(web.create());
		WebView webView = web.mwebView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Ordinary web pages load in place. Any other scheme is taken as the callback and
				// is never loaded.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				Intent intent = new Intent(OutsideRenrenAuthorizationAct.this, ShareEditActivity.class);
				intent.setData(Uri.parse(url));
				// CLEAR_TOP together with SINGLE_TOP reuses the running edit screen and delivers
				// the address to its onNewIntent instead of opening a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				// Returning true tells the WebView that this load was handled here.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra(Configs.INTENT_WEB));
	}
}
