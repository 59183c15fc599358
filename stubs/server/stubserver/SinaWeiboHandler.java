/*
 * Stand-in for the Sina weibo service (t.sina.com.cn; not part of the app): OAuth 1.0a through
 * OAuthHandler, the signed-in user, and posting a status with or without a picture.
 */
package stubserver;

import java.io.IOException;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Answers users/show.json with one fixed user whatever uid or screen_name is asked for, unlike
 * Sina Weibo, which returns the requested user.
 */
class SinaWeiboHandler extends OAuthHandler {
	SinaWeiboHandler() {
		super("/oauth/request_token", "/oauth/authorize", "/oauth/access_token");
	}

	void api(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		JsonObject o = new JsonObject();
		if (path.equals("/users/show.json")) {
			o.addProperty("id", USER_ID);
			o.addProperty("screen_name", SCREEN_NAME);
			o.addProperty("profile_image_url", "http://t.sina.com.cn/head/" + USER_ID + ".png");
		} else if (path.equals("/statuses/update.json") || path.equals("/statuses/upload.json")) {
			String status = p.get("status");
			if (status == null || status.length() == 0 || (path.endsWith("upload.json") && !p.containsKey("pic"))) {
				StubServer.reply(ex, 400, "{\"error_code\":400,\"error\":\"40012:Error: content is null!\"}");
				return;
			}
			o.addProperty("id", serial.incrementAndGet());
			o.addProperty("text", status);
			o.addProperty("created_at", date());
		} else {
			StubServer.reply(ex, 404, "{\"error\":\"no such api\"}");
			return;
		}
		StubServer.reply(ex, 200, o.toString());
	}
}
