/*
 * Stand-in for the ad host ad.example (not part of the app): a plain ad server. A request to /ad/
 * with a `type` parameter gets the ads of stubs/server/ads.txt of that type ("all" for every
 * type) as JSON, narrowed to those whose name or keywords hold `kw` when it is given, each with its
 * distance in metres from `lat`/`lon` when they are given, plus the banner's display settings. A
 * request to /ad/ without `type` is the app's user ping and gets "ok". /icon/<file> serves the
 * icons of stubs/server/ads/.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class AdHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/icon/") && path.substring(6).matches("[\\w.-]+")) {
			byte[] png = Files.readAllBytes(StubServer.dataFile("ads/" + path.substring(6)).toPath());
			StubServer.reply(ex, 200, png, "image/png");
			return;
		}
		Map<String, String> p = StubServer.params(ex);
		String type = p.get("type");
		if (!path.startsWith("/ad/")) {
			StubServer.reply(ex, 404, "no such page");
		} else if (type == null) {
			StubServer.reply(ex, 200, "ok");
		} else {
			StubServer.reply(ex, 200, ads(ex.getRequestHeaders().getFirst("Host"), type, p.get("kw"), p.get("lat"), p.get("lon"))
					.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	private static String ads(String host, String type, String kw, String lat, String lon) throws IOException {
		StringBuilder out = new StringBuilder("{\"bgcolor\":\"#FF1E3A5F\",\"pressedcolor\":\"#FFFF8800\","
				+ "\"fontcolor\":\"#FFFFFFFF\",\"fontsize\":16,\"animation\":2,\"hidetime\":0,\"ads\":[");
		boolean first = true;
		for (String line : Files.readAllLines(StubServer.dataFile("ads.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 8) {
				continue;
			}
			if (!"all".equals(type) && !type.equals(f[0])) {
				continue;
			}
			if (kw != null && kw.length() > 0 && !f[1].contains(kw) && !f[6].contains(kw)) {
				continue;
			}
			int dis = 0;
			if (lat != null && lon != null) {
				dis = (int) Math.round(StubServer.distance(Double.parseDouble(lat), Double.parseDouble(lon), Double.parseDouble(f[4]),
						Double.parseDouble(f[5])));
			}
			out.append(first ? "" : ",").append("{\"name\":\"").append(f[1]).append("\",\"icon\":\"http://").append(host)
					.append("/icon/").append(f[2]).append("\",\"url\":\"").append(f[3]).append("\",\"dis\":").append(dis)
					.append(",\"time\":").append(f[7]).append('}');
			first = false;
		}
		return out.append("]}").toString();
	}
}
