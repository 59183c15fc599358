/*
 * Stand-in for the province/city list host service.example (not part of the app): answers
 * search/?tp=11_1&st=pro with every province and its cities in the |$#| format that
 * DataAnalyze.getCityList reads (province | "city@encLon,encLat;..." per record). The table is
 * computed from stubs/server/maps/areas.txt (cities named as the search host names them): a city's
 * point is the middle of its districts.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class CityListHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		if (!"11_1".equals(p.get("tp")) || !"pro".equals(p.get("st"))) {
			StubServer.reply(ex, 404, "unknown request " + p.get("tp"));
			return;
		}
		StubServer.reply(ex, 200, cityList("1".equals(p.get("lonlat"))));
	}

	/** province -> city -> {sum lon, sum lat, count}, in the order of areas.txt. */
	static String cityList(boolean withPoints) throws IOException {
		Map<String, Map<String, long[]>> provinces = new LinkedHashMap<String, Map<String, long[]>>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
				StubServer.dataFile("maps/areas.txt")), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] c = line.split("\\|");
				Map<String, long[]> cities = provinces.get(c[0]);
				if (cities == null) {
					cities = new LinkedHashMap<String, long[]>();
					provinces.put(c[0], cities);
				}
				String city = c[1];
				long[] sum = cities.get(city);
				if (sum == null) {
					sum = new long[3];
					cities.put(city, sum);
				}
				sum[0] += Long.parseLong(c[3]);
				sum[1] += Long.parseLong(c[4]);
				sum[2]++;
			}
		} finally {
			in.close();
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<String, Map<String, long[]>> e : provinces.entrySet()) {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, long[]> city : e.getValue().entrySet()) {
				long[] s = city.getValue();
				if (b.length() > 0) {
					b.append(';');
				}
				b.append(city.getKey());
				if (withPoints) {
					b.append('@').append(SearchServer.enc((int) (s[0] / s[2]))).append(',')
							.append(SearchServer.enc((int) (s[1] / s[2])));
				}
			}
			rows.add(new String[] { e.getKey(), b.toString() });
		}
		return SearchServer.table(rows.size(), "1", new String[] { "1,省份名称", "1,城市名称" }, rows);
	}
}
