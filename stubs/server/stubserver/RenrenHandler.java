/*
 * Stand-in for the Renren social service that the Renren SDK stand-in (stubs/sdk) calls
 * (api.renren.example; not part of the app). Sign-in gives a token to anyone. The place queries
 * answer what stubs/server/renren.txt holds within lbs km of the given point (nearest or newest
 * first, a page at a time); posting an evaluation (of a place of renren.txt or a map POI of
 * maps/pois.txt), a status or a photo needs a token it handed out.
 * Pictures (heads, photos, logos) are one placeholder image.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class RenrenHandler implements HttpHandler {
	private static final String BASE = "http://api.renren.example/";
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	private final List<String[]> pois = new ArrayList<String[]>(), activities = new ArrayList<String[]>(),
			friends = new ArrayList<String[]>(), feeds = new ArrayList<String[]>();
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	private final AtomicLong serial = new AtomicLong(9000);
	private final long now = System.currentTimeMillis();

	private synchronized void load() throws IOException {
		if (!pois.isEmpty()) {
			return;
		}
		for (String line : Files.readAllLines(StubServer.dataFile("renren.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("poi|")) {
				pois.add(f);
			} else if (line.startsWith("activity|")) {
				activities.add(f);
			} else if (line.startsWith("friend|")) {
				friends.add(f);
			} else if (line.startsWith("feed|")) {
				feeds.add(f);
			}
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		load();
		String method = ex.getRequestURI().getPath().substring(1);
		if (method.startsWith("img/")) {
			StubServer.reply(ex, 200, Files.readAllBytes(StubServer.dataFile("renren-photo.png").toPath()), "image/png");
			return;
		}
		Map<String, String> p = StubServer.params(ex);
		boolean signedIn = tokens.contains(p.get("access_token"));
		JsonObject out = new JsonObject();
		try {
			if (method.equals("oauth.token")) {
				String token = "rr" + serial.incrementAndGet();
				tokens.add(token);
				JsonObject user = new JsonObject();
				// Every sign-in gets this same user id and name, whoever signs in, unlike the real
				// Renren service, which answers with the account that signed in.
				user.addProperty("uid", 200001);
				user.addProperty("name", "人人用户");
				out.addProperty("access_token", token);
				out.add("user", user);
			} else if (method.equals("place.nearbyActivityListByLatLon")) {
				List<String[]> found = near(activities, 1, p);
				JsonArray list = new JsonArray();
				for (String[] a : page(found, p.get("page"), p.get("per_page"))) {
					list.add(activity(a, p));
				}
				out.addProperty("count", found.size());
				out.add("poiList", list);
			} else if (method.equals("place.friendList")) {
				need(signedIn, "用户未登录");
				List<String[]> found = near(friends, 3, p);
				if ("time".equals(p.get("category"))) {
					byAge(found, 5);
				}
				JsonArray list = new JsonArray();
				for (String[] f : page(found, p.get("page"), p.get("page_size"))) {
					list.add(friend(f, p));
				}
				out.addProperty("count", found.size());
				out.add("friendList", list);
			} else if (method.equals("place.getPoiBaseInfoByPid")) {
				String[] poi = poi(p.get("pid"));
				need(poi != null, "地点不存在");
				poiInfo(out, poi, p);
			} else if (method.equals("place.getNearByFeeds")) {
				List<String[]> found = near(feeds, 2, p);
				byAge(found, 5);
				JsonArray list = new JsonArray();
				for (String[] f : page(found, p.get("page"), p.get("n"))) {
					list.add(feed(f));
				}
				out.add("feedList", list);
			} else if (method.equals("place.addEvaluation")) {
				need(signedIn, "用户未登录");
				need(poi(p.get("pid")) != null || PoiPageHandler.poi(p.get("pid")) != null, "地点不存在");
				need(!isEmpty(p.get("message")), "点评内容为空");
				// The evaluation is not stored: only a fresh serial comes back, so no later place
				// query shows it, unlike the real service, which keeps a posted evaluation.
				out.addProperty("id", serial.incrementAndGet());
			} else if (method.equals("status.set")) {
				need(signedIn, "用户未登录");
				need(!isEmpty(p.get("status")), "状态内容为空");
				// The status text is only checked to be present and is then dropped, whereas the
				// real status.set changes the user's status.
				out.addProperty("result", 1);
			} else if (method.equals("photos.uploadbin")) {
				need(signedIn, "用户未登录");
				need(StubServer.body(ex).length > 0, "照片为空");
				// The uploaded bytes are only checked to be non-empty and are then discarded,
				// whereas the real upload stores the photo.
				out.addProperty("pid", serial.incrementAndGet());
			} else {
				need(false, "未知接口 " + method);
			}
		} catch (IllegalArgumentException e) {
			JsonObject err = new JsonObject();
			err.addProperty("error_code", 400);
			err.addProperty("error_msg", e.getMessage());
			StubServer.reply(ex, 400, err.toString());
			return;
		}
		StubServer.reply(ex, 200, out.toString());
	}

	private static void need(boolean ok, String message) {
		if (!ok) {
			throw new IllegalArgumentException(message);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private String[] poi(String pid) {
		for (String[] poi : pois) {
			if (poi[1].equals(pid)) {
				return poi;
			}
		}
		return null;
	}

	/** Metres from the request's point to a POI. */
	private static double distance(String[] poi, Map<String, String> p) {
		return StubServer.distance(number(p, "lat"), number(p, "lon"), Double.parseDouble(poi[4]), Double.parseDouble(poi[5]));
	}

	private static double number(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key));
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("参数 " + key + " 有误");
		}
	}

	/** The records whose POI (field pidField) lies within lbs km of the point, nearest first. */
	private List<String[]> near(List<String[]> records, final int pidField, final Map<String, String> p) {
		double radius = number(p, "lbs") * 1000;
		List<String[]> out = new ArrayList<String[]>();
		for (String[] r : records) {
			if (distance(poi(r[pidField]), p) <= radius) {
				out.add(r);
			}
		}
		Collections.sort(out, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Double.compare(distance(poi(a[pidField]), p), distance(poi(b[pidField]), p));
			}
		});
		return out;
	}

	private static void byAge(List<String[]> records, final int hoursField) {
		Collections.sort(records, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Integer.parseInt(a[hoursField]) - Integer.parseInt(b[hoursField]);
			}
		});
	}

	private static List<String[]> page(List<String[]> all, String page, String size) {
		int n = size == null ? 10 : Integer.parseInt(size), from = (page == null ? 0 : Integer.parseInt(page) - 1) * n;
		return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + n, all.size()));
	}

	private static long micro(String degrees) {
		return Math.round(Double.parseDouble(degrees) * 1000000);
	}

	private JsonObject activity(String[] a, Map<String, String> p) {
		String[] poi = poi(a[1]);
		long id = 7000 + activities.indexOf(a);
		int count = 0;
		for (String[] other : activities) {
			count += other[1].equals(a[1]) ? 1 : 0;
		}
		boolean groupBuy = a[2].equals("团购");
		JsonObject o = new JsonObject();
		o.addProperty("pid", a[1]);
		o.addProperty("name", poi[2]);
		o.addProperty("activityCaption", a[2]);
		o.addProperty("address", poi[3]);
		o.addProperty("url", BASE + "activity/" + id);
		o.addProperty("activityContents", a[3]);
		o.addProperty("distance", Math.round(distance(poi, p)));
		o.addProperty("eventId", id);
		o.addProperty("eventCount", count);
		o.addProperty("eventType", groupBuy ? 2 : a[2].equals("优惠") ? 3 : 1);
		// Every activity gets the same window, from a day before the server started to thirty days
		// after, rather than its own event's dates as the real service gives.
		o.addProperty("broadSDate", now - DAY);
		o.addProperty("broadEDate", now + 30 * DAY);
		o.addProperty("eventSDate", now - DAY);
		o.addProperty("eventEDate", now + 30 * DAY);
		o.addProperty("eventSource", a[4]);
		o.addProperty("eventSourceWapUrl", BASE + "activity/" + id);
		o.addProperty("eventMobileLogoUrl", BASE + "img/logo/" + id + ".png");
		o.addProperty("longitude", Double.parseDouble(poi[5]));
		o.addProperty("latitude", Double.parseDouble(poi[4]));
		o.addProperty("description", a[3]);
		if (groupBuy) {
			o.addProperty("groupBuyId", id);
			o.addProperty("groupBuyOriginalPrice", a[5]);
			o.addProperty("groupBuyCurrentPrice", a[6]);
			o.addProperty("groupBuyRate", Float.parseFloat(a[6]) / Float.parseFloat(a[5]));
			o.addProperty("groupBuySpare", String.valueOf(Integer.parseInt(a[5]) - Integer.parseInt(a[6])));
		}
		return o;
	}

	private JsonObject friend(String[] f, Map<String, String> p) {
		String[] poi = poi(f[3]);
		JsonObject o = new JsonObject();
		o.addProperty("addTime", now - Integer.parseInt(f[5]) * HOUR);
		o.addProperty("dataType", 1);
		o.addProperty("distance", (int) Math.round(distance(poi, p)));
		o.addProperty("headUrl", BASE + "img/head/" + f[1] + ".png");
		o.addProperty("latitudeGps", micro(poi[4]));
		o.addProperty("latitudePoi", micro(poi[4]));
		o.addProperty("locateType", 1);
		o.addProperty("longitudeGps", micro(poi[5]));
		o.addProperty("longitudePoi", micro(poi[5]));
		o.addProperty("mainUrl", BASE + "img/main/" + f[1] + ".png");
		o.addProperty("userName", f[2]);
		o.addProperty("pid", poi[1]);
		o.addProperty("poiAddress", poi[3]);
		o.addProperty("poiName", poi[2]);
		o.addProperty("poiPhone", poi[6]);
		o.addProperty("statusText", f[4]);
		o.addProperty("tinyUrl", BASE + "img/head/" + f[1] + ".png");
		o.addProperty("userId", Integer.parseInt(f[1]));
		o.addProperty("lbsId", 8000 + friends.indexOf(f));
		o.addProperty("sourceId", 8000 + friends.indexOf(f));
		return o;
	}

	private JsonObject feed(String[] f) {
		String[] poi = poi(f[2]);
		JsonObject o = new JsonObject();
		for (String[] friend : friends) {
			if (friend[1].equals(f[1])) {
				o.addProperty("userName", friend[2]);
			}
		}
		o.addProperty("headUrl", BASE + "img/head/" + f[1] + ".png");
		o.addProperty("poiName", poi[2]);
		o.addProperty("latitudePoi", micro(poi[4]));
		o.addProperty("longitudePoi", micro(poi[5]));
		o.addProperty("dataType", f[4].equals("1") ? 2 : 1);
		o.addProperty("statusText", f[3]);
		o.addProperty("feedImageUrl", f[4].equals("1") ? BASE + "img/photo/" + feeds.indexOf(f) + ".png" : "");
		o.addProperty("addTime", now - Integer.parseInt(f[5]) * HOUR);
		return o;
	}

	private void poiInfo(JsonObject o, String[] poi, Map<String, String> p) {
		int visits = 0, here = 0, first = -1;
		for (String[] f : friends) {
			visits += f[3].equals(poi[1]) ? 1 : 0;
		}
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i)[1].equals(poi[1])) {
				here++;
				first = first < 0 ? i : first;
			}
		}
		p.put("lat", poi[4]);
		p.put("lon", poi[5]);
		o.addProperty("pid", poi[1]);
		o.addProperty("poiName", poi[2]);
		o.addProperty("poiAddress", poi[3]);
		o.addProperty("mapUrl", BASE + "img/map/" + poi[1] + ".png");
		o.addProperty("visitCount", visits);
		o.addProperty("avCount", here);
		o.addProperty("avContents", first < 0 ? "" : activities.get(first)[3]);
		o.addProperty("nearAvCount", near(activities, 1, p).size());
		o.addProperty("lat", micro(poi[4]));
		o.addProperty("lon", micro(poi[5]));
		o.addProperty("detailAddress", poi[3]);
		o.addProperty("avUrl", first < 0 ? "" : BASE + "activity/" + (7000 + first));
	}
}
