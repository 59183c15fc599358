/*
 * Stand-in for the member centre's web pages (not part of the app): passport.navmap.example,
 * which UserWebActivity shows. Plain login and registration forms over the user store of
 * UserStore; the answer of ajax/?a=login (and of a=reg) greets the user by name and hands the
 * user to the app through the page's bridge, mapbar.saveUserInfo(name, uid), and sets a session
 * cookie, so the base page then shows the logged-in member centre.
 */
package stubserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class PassportPages implements HttpHandler {
	private static final String BASE = "/mobile/1_0_1/";
	private static final String COOKIE = "passport_user";

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = StubServer.params(ex);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		if (!path.startsWith(BASE)) {
			StubServer.reply(ex, 404, "no " + path);
			return;
		}
		String page = path.substring(BASE.length());
		String body;
		if (page.startsWith("ajax") && "login".equals(p.get("a"))) {
			UserStore.User u = UserStore.find(p.get("username"), null);
			body = u != null && UserStore.matches(u, p.get("password")) ? loggedIn(ex, u)
					: "<p>用户名或密码错误</p>" + loginForm();
		} else if (page.startsWith("ajax") && "reg".equals(p.get("a"))) {
			Map<String, String> reg = new HashMap<String, String>();
			reg.put("un", p.get("username"));
			reg.put("pwd", p.get("password"));
			reg.put("nick", p.get("nick"));
			reg.put("type", "2");
			boolean taken = UserStore.find(p.get("username"), null) != null;
			UserStore.register(reg);
			UserStore.User u = UserStore.find(p.get("username"), null);
			body = !taken && u != null ? loggedIn(ex, u)
					: "<p>注册失败，请检查邮箱和密码</p>" + regForm();
		} else if (page.equals("reg.html")) {
			body = regForm();
		} else if (page.length() == 0) {
			UserStore.User u = UserStore.find(cookie(ex), null);
			body = u == null ? loginForm() : home(u);
		} else {
			StubServer.reply(ex, 404, "no " + path);
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>会员中心</title></head><body>"
				+ body + "</body></html>";
		StubServer.reply(ex, 200, html.getBytes("UTF-8"), "text/html; charset=utf-8");
	}

	/** The answer of a good login or registration: the session cookie and the bridge call. */
	private static String loggedIn(HttpExchange ex, UserStore.User u) {
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + u.name + "; Path=/");
		return home(u) + "<script>mapbar.saveUserInfo('" + js(u.name) + "','" + js(u.uid) + "');</script>";
	}

	private static String home(UserStore.User u) {
		return "<h3>会员中心</h3><p id=\"user\">欢迎您，" + html(u.nick) + "（" + html(u.name) + "）</p><p>积分：" + u.cent
				+ "</p><p>点评：" + u.comments + "</p>";
	}

	private static String loginForm() {
		return "<h3>登录</h3><form action=\"ajax/\" method=\"get\"><input type=\"hidden\" name=\"a\" value=\"login\">"
				+ "<input name=\"username\" placeholder=\"用户名\"><input name=\"password\" type=\"password\" placeholder=\"密码\">"
				+ "<input type=\"hidden\" name=\"cookietime\" value=\"0\"><button>登录</button></form>"
				+ "<p><a href=\"reg.html\">注册新用户</a></p>";
	}

	private static String regForm() {
		return "<h3>注册</h3><form action=\"ajax/\" method=\"get\"><input type=\"hidden\" name=\"a\" value=\"reg\">"
				+ "<input name=\"username\" placeholder=\"邮箱\"><input name=\"nick\" placeholder=\"昵称\">"
				+ "<input name=\"password\" type=\"password\" placeholder=\"密码\"><button>注册</button></form>";
	}

	private static String cookie(HttpExchange ex) {
		String c = ex.getRequestHeaders().getFirst("Cookie");
		if (c != null) {
			for (String kv : c.split(";\\s*")) {
				if (kv.startsWith(COOKIE + "=")) {
					return kv.substring(COOKIE.length() + 1);
				}
			}
		}
		return null;
	}

	private static String js(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
