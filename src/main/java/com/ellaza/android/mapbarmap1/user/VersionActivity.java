/*
 * Shows an HTML help page bundled in the app's assets inside a WebView and fills in the app
 * version through a JavaScript bridge. onCreate enables JavaScript and registers a JSInterface
 * under the name js and a MyWebViewClient, then loads the page. Page script can call
 * js.setVersion, which loads a javascript: URL calling the page's changeVersion with
 * "version,company". MyWebViewClient shows a loading dialog when a page starts and dismisses it
 * when it finishes, the two sharing the pd field. tel and mailto links go to the dialer or a mail
 * app, and Back walks the WebView history before leaving the screen.
 */
package com.ellaza.android.mapbarmap1.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 列表点击关于后的版本页面
 */
public class VersionActivity extends MapJumpActivity {

	/** 消息队列 */
	private Handler handler = new Handler();

	/**
	 * Shows the asset page, receives the javascript: call from setVersion and supplies the history
	 * that the Back key walks.
	 */
	private WebView webView;

	/**
	 * Loading dialog shared by onPageStarted and onPageFinished; it is replaced on each page start
	 * and is null until the first one.
	 */
	private ProgressDialog pd;

	MapApplication app;
	
	private static String URL = "file:///android_asset/mobile_help.html";
	
	private Button btn_return;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is parsed from its string form; below Honeycomb the normal menu is
		// built, and from Honeycomb on false is returned so no options menu appears.
		return Integer.parseInt(Build.VERSION.SDK) < android.os.Build.VERSION_CODES.HONEYCOMB ? super.onCreateOptionsMenu(menu) : false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_version);
		app = (MapApplication)getApplicationContext();
		webView = (WebView) findViewById(R.id.webView);
		btn_return = (Button) findViewById(R.id.btn_return);
		app.getVersion();
		WebSettings webSettings = webView.getSettings();
        // JavaScript is needed both for page script to reach the js bridge and for the javascript:
        // URL that setVersion loads.
        webSettings.setJavaScriptEnabled(true);
        
        // Registered before loadUrl, because objects added to a WebView only reach page script on
        // the next page load.
        webView.addJavascriptInterface(new JSInterface(),"js");       
        
        webView.setWebViewClient(new MyWebViewClient());
        
        webView.loadUrl(URL);
		//自定义退出按钮
		btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack(VersionActivity.this);
			}
		});
	}
	
	/**为js提供的接口
	 */
	private class JSInterface{
		public void setVersion(){
			String version=app.getVersion();
			String xCompanyDefaultId = "ni";
			final String versionCharSequence=version+",";
			String company = null;
			if(xCompanyDefaultId.equals("ni")){
				company=getString(R.string.map_layout_version_tv_company2);
			}else if(xCompanyDefaultId.equals("emg")){
				company=getString(R.string.map_layout_version_tv_company4);
			}
			// The page receives a single argument, formatted as "<version>,<company>". The bridge
			// runs on its own thread, so the web view is called on the UI thread.
			final String versionText = versionCharSequence + company;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:changeVersion('" + versionText + "')");
				}
			});
		}
	}
	
	private class MyWebViewClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// No dialog is made for a disabled view or a finishing activity, where showing one can
			// fail; a dialog still open from an earlier start is dismissed first so redirects
			// don't stack dialogs.
			if(view.isEnabled()&& !isFinishing()){
				try {
					if(pd != null && pd.isShowing()){
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pd = DialogUtil.dialogProgress(VersionActivity.this, getString(R.string.mapview_loading));
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				// The dismiss is wrapped because the dialog's window may already be gone; errors
				// are only printed.
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading tel and mailto links. ACTION_DIAL
			// fills in the number without placing a call; ACTION_SENDTO throws when no mail app
			// exists, and a toast is shown instead. Other URLs use the default handling, which
			// lets the WebView load them.
			if(url != null && (url.startsWith("tel") || url.startsWith("mailto") )){
				if(url != null && url.startsWith("tel")){
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					startActivity(intent);
				}
				if(url != null && url.startsWith("mailto")){
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
						startActivity(intent);						
					} catch (Exception e) {
						DialogUtil.showToast(VersionActivity.this, "未检测到Email客户端");
					}
				}
				return true;
			}else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first steps through the WebView's history and only leaves the activity when there
		// is none; both Back paths return true so the key counts as handled, and other keys get
		// the default handling.
		if((keyCode==android.view.KeyEvent.KEYCODE_BACK)&&webView.canGoBack()){  
			webView.goBack();         //goBack()表示返回WebView的上一页面  
			
		}  else if((keyCode==android.view.KeyEvent.KEYCODE_BACK)&&!webView.canGoBack()){
			super.goBack(this);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the MapbarExternal.onResume call in onResume.
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
	
	
}
