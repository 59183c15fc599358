/*
 * Stand-in for the app's navigation route host (not part of the app): navi-server.example (set by
 * MapNaviActivity) and wireless.navservice.example (NaviHttpHandler's default). It answers
 * NaviController.requestRouteFromServer (navi/?...&tp=6_7&st=<mode>&q=<from>;<to>) with the binary
 * route that NaviController.checkRouteData and parseRouteV3 read (big-endian, data version 3),
 * computed over the search stand-in's road graph (stubs/server/maps/roads.txt): one segment per
 * road, with its length, time, road and next road names, the turn at its end and its points.
 * A start or end with no road near it gets the failure state (not 100).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class NaviServer implements HttpHandler {
	/** Speeds in m/s by road level (0 expressway); 5 m/s off the roads. */
	private static final double[] SPEED = { 22, 14, 10, 7 };

	/** The navigation hosts: the route host under both its names, and the speech host. */
	static void registerHosts() {
		StubServer.register("navi-server.example", new NaviServer());
		StubServer.register("wireless.navservice.example", new NaviServer());
		StubServer.register("tts.navi.example", new TtsStub());
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		if (!"6_7".equals(p.get("tp"))) {
			StubServer.reply(ex, 404, "unknown request " + p.get("tp"));
			return;
		}
		String[] q = String.valueOf(p.get("q")).split(";");
		int[] o, d;
		try {
			o = q.length == 2 ? SearchServer.decPoint(q[0]) : null;
			d = q.length == 2 ? SearchServer.decPoint(q[1]) : null;
		} catch (SearchServer.BadRequest e) {
			o = d = null;
		}
		if (o == null || d == null) {
			StubServer.reply(ex, 400, "bad q");
			return;
		}
		int st = 0;
		try {
			st = Integer.parseInt(p.get("st"));
		} catch (NumberFormatException e) {
			// the default style
		}
		StubServer.reply(ex, 200, route(o, d, st), "application/octet-stream");
	}

	@SuppressWarnings("unchecked")
	static byte[] route(int[] o, int[] d, int st) throws IOException {
		SearchServer.load();
		List<Object[]> legs;
		synchronized (NaviServer.class) {
			legs = SearchServer.legs(o, d, st);
		}
		boolean onRoads = false;
		for (Object[] leg : legs) {
			onRoads |= leg[2] != null;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(buf);
		if (!onRoads) {
			// no road near the start or the end: state 0, which the app reads as no route
			w.writeByte(0);
			w.writeByte(0);
			w.writeInt(6);
			return buf.toByteArray();
		}
		ByteArrayOutputStream segs = new ByteArrayOutputStream();
		List<int[]> all = new java.util.ArrayList<int[]>();
		int total = 0, time = 0;
		for (int i = 0; i < legs.size(); i++) {
			Object[] leg = legs.get(i);
			List<int[]> pts = (List<int[]>) leg[1];
			all.addAll(pts);
			SearchServer.Road road = (SearchServer.Road) leg[2];
			int m = (int) Math.round(SearchServer.length(pts));
			int s = (int) Math.round(m / (road == null ? 5 : SPEED[Math.min(road.level, 3)]));
			total += m;
			time += s;
			boolean last = i == legs.size() - 1;
			String next = last ? "" : (String) legs.get(i + 1)[0];
			int turn = 0;
			if (!last) {
				List<int[]> np = (List<int[]>) legs.get(i + 1)[1];
				turn = SearchServer.turn(SearchServer.angle(pts.get(pts.size() - 2), pts.get(pts.size() - 1)),
						SearchServer.angle(np.get(0), np.get(1)));
			}
			ByteArrayOutputStream seg = new ByteArrayOutputStream();
			DataOutputStream sw = new DataOutputStream(seg);
			sw.writeInt(m);
			sw.writeInt(s);
			sw.write(new byte[8]);
			sw.writeByte(road == null ? 3 : road.level);
			sw.writeByte(0);
			sw.writeByte(i); // next play index: its own index, none
			// message 3 arrives, 1 goes straight on, 2 turns as td says (1 left, 2 U-turn, 3 right, 4/5 slightly)
			sw.writeByte(last ? 3 : turn == 0 ? 1 : 2);
			int h = (int) Math.round(SearchServer.angle(pts.get(0), pts.get(1))) % 360;
			sw.writeByte(h < 128 ? h : h >= 232 ? h - 360 : h < 180 ? 127 : -128);
			sw.writeByte(0);
			sw.writeByte(last ? 0 : turn);
			// the manoeuvre is at the segment's last point
			List<int[]> steps = new java.util.ArrayList<int[]>();
			steps.add(pts.get(0));
			for (int k = 1; k < pts.size(); k++) {
				int[] a = pts.get(k - 1), b = pts.get(k);
				int parts = (Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])) + 32766) / 32767;
				for (int j = 1; j <= parts; j++) {
					steps.add(new int[] { a[0] + (b[0] - a[0]) * j / parts, a[1] + (b[1] - a[1]) * j / parts });
				}
			}
			sw.writeInt(steps.size() - 1);
			sw.writeInt(0);
			for (String name : new String[] { (String) leg[0], next }) {
				byte[] b = name.getBytes("UTF-8");
				sw.writeByte(b.length);
				sw.write(b);
			}
			sw.writeInt(steps.size());
			sw.writeInt(steps.get(0)[0]);
			sw.writeInt(steps.get(0)[1]);
			for (int k = 1; k < steps.size(); k++) {
				sw.writeShort(steps.get(k)[0] - steps.get(k - 1)[0]);
				sw.writeShort(steps.get(k)[1] - steps.get(k - 1)[1]);
			}
			sw.writeByte(0); // no sign name
			sw.writeInt(1); // way points: no groups
			sw.writeByte(0);
			sw.flush();
			DataOutputStream out = new DataOutputStream(segs);
			out.writeShort(seg.size());
			seg.writeTo(out);
			out.flush();
		}
		w.writeByte(100);
		w.writeByte(0);
		w.writeInt(37 + segs.size());
		w.writeByte(3);
		w.write(new byte[3]);
		SearchServer.routeEnd(w, total, time, all, legs.size(), segs);
		return buf.toByteArray();
	}
}
