package com.ellaza.android.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.constant.TokenStore;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareEditActivityTest {

	/** Lets the main looper run until the next activity is started (or 10 s pass). */
	private static Intent nextStarted() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void bindsSinaAccountAndPostsStatus() throws Exception {
		StubServer.start();
		Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class);
		share.putExtra("SHARE_CONFIGS", Configs.FROM_SINA_WEIBO);
		share.putExtra(Configs.EXTRA_CONTENT, "王府井 好地方");
		ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class, share).setup();
		ShareEditActivity activity = edit.get();
		assertNull(TokenStore.fetchSinaWeibo(activity).getToken());

		// 请求令牌之后打开授权页
		Intent authorise = nextStarted();
		assertEquals(OutsideRenrenAuthorizationAct.class.getName(), authorise.getComponent().getClassName());
		String url = authorise.getStringExtra(Configs.INTENT_WEB);
		assertTrue(url, url.startsWith("http://t.sina.com.cn/oauth/authorize?oauth_token="));
		OutsideRenrenAuthorizationAct page = Robolectric.buildActivity(OutsideRenrenAuthorizationAct.class, authorise)
				.setup().get();
		WebView web = webView(page.getWindow().getDecorView());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// 用户在授权页同意（浏览器的那一步），网页转到应用的回调地址
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String callback = c.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("weibo4android://CallBackActivity?"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(page.isFinishing());
		Intent back = nextStarted();
		assertEquals(callback, back.getDataString());

		// 分享界面用 verifier 换取访问令牌并保存
		edit.newIntent(back);
		for (int i = 0; i < 500 && !activity.share_content_edit.share_edit_sub_commit.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(TokenStore.fetchSinaWeibo(activity).getToken());
		assertEquals("1000001", TokenStore.fetchSinaWeibo(activity).getUid());
		assertEquals("新浪微博登陆成功", ShadowToast.getTextOfLatestToast());

		StubServer.clearReceived();
		activity.share_content_edit.share_edit_sub_commit.performClick();
		for (int i = 0; i < 500 && !"新浪微博分享成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("新浪微博分享成功", ShadowToast.getTextOfLatestToast());
		List<StubServer.Received> posts = StubServer.received("t.sina.com.cn");
		assertEquals("/statuses/update.json", posts.get(0).uri);
		String body = new String(posts.get(0).body, "UTF-8");
		assertTrue(body, body.contains("status=%E7%8E%8B%E5%BA%9C%E4%BA%95%20%E5%A5%BD%E5%9C%B0%E6%96%B9"));
		assertTrue(posts.get(0).headers.get("Authorization").get(0)
				.contains("oauth_token=\"" + TokenStore.fetchSinaWeibo(activity).getToken() + "\""));
	}

	@Test
	public void logsIntoRenrenAndPostsStatus() throws Exception {
		StubServer.start();
		StubServer.clearReceived();
		Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class);
		share.putExtra("SHARE_CONFIGS", Configs.FROM_RENREN_SNS);
		share.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 21);
		share.putExtra(Configs.EXTRA_CONTENT, "去王府井");
		ShareEditActivity activity = Robolectric.buildActivity(ShareEditActivity.class, share).setup().get();
		// the Renren sign-in lets the user in, then the send button posts the status
		for (long end = System.currentTimeMillis() + 30000; !activity.share_content_edit.share_edit_sub_commit.isEnabled()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.share_content_edit.share_edit_sub_commit.performClick();
		for (long end = System.currentTimeMillis() + 30000; !"人人分享成功".equals(ShadowToast.getTextOfLatestToast())
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("人人分享成功", ShadowToast.getTextOfLatestToast());
		List<StubServer.Received> sent = StubServer.received("api.renren.example");
		String body = new String(sent.get(sent.size() - 1).body, "UTF-8");
		assertTrue(body, body.contains("status=%E5%8E%BB%E7%8E%8B%E5%BA%9C%E4%BA%95"));
	}
}
