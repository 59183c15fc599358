/*
 * Stand-in for the app's search server (not part of the app): the host wireless.maps.example and
 * src.wireless.maps.example (HttpGetResult rewrites the first into the second), which answers the
 * searchers of com.ellaza.android.search: POI search by keyword, around a point, by category, by
 * nid and by label, hot keywords, input suggestions, the category tree, reverse geocoding and
 * geocoding, comments, favourites, bus lines, stations and transfer plans, driving and walking
 * routes and feedback.
 * Every answer is computed from the request and from the small data files of stubs/server/maps/
 * (districts, categories, roads, POIs, bus lines); comments, favourites and feedback are kept in
 * memory. Requests are told apart by their tp code (or by the path when there is none), and
 * coordinates go both ways in the protocol's digit-to-letter encoding.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SearchServer implements HttpHandler {

	/** A request the server refuses (answered 400). */
	static class BadRequest extends RuntimeException {
		BadRequest(String msg) {
			super(msg);
		}
	}

	static class Area {
		String province, city, name;
		int lon, lat;
	}

	static class Poi {
		String nid, city, area, name, code, typeName, address, phone, detail;
		int lon, lat;
		double dist = -1;
	}

	static class Road {
		String city, name;
		int level;
		int[][] pts;
	}

	static class Line {
		String city, name, type, times = "";
		int fare;
		List<String> stops = new ArrayList<String>();
		List<int[]> pts = new ArrayList<int[]>();
	}

	static class Comment {
		String username, uid, content;
		float rank;
		long time;
	}

	private static final List<Area> AREAS = new ArrayList<Area>();
	private static final List<String[]> CATEGORIES = new ArrayList<String[]>();
	private static final List<Road> ROADS = new ArrayList<Road>();
	private static final List<Poi> POIS = new ArrayList<Poi>();
	private static final List<Line> LINES = new ArrayList<Line>();
	private static final Map<String, List<Comment>> COMMENTS = new HashMap<String, List<Comment>>();
	private static final Map<String, Map<String, String>> FAVORITES = new LinkedHashMap<String, Map<String, String>>();
	private static final List<String> FEEDBACK = new ArrayList<String>();
	private static int nextFid = 1;

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String tp = p.get("tp");
		if (tp == null) {
			tp = ex.getRequestURI().getPath().replace("/", "");
		}
		Object out;
		try {
			out = answer(tp, p);
		} catch (BadRequest e) {
			StubServer.reply(ex, 400, e.getMessage());
			return;
		}
		if (out == null) {
			StubServer.reply(ex, 404, "unknown request " + tp);
		} else if (out instanceof byte[]) {
			StubServer.reply(ex, 200, (byte[]) out, "application/octet-stream");
		} else {
			StubServer.reply(ex, 200, (String) out);
		}
	}

	/** One answer per tp code (path name for the requests without tp); null for an unknown one. */
	static Object answer(String tp, Map<String, String> p) throws IOException {
		load();
		synchronized (POIS) {
			if ("1".equals(tp) || "50".equals(tp) || "2".equals(tp)) {
				return searchPois(tp, p);
			} else if ("3".equals(tp)) {
				return poiByNid(p);
			} else if ("2_3".equals(tp)) {
				return poiByLabel(p);
			} else if ("1_10".equals(tp)) {
				return hotKeywords();
			} else if ("1_11".equals(tp)) {
				return suggestions(p);
			} else if ("2_1".equals(tp)) {
				return categories();
			} else if ("8".equals(tp)) {
				return inverseGeocode(p);
			} else if ("geo".equals(tp)) {
				return geocode(p);
			} else if ("5_1".equals(tp) || "5_3".equals(tp)) {
				return comments(tp, p);
			} else if ("5_2".equals(tp)) {
				return addComment(p);
			} else if (tp.startsWith("47_")) {
				return favorites(tp, p);
			} else if ("1_12".equals(tp)) {
				return stationsAndPlaces(p);
			} else if ("7_1".equals(tp)) {
				return transfers(p);
			} else if ("7_2".equals(tp)) {
				return transferDetail(p);
			} else if ("7_4".equals(tp) || "7_8".equals(tp)) {
				return lines(tp, p);
			} else if ("7_5".equals(tp)) {
				return lineDetail(p);
			} else if ("7_7".equals(tp) || "7_3".equals(tp)) {
				return stations(tp, p);
			} else if ("6_1".equals(tp)) {
				return route(p);
			} else if ("phonelog".equals(tp)) {
				return feedback(p);
			} else if ("41_3".equals(tp)) {
				return UserStore.login(p);
			}
			return null;
		}
	}

	// ---------------------------------------------------------------- data

	static void load() throws IOException {
		synchronized (POIS) {
			if (!POIS.isEmpty()) {
				return;
			}
			for (String[] c : rows("areas.txt")) {
				Area a = new Area();
				a.province = c[0];
				a.city = c[1];
				a.name = c[2];
				a.lon = Integer.parseInt(c[3]);
				a.lat = Integer.parseInt(c[4]);
				AREAS.add(a);
			}
			CATEGORIES.addAll(rows("categories.txt"));
			for (String[] c : rows("roads.txt")) {
				Road r = new Road();
				r.city = c[0];
				r.name = c[1];
				r.level = Integer.parseInt(c[2]);
				String[] pts = c[3].split(";");
				r.pts = new int[pts.length][];
				for (int i = 0; i < pts.length; i++) {
					r.pts[i] = point(pts[i]);
				}
				ROADS.add(r);
			}
			for (String[] c : rows("pois.txt")) {
				Poi poi = new Poi();
				poi.nid = c[0];
				poi.city = c[1];
				poi.area = c[2];
				poi.name = c[3];
				poi.code = c[4];
				poi.typeName = c[5];
				poi.address = c[6];
				poi.phone = c[7];
				poi.lon = Integer.parseInt(c[8]);
				poi.lat = Integer.parseInt(c[9]);
				poi.detail = c[10];
				POIS.add(poi);
			}
			for (String[] c : rows("bus.txt")) {
				Line l = new Line();
				l.city = c[0];
				l.name = c[1];
				l.type = c[2];
				l.fare = Integer.parseInt(c[3]);
				for (String s : c[4].split(";")) {
					l.stops.add(s.substring(0, s.indexOf('@')));
					l.pts.add(point(s.substring(s.indexOf('@') + 1)));
				}
				LINES.add(l);
			}
			// first and last departures (bustimes.txt: city|line|first|last)
			for (String[] c : rows("bustimes.txt")) {
				Line l = line(c[0], c[1]);
				if (l != null) {
					l.times = ";首班" + c[2] + " 末班" + c[3];
				}
			}
		}
	}

	private static List<String[]> rows(String name) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(StubServer.dataFile("maps/" + name)), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.length() > 0 && !line.startsWith("#")) {
					out.add(line.split("\\|", -1));
				}
			}
		} finally {
			in.close();
		}
		return out;
	}

	private static int[] point(String s) {
		String[] xy = s.split(",");
		return new int[] { Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()) };
	}

	// ---------------------------------------------------------------- protocol helpers

	private static final String LETTERS = "abefnmklgh";

	/** The protocol's coordinate encoding: each digit becomes a letter, left-padded to 8. */
	static String enc(int v) {
		String s = String.valueOf(v);
		StringBuilder b = new StringBuilder();
		for (int i = s.length(); i < 8; i++) {
			b.append('a');
		}
		for (int i = 0; i < s.length(); i++) {
			b.append(LETTERS.charAt(s.charAt(i) - '0'));
		}
		return b.toString();
	}

	static int dec(String s) {
		if (s == null || s.length() == 0) {
			throw new BadRequest("bad coordinate: " + s);
		}
		int v = 0;
		for (int i = 0; i < s.length(); i++) {
			int d = LETTERS.indexOf(s.charAt(i));
			if (d < 0) {
				throw new BadRequest("bad coordinate: " + s);
			}
			v = v * 10 + d;
		}
		return v;
	}

	static String enc(int[] pt) {
		return enc(pt[0]) + "," + enc(pt[1]);
	}

	/** "encLon,encLat" to {lon, lat}; null for an absent or 0,0 point. */
	static int[] decPoint(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		String[] xy = s.split(",");
		if (xy.length != 2) {
			throw new BadRequest("bad point: " + s);
		}
		int[] pt = new int[] { dec(xy[0]), dec(xy[1]) };
		return pt[0] == 0 && pt[1] == 0 ? null : pt;
	}

	/** The |$#| table: count, total, page, column names, then the cells of each row. */
	static String table(int total, String page, String[] cols, List<String[]> rows) {
		StringBuilder b = new StringBuilder("|$#|").append(rows.size()).append('|').append(total).append('|').append(page)
				.append('|').append(cols.length).append('|');
		cells(b, cols);
		for (String[] r : rows) {
			cells(b, r);
		}
		return b.append("#$|").toString();
	}

	private static void cells(StringBuilder b, String[] cells) {
		for (String c : cells) {
			b.append(c == null ? "" : c.replace('|', '/').replace('\n', ' ')).append('|');
		}
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** Keywords come URL-encoded over Tools.characterFilter's escapes: undo both. */
	private static String keyword(Map<String, String> p) {
		String q = str(p, "q");
		if (q.indexOf('%') >= 0) {
			try {
				q = URLDecoder.decode(q, "UTF-8");
			} catch (Exception e) {
				throw new BadRequest("bad keyword: " + q);
			}
		}
		return q.trim();
	}

	private static String city(Map<String, String> p) {
		String ct = str(p, "ct");
		if (ct.endsWith("市")) {
			ct = ct.substring(0, ct.length() - 1);
		}
		return "全国".equals(ct) ? "" : ct;
	}

	/** Metres between two points of 1e-5 degrees. */
	static double meters(int[] a, int[] b) {
		double dx = (b[0] - a[0]) * 1.1132 * Math.cos(Math.toRadians(a[1] / 1e5));
		double dy = (b[1] - a[1]) * 1.1132;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Degrees counter-clockwise from east, from a to b. */
	static double angle(int[] a, int[] b) {
		double dx = (b[0] - a[0]) * Math.cos(Math.toRadians(a[1] / 1e5));
		double deg = Math.toDegrees(Math.atan2(b[1] - a[1], dx));
		return deg < 0 ? deg + 360 : deg;
	}

	private static final String[] COMPASS = { "东", "东北", "北", "西北", "西", "西南", "南", "东南" };

	/** Where b lies seen from a. */
	static String direction(int[] a, int[] b) {
		if (a[0] == b[0] && a[1] == b[1]) {
			return "";
		}
		return COMPASS[(int) Math.round(angle(a, b) / 45) % 8];
	}

	private static int[] at(Poi poi) {
		return new int[] { poi.lon, poi.lat };
	}

	private static String link(Poi poi) {
		return "q=" + poi.nid + "&fd=4&nid=" + poi.nid + "&ct=" + poi.city;
	}

	private static String dist(double m) {
		return m < 0 ? "" : String.valueOf(Math.round(m));
	}

	/** Page pn (1-based) of rn rows. */
	private static <T> List<T> page(List<T> all, int pn, int rn) {
		int from = Math.max(0, (pn - 1) * rn);
		return all.subList(Math.min(from, all.size()), Math.min(from + rn, all.size()));
	}

	// ---------------------------------------------------------------- POI search

	private static boolean matches(Poi poi, String q) {
		return q.length() == 0 || poi.name.contains(q) || poi.typeName.contains(q) || poi.address.contains(q);
	}

	/** A gas station's price (its only extra information). */
	private static String price(Poi poi) {
		if (!"4001".equals(poi.code)) {
			return "";
		}
		return String.format("%.2f", 7 + Integer.parseInt(poi.nid) % 60 / 100.0);
	}

	/**
	 * tp=1: keyword in a city (cp orders by distance), tp=50: keyword around up, tp=2: keyword
	 * and/or category code around cp. Around a point only POIs within 5 km count.
	 */
	private static String searchPois(String tp, Map<String, String> p) {
		String q = keyword(p);
		String city = city(p);
		// an address with its city in front (a contact's "北京长青路") is searched in that city
		for (Area a : AREAS) {
			if (q.startsWith(a.city) && q.length() > a.city.length() && (city.length() == 0 || city.equals(a.city))) {
				city = a.city;
				q = q.substring(a.city.length());
			}
		}
		String type = str(p, "type");
		boolean around = !"1".equals(tp);
		// a keyword search from a screen without a position sends the unset point -1,-1, which
		// does not encode ("aaaaaanullb"): the city alone is searched then
		final int[] center = around || !str(p, "cp").contains("null") ? decPoint(p.get("50".equals(tp) ? "up" : "cp")) : null;
		if (around && center == null) {
			throw new BadRequest("no point to search around");
		}
		List<Poi> found = new ArrayList<Poi>();
		for (Poi poi : POIS) {
			if ((city.length() == 0 || poi.city.equals(city)) && matches(poi, q)
					&& (type.length() == 0 || poi.code.startsWith(type))) {
				poi.dist = center == null ? -1 : meters(center, at(poi));
				if (!around || poi.dist <= 5000) {
					found.add(poi);
				}
			}
		}
		final boolean byPrice = "1".equals(str(p, "sbp"));
		if (center != null || byPrice) {
			Collections.sort(found, new Comparator<Poi>() {
				public int compare(Poi a, Poi b) {
					if (byPrice && !price(a).equals(price(b))) {
						return price(a).length() == 0 ? 1 : price(b).length() == 0 ? -1 : price(a).compareTo(price(b));
					}
					return Double.compare(a.dist, b.dist);
				}
			});
		}
		int pn = num(p, "pn", 1), rn = num(p, "rn", 10);
		List<String[]> rows = new ArrayList<String[]>();
		for (Poi poi : page(found, pn, rn)) {
			String[] cent = cent(poi.nid);
			rows.add(new String[] { poi.name, poi.typeName, poi.address, poi.phone, poi.detail, enc(at(poi)), link(poi),
					dist(poi.dist), center == null ? "" : direction(center, at(poi)), cent[0], cent[1], poi.nid, price(poi) });
		}
		return table(found.size(), pn + "_" + rn, new String[] { "name", "type", "address", "phone", "detail", "latlon", "link",
				"distance", "direction", "cent", "commentcount", "nid", "otherinfo" }, rows);
	}

	private static Poi byNid(String nid) {
		for (Poi poi : POIS) {
			if (poi.nid.equals(nid)) {
				return poi;
			}
		}
		return null;
	}

	private static String poiByNid(Map<String, String> p) {
		Poi poi = byNid(str(p, "q"));
		List<String[]> rows = new ArrayList<String[]>();
		if (poi != null) {
			rows.add(new String[] { poi.nid, poi.name, poi.typeName, poi.address, poi.phone, "", poi.detail, enc(at(poi)),
					link(poi), "poi/" + poi.nid + ".png" });
		}
		return table(rows.size(), "1_1", new String[] { "nid", "name", "type", "address", "phone", "date", "detail", "latlon",
				"link", "image" }, rows);
	}

	/** The POI at a tapped point: the nearest one within 300 m whose name holds q. */
	private static String poiByLabel(Map<String, String> p) {
		int[] pt = decPoint(p.get("cq"));
		if (pt == null) {
			throw new BadRequest("no point");
		}
		String q = keyword(p);
		Poi best = null;
		for (Poi poi : POIS) {
			double d = meters(pt, at(poi));
			if (d <= 300 && poi.name.contains(q) && (best == null || d < best.dist)) {
				poi.dist = d;
				best = poi;
			}
		}
		List<String[]> rows = new ArrayList<String[]>();
		if (best != null) {
			rows.add(new String[] { best.name, best.typeName, best.address, enc(at(best)), link(best), dist(best.dist),
					direction(pt, at(best)) });
		}
		return table(rows.size(), "1_1", new String[] { "name", "type", "address", "latlon", "link", "distance", "direction" },
				rows);
	}

	/**
	 * tp=1_11: the input suggestions (SuggestView) for q in the city ct: names of places and kinds
	 * of place that begin with q, then those that hold it, ten at most.
	 */
	private static String suggestions(Map<String, String> p) {
		String q = str(p, "q"), city = city(p);
		List<String> first = new ArrayList<String>(), then = new ArrayList<String>();
		for (Poi poi : POIS) {
			if (q.length() == 0 || (city.length() > 0 && !city.equals(poi.city))) {
				continue;
			}
			for (String word : new String[] { poi.typeName, poi.name }) {
				List<String> to = word.startsWith(q) ? first : word.contains(q) ? then : null;
				if (to != null && !first.contains(word) && !then.contains(word)) {
					to.add(word);
				}
			}
		}
		first.addAll(then);
		List<String[]> rows = new ArrayList<String[]>();
		for (String word : first.subList(0, Math.min(10, first.size()))) {
			rows.add(new String[] { word });
		}
		return table(rows.size(), "1_" + rows.size(), new String[] { "name" }, rows);
	}

	/**
	 * The most frequent kinds of place of all ("common"), and of each city those that the common
	 * row does not name (the app lists a city's row above the common one).
	 */
	private static String hotKeywords() {
		Map<String, Map<String, Integer>> counts = new LinkedHashMap<String, Map<String, Integer>>();
		counts.put("common", new HashMap<String, Integer>());
		for (Poi poi : POIS) {
			if (!counts.containsKey(poi.city)) {
				counts.put(poi.city, new HashMap<String, Integer>());
			}
			for (String c : new String[] { poi.city, "common" }) {
				Integer n = counts.get(c).get(poi.typeName);
				counts.get(c).put(poi.typeName, n == null ? 1 : n + 1);
			}
		}
		List<String[]> rows = new ArrayList<String[]>();
		List<String> common = new ArrayList<String>();
		for (Map.Entry<String, Map<String, Integer>> e : counts.entrySet()) {
			final Map<String, Integer> n = e.getValue();
			List<String> kinds = new ArrayList<String>(n.keySet());
			kinds.removeAll(common);
			Collections.sort(kinds, new Comparator<String>() {
				public int compare(String a, String b) {
					return n.get(b) - n.get(a) != 0 ? n.get(b) - n.get(a) : a.compareTo(b);
				}
			});
			kinds = kinds.subList(0, Math.min(8, kinds.size()));
			if (common.isEmpty()) {
				common.addAll(kinds);
			}
			rows.add(new String[] { e.getKey(), join(kinds, ",") });
		}
		return table(rows.size(), "1_" + rows.size(), new String[] { "city", "keyword" }, rows);
	}

	private static String categories() {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] c : CATEGORIES) {
			rows.add(new String[] { c[0], c[2], c[1] });
		}
		return table(rows.size(), "1_" + rows.size(), new String[] { "typename", "children", "expand" }, rows);
	}

	static String join(List<String> parts, String sep) {
		StringBuilder b = new StringBuilder();
		for (String s : parts) {
			b.append(b.length() == 0 ? "" : sep).append(s);
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- geocoding

	/** Nearest point of a road to pt: {lon, lat} plus the index of the road piece it lies on. */
	static int[] nearestOn(Road r, int[] pt) {
		int[] best = null;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i + 1 < r.pts.length; i++) {
			int[] q = project(r.pts[i], r.pts[i + 1], pt);
			double d = meters(pt, q);
			if (d < bestD) {
				bestD = d;
				best = new int[] { q[0], q[1], i };
			}
		}
		return best;
	}

	static int[] project(int[] a, int[] b, int[] pt) {
		double dx = b[0] - a[0], dy = b[1] - a[1];
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : ((pt[0] - a[0]) * dx + (pt[1] - a[1]) * dy) / len;
		t = Math.max(0, Math.min(1, t));
		return new int[] { (int) Math.round(a[0] + t * dx), (int) Math.round(a[1] + t * dy) };
	}

	/** tp=8: district, nearest POI and nearest road of a point. */
	private static String inverseGeocode(Map<String, String> p) {
		int[] pt = decPoint(p.get("q"));
		if (pt == null) {
			throw new BadRequest("no point");
		}
		Area area = null;
		for (Area a : AREAS) {
			if (area == null || meters(pt, new int[] { a.lon, a.lat }) < meters(pt, new int[] { area.lon, area.lat })) {
				area = a;
			}
		}
		Poi poi = null;
		for (Poi o : POIS) {
			o.dist = meters(at(o), pt);
			if (poi == null || o.dist < poi.dist) {
				poi = o;
			}
		}
		Road road = null;
		int[] on = null;
		for (Road r : ROADS) {
			int[] q = nearestOn(r, pt);
			if (road == null || meters(pt, q) < meters(pt, on)) {
				road = r;
				on = q;
			}
		}
		String[] cols = { "province", "city", "area", "poidirection", "poidistance", "type", "poiarea", "poicity", "poiname",
				"poiaddress", "poilatlon", "roadname", "roaddirection", "roaddistance", "roadlevel" };
		String[] vals = { area.province, area.city, area.name, direction(at(poi), pt), dist(poi.dist), poi.typeName, poi.area,
				poi.city, poi.name, poi.address, enc(at(poi)), road.name, direction(on, pt), dist(meters(on, pt)),
				String.valueOf(road.level) };
		StringBuilder b = new StringBuilder("|$#|0|").append(cols.length).append('|');
		cells(b, cols);
		cells(b, vals);
		return b.append("#$|").toString();
	}

	/** geo/: JSON of the POIs whose name holds q; with none, the cities that have some. */
	private static String geocode(Map<String, String> p) {
		String q = str(p, "q"), city = city(p);
		if (q.length() == 0) {
			throw new BadRequest("no keyword");
		}
		List<Poi> found = new ArrayList<Poi>();
		List<String> cities = new ArrayList<String>();
		for (Poi poi : POIS) {
			if (poi.name.contains(q)) {
				if (city.length() == 0 || poi.city.equals(city)) {
					found.add(poi);
				} else if (!cities.contains(poi.city)) {
					cities.add(poi.city);
				}
			}
		}
		JsonArray list = new JsonArray();
		int rn = num(p, "rn", 10), pn = num(p, "pn", 1), i = (pn - 1) * rn;
		for (Poi poi : page(found, pn, rn)) {
			JsonObject o = new JsonObject();
			o.addProperty("city", poi.city);
			o.addProperty("region", poi.area);
			o.addProperty("phone", poi.phone);
			o.addProperty("rn", String.valueOf(++i));
			o.addProperty("direction", "");
			o.addProperty("NTotalPoiCount", String.valueOf(found.size()));
			o.addProperty("type", poi.typeName);
			o.addProperty("photo", "");
			o.addProperty("poinid", poi.nid);
			o.addProperty("strName", poi.name);
			o.addProperty("address", poi.address);
			o.addProperty("description", poi.detail);
			list.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("keywordModelList", list);
		JsonArray cl = new JsonArray();
		for (String c : found.isEmpty() ? cities : new ArrayList<String>()) {
			cl.add(c);
		}
		out.add("cityList", cl);
		return out.toString();
	}

	// ---------------------------------------------------------------- comments and favourites

	/** Average rank and number of comments of a POI ("" when it has none). */
	private static String[] cent(String nid) {
		List<Comment> list = COMMENTS.get(nid);
		if (list == null || list.isEmpty()) {
			return new String[] { "", "" };
		}
		float sum = 0;
		for (Comment c : list) {
			sum += c.rank;
		}
		return new String[] { String.valueOf(sum / list.size()), String.valueOf(list.size()) };
	}

	/** 5_2: a comment on a known POI; state 1 for its first comment, 0 after, -1 refused. */
	private static String addComment(Map<String, String> p) {
		String nid = str(p, "nid"), uid = str(p, "uid"), content = str(p, "content");
		int state = -1, centState = 0, centCount = 0;
		float rank = 0;
		try {
			rank = Float.parseFloat(str(p, "rank"));
		} catch (NumberFormatException e) {
			rank = -1;
		}
		if (byNid(nid) != null && content.length() > 0 && rank >= 0 && rank <= 5) {
			List<Comment> list = COMMENTS.get(nid);
			if (list == null) {
				list = new ArrayList<Comment>();
				COMMENTS.put(nid, list);
			}
			Comment c = new Comment();
			c.username = str(p, "un");
			c.uid = uid;
			c.content = content;
			c.rank = rank;
			c.time = System.currentTimeMillis();
			list.add(0, c);
			state = list.size() == 1 ? 1 : 0;
			boolean member = uid.length() > 0 && !"0".equals(uid);
			centState = member ? 1 : 0;
			centCount = member ? 2 : 0;
		}
		return "|$#|1|1_1|3|commentstate|centstate|centcount|" + state + "|" + centState + "|" + centCount + "|#$|";
	}

	/** 5_1: the comments of a POI, newest first; 5_3: their average rank and number. */
	private static String comments(String tp, Map<String, String> p) {
		String nid = str(p, "nid");
		if (byNid(nid) == null) {
			throw new BadRequest("unknown poi " + nid);
		}
		List<String[]> rows = new ArrayList<String[]>();
		if ("5_3".equals(tp)) {
			String[] cent = cent(nid);
			rows.add(new String[] { cent[0].length() == 0 ? "0" : cent[0], cent[1].length() == 0 ? "0" : cent[1] });
			return table(1, "1_1", new String[] { "cent", "count" }, rows);
		}
		List<Comment> list = COMMENTS.containsKey(nid) ? COMMENTS.get(nid) : new ArrayList<Comment>();
		int pn = num(p, "pn", 1), rn = num(p, "rn", 10);
		for (Comment c : page(list, pn, rn)) {
			rows.add(new String[] { c.username, c.uid, String.valueOf(c.rank), c.content.replace("丨", ""), String.valueOf(c.time) });
		}
		return table(list.size(), pn + "_" + rn, new String[] { "username", "uid", "cent", "content", "time" }, rows);
	}

	/** 47_1 add, 47_2 delete, 47_3 a user's favourites, 47_4 one favourite. */
	private static String favorites(String tp, Map<String, String> p) {
		List<String[]> rows = new ArrayList<String[]>();
		if ("47_1".equals(tp)) {
			Map<String, String> f = new HashMap<String, String>(p);
			String fid = String.valueOf(nextFid++);
			f.put("fid", fid);
			FAVORITES.put(fid, f);
			rows.add(new String[] { fid });
			return table(1, "1_1", new String[] { "fid" }, rows);
		} else if ("47_2".equals(tp)) {
			String fid = str(p, "fid");
			rows.add(new String[] { fid, FAVORITES.remove(fid) != null ? "1" : "0" });
			return table(1, "1_1", new String[] { "fid", "result" }, rows);
		} else if ("47_3".equals(tp)) {
			List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : FAVORITES.values()) {
				if (str(f, "userid").equals(str(p, "uid"))) {
					mine.add(f);
				}
			}
			int pn = num(p, "pn", 1), rn = num(p, "rn", 10);
			for (Map<String, String> f : page(mine, pn, rn)) {
				rows.add(fields(f, "fid", "type", "name", "latlon", "address", "phone"));
			}
			return table(mine.size(), pn + "_" + rn, new String[] { "fid", "type", "name", "latlon", "address", "phone" }, rows);
		} else if ("47_4".equals(tp)) {
			Map<String, String> f = FAVORITES.get(str(p, "fid"));
			if (f != null) {
				rows.add(fields(f, "fid", "type", "name", "latlon", "dec", "phone", "address", "pid", "city"));
			}
			return table(rows.size(), "1_1", new String[] { "fid", "type", "name", "latlon", "dec", "phone", "address", "pid",
					"city" }, rows);
		}
		return null;
	}

	private static String[] fields(Map<String, String> f, String... keys) {
		String[] out = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			out[i] = str(f, keys[i]);
		}
		return out;
	}

	// ---------------------------------------------------------------- bus

	private static List<Line> cityLines(String city) {
		List<Line> out = new ArrayList<Line>();
		for (Line l : LINES) {
			if (city.length() == 0 || l.city.equals(city)) {
				out.add(l);
			}
		}
		return out;
	}

	private static Line line(String city, String name) {
		for (Line l : cityLines(city)) {
			if (l.name.equals(name) || (name.indexOf('(') > 0 && l.name.equals(name.substring(0, name.indexOf('('))))) {
				return l;
			}
		}
		return null;
	}

	/** The stations of a city by name (a station is the stops of one name), in line order. */
	private static Map<String, int[]> stationsOf(String city) {
		Map<String, int[]> out = new LinkedHashMap<String, int[]>();
		for (Line l : cityLines(city)) {
			for (int i = 0; i < l.stops.size(); i++) {
				if (!out.containsKey(l.stops.get(i))) {
					out.put(l.stops.get(i), l.pts.get(i));
				}
			}
		}
		return out;
	}

	private static List<Line> linesThrough(String city, String station) {
		List<Line> out = new ArrayList<Line>();
		for (Line l : cityLines(city)) {
			if (l.stops.contains(station)) {
				out.add(l);
			}
		}
		return out;
	}

	private static String areaOf(int[] pt) {
		Area area = null;
		for (Area a : AREAS) {
			if (area == null || meters(pt, new int[] { a.lon, a.lat }) < meters(pt, new int[] { area.lon, area.lat })) {
				area = a;
			}
		}
		return area.name;
	}

	/** The stops of a line from stop i to stop j (either way). */
	private static List<int[]> ride(Line l, int i, int j) {
		List<int[]> out = new ArrayList<int[]>();
		for (int k = i; k != j + (j >= i ? 1 : -1); k += j >= i ? 1 : -1) {
			out.add(l.pts.get(k));
		}
		return out;
	}

	static double length(List<int[]> pts) {
		double m = 0;
		for (int i = 1; i < pts.size(); i++) {
			m += meters(pts.get(i - 1), pts.get(i));
		}
		return m;
	}

	/** "x,y;dx,dy;..." in plain 1e-5 degrees: the first point absolute, the others deltas. */
	private static String deltas(List<int[]> pts) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < pts.size(); i++) {
			int[] q = pts.get(i), prev = i == 0 ? new int[2] : pts.get(i - 1);
			b.append(i == 0 ? "" : ";").append(q[0] - prev[0]).append(',').append(q[1] - prev[1]);
		}
		return b.toString();
	}

	/** {centre lon, centre lat, zoom level} of the box around some points. */
	static int[] view(List<int[]> pts) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int[] q : pts) {
			minX = Math.min(minX, q[0]);
			maxX = Math.max(maxX, q[0]);
			minY = Math.min(minY, q[1]);
			maxY = Math.max(maxY, q[1]);
		}
		int zoom = 17;
		for (int s = 400; s < Math.max(maxX - minX, maxY - minY) && zoom > 3; s *= 2) {
			zoom--;
		}
		return new int[] { (minX + maxX) / 2, (minY + maxY) / 2, zoom };
	}

	/** 1_12: start/end points by keyword: stations first for a bus endpoint (type 1), then places. */
	private static String stationsAndPlaces(Map<String, String> p) {
		String q = keyword(p), city = city(p);
		List<String[]> rows = new ArrayList<String[]>();
		if ("1".equals(str(p, "type"))) {
			for (Map.Entry<String, int[]> s : stationsOf(city).entrySet()) {
				if (s.getKey().contains(q)) {
					String c = linesThrough(city, s.getKey()).get(0).city;
					rows.add(new String[] { s.getKey(), "公交站", areaOf(s.getValue()) + s.getKey(), "1", enc(s.getValue()),
							"q=" + s.getKey() + "&ct=" + c, "0", "" });
				}
			}
		}
		for (Poi poi : POIS) {
			if ((city.length() == 0 || poi.city.equals(city)) && matches(poi, q)) {
				rows.add(new String[] { poi.name, poi.typeName, poi.address, "0", enc(at(poi)), link(poi), "0", "" });
			}
		}
		int pn = num(p, "pn", 1), rn = num(p, "rn", 10);
		return table(rows.size(), pn + "_" + rn, new String[] { "name", "type", "address", "isstation", "latlon", "link",
				"distance", "direction" }, page(rows, pn, rn));
	}

	/** 7_7: stations by keyword; 7_3: the stations of a line, in order. */
	private static String stations(String tp, Map<String, String> p) {
		String q = keyword(p), city = city(p);
		List<String[]> rows = new ArrayList<String[]>();
		if ("7_3".equals(tp)) {
			Line l = line(city, q);
			for (int i = 0; l != null && i < l.stops.size(); i++) {
				rows.add(new String[] { l.stops.get(i), enc(l.pts.get(i)), "q=" + l.stops.get(i) + "&ct=" + l.city });
			}
			return table(rows.size(), "1_" + rows.size(), new String[] { "name", "latlon", "link" }, rows);
		}
		for (Map.Entry<String, int[]> s : stationsOf(city).entrySet()) {
			if (s.getKey().contains(q)) {
				List<Line> through = linesThrough(city, s.getKey());
				rows.add(new String[] { s.getKey(), String.valueOf(through.size()), enc(s.getValue()),
						areaOf(s.getValue()) + s.getKey(), "q=" + s.getKey() + "&ct=" + through.get(0).city });
			}
		}
		return table(rows.size(), "1_" + rows.size(), new String[] { "name", "linecount", "latlon", "address", "link" }, rows);
	}

	/** 7_4: lines whose name holds the keyword; 7_8: the lines through a station. */
	private static String lines(String tp, Map<String, String> p) {
		String q = keyword(p), city = city(p);
		List<String[]> rows = new ArrayList<String[]>();
		for (Line l : cityLines(city)) {
			String link = "q=" + l.name + "&ct=" + l.city;
			if ("7_4".equals(tp) && l.name.contains(q)) {
				rows.add(new String[] { l.name, link, String.valueOf(l.stops.size()), String.valueOf(Math.round(length(l.pts))) });
			} else if ("7_8".equals(tp) && l.stops.contains(q)) {
				rows.add(new String[] { l.name, String.valueOf(l.stops.size()), l.type, link });
			}
		}
		String[] cols = "7_4".equals(tp) ? new String[] { "name", "link", "stationcount", "linelength" } : new String[] {
				"name", "stationcount", "type", "link" };
		return table(rows.size(), "1_" + rows.size(), cols, rows);
	}

	/** 7_5: a line's description, path, stops (name@encLon,encLat) and view. */
	private static String lineDetail(Map<String, String> p) {
		Line l = line(city(p), keyword(p));
		List<String[]> rows = new ArrayList<String[]>();
		if (l != null) {
			StringBuilder stops = new StringBuilder();
			for (int i = 0; i < l.stops.size(); i++) {
				stops.append(i == 0 ? "" : ";").append(l.stops.get(i)).append('@').append(enc(l.pts.get(i)));
			}
			int[] v = view(l.pts);
			String detail = l.name + "(" + l.stops.get(0) + "-" + l.stops.get(l.stops.size() - 1) + ");" + l.type + "，全程约"
					+ Math.round(length(l.pts) / 100) / 10.0 + "公里，共" + l.stops.size() + "站" + l.times + ";票价" + l.fare + "元";
			rows.add(new String[] { detail, deltas(l.pts), stops.toString(), enc(v[0]) + "," + enc(v[1]), String.valueOf(v[2]) });
		}
		return table(rows.size(), "1_1", new String[] { "detail", "linelatlon", "turndetail", "centerlatlon", "level" }, rows);
	}

	/** A transfer plan: the rides (line, boarding stop, alighting stop) and what it costs. */
	static class Plan {
		List<Object[]> rides = new ArrayList<Object[]>();
		double walk, ride, time;

		String name() {
			List<String> names = new ArrayList<String>();
			for (Object[] r : rides) {
				names.add(((Line) r[0]).name);
			}
			return join(names, "→");
		}
	}

	private static final double WALK = 1.2, BUS = 5.5, METRO = 10, WAIT = 180;

	private static Plan plan(int[] o, int[] d, Object[]... rides) {
		Plan plan = new Plan();
		int[] at = o;
		for (Object[] r : rides) {
			Line l = (Line) r[0];
			int i = (Integer) r[1], j = (Integer) r[2];
			double m = length(ride(l, i, j));
			plan.walk += meters(at, l.pts.get(i));
			plan.ride += m;
			plan.time += WAIT + m / ("地铁".equals(l.type) ? METRO : BUS);
			plan.rides.add(r);
			at = l.pts.get(j);
		}
		plan.walk += meters(at, d);
		plan.time += plan.walk / WALK;
		return plan;
	}

	/**
	 * 7_1: plans from the point o to d ("q=encLon,encLat;encLon,encLat"): a line, or two with one
	 * change at a station they share, from a stop within 2 km of o to one within 2 km of d. Best
	 * plan per line combination; ltp 0 = least walking, 2 = fewest changes, else least time.
	 */
	private static String transfers(Map<String, String> p) {
		String[] q = str(p, "q").split(";");
		if (q.length != 2) {
			throw new BadRequest("bad q");
		}
		final int[] o = decPoint(q[0]), d = decPoint(q[1]);
		if (o == null || d == null) {
			throw new BadRequest("no points");
		}
		Map<String, Plan> best = new LinkedHashMap<String, Plan>();
		List<Line> lines = cityLines(city(p));
		for (Line a : lines) {
			for (int i = 0; i < a.stops.size(); i++) {
				if (meters(o, a.pts.get(i)) > 2000) {
					continue;
				}
				for (int s = 0; s < a.stops.size(); s++) {
					if (s == i) {
						continue;
					}
					if (meters(a.pts.get(s), d) <= 2000) {
						keep(best, plan(o, d, new Object[] { a, i, s }));
					}
					for (Line b : lines) {
						int t = b.stops.indexOf(a.stops.get(s));
						for (int j = 0; b != a && t >= 0 && j < b.stops.size(); j++) {
							if (j != t && meters(b.pts.get(j), d) <= 2000) {
								keep(best, plan(o, d, new Object[] { a, i, s }, new Object[] { b, t, j }));
							}
						}
					}
				}
			}
		}
		List<Plan> plans = new ArrayList<Plan>(best.values());
		final int ltp = num(p, "ltp", 3);
		Collections.sort(plans, new Comparator<Plan>() {
			public int compare(Plan x, Plan y) {
				if (ltp == 0 && Math.round(x.walk) != Math.round(y.walk)) {
					return Double.compare(x.walk, y.walk);
				}
				if (ltp == 2 && x.rides.size() != y.rides.size()) {
					return x.rides.size() - y.rides.size();
				}
				return Double.compare(x.time, y.time);
			}
		});
		List<String[]> rows = new ArrayList<String[]>();
		for (Plan plan : plans.subList(0, Math.min(5, plans.size()))) {
			StringBuilder k = new StringBuilder();
			for (Object[] r : plan.rides) {
				Line l = (Line) r[0];
				k.append(k.length() == 0 ? "" : ";").append(l.name).append('@').append(l.stops.get((Integer) r[1])).append(',')
						.append(l.stops.get((Integer) r[2]));
			}
			String ct = ((Line) plan.rides.get(0)[0]).city;
			rows.add(new String[] { plan.name(), String.valueOf(Math.round((plan.walk + plan.ride) / 100) / 10.0),
					"&k=" + k + "&ol=" + enc(o) + "&dl=" + enc(d) + "&ct=" + ct });
		}
		return table(rows.size(), "1_" + rows.size(), new String[] { "name", "distance", "link" }, rows);
	}

	private static void keep(Map<String, Plan> best, Plan plan) {
		Plan old = best.get(plan.name());
		if (old == null || plan.time < old.time) {
			best.put(plan.name(), plan);
		}
	}

	/**
	 * 7_2: the steps of a plan (its link comes back as k, ol, dl, ct): walk, ride, get off, ...,
	 * walk; one path per walk and ride.
	 */
	private static String transferDetail(Map<String, String> p) {
		int[] o = decPoint(p.get("ol")), d = decPoint(p.get("dl"));
		String k = str(p, "k"), city = city(p);
		if (o == null || d == null || k.length() == 0) {
			throw new BadRequest("bad plan");
		}
		List<String> steps = new ArrayList<String>();
		List<String> paths = new ArrayList<String>();
		List<int[]> all = new ArrayList<int[]>();
		int[] at = o;
		for (String part : k.split(";")) {
			String[] lineStops = part.split("@");
			Line l = lineStops.length == 2 ? line(city, lineStops[0]) : null;
			String[] st = lineStops.length == 2 ? lineStops[1].split(",") : new String[0];
			int i = l == null || st.length != 2 ? -1 : l.stops.indexOf(st[0]), j = i < 0 ? -1 : l.stops.indexOf(st[1]);
			if (j < 0) {
				throw new BadRequest("bad plan part " + part);
			}
			if (at == o || at[0] != l.pts.get(i)[0] || at[1] != l.pts.get(i)[1]) {
				steps.add("步行约" + Math.round(meters(at, l.pts.get(i))) + "米到" + st[0]);
				paths.add(deltas(Arrays.asList(at, l.pts.get(i))));
			}
			List<int[]> ride = ride(l, i, j);
			steps.add("乘坐" + l.name + "经过" + (ride.size() - 1) + "站");
			steps.add("在" + st[1] + "下车");
			paths.add(deltas(ride));
			all.addAll(ride);
			at = l.pts.get(j);
		}
		steps.add("步行约" + Math.round(meters(at, d)) + "米到达终点");
		paths.add(deltas(Arrays.asList(at, d)));
		all.add(o);
		all.add(d);
		int[] v = view(all);
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { join(steps, ","), join(paths, "@"), "tp=7_2&k=" + k, enc(v[0]) + "," + enc(v[1]),
				String.valueOf(v[2]) });
		return table(1, "1_1", new String[] { "detail", "linelatlon", "link", "centerlatlon", "level" }, rows);
	}

	// ---------------------------------------------------------------- routes

	/** A road piece between two crossings (nodes of the road graph). */
	static class Edge {
		int a, b;
		Road road;
	}

	private static final List<int[]> NODES = new ArrayList<int[]>();
	private static final List<Edge> EDGES = new ArrayList<Edge>();
	private static final Map<Integer, List<Edge>> LINKS = new HashMap<Integer, List<Edge>>();

	/** The road graph: roads meet where they share a point. */
	private static void graph() {
		if (!EDGES.isEmpty()) {
			return;
		}
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (Road r : ROADS) {
			for (int i = 0; i + 1 < r.pts.length; i++) {
				Edge e = new Edge();
				e.a = node(ids, r.pts[i]);
				e.b = node(ids, r.pts[i + 1]);
				e.road = r;
				EDGES.add(e);
				for (int n : new int[] { e.a, e.b }) {
					if (!LINKS.containsKey(n)) {
						LINKS.put(n, new ArrayList<Edge>());
					}
					LINKS.get(n).add(e);
				}
			}
		}
	}

	private static int node(Map<String, Integer> ids, int[] pt) {
		String key = pt[0] + "," + pt[1];
		if (!ids.containsKey(key)) {
			ids.put(key, NODES.size());
			NODES.add(pt);
		}
		return ids.get(key);
	}

	/** Speeds in m/s by road level (0 expressway, toll); walking at 1.3 m/s. */
	private static final double[] SPEED = { 22, 14, 10, 7 };

	/**
	 * The cost of m metres on a road for a route style: 1 shortest and 3 walking count metres,
	 * the others time; walking and 2 (no expressway) never take level 0, 5 (cheapest) avoids it.
	 */
	private static double cost(Road r, double m, int st) {
		if (r.level == 0 && (st == 2 || st == 3)) {
			return Double.POSITIVE_INFINITY;
		}
		double c = st == 1 || st == 3 ? m : m / SPEED[Math.min(r.level, 3)];
		return st == 5 && r.level == 0 ? c * 20 : c;
	}

	/** The nearest road piece to pt that the style may take, and the point on it. */
	private static Object[] snap(int[] pt, int st) {
		Object[] best = null;
		for (Edge e : EDGES) {
			int[] q = project(NODES.get(e.a), NODES.get(e.b), pt);
			if (cost(e.road, 1, st) < Double.POSITIVE_INFINITY && (best == null || meters(pt, q) < meters(pt, (int[]) best[1]))) {
				best = new Object[] { e, q };
			}
		}
		return best == null || meters(pt, (int[]) best[1]) > 3000 ? null : best;
	}

	/** Legs {road name, points, road} from o to d: along the road graph, else straight (st -1). */
	@SuppressWarnings("unchecked")
	static List<Object[]> legs(int[] o, int[] d, int st) {
		graph();
		List<Object[]> pieces = new ArrayList<Object[]>();
		Object[] so = st < 0 ? null : snap(o, st), sd = st < 0 ? null : snap(d, st);
		if (so == null || sd == null) {
			pieces.add(new Object[] { "", o, d, null });
		} else {
			Edge eo = (Edge) so[0], ed = (Edge) sd[0];
			int[] qo = (int[]) so[1], qd = (int[]) sd[1];
			pieces.add(new Object[] { "", o, qo, null });
			if (eo == ed) {
				pieces.add(new Object[] { eo.road.name, qo, qd, eo.road });
			} else {
				// Dijkstra from both ends of the origin's piece to both ends of the destination's
				int n = NODES.size();
				double[] dist = new double[n];
				Edge[] via = new Edge[n];
				boolean[] done = new boolean[n];
				Arrays.fill(dist, Double.POSITIVE_INFINITY);
				for (int end : new int[] { eo.a, eo.b }) {
					dist[end] = cost(eo.road, meters(qo, NODES.get(end)), st);
				}
				while (true) {
					int u = -1;
					for (int i = 0; i < n; i++) {
						if (!done[i] && dist[i] < Double.POSITIVE_INFINITY && (u < 0 || dist[i] < dist[u])) {
							u = i;
						}
					}
					if (u < 0) {
						break;
					}
					done[u] = true;
					for (Edge e : LINKS.get(u)) {
						int v = e.a == u ? e.b : e.a;
						double c = dist[u] + cost(e.road, meters(NODES.get(u), NODES.get(v)), st);
						if (c < dist[v]) {
							dist[v] = c;
							via[v] = e;
						}
					}
				}
				if (Double.isInfinite(Math.min(dist[ed.a], dist[ed.b]))) {
					// no road between them (other cities): straight across
					return legs(o, d, -1);
				}
				int last = dist[ed.a] + cost(ed.road, meters(NODES.get(ed.a), qd), st) <= dist[ed.b]
						+ cost(ed.road, meters(NODES.get(ed.b), qd), st) ? ed.a : ed.b;
				List<Object[]> between = new ArrayList<Object[]>();
				int at = last;
				while (via[at] != null) {
					int from = via[at].a == at ? via[at].b : via[at].a;
					between.add(0, new Object[] { via[at].road.name, NODES.get(from), NODES.get(at), via[at].road });
					at = from;
				}
				pieces.add(new Object[] { eo.road.name, qo, NODES.get(at), eo.road });
				pieces.addAll(between);
				pieces.add(new Object[] { ed.road.name, NODES.get(last), qd, ed.road });
			}
			pieces.add(new Object[] { "", qd, d, null });
		}
		// pieces of one road make one leg; empty pieces go
		List<Object[]> legs = new ArrayList<Object[]>();
		for (Object[] piece : pieces) {
			int[] a = (int[]) piece[1], b = (int[]) piece[2];
			if (a[0] == b[0] && a[1] == b[1]) {
				continue;
			}
			Object[] leg = legs.isEmpty() ? null : legs.get(legs.size() - 1);
			if (leg == null || !leg[0].equals(piece[0])) {
				leg = new Object[] { piece[0], new ArrayList<int[]>(), piece[3] };
				legs.add(leg);
				((List<int[]>) leg[1]).add(a);
			}
			((List<int[]>) leg[1]).add(b);
		}
		if (legs.isEmpty()) {
			legs.add(new Object[] { "", new ArrayList<int[]>(Arrays.asList(o, d)), null });
		}
		return legs;
	}

	/** Turn from heading a to heading b: 0 straight, 1 left, 2 U-turn, 3 right, 4/5 slightly left/right. */
	static int turn(double a, double b) {
		double t = b - a;
		t = t > 180 ? t - 360 : t <= -180 ? t + 360 : t;
		return Math.abs(t) < 20 ? 0 : Math.abs(t) >= 150 ? 2 : t >= 60 ? 1 : t <= -60 ? 3 : t > 0 ? 4 : 5;
	}

	/**
	 * 6_1: the route from q's first point to its second ("encLon,encLat;encLon,encLat") for the
	 * style st, as the binary HttpGetResult.getDriverResult reads (big-endian): a header, then one
	 * segment per leg with its road names and its points as signed byte deltas (scale 1).
	 */
	@SuppressWarnings("unchecked")
	private static byte[] route(Map<String, String> p) throws IOException {
		String[] q = str(p, "q").split(";");
		int[] o = q.length == 2 ? decPoint(q[0]) : null, d = q.length == 2 ? decPoint(q[1]) : null;
		if (o == null || d == null) {
			throw new BadRequest("bad q");
		}
		int st = num(p, "st", 0);
		List<Object[]> legs = legs(o, d, st);
		ByteArrayOutputStream segs = new ByteArrayOutputStream();
		List<int[]> all = new ArrayList<int[]>();
		int total = 0, time = 0;
		for (int i = 0; i < legs.size(); i++) {
			Object[] leg = legs.get(i);
			List<int[]> pts = (List<int[]>) leg[1];
			all.addAll(pts);
			Road road = (Road) leg[2];
			int m = (int) Math.round(length(pts));
			int s = (int) Math.round(m / (st == 3 ? 1.3 : road == null ? 5 : SPEED[Math.min(road.level, 3)]));
			total += m;
			time += s;
			double heading = angle(pts.get(0), pts.get(1));
			double out = angle(pts.get(pts.size() - 2), pts.get(pts.size() - 1));
			boolean last = i == legs.size() - 1;
			String next = last ? "" : (String) legs.get(i + 1)[0];
			ByteArrayOutputStream seg = new ByteArrayOutputStream();
			DataOutputStream w = new DataOutputStream(seg);
			w.writeInt(m);
			w.writeInt(s);
			w.write(new byte[8]);
			w.writeByte(last ? 3 : 2);
			// the heading is one signed byte: degrees up to 127, those from 232 on as negatives
			int h = (int) Math.round(heading) % 360;
			w.writeByte(h < 128 ? h : h >= 232 ? h - 360 : h < 180 ? 127 : -128);
			w.writeByte(0);
			w.writeByte(last ? 0 : turn(out, angle(((List<int[]>) legs.get(i + 1)[1]).get(0), ((List<int[]>) legs.get(i + 1)[1]).get(1))));
			w.write(new byte[8]);
			for (String name : new String[] { (String) leg[0], next }) {
				byte[] b = name.getBytes("UTF-8");
				w.writeByte(b.length);
				w.write(b);
			}
			ByteArrayOutputStream steps = new ByteArrayOutputStream();
			int n = 1;
			for (int k = 1; k < pts.size(); k++) {
				int dx = pts.get(k)[0] - pts.get(k - 1)[0], dy = pts.get(k)[1] - pts.get(k - 1)[1];
				int parts = (Math.max(Math.abs(dx), Math.abs(dy)) + 126) / 127;
				for (int j = 1; j <= parts; j++) {
					steps.write(dx * j / parts - dx * (j - 1) / parts);
					steps.write(dy * j / parts - dy * (j - 1) / parts);
					n++;
				}
			}
			w.writeShort(n);
			w.writeInt(pts.get(0)[0]);
			w.writeInt(pts.get(0)[1]);
			steps.writeTo(w);
			w.flush();
			DataOutputStream sw = new DataOutputStream(segs);
			sw.writeShort(seg.size());
			seg.writeTo(sw);
			sw.flush();
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(buf);
		w.writeByte(1);
		w.writeByte(1);
		w.writeInt(0);
		w.writeByte(0);
		w.writeByte(1);
		w.writeShort(0);
		routeEnd(w, total, time, all, legs.size(), segs);
		return buf.toByteArray();
	}

	/**
	 * What both route formats (this one and NaviServer's) end with after their own first bytes: the
	 * length and time, 8 empty bytes, the view's centre and zoom, the segment count and the segments.
	 */
	static void routeEnd(DataOutputStream w, int total, int time, List<int[]> all, int legs, ByteArrayOutputStream segs)
			throws IOException {
		int[] v = view(all);
		w.writeInt(total);
		w.writeInt(time);
		w.write(new byte[8]);
		w.writeInt(v[1]);
		w.writeInt(v[0]);
		w.writeByte(v[2] + 1);
		w.writeShort(legs);
		segs.writeTo(w);
		w.flush();
	}

	/** phonelog/: feedback (logData, JSON with feedback_info) is kept; answers "1". */
	private static String feedback(Map<String, String> p) {
		JsonElement log;
		try {
			log = JsonParser.parseString(str(p, "logData"));
		} catch (RuntimeException e) {
			throw new BadRequest("bad logData");
		}
		if (!log.isJsonObject() || !log.getAsJsonObject().has("feedback_info")) {
			throw new BadRequest("no feedback_info");
		}
		FEEDBACK.add(log.toString());
		return "1";
	}
}
