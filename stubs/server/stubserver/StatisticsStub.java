/*
 * Stand-in for the statistics server stat.maps.example (not part of the app): takes the reports
 * that statistics.MapbarStatistic sends through transmit.Transmit (POST /log, the JSON message
 * zlib-deflated or plain) and answers the online-config request (GET /config) from
 * stubs/server/statistics.json.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class StatisticsStub implements HttpHandler {
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/log") && "POST".equals(ex.getRequestMethod())) {
			try {
				JSONObject message = new JSONObject(new String(inflate(StubServer.body(ex)), StandardCharsets.UTF_8));
				if (message.getJSONObject("header").getString("appkey").length() == 0
						|| message.getJSONObject("body").length() == 0) {
					StubServer.reply(ex, 400, "empty report");
					return;
				}
			} catch (Exception e) {
				StubServer.reply(ex, 400, "not a report: " + e);
				return;
			}
			StubServer.reply(ex, 200, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
		} else if (path.startsWith("/config")) {
			JSONObject config;
			try {
				config = new JSONObject(new String(Files.readAllBytes(StubServer.dataFile("statistics.json").toPath()),
						StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// the app sends the config time it has: same time, nothing new
			String lct = StubServer.params(ex).get("lct");
			String answer = config.optString("lct").equals(lct) ? "{}" : config.toString();
			StubServer.reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json");
		} else {
			StubServer.reply(ex, 404, "no such path " + path);
		}
	}

	/** The body as sent: zlib data is inflated, anything else taken as it is. */
	private static byte[] inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return data;
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			return data;
		} finally {
			inflater.end();
		}
	}
}
