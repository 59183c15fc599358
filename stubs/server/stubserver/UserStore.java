/*
 * Stand-in for the app's user server (not part of the app): one small user store behind the login
 * answer tp=41_3 of wireless.maps.example (SearchServer hands it on), the registration answer
 * tp=41_4 of wireless.navmap.example, and the member-centre pages of passport.navmap.example.
 * The users start from stubs/server/users.txt; registrations are kept in memory. Answers are the
 * |$#| pipe texts that LogonUtil.getLogon / getRegister read.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class UserStore implements HttpHandler {

	static class User {
		String name, password, uid, nick, lastLogon = "";
		int cent, comments;
	}

	private static final String[] LOGON_COLUMNS = { "state", "username", "password", "encryptPassword", "uid",
			"lastLogonTime", "cent", "totalComment", "nickname", "logonAddCent" };
	private static final String[] REGISTER_COLUMNS = { "state", "username", "password", "uid", "totalCent",
			"nickname", "lastLogonTime", "totalComment" };
	/** Points a user gets for the first logon of a day, and for registering. */
	private static final int DAY_CENT = 2, REGISTER_CENT = 10;

	private static final Map<String, User> USERS = new LinkedHashMap<String, User>();
	private static int nextUid = 20001;

	/** wireless.navmap.example: the registration tp=41_4. */
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		if ("41_4".equals(p.get("tp"))) {
			StubServer.reply(ex, 200, register(p));
		} else {
			StubServer.reply(ex, 404, "unknown request " + p.get("tp"));
		}
	}

	private static void load() throws IOException {
		if (!USERS.isEmpty()) {
			return;
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(
				StubServer.dataFile("users.txt")), "UTF-8"));
		try {
			for (String line; (line = r.readLine()) != null;) {
				if (line.startsWith("#") || line.trim().length() == 0) {
					continue;
				}
				String[] c = line.split("\\|");
				User u = new User();
				u.name = c[0];
				u.password = c[1];
				u.uid = c[2];
				u.nick = c[3];
				u.cent = Integer.parseInt(c[4]);
				u.comments = Integer.parseInt(c[5]);
				USERS.put(u.name, u);
			}
		} finally {
			r.close();
		}
	}

	/** The user with this name, or with this uid when no name is given; null when none. */
	static synchronized User find(String name, String uid) throws IOException {
		load();
		if (name != null && name.length() > 0) {
			return USERS.get(name);
		}
		for (User u : USERS.values()) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** Login tp=41_3: by un and pwd, or by uid and the encrypted password (auto logon). */
	static synchronized String login(Map<String, String> p) throws IOException {
		String pwd = p.get("pwd");
		User u = find(p.get("un"), p.get("uid"));
		if (u == null) {
			return reply(LOGON_COLUMNS, "-1", p.get("un"), "", "", "", "", "0", "0", "", "0");
		}
		if (!matches(u, pwd)) {
			return reply(LOGON_COLUMNS, "-2", u.name, "", "", "", "", "0", "0", "", "0");
		}
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		int add = u.lastLogon.startsWith(now.substring(0, 8)) ? 0 : DAY_CENT;
		String last = u.lastLogon.length() == 0 ? now : u.lastLogon;
		u.cent += add;
		u.lastLogon = now;
		// cent goes out without this logon's points: the app adds logonAddCent to it
		return reply(LOGON_COLUMNS, "1", u.name, u.password, encrypt(u.password), u.uid, last,
				String.valueOf(u.cent - add), String.valueOf(u.comments), u.nick, String.valueOf(add));
	}

	/** The password as typed, or encrypted as the app keeps it for auto logon. */
	static boolean matches(User u, String pwd) {
		return pwd != null && (pwd.equals(u.password) || pwd.equals(encrypt(u.password)));
	}

	/** Registration tp=41_4: un (e-mail for type 2, mobile number for type 1), pwd, type, imei, nick. */
	static synchronized String register(Map<String, String> p) throws IOException {
		load();
		String un = str(p, "un"), pwd = str(p, "pwd"), nick = str(p, "nick"), type = str(p, "type");
		String state;
		if (un.length() == 0 || pwd.length() == 0 || nick.length() == 0 || (un + pwd + nick).contains("|")) {
			state = "-1";
		} else if ("1".equals(type) && !un.matches("1\\d{10}")) {
			state = "-6";
		} else if (!"1".equals(type) && !un.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+")) {
			state = "-4";
		} else if (USERS.containsKey(un)) {
			state = "-3";
		} else {
			User u = new User();
			u.name = un;
			u.password = pwd;
			u.nick = nick;
			u.uid = String.valueOf(nextUid++);
			u.cent = REGISTER_CENT;
			USERS.put(un, u);
			return reply(REGISTER_COLUMNS, "1", un, pwd, u.uid, String.valueOf(u.cent), nick, "", "0");
		}
		return reply(REGISTER_COLUMNS, state, un, "", "", "0", nick, "", "0");
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** |$#|1|1|1_1|F|<F names>|<F values>|#$| */
	private static String reply(String[] columns, String... values) {
		StringBuilder sb = new StringBuilder("|$#|1|1|1_1|").append(columns.length).append('|');
		for (String c : columns) {
			sb.append(c).append('|');
		}
		for (String v : values) {
			sb.append(v == null ? "" : v).append('|');
		}
		return sb.append("#$|").toString();
	}

	static String encrypt(String password) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
