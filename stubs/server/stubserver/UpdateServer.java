/*
 * Stand-in for the app's two update servers (not part of the app):
 * - updates.example, the manual check of UpdateProcess: the binary answer (softSize, version and
 *   the update file's address, lengths little-endian as ByteArrayUtil reads them) and the update
 *   file itself, [2-byte length][version][package bytes];
 * - wireless.update.example, the daily check of UpdateBroadcastService: android_update.json and
 *   the package it names, served with Content-Length and, for a resumed download, Range.
 * Files go out at a mobile link's pace (1 KB every 5 ms). Both are computed from
 * stubs/server/update/update.properties and the package file beside it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Properties;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class UpdateServer implements HttpHandler {
	/** Where UpdateProcess fetches the update file (entry 2 of the check's answer). */
	static final String UPDATE_FILE_PATH = "/map/android/common/update_maps.bin";

	public void handle(HttpExchange ex) throws IOException {
		Properties update = new Properties();
		InputStream in = new FileInputStream(StubServer.dataFile("update/update.properties"));
		try {
			update.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		byte[] apk = Files.readAllBytes(StubServer.dataFile("update/" + update.getProperty("apkName")).toPath());
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		// the client's retry glues "&again=" to the path when there is no query
		String path = ex.getRequestURI().getPath().replace("&again=", "");
		if (host.startsWith("updates.")) {
			if (path.endsWith(".jsp")) {
				StubServer.reply(ex, 200, check(update, host, updateFile(update, apk).length), "application/octet-stream");
			} else if (path.equals(UPDATE_FILE_PATH)) {
				StubServer.serve(ex, true, updateFile(update, apk));
			} else {
				StubServer.reply(ex, 404, "no " + path);
			}
		} else if (path.endsWith("/android_update.json")) {
			JsonObject json = new JsonObject();
			json.addProperty("versionCode", Integer.parseInt(update.getProperty("versionCode")));
			json.addProperty("versionName", update.getProperty("versionName"));
			json.addProperty("size", apk.length);
			json.addProperty("apkName", update.getProperty("apkName"));
			json.addProperty("updateDescribe", update.getProperty("updateDescribe"));
			StubServer.reply(ex, 200, json.toString());
		} else if (path.equals("/update/" + update.getProperty("apkName"))) {
			StubServer.serve(ex, true, apk);
		} else {
			StubServer.reply(ex, 404, "no " + path);
		}
	}

	/** [2-byte length][version][package]: the file UpdateProcess saves and unpacks. */
	private static byte[] updateFile(Properties update, byte[] apk) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] version = ("V" + update.getProperty("versionName")).getBytes("UTF-8");
		out.write(version.length & 0xff);
		out.write(version.length >> 8 & 0xff);
		out.write(version);
		out.write(apk);
		return out.toByteArray();
	}

	/**
	 * 2 bytes, softSize (4 bytes), 11 bytes, the entry count, then each entry as
	 * [2-byte length][1 byte][text]: entry 0 the product, 1 the version, 2 the update file's URL.
	 */
	private static byte[] check(Properties update, String host, int softSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[2]);
		for (int i = 0; i < 4; i++) {
			out.write(softSize >> (8 * i) & 0xff);
		}
		out.write(new byte[11]);
		String[] entries = { "android", "V" + update.getProperty("versionName"), "http://" + host + UPDATE_FILE_PATH };
		out.write(entries.length);
		for (String e : entries) {
			byte[] b = e.getBytes("UTF-8");
			out.write(b.length & 0xff);
			out.write(b.length >> 8 & 0xff);
			out.write(0);
			out.write(b);
		}
		return out.toByteArray();
	}
}
