/*
 * Stand-in for the NetEase weibo service (t.163.com; not part of the app): OAuth 1.0 through
 * OAuthHandler (the callback is given on the authorisation page), and posting a status with or
 * without a picture.
 */
package stubserver;

import java.io.IOException;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

class WangyiWeiboHandler extends OAuthHandler {
	WangyiWeiboHandler() {
		super("/oauth/request_token", "/oauth/authenticate", "/oauth/access_token");
	}

	void api(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (!path.equals("/statuses/update.json") && !path.equals("/statuses/upload.json")) {
			StubServer.reply(ex, 404, "{\"error\":\"no such api\"}");
			return;
		}
		String status = p.get("status");
		if (status == null || status.length() == 0 || (path.endsWith("upload.json") && !p.containsKey("pic"))) {
			StubServer.reply(ex, 400, "{\"error\":\"status is empty\"}");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(serial.incrementAndGet()));
		o.addProperty("text", status);
		o.addProperty("created_at", date());
		StubServer.reply(ex, 200, o.toString());
	}
}
