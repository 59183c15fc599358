/*
 * Stand-in for the offline map data host datamobile.example (not part of the app). It serves the
 * small package files of stubs/server/datamobile/ (<name>.mvf: first line the version such as
 * "Mapbar2.0.1", second line the package's place name, the rest filler) and builds from them:
 * - POST .../pack.jsn: the package list read by mapbarmap1.util.RsfManager.loadDataFromServer, one
 *   entry per file ({name, files, urls, versions, datalens}; the place "中国" is the base package),
 *   with each file's real length and version;
 * - GET <dir>/<name>.mvf: the file, and GET <dir>/all.zip: every province package as <name>.pvf in
 *   one zip (the whole-country package). Both send Content-Length and honour "Range: bytes=N-".
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class DataMobileHandler implements HttpHandler {
	private static final String DIR = "/3dmap/mvf/mvfFile/common/china/20120529/";

	private static File[] packages() {
		File[] files = StubServer.dataFile("datamobile").listFiles();
		Arrays.sort(files);
		return files;
	}

	private static String[] head(byte[] data) {
		return new String(data, StandardCharsets.UTF_8).split("\n", 3);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/pack.jsn")) {
			StringBuilder json = new StringBuilder("[");
			for (File f : packages()) {
				byte[] data = Files.readAllBytes(f.toPath());
				String[] head = head(data);
				String name = f.getName().replace(".mvf", "");
				String url = "http://datamobile.example" + DIR + f.getName();
				if (json.length() > 1) {
					json.append(',');
				}
				json.append("{\"name\":\"").append(head[1]).append("\",\"files\":").append(three("\"" + name + ".pvf\""))
						.append(",\"urls\":").append(three("\"" + url + "\"")).append(",\"versions\":")
						.append(three("\"" + head[0] + "\"")).append(",\"datalens\":").append(three(String.valueOf(data.length)))
						.append('}');
			}
			StubServer.reply(ex, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8), "application/json");
		} else if (path.equals(DIR + "all.zip")) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			for (File f : packages()) {
				if (!f.getName().startsWith("base")) {
					ZipEntry e = new ZipEntry(f.getName().replace(".mvf", ".pvf"));
					e.setTime(1338249600000L);
					out.putNextEntry(e);
					out.write(Files.readAllBytes(f.toPath()));
					out.closeEntry();
				}
			}
			out.close();
			StubServer.serve(ex, false, zip.toByteArray());
		} else if (path.startsWith(DIR) && StubServer.dataFile("datamobile/" + path.substring(DIR.length())).isFile()) {
			StubServer.serve(ex, false, Files.readAllBytes(StubServer.dataFile("datamobile/" + path.substring(DIR.length())).toPath()));
		} else {
			StubServer.reply(ex, 404, "no such file " + path);
		}
	}

	private static String three(String v) {
		return "[" + v + "," + v + "," + v + "]";
	}
}
