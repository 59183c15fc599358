/*
 * Stand-in for the life-service portal life.example (not part of the app): plain HTML pages built
 * from the request's path and query, over the places of stubs/server/maps/pois.txt. The home page
 * (any /<ver>/<od> path) links the kinds of place in the city `c` (default 北京), the search page
 * and the weather page; /<ver>/list?type=&c= lists the places of one kind, /<ver>/search?key=&c=
 * those whose name or address holds the words, /<ver>/weather the cities the app keeps. Links and
 * buttons call the app's `mapbar` bridge; the app calls back setposition, setDate,
 * setScreeningResult and setSearch, which each page defines.
 */
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class LifeHandler implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		Map<String, String> p = StubServer.params(ex);
		// the app encodes the city twice (StringUtil.encodeUTF8)
		String city = p.containsKey("c") && p.get("c").length() > 0 ? URLDecoder.decode(p.get("c"), "UTF-8") : "北京";
		if (path.length != 3) {
			StubServer.reply(ex, 404, "no such page");
			return;
		}
		String page = path[2];
		StringBuilder body = new StringBuilder();
		String title;
		if (page.equals("list")) {
			title = p.get("type") + " - " + city;
			places(body, city, p.get("type"), null);
		} else if (page.equals("search")) {
			String key = p.get("key") == null ? "" : p.get("key");
			title = "搜索" + key;
			body.append("<p><button onclick=\"mapbar.getSearch('").append(key).append("')\">输入关键字</button></p>\n");
			if (key.length() > 0) {
				places(body, city, null, key);
			}
		} else if (page.equals("weather")) {
			title = "天气";
			body.append("<p id=\"cities\"></p>\n<script>document.getElementById('cities').innerHTML=mapbar.getCityForWeather();</script>\n")
					.append("<p><button onclick=\"mapbar.setWeatherCity('").append(city).append("')\">关注").append(city)
					.append("</button> <button onclick=\"mapbar.delWeatherCity('").append(city).append("')\">取消关注</button></p>\n");
		} else {
			title = "生活服务 - " + city;
			body.append("<p id=\"pos\"></p><p><button onclick=\"mapbar.getPosition()\">我的位置</button> ")
					.append("<button onclick=\"mapbar.gatCityList(location.href)\">切换城市</button> ")
					.append("<button onclick=\"mapbar.getPersonCenter()\">个人中心</button> ")
					.append("<button onclick=\"mapbar.goToMap()\">返回地图</button></p>\n<ul>\n");
			for (String type : types(city)) {
				body.append("<li><a href=\"").append(link(path[1], "list", "type=" + enc(type) + "&c=" + enc(city))).append("\">")
						.append(type).append("</a></li>\n");
			}
			body.append("<li><a href=\"").append(link(path[1], "search", "c=" + enc(city))).append("\">搜索</a></li>\n")
					.append("<li><a href=\"").append(link(path[1], "weather", "c=" + enc(city))).append("\">天气</a></li>\n</ul>\n");
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n<script>\n"
				+ "function setposition(addr,pos,city){document.getElementById('pos').innerHTML=addr+' '+city;}\n"
				+ "function setDate(date,id){document.getElementById(id).innerHTML=date;}\n"
				+ "function setScreeningResult(r){location.href=location.href+'&order='+encodeURIComponent(r);}\n"
				+ "function setSearch(json){location.href='" + link(path[1], "search", "c=" + enc(city))
				+ "&key='+encodeURIComponent(JSON.parse(json).key);}\n"
				+ "function KEYCODE_GOBACK(){history.back();}\nfunction KEYCODE_MENU(){}\n</script></head>\n<body>\n<h1>" + title
				+ "</h1>\n" + body + "</body></html>\n";
		StubServer.reply(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** The places of the city of one kind, or whose name or address holds key, each with its bridge buttons. */
	private static void places(StringBuilder out, String city, String type, String key) throws IOException {
		out.append("<p>日期：<span id=\"date\"></span> <button onclick=\"mapbar.getDate('','date')\">选择日期</button> ")
				.append("<button onclick=\"mapbar.screeningResult('排序:距离,评分;价格:全部,100元以下')\">筛选</button></p>\n<ul>\n");
		int n = 0;
		for (String[] f : pois()) {
			if (!f[1].equals(city) || (type != null && !f[5].equals(type))
					|| (key != null && !f[3].contains(key) && !f[6].contains(key))) {
				continue;
			}
			String poi = "名称:" + f[3] + ",电话:" + f[7] + ",区域:" + f[1] + ",地址:" + f[6].replace(",", "@") + ",数量:1,经度:"
					+ f[8] + ",纬度:" + f[9];
			out.append("<li>").append(f[3]).append(" ").append(f[6]).append(" <button onclick=\"mapbar.viewMap('").append(poi)
					.append("')\">地图</button> <button onclick=\"mapbar.tel('").append(f[7]).append("')\">电话</button> ")
					.append("<button onclick=\"mapbar.viewMapBySearch('").append(f[3]).append("','").append(city)
					.append("')\">找一找</button> <button onclick=\"mapbar.shareTuan('").append(f[3]).append(" ").append(f[6])
					.append("')\">分享</button></li>\n");
			n++;
		}
		out.append("</ul>\n<p>共").append(n).append("条</p>\n");
	}

	private static Set<String> types(String city) throws IOException {
		Set<String> out = new LinkedHashSet<String>();
		for (String[] f : pois()) {
			if (f[1].equals(city)) {
				out.add(f[5]);
			}
		}
		return out;
	}

	/** maps/pois.txt: id|city|district|name|kind code|kind|address|phone|lon|lat|detail (1e5 degrees). */
	private static List<String[]> pois() throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String line : Files.readAllLines(StubServer.dataFile("maps/pois.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f.length >= 10 && !line.startsWith("#")) {
				out.add(f);
			}
		}
		return out;
	}

	private static String link(String ver, String page, String query) {
		return "http://life.example/" + ver + "/" + page + "?" + query;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
