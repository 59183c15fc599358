/*
 * Stand-in for the map tile servers (not part of the app): wimg1/wimg2/wimg3/img.maptiles.example,
 * to which maps.util.UrlDownloadTask sends the renderer's tile URLs. GET /kvf/<level>/<gx>_<gy>
 * answers the vector tile of grid cell (gx, gy) of the level (cells of 256 pixels spanning the
 * level's scale in 1e-5 degrees, the tables of maps.util.Configs) in the layer block format that
 * UrlDownloadTask.isValidLayerData reads: a block of roads (the cell's border and its two
 * diagonals, points on a 0..255 grid) and a block with one named point, the cell's label
 * "<level>/<gx>_<gy>". GET /kvf/tmc/<level>/<gx>_<gy> answers the cell's traffic: one speed byte
 * for each of its roads, computed from the cell's position. A cell wholly beyond a pole, or a
 * level the tables lack, gets 404. Other paths go to the host's other handler (the extra layers).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class TileHandler implements HttpHandler {
	public static final String[] HOSTS = { "wimg1.maptiles.example", "wimg2.maptiles.example",
			"wimg3.maptiles.example", "img.maptiles.example" };
	/** each level's cell height in 1e-5 degrees (maps.util.Configs); ExtraLayerHandler uses it too */
	static final int[] SCALE_Y = { 3600000, 1600000, 800000, 400000, 200000, 80000, 40000, 20000,
			8000, 4000, 2000, 800, 400, 200, 80, 40, 20 };
	private static final Pattern TILE = Pattern.compile("/kvf/(tmc/)?(\\d+)/(-?\\d+)_(-?\\d+)");
	private final HttpHandler other;

	public TileHandler(HttpHandler other) {
		this.other = other;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher m = TILE.matcher(path);
		if (!m.matches()) {
			if (other != null) {
				other.handle(ex);
			} else {
				StubServer.reply(ex, 404, "");
			}
			return;
		}
		int level = Integer.parseInt(m.group(2));
		int gx = Integer.parseInt(m.group(3));
		int gy = Integer.parseInt(m.group(4));
		if (level >= SCALE_Y.length || (long) gy * SCALE_Y[level] >= 9000000L
				|| (long) (gy + 1) * SCALE_Y[level] <= -9000000L) {
			StubServer.reply(ex, 404, "");
			return;
		}
		byte[] data = m.group(1) != null ? traffic(level, gx, gy) : vector(level, gx, gy);
		StubServer.reply(ex, 200, data, "application/octet-stream");
	}

	/** the speed (km/h) of each of the cell's five roads */
	private static byte[] traffic(int level, int gx, int gy) {
		byte[] speeds = new byte[5];
		for (int i = 0; i < speeds.length; i++) {
			speeds[i] = (byte) (10 + Math.abs(gx * 31 + gy * 17 + i * 7 + level) % 70);
		}
		return speeds;
	}

	private static byte[] vector(int level, int gx, int gy) {
		ByteArrayOutputStream roads = new ByteArrayOutputStream();
		int[][] lines = { { 0, 0, 255, 0, 255, 255, 0, 255, 0, 0 }, { 0, 0, 255, 255 }, { 255, 0, 0, 255 } };
		for (int[] line : lines) {
			roads.write(level); // road class
			roads.write(gx & 0xFF);
			roads.write(gy & 0xFF);
			roads.write(line.length / 2);
			for (int v : line) {
				roads.write(v);
			}
		}
		ByteArrayOutputStream label = new ByteArrayOutputStream();
		byte[] name = (level + "/" + gx + "_" + gy).getBytes(StandardCharsets.UTF_8);
		label.write(0); // kind
		label.write(128); // x, y of the cell's centre
		label.write(128);
		label.write(level);
		label.write(0);
		label.write(name.length);
		label.write(name, 0, name.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		block(out, 0x02, roads.toByteArray()); // lines, 2-byte points
		block(out, 0x10, label.toByteArray()); // named points
		return out.toByteArray();
	}

	/** [type][2 bytes][length, 2 bytes little-endian][content] */
	private static void block(ByteArrayOutputStream out, int type, byte[] content) {
		out.write(type);
		out.write(0);
		out.write(0);
		out.write(content.length & 0xFF);
		out.write(content.length >> 8);
		out.write(content, 0, content.length);
	}
}
