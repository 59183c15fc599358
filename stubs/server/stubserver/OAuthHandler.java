/*
 * Stand-in for the OAuth 1.0 side of the three weibo services (Sina, Tencent, NetEase; not part of
 * the app), shared by their handlers: it hands out request tokens, its authorisation page lets
 * any user in and sends the browser on to the app's callback with a verifier, and it exchanges an
 * authorised request token for an access token. API calls need a token it handed out. Signatures
 * are not checked (the consumer secrets are placeholders).
 */
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

abstract class OAuthHandler implements HttpHandler {
	static final long USER_ID = 1000001L;
	static final String SCREEN_NAME = "地图用户";

	private final String requestPath, authorizePath, accessPath;
	/** request token -> { secret, callback, verifier (null until authorised) } */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	final AtomicLong serial = new AtomicLong(5000);

	OAuthHandler(String requestPath, String authorizePath, String accessPath) {
		this.requestPath = requestPath;
		this.authorizePath = authorizePath;
		this.accessPath = accessPath;
	}

	/** An API call by a holder of an access token; p holds query, form, multipart and oauth fields. */
	abstract void api(HttpExchange ex, String path, Map<String, String> p) throws IOException;

	void unauthorised(HttpExchange ex) throws IOException {
		StubServer.reply(ex, 401, "{\"error\":\"invalid oauth token\"}");
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = StubServer.params(ex);
		p.putAll(multipart(ex));
		p.putAll(authorization(ex));
		String token = p.get("oauth_token");
		if (path.equals(requestPath)) {
			if (p.get("oauth_consumer_key") == null || p.get("oauth_signature") == null) {
				StubServer.reply(ex, 401, "unsigned request");
				return;
			}
			String rt = "rt" + serial.incrementAndGet(), secret = "rs" + serial.incrementAndGet();
			requestTokens.put(rt, new String[] { secret, p.get("oauth_callback"), null });
			StubServer.reply(ex, 200, "oauth_token=" + rt + "&oauth_token_secret=" + secret
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals(authorizePath)) {
			String[] rt = token == null ? null : requestTokens.get(token);
			if (rt == null) {
				StubServer.reply(ex, 401, "unknown request token");
				return;
			}
			rt[2] = "v" + serial.incrementAndGet();
			// With the callback "oob" the protocol has the server show the verifier to the user;
			// this stub instead redirects to an oauth_callback given on the authorisation request,
			// and shows the verifier only when there is none.
			String callback = rt[1] != null && !"oob".equals(rt[1]) ? rt[1] : p.get("oauth_callback");
			if (callback == null) {
				StubServer.reply(ex, 200, "verifier " + rt[2]);
				return;
			}
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + rt[2]);
			StubServer.reply(ex, 302, "");
		} else if (path.equals(accessPath)) {
			String[] rt = token == null ? null : requestTokens.get(token);
			String verifier = p.get("oauth_verifier");
			// A missing oauth_verifier is let through here, and only a verifier that is sent must
			// match; the OAuth 1.0 protocol requires the verifier in every access-token request.
			if (rt == null || rt[2] == null || (verifier != null && !verifier.equals(rt[2]))) {
				StubServer.reply(ex, 401, "request token not authorised");
				return;
			}
			requestTokens.remove(token);
			String at = "at" + serial.incrementAndGet(), secret = "as" + serial.incrementAndGet();
			accessTokens.put(at, secret);
			StubServer.reply(ex, 200, "oauth_token=" + at + "&oauth_token_secret=" + secret + "&user_id=" + USER_ID
					+ "&screen_name=" + URLEncoder.encode(SCREEN_NAME, "UTF-8") + "&name=user" + USER_ID);
		} else if (token == null || !accessTokens.containsKey(token)) {
			unauthorised(ex);
		} else {
			api(ex, path, p);
		}
	}

	static String date() {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	/** The oauth_* fields of an "Authorization: OAuth k="v", ..." header. */
	private static Map<String, String> authorization(HttpExchange ex) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h != null && h.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
			while (m.find()) {
				out.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return out;
	}

	/** The parts of a multipart/form-data body, each as UTF-8 text. */
	private static Map<String, String> multipart(HttpExchange ex) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data; boundary=")) {
			return out;
		}
		String body = new String(StubServer.body(ex), "ISO-8859-1");
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf('=') + 1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head > 0 && m.find() && m.start() < head) {
				String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				out.put(m.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
		return out;
	}
}
