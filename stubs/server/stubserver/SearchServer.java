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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
		String city, name, type;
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
			}
			return null;
		}
	}

	// ---------------------------------------------------------------- data

	private static void load() throws IOException {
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
		String type = str(p, "type");
		final int[] center = decPoint(p.get("50".equals(tp) ? "up" : "cp"));
		boolean around = !"1".equals(tp);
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
					link(poi), "" });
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

	/** The most frequent kinds of place of each city, and of all ("common"). */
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
		for (Map.Entry<String, Map<String, Integer>> e : counts.entrySet()) {
			final Map<String, Integer> n = e.getValue();
			List<String> kinds = new ArrayList<String>(n.keySet());
			Collections.sort(kinds, new Comparator<String>() {
				public int compare(String a, String b) {
					return n.get(b) - n.get(a) != 0 ? n.get(b) - n.get(a) : a.compareTo(b);
				}
			});
			rows.add(new String[] { e.getKey(), join(kinds.subList(0, Math.min(8, kinds.size())), ",") });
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
}
