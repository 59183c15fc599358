/*
 * Stand-in for the Tencent weibo service (open.t.qq.com; not part of the app): OAuth 1.0a through
 * OAuthHandler, the signed-in user's account, and posting with or without a picture. Like the
 * service, API errors are answered with HTTP 200 and a non-zero "ret".
 */
package stubserver;

import java.io.IOException;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

class TencentWeiboHandler extends OAuthHandler {
	TencentWeiboHandler() {
		super("/cgi-bin/request_token", "/cgi-bin/authorize", "/cgi-bin/access_token");
	}

	@Override
	void unauthorised(HttpExchange ex) throws IOException {
		StubServer.reply(ex, 200, "{\"data\":null,\"errcode\":0,\"msg\":\"check sign error\",\"ret\":3}");
	}

	void api(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		JsonObject data = new JsonObject();
		if (path.equals("/api/user/info")) {
			data.addProperty("name", "user" + USER_ID);
			data.addProperty("nick", SCREEN_NAME);
			data.addProperty("head", "http://open.t.qq.com/head/" + USER_ID);
		} else if (path.equals("/api/t/add") || path.equals("/api/t/add_pic")) {
			String content = p.get("content");
			if (content == null || content.length() == 0 || (path.endsWith("add_pic") && !p.containsKey("pic"))) {
				StubServer.reply(ex, 200, "{\"data\":null,\"errcode\":1,\"msg\":\"error content\",\"ret\":1}");
				return;
			}
			data.addProperty("id", String.valueOf(serial.incrementAndGet()));
			data.addProperty("time", System.currentTimeMillis() / 1000);
		} else {
			StubServer.reply(ex, 404, "{\"data\":null,\"errcode\":0,\"msg\":\"no such api\",\"ret\":4}");
			return;
		}
		JsonObject o = new JsonObject();
		o.add("data", data);
		o.addProperty("errcode", 0);
		o.addProperty("msg", "ok");
		o.addProperty("ret", 0);
		StubServer.reply(ex, 200, o.toString());
	}
}
