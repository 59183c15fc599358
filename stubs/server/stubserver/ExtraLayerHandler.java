/*
 * Stand-in for the extra-layer server (not part of the app) that serves the map's web icon layers
 * (gas stations, hotels): GET .../maplayer/extralayer/<layer>/<zoom>/<gx>_<gy> answers with the
 * icons of that layer inside grid cell (gx, gy) of the level, as "d=<JSON array>" of
 * {"p":id,"n":name,"k":{"x":px,"y":py},"info":price}, the pixel offsets counted from the cell's
 * top-left corner. A cell is 256 pixels and spans the level's scale in 1e-5 degrees (the tables of
 * maps.util.Configs). The icons come from extralayer.txt: layer|id|name|lat|lon|info.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ExtraLayerHandler implements HttpHandler {
	private static final int[] SCALE_X = { 4500000, 2000000, 1000000, 500000, 250000, 100000, 50000, 25000,
			10000, 5000, 2500, 1000, 500, 250, 100, 50, 25 };
	private static final Pattern CELL = Pattern.compile(".*/extralayer/(\\w+)/(\\d+)/(-?\\d+)_(-?\\d+)");

	public void handle(HttpExchange ex) throws IOException {
		Matcher m = CELL.matcher(ex.getRequestURI().getPath());
		if (!m.matches() || Integer.parseInt(m.group(2)) >= SCALE_X.length) {
			StubServer.reply(ex, 404, "");
			return;
		}
		int zoom = Integer.parseInt(m.group(2));
		int gx = Integer.parseInt(m.group(3));
		int gy = Integer.parseInt(m.group(4));
		double sx = SCALE_X[zoom];
		double sy = TileHandler.SCALE_Y[zoom];
		StringBuilder json = new StringBuilder();
		for (String line : Files.readAllLines(StubServer.dataFile("extralayer.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length < 5 || !f[0].equals(m.group(1))) {
				continue;
			}
			double x = (Double.parseDouble(f[4]) * 1e5 - gx * sx) / sx * 256;
			double y = ((gy + 1) * sy - Double.parseDouble(f[3]) * 1e5) / sy * 256;
			if (x < 0 || x >= 256 || y < 0 || y >= 256) {
				continue;
			}
			json.append(json.length() == 0 ? "" : ",").append("{\"p\":\"").append(f[1]).append("\",\"n\":\"")
					.append(f[2]).append("\",\"k\":{\"x\":").append(Math.round(x)).append(",\"y\":")
					.append(Math.round(y)).append('}');
			if (f.length > 5) {
				json.append(",\"info\":\"").append(f[5]).append('"');
			}
			json.append('}');
		}
		StubServer.reply(ex, 200, "d=[" + json + "]");
	}
}
