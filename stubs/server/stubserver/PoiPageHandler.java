/*
 * Stand-in for the POI photo host img.maps.example and the POI web page host life.maps.example
 * (not part of the app). Photos: /maplite/mapbank/poidetail/<dir>/<nid>.png, a small PNG drawn
 * for that POI (one solid colour taken from its nid). Pages: /poi/nid.do?ver=2.0&nid=<nid>, a
 * plain HTML page built from the POI's record in stubs/server/maps/pois.txt (404 for an unknown
 * nid, which the detail screen takes as "no page").
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class PoiPageHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/maplite/mapbank/poidetail/") && path.endsWith(".png")) {
			String nid = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
			if (poi(nid) == null) {
				StubServer.reply(ex, 404, "no photo " + nid);
			} else {
				StubServer.reply(ex, 200, photo(nid), "image/png");
			}
		} else if (path.equals("/poi/nid.do")) {
			Map<String, String> p = StubServer.params(ex);
			String[] poi = poi(p.get("nid"));
			if (poi == null) {
				StubServer.reply(ex, 404, "no poi " + p.get("nid"));
			} else {
				StubServer.reply(ex, 200, page(poi).getBytes("UTF-8"), "text/html; charset=utf-8");
			}
		} else {
			StubServer.reply(ex, 404, "unknown " + path);
		}
	}

	/** The pois.txt record of a nid: nid|city|area|name|code|type|address|phone|lon|lat|detail. */
	static String[] poi(String nid) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(StubServer.dataFile("maps/pois.txt")), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] c = line.split("\\|", -1);
				if (c.length > 10 && c[0].equals(nid)) {
					return c;
				}
			}
		} finally {
			in.close();
		}
		return null;
	}

	/** 80x60 PNG in one colour derived from the nid. */
	private static byte[] photo(String nid) throws IOException {
		BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((nid.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 80; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String page(String[] c) {
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(c[3]) + "</title></head><body>"
				+ "<h3>" + esc(c[3]) + "</h3>"
				+ "<p>" + esc(c[1]) + esc(c[2]) + " · " + esc(c[5]) + "</p>"
				+ "<p>地址：" + esc(c[6]) + "</p>"
				+ "<p>电话：<a href=\"tel:" + esc(c[7]) + "\">" + esc(c[7]) + "</a></p>"
				+ "<p>" + esc(c[10]) + "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
