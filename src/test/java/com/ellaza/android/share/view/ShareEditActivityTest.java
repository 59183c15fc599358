/*
 * Tests ShareEditActivity, reached the way a user does: a POI detail's share button, then a row in
 * ShareDialogActivity, which starts the editor. The Sina test walks the OAuth flow: request token,
 * authorise page in a WebView, a 302 redirect to the app's callback URI, and the token exchange.
 * It then posts a status and inspects what StubServer received. The Renren tests wait for the
 * editor's own login, then check the posted parameters. The waits idle the main looper and sleep
 * between rounds, because network work finishes off the main thread and posts its results back.
 */
package com.ellaza.android.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.search.POIDetailActivityTest;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.constant.TokenStore;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareEditActivityTest {

	/** Lets the main looper run until the next activity is started (or 10 s pass). */
	private static Intent nextStarted() throws InterruptedException {
		// 500 rounds of 20 ms give about 10 s; each round idles the main looper so that posted
		// activity starts happen. Returns null when none comes.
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

	/**
	 * Depth-first search of the view tree for the first WebView; the loop body never runs for a
	 * view that is not a ViewGroup.
	 */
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

	/**
	 * The link sent with the shared text; posted statuses must end with it, although the edit
	 * field does not show it.
	 */
	private static final String LINK = "http://www.maps.example/maps?q=39.90536,116.31373(%E9%B8%BF%E8%BF%90%E9%85%92%E5%AE%B6)&z=14&isCust=0";

	/** A map POI's detail, its share button, then the share dialog's row: the editor that row opens. */
	private static ActivityController<ShareEditActivity> editorFromDetail(String row) {
		POIDetailActivity detail = POIDetailActivityTest.open(POIDetailActivityTest.place("100070", "鸿运酒家",
				"西城区安定路109号", "010-66000872", 11631373, 3990536), false);
		detail.findViewById(R.id.iv_share_friend).performClick();
		// The share dialog is built from the intent that the share button started.
		ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The row is picked by its visible text, such as 分享到新浪微博 or 分享到人人网.
		ShareDialogActivityTest.row(dialog.getWindow().getDecorView(), row).performClick();
		return Robolectric.buildActivity(ShareEditActivity.class, shadowOf(dialog).getNextStartedActivity()).setup();
	}

	/** Types the text into the edit field, sends it and waits for the answer's toast. */
	private static String send(ShareEditActivity activity, String text) throws InterruptedException {
		activity.share_content_edit.edit_share_content_text.setText(text);
		// Old toasts are cleared so the loop below waits for the answer to this send, not an
		// earlier one.
		ShadowToast.reset();
		activity.share_content_edit.share_edit_sub_commit.performClick();
		// Up to 1500 rounds of 20 ms (30 s) for a toast containing 分享; String.valueOf turns a
		// missing toast into "null" instead of throwing.
		for (int i = 0; i < 1500 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("分享"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindsSinaAccountAndPostsStatus() throws Exception {
		StubServer.start();
		ActivityController<ShareEditActivity> edit = editorFromDetail("分享到新浪微博");
		ShareEditActivity activity = edit.get();
		// the field shows the caller's text without its link
		assertEquals(activity.getString(R.string.share_preface) + "\n鸿运酒家\n\n",
				activity.share_content_edit.edit_share_content_text.getText().toString());
		// No Sina token is stored before the binding flow runs.
		assertNull(TokenStore.fetchSinaWeibo(activity).getToken());

		// 请求令牌之后打开授权页
		Intent authorise = nextStarted();
		assertEquals(OutsideRenrenAuthorizationAct.class.getName(), authorise.getComponent().getClassName());
		String url = authorise.getStringExtra(Configs.INTENT_WEB);
		// A request token has been obtained, since the authorise URL carries it as oauth_token.
		assertTrue(url, url.startsWith("http://t.sina.com.cn/oauth/authorize?oauth_token="));
		OutsideRenrenAuthorizationAct page = Robolectric.buildActivity(OutsideRenrenAuthorizationAct.class, authorise)
				.setup().get();
		WebView web = webView(page.getWindow().getDecorView());
		// The authorisation page loads exactly the URL it was given.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// 用户在授权页同意（浏览器的那一步），网页转到应用的回调地址
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read directly.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String callback = c.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("weibo4android://CallBackActivity?"));
		// The page's WebViewClient claims the callback URL, finishes the page and starts an
		// activity whose data is that URL.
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
		// The uid comes from the server's access-token answer.
		assertEquals("1000001", TokenStore.fetchSinaWeibo(activity).getUid());
		assertEquals("新浪微博登陆成功", ShadowToast.getTextOfLatestToast());

		// what the user typed is posted, with the link cut off for showing
		StubServer.clearReceived();
		assertEquals("新浪微博分享成功", send(activity, "我在鸿运酒家，菜不错"));
		List<StubServer.Received> posts = StubServer.received("t.sina.com.cn");
		assertEquals("/statuses/update.json", posts.get(0).uri);
		// The posted status is the typed text with LINK appended, form-encoded as UTF-8.
		assertEquals("status=我在鸿运酒家，菜不错" + LINK, URLDecoder.decode(new String(posts.get(0).body, "UTF-8"), "UTF-8"));
		// The post is signed with the access token that was just stored.
		assertTrue(posts.get(0).headers.get("Authorization").get(0)
				.contains("oauth_token=\"" + TokenStore.fetchSinaWeibo(activity).getToken() + "\""));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void thePictureIsSixtyDipsOnADenseScreen() throws Exception {
		StubServer.start();
		ShareEditActivity activity = editorFromDetail("分享到新浪微博").get();
		assertEquals(120, activity.share_content_edit.share_image.getLayoutParams().width);
	}

	@Test
	public void evaluatesAMapPlaceOnRenrenWithTheTypedCommentOrTheDefault() throws Exception {
		StubServer.start();
		ShareEditActivity activity = editorFromDetail("分享到人人网").get();
		// not logged in yet: the editor logs in first
		for (int i = 0; i < 1500 && !activity.share_content_edit.share_edit_sub_commit.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		StubServer.clearReceived();
		assertEquals("人人分享成功", send(activity, "菜量很足"));
		String body = new String(StubServer.received("api.renren.example").get(0).body, "UTF-8");
		// The evaluation is posted against the POI's id, 100070, as the first parameter.
		assertTrue(body, body.startsWith("pid=100070&"));
		// Enclosing the value in & on both sides checks the whole message parameter: typed text
		// plus LINK.
		assertTrue(body, body.contains("&message=" + URLEncoder.encode("菜量很足" + LINK, "UTF-8") + "&"));

		// an emptied field posts the default tag
		StubServer.clearReceived();
		assertEquals("人人分享成功", send(activity, ""));
		body = new String(StubServer.received("api.renren.example").get(0).body, "UTF-8");
		// With an empty field the message parameter is the default tag alone.
		assertTrue(body, body.contains("&message=" + URLEncoder.encode("#图吧分享#", "UTF-8") + "&"));
	}

	@Test
	public void logsIntoRenrenAndPostsStatus() throws Exception {
		StubServer.start();
		StubServer.clearReceived();
		// Built directly rather than through the share dialog: the editor gets the Renren source,
		// share type 21 and preset content.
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
		assertEquals("人人分享成功", send(activity, "去王府井"));
		List<StubServer.Received> sent = StubServer.received("api.renren.example");
		// Login requests come first, so the last request received is the status post.
		String body = new String(sent.get(sent.size() - 1).body, "UTF-8");
		assertTrue(body, body.contains("status=%E5%8E%BB%E7%8E%8B%E5%BA%9C%E4%BA%95"));
	}
}
