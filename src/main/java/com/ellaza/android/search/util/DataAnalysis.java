/*
 * Parses pipe-delimited search responses into POI, bus line, transfer route, comment, category,
 * favorite and reverse-geocode objects, plus one JSON geocode response. Each text parser finds the
 * first block that opens with a `|$#|` header and closes at `|#$|`. It reads the record count,
 * total count and per-record field count from the header, splits the body on '|' and walks it
 * record by record: most parsers start after the first fieldCount entries and step fieldCount
 * entries per record. Every method is static and the only shared state is the read-only pattern
 * constants. On any exception a parser prints the stack trace and returns null, while a response
 * with no matching block gives an empty list or object, or null for the two single-POI parsers and
 * the NID comment parser.
 */
package com.ellaza.android.search.util;

import android.graphics.Point;

import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.favorite.FavoriteObject;
import com.ellaza.android.search.geocode.GeocodeObject;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteObject.SegInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POI类搜索返回的结果解析（结果根据 |$# 开始）
 *
 */
public class DataAnalysis {
	
	/**
	 * Request code 101, which the javadoc of getPoiByNid names for the NID detail lookup.
	 */
	public static final int REQ_POI_DETAIL = 101;
	
	/**
	 * Main header pattern: group 1 is `|$#|count|total|digits_or_underscores|fieldCount|` and
	 * group 2 is the body, matched lazily up to the first `|#$|`. Splitting group 1 on '|' yields
	 * an empty string and "$#" at indexes 0 and 1, so count, total and fieldCount land at indexes
	 * 2, 3 and 5. Example: `|$#|2|40|7_1|3|` gives count 2, total 40, fieldCount 3. Because '.'
	 * does not match line terminators, the body must not contain newlines.
	 */
	public static final String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";
	
	/**
	 * Header with one value fewer, `|$#|count|digits_or_underscores|fieldCount|`, so after
	 * splitting on '|' the count is at index 2 and the field count at index 4.
	 */
	public static final String regComment ="(\\|\\$#\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";
	/**
	 * Shortest header, `|$#|number|digits_or_underscores|`; getInverseGeocode parses the value at
	 * split index 3, the one that may hold underscores, as its field count.
	 */
	public static final String regInverseGecode ="(\\|\\$#\\|\\d+\\|[\\d_]+\\|)(.*?)\\|\\#\\$\\|";
	
	 ////////////// 搜索－NID ////////////////////////////////////////////////////////////////////////////////
	/**
	 * 根据NID搜索返回解析
	 * REQ_POI_DETAIL:101
	 */
	public static POIObject getPoiByNid(String info) {
		
		// Same text as the class constant reg but kept local, so editing one pattern does not
		// change the other.
		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		POIObject poi = null;
		
		try {

			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			// Only the first header block in the response is parsed; with no match poi stays null
			// and null is returned.
			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				// Header index 5 gives the number of entries per record; the body opens with that
				// many leading entries before the first record.
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				// Unlike the other parsers, this one reads from state + 1, so the entry at index
				// fieldCount itself is skipped. Example: with fieldCount 10 the name is at index
				// 11, the coordinates at 17 and the link at 18.
				if (count > 0) {
					poi = new POIObject();
					// 数据内容
					String name = fileds[state + 1];
					String type = fileds[state + 2];
					String address = fileds[state + 3];
					String phone = fileds[state + 4];

					String date = fileds[state + 5];
					String detail = fileds[state + 6];
					String latlon = fileds[state + 7];
					String link = fileds[state + 8];
					System.out.println(fileds.length);
					// The image list at state + 9 is read only when the split body has at least 20
					// entries; split without a limit drops trailing empty entries, so trailing
					// empty fields can bring a response below this threshold.
					if (fileds.length >= 20) {
						String imgstr = fileds[state + 9];
						if (imgstr != null || "".equals(imgstr)) {
							List<String> list = Tools.getStringTOList(fileds[state + 9]);
							poi.setList(list);
						}

					}

					// 数据填充
					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);
					poi.setTelephone(phone);
					poi.setDate(date);
					poi.setDetail(detail);
					// Coordinates arrive as "lon,lat": the text before the first comma becomes the
					// longitude and the rest the latitude, each converted by Tools.getLocationNum.
					// Without a comma both stay unset.
					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
						poi.setLat(Tools.getLocationNum(latlon.substring(d + 1)));
					}
					poi.setLink(link);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or index error, such as too few entries after the split, discards the
			// partly filled object.
			return null;
		}

		return poi;
	}
	 ////////////// 搜索－定位点 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 根据定位点搜索返回解析
	 */
	public static POIObject getPoiByLabel(String info) {
	
		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		POIObject poi = null;
		
		try {

			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				// One record starting at index fieldCount with seven consecutive fields: name,
				// type, address, lon,lat, link, distance and direction.
				if (count > 0) {
					poi = new POIObject();
					// 数据内容
					String name = fileds[state];
					String type = fileds[state + 1];
					String address = fileds[state + 2];
					String latlon = fileds[state + 3];
					String link = fileds[state + 4];
					String distance = fileds[state + 5];
					String direction = fileds[state + 6];
					// The link is split on '&' and its third and fourth pieces are read as
					// key=value pairs whose values become the NID and the city. Example:
					// "p?a=1&b=2&nid=55&ct=9" gives NID "55" and city "9". A link containing '&'
					// but with fewer than four pieces throws, and the method returns null.
					if (link.indexOf("&") != -1) {
						String[] aLink = link.split("&");
						String nid = aLink[2];
						if (nid.indexOf("=") != -1) {
							String[] aNid = nid.split("=");
							poi.setNid(aNid[1]);
						}

						String city = aLink[3];
						if (city.indexOf("=") != -1) {
							String[] aCity = city.split("=");
							poi.setCity(aCity[1]);
						}
					}
					// 数据填充
					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);

					// There is no comma check here: without ',' indexOf returns -1, substring(0,
					// -1) throws and the method returns null.
					int d = latlon.indexOf(",");
					poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
					poi.setLat(Tools.getLocationNum(latlon.substring(d + 1)));

					poi.setLink(link);
					// Distance must parse as a float; an empty field throws and null is returned.
					poi.setDistance(Float.parseFloat(distance));
					poi.setDirection(direction);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return poi;
	}
	
	 ////////////// 搜索－关键字 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 根据关键字搜索返回解析
	 */
	public static List<POIObject> getPoiByKeyword(String info) {
		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		List<POIObject> poiList;
		
		try {

			// The list is created before matching, so a response without a header block returns an
			// empty list rather than null.
			poiList = new ArrayList<POIObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				// Header index 3 holds the overall result total, copied onto every POI; count is
				// only the number of records in this response.
				int totalCount = Integer.parseInt(aTextHead[3]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				// Records sit fieldCount entries apart: with fieldCount 13 and count 2, the first
				// record spans indexes 13 to 25 and the second 26 to 38.
				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String type = fileds[state + 1];
					String address = fileds[state + 2];
					String phone = fileds[state + 3];
					String detail = fileds[state + 4];
					String latlon = fileds[state + 5];
					String link = fileds[state + 6];
					String distance = fileds[state + 7];
					String direction = fileds[state + 8];
					String commentCent = fileds[state + 9];
					String commentCount = fileds[state + 10];
					String nid = fileds[state + 11];
					String otherInfo = null;
					// The field at state + 12 is optional; when the split array ends before it,
					// the exception is swallowed and otherInfo stays null.
					try {
						otherInfo = fileds[state + 12];
					} catch (Exception e) {
						// 附加信息可能不存在
					}

					// 数据填充
					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);
					poi.setTelephone(phone);
					poi.setDetail(detail);

					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
						poi.setLat(Tools.getLocationNum(latlon.substring(d + 1)));
					}
					// The city is the value of the link's "&ct=" parameter, up to the next '&' or
					// the end of the link. Example: "...&ct=131&wd=x" yields "131".
					int ct = link.indexOf("&ct=");
					if (ct != -1) {
						String tmp = link.substring(ct + 4);
						int xx = tmp.indexOf("&");
						if (xx != -1) {
							tmp = tmp.substring(0, xx);
						}
						poi.setCity(tmp);
					}
					poi.setLink(link);
					// Empty numeric fields are skipped so that their setters are not called,
					// instead of Float.parseFloat or Integer.parseInt throwing and losing the
					// whole list.
					if (!distance.equals("")) {
						poi.setDistance(Float.parseFloat(distance));
					}
					poi.setDirection(direction);
					if (!commentCent.equals("")) {
						poi.setCommentCent(Float.parseFloat(commentCent));
					}
					if (!commentCount.equals("")) {
						poi.setCommentCount(Integer.parseInt(commentCount));
					}
					poi.setNid(nid);
					poi.setTotalCount(totalCount);
					poi.setOtherInfo(otherInfo);
					state += filedCount;

					poiList.add(poi);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return poiList;
	}
	 ////////////// 搜索－站点 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 站点搜索
	 */
	public static List<POIObject> getStationByKeyword(String info) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		List<POIObject> list;
		
		try {

			list = new ArrayList<POIObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			// Unlike most parsers here, the body below is split with limit -1, which keeps
			// trailing empty entries so records ending in empty fields still have every index
			// present.
			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|", -1);

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int totalCount = Integer.parseInt(aTextHead[3]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String type = fileds[state + 1];
					String address = fileds[state + 2];
					String isSation = fileds[state + 3];
					String latlon = fileds[state + 4];
					String link = fileds[state + 5];
					String distance = fileds[state + 6];
					String direction = fileds[state + 7];

					// 数据填充
					poi.setName(name);
					poi.setType(type);
					poi.setAddress(address);
					// isStation is set only when its field is non-empty; non-numeric text throws
					// and the method returns null.
					if (!isSation.equals("")) {
						poi.setIsStation(Integer.parseInt(isSation));
					}
					poi.setTotalCount(totalCount);

					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
						poi.setLat(Tools.getLocationNum(latlon.substring(d + 1)));
					}
					// The city is read only when Tools.getNoNull(link) is not empty, and is taken
					// after the first "ct=" anywhere in the link, not only after "&ct=", up to the
					// next '&'.
					if (!"".equals(Tools.getNoNull(link))) {

						int ct = link.indexOf("ct=");
						if (ct != -1) {
							String city = link.substring(ct + 3);
							int amp = city.indexOf("&");
							if (amp != -1) {
								city = city.substring(0, amp);
							}
							poi.setCity(city);
						}

					}
					poi.setLink(link);
					// Distance is parsed without an empty check, so every record needs a numeric
					// distance or the method returns null.
					poi.setDistance(Float.parseFloat(distance));
					poi.setDirection(direction);
					state += filedCount;

					list.add(poi);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	 ////////////// 搜索－站点 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 站点搜索
	 */
	public static List<POIObject> getStations(String info) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		List<POIObject> list;
		
		try {

			list = new ArrayList<POIObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int totalCount = Integer.parseInt(aTextHead[3]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				// Record layout here is name, line count, lon,lat, address, link; the coordinates
				// come before the address, unlike in the keyword parsers.
				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String lineCount = fileds[state + 1];
					String latlon = fileds[state + 2];
					String address = fileds[state + 3];
					String link = fileds[state + 4];

					// 数据填充
					poi.setName(name);
					poi.setTotalCount(totalCount);
					poi.setAddress(address);

					// Line count is optional; an empty field leaves it unset.
					if (!lineCount.equals("")) {
						poi.setLineCount(Integer.parseInt(lineCount));
					}
					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
						poi.setLat(Tools.getLocationNum(latlon.substring(d + 1)));
					}

					poi.setLink(link);

					state += filedCount;

					list.add(poi);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	 ////////////// 搜索－站点 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 根据公交路线获得站点列表
	 */
	public static List<POIObject> getStationByLine(String info) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		List<POIObject> list;
		
		try {

			list = new ArrayList<POIObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int totalCount = Integer.parseInt(aTextHead[3]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;
				// Only three fields per record are read (name, lon,lat, link), but the cursor
				// still moves by the header's fieldCount, so any further fields are skipped.
				for (int i = 0; i < count; i++) {
					POIObject poi = new POIObject();

					String name = fileds[state];
					String latlon = fileds[state + 1];
					String link = fileds[state + 2];

					// 数据填充
					poi.setName(name);
					poi.setTotalCount(totalCount);

					if (latlon.indexOf(",") != -1) {
						int d = latlon.indexOf(",");
						poi.setLon(Tools.getLocationNum(latlon.substring(0, d)));
						poi.setLat(Tools.getLocationNum(latlon.substring(d + 1)));
					}

					poi.setLink(link);

					state += filedCount;

					list.add(poi);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	 ////////////// 搜索－路线 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 公交换乘查询
	 */
	public static List<TransferObject> getBusTransfer(String info) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		List<TransferObject> list;
		
		try {

			list = new ArrayList<TransferObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				// Only count and fieldCount drive this loop; the total at header index 3 is not
				// read.
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					TransferObject transferObject = new TransferObject();

					String name = fileds[state];
					String dis = fileds[state + 1];
					String link = fileds[state + 2];

					// 数据填充
					transferObject.setName(name);
					// Distance must parse as a float; an empty value aborts the whole list with
					// null.
					transferObject.setDistance(Float.parseFloat(dis));
					transferObject.setLink(link);
					state += filedCount;

					list.add(transferObject);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	 ////////////// 搜索－线路 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 根据公交路线名称获得路线列表
	 */
	public static List<BusLineObject> getLineByKeyword(String info) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		List<BusLineObject> list;
		
		try {

			list = new ArrayList<BusLineObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int totalCount = Integer.parseInt(aTextHead[3]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					BusLineObject busLineObject = new BusLineObject();

					String name = fileds[state];
					String link = fileds[state + 1];
					String stationCount = fileds[state + 2];
					String lineLength = fileds[state + 3];
					// The cursor moves before the fields are stored, which is harmless because all
					// four values are already in locals; the record's name is stored through
					// setDetail.
					state += filedCount;

					// 数据填充
					busLineObject.setDetail(name);
					busLineObject.setLink(link);
					// Station count and line length are optional and stay unset when empty.
					if (!stationCount.equals("")) {
						busLineObject.setStationCount(Integer
								.parseInt(stationCount));
					}
					if (!lineLength.equals("")) {
						busLineObject.setLineLength(Integer
								.parseInt(lineLength));
					}
					busLineObject.setTotalCount(totalCount);
					list.add(busLineObject);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	 ////////////// 搜索－站点 ////////////////////////////////////////////////////////////////////////////
	/**
	 * 根据公交站点名称获得线路列表
	 */
	public static List<BusLineObject> getLineByStation(String info) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		List<BusLineObject> list;
		
		try {

			list = new ArrayList<BusLineObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int totalCount = Integer.parseInt(aTextHead[3]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					BusLineObject busLineObject = new BusLineObject();

					String name = fileds[state];
					// The entry at state + 1 is not read; type and link come from the third and
					// fourth entries of each record.
					String type = fileds[state + 2];
					String link = fileds[state + 3];
					state += filedCount;
					// 数据填充
					busLineObject.setDetail(name);
					busLineObject.setLink(link);
					busLineObject.setType(type);

					busLineObject.setTotalCount(totalCount);

					list.add(busLineObject);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	
	/**
	 * 根据公交路线获得公交站点列表
	 * 轨道交通暂时复用公交线路详情
	 */
	public static BusLineObject getLineDetailByLine(String info) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		BusLineObject busLineObject;
		
		try {

			// Created before matching, so a missing header block or a count of 0 returns an empty
			// BusLineObject, while a parse error returns null.
			busLineObject = new BusLineObject();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				// Only the first record is read, at fixed offsets from fieldCount: detail, line
				// coordinate string, turn detail, centre lon,lat and zoom level.
				if (count > 0) {

					// 数据
					String datail = fileds[filedCount];
					String lineLatlon = fileds[filedCount + 1];
					String turnDetail = fileds[filedCount + 2];
					String centerLatlon = fileds[filedCount + 3];
					String level = fileds[filedCount + 4];

					// 数据填充
					busLineObject.setDetail(datail);
					busLineObject.setLineLatlon(lineLatlon);
					busLineObject.setTurnDetail(turnDetail);
					// The centre point is split at its first comma like the POI coordinates and
					// left unset when there is no comma.
					if (centerLatlon.indexOf(",") != -1) {
						int d = centerLatlon.indexOf(",");
						busLineObject.setCenterLon(Tools
								.getLocationNum(centerLatlon.substring(0, d)));
						busLineObject.setCenterLat(Tools
								.getLocationNum(centerLatlon.substring(d + 1)));
					}
					// Level is optional; an empty field leaves it unset.
					if (!level.equals("")) {
						busLineObject.setLevel(Integer.parseInt(level));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return busLineObject;
	}
	
	
	/**
	 * 公交换乘详情
	 */
	public static RouteObject getTransferDetail(String info, String orig_name, String dest_name) {

		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		RouteObject busDetail;
		
		try {

			// As with the line detail parser, no match or a count of 0 yields an empty
			// RouteObject, and any exception yields null.
			busDetail = new RouteObject();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);
			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);
				int filedCount = Integer.parseInt(aTextHead[5]);

				// One record: step description text, encoded polyline string, link, centre lon,lat
				// and zoom level.
				if (count > 0) {
					String detail = fileds[filedCount];
					String lineLatlon = fileds[filedCount + 1];
					String link = fileds[filedCount + 2];
					String centerLatlon = fileds[filedCount + 3];
					String level = fileds[filedCount + 4];

					if (centerLatlon.indexOf(",") != -1) {
						int d = centerLatlon.indexOf(",");
						busDetail.setMLon(Tools.getLocationNum(centerLatlon
								.substring(0, d)));
						busDetail.setMLat(Tools.getLocationNum(centerLatlon
								.substring(d + 1)));
					}
					if (!level.equals("")) {
						busDetail.setMZoomLevel(Integer.parseInt(level));
					}

					// 红点
					String tmp = link.split("&")[1];
					String[] qLink = tmp.split(";");
					String[] stations;
					String[] busdesc;
					List<String> mRedPOIs = new ArrayList<String>();
					for (int i = 0; i < qLink.length; i++) {
						// Only the first segment carries a key before '='; everything after the
						// first '=' is kept.
						if (i == 0) {
							int index = qLink[i].indexOf("=");
							String roads = qLink[i].substring(index + 1);
							busdesc = roads.split("@");
							stations = busdesc[1].split(",");
						} else {
							// Later segments have no key; each must hold an '@' and at least two
							// stations, otherwise the index access throws and the method returns
							// null.
							busdesc = qLink[i].split("@");
							stations = busdesc[1].split(",");
						}
						// Each pass appends three entries for its segment: its description and
						// its first two stations.
						mRedPOIs.add(busdesc[0]);
						mRedPOIs.add(stations[0]);
						mRedPOIs.add(stations[1]);
					}
					// 添加 红点
					busDetail.setmRedPOIs(mRedPOIs);

					// alPath gets one point list per '@'-separated polyline, and turnPoints gets
					// each polyline's first and last point, two entries per polyline, which the
					// step loop below indexes.
					ArrayList<ArrayList<android.graphics.Point>> alPath = new ArrayList<ArrayList<android.graphics.Point>>();
					ArrayList<android.graphics.Point> turnPoints = new ArrayList<android.graphics.Point>();
					String[] arrs = lineLatlon.split("@");
					int len = arrs.length;
					for (int j = 0; j < len; j++) {
						String[] points = arrs[j].split(";");
						int num = points.length;
						android.graphics.Point pt = null;
						ArrayList<android.graphics.Point> path = new ArrayList<android.graphics.Point>();
						// Points are delta-encoded: the first "x,y" pair is absolute and each
						// later pair is added to the previous point. Example: "100,200;5,-3;2,1"
						// gives (100,200), (105,197), (107,198). An empty component counts as 0,
						// but a pair with no comma throws.
						for (int i = 0; i < num; i++) {
							String[] latlons = points[i].split(",");
							int lon = 0;
							int lat = 0;
							if (latlons[0] != null && !latlons[0].equals("")) {
								lon = Integer.parseInt(latlons[0]);
							}
							if (latlons[1] != null && !latlons[1].equals("")) {
								lat = Integer.parseInt(latlons[1]);
							}
							if (i == 0) {
								pt = new Point(lon, lat);
								turnPoints.add(pt);
							} else {
								pt = new Point(pt.x + lon, pt.y + lat);
							}
							path.add(pt);
							// The last point is also added as a turn point; for a single-point
							// polyline the same point goes in twice, keeping two entries per
							// polyline.
							if (i == num - 1) {
								turnPoints.add(pt);
							}
						}
						alPath.add(path);
					}
					busDetail.setLink(link);

					List<SegInfo> lSegInfos = new ArrayList<SegInfo>();
					// 起点
					SegInfo startSegInfo = new SegInfo(4, orig_name);
					android.graphics.Point pt1 = turnPoints.get(0);
					startSegInfo.setActPoint(pt1);
					lSegInfos.add(startSegInfo);
					// 中间
					detail = detail.replaceAll("，", ",");
					String[] descriptions = detail.split(",");
					int turnIndex = 0;
					int pathIndex = 0;
					// Steps are matched to geometry in order. A step starting with "步行" takes the
					// current turn point, moves turnIndex by 2 past that polyline's end point and
					// consumes a polyline. A step containing "下车" after its first character takes
					// one turn point and no polyline. Any other step takes one turn point and one
					// polyline. Example with polylines P0 and P1 (turnPoints P0start, P0end,
					// P1start, P1end) and steps walk, ride, alight: the walk gets P0start and P0,
					// the ride P1start and P1, the alighting step P1end.
					for (int i = 0;i < descriptions.length;i++) {
						String desc = descriptions[i];
						SegInfo segInfo = null;
						android.graphics.Point pt = null;
						if (desc.startsWith("步行")) {
							segInfo = new SegInfo(1, desc);
							// The bounds checks let surplus steps through without a point or path
							// instead of throwing.
							if (turnIndex < turnPoints.size()) {
								pt = turnPoints.get(turnIndex);
								segInfo.setActPoint(pt);
								turnIndex = turnIndex + 2;
							}
							if (pathIndex < alPath.size()) {
								segInfo.setPath(alPath.get(pathIndex));
								pathIndex++;
							}
							lSegInfos.add(segInfo);
						} else if (desc.indexOf("下车") > 0) {
							segInfo = new SegInfo(3, desc);
							if (turnIndex < turnPoints.size()) {
								pt = turnPoints.get(turnIndex);
								segInfo.setActPoint(pt);
								turnIndex = turnIndex + 1;
							}
							lSegInfos.add(segInfo);
						} else {
							segInfo = new SegInfo(0, desc);
							if (turnIndex < turnPoints.size()) {
								pt = turnPoints.get(turnIndex);
								segInfo.setActPoint(pt);
								turnIndex = turnIndex + 1;
							}
							if (pathIndex < alPath.size()) {
								segInfo.setPath(alPath.get(pathIndex));
								pathIndex++;
							}
							lSegInfos.add(segInfo);
						}
					}
					// 终点
					SegInfo endSegInfo = new SegInfo(5, dest_name);
					android.graphics.Point pt2 = turnPoints.get(turnPoints.size() - 1);
					endSegInfo.setActPoint(pt2);
					lSegInfos.add(endSegInfo);

					busDetail.setSegInfos(lSegInfos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return busDetail;
	}
	
	/**
	 * 反查接口
	 */
	public static InverseGecodeObject getInverseGeocode(String info) {

		InverseGecodeObject object;
		
		try {

			object = new InverseGecodeObject();
			Pattern p = Pattern.compile(regInverseGecode);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");
				String[] fileds = textContent.split("\\|");

				// The field count comes from header index 3 of the shorter regInverseGecode
				// header; the single record that follows has fifteen fields: three administrative
				// names, eight POI fields and four road fields.
				int filedCount = Integer.parseInt(aTextHead[3]);

				// //行政区
				String province = fileds[filedCount];
				String city = fileds[filedCount + 1];
				String area = fileds[filedCount + 2];
				// ////poi信息
				String poiDirection = fileds[filedCount + 3];
				String dis = fileds[filedCount + 4];
				String type = fileds[filedCount + 5];
				String poiArea = fileds[filedCount + 6];
				String poiCity = fileds[filedCount + 7];
				String poiName = fileds[filedCount + 8];
				String poiAddress = fileds[filedCount + 9];
				String poiLatlon = fileds[filedCount + 10];
				// ///道路数据
				String roadName = fileds[filedCount + 11];
				String roadDirection = fileds[filedCount + 12];
				String roadDistance = fileds[filedCount + 13];
				String roadLevel = fileds[filedCount + 14];

				object.setArea(poiArea);
				object.setCity(poiCity);
				// Distances are stored only when non-empty and accepted by Tools.isNumeric, so
				// non-numeric text is ignored instead of aborting the parse.
				if (!dis.equals("")) {
					if(Tools.isNumeric(dis)) {
						object.setDistance(Integer.parseInt(dis));
					}
				}

				object.setCity(city);
				object.setArea(area);
				object.setPoiArea(poiArea);
				object.setPoiCity(poiCity);
				object.setPoiDirection(poiDirection);
				object.setPoiName(poiName);
				object.setProvince(province);
				object.setType(type);
				object.setPoiAddress(poiAddress);
				// POI coordinates follow the "lon,lat" rule and stay unset without a comma.
				if (poiLatlon.indexOf(",") != -1) {
					int d = poiLatlon.indexOf(",");
					object.setLon(Tools.getLocationNum(poiLatlon.substring(0, d)));
					object.setLat(Tools.getLocationNum(poiLatlon.substring(d + 1)));
				}
				object.setRoadName(roadName);
				if (!roadDistance.equals("")) {
					if(Tools.isNumeric(roadDistance)) {
						object.setRoadDistance(Integer.parseInt(roadDistance));
					}
				}
				// Road level and direction are kept as text with no numeric parsing.
				object.setRoadLevel(roadLevel);
				object.setRoadDirection(roadDirection);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return object;
	}
	
	/**
	 * 新增评论
	 */
	public static CommentObject addComment(String info) {
		CommentObject object ;
		
		try {

			object = new CommentObject();
			Pattern p = Pattern.compile(regComment);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");
				String[] fileds = textContent.split("\\|");

				// 设置记录数
				int count = Integer.parseInt(aTextHead[2]);
				// regComment has one header value fewer, so the field count is at index 4 rather
				// than 5.
				int filedCount = Integer.parseInt(aTextHead[4]);

				// With no match or a count of 0 the caller gets an empty CommentObject; all three
				// status fields must be integers, or null is returned.
				if (count > 0) {
					String commentState = fileds[filedCount];
					String centState = fileds[filedCount + 1];
					String centCount = fileds[filedCount + 2];

					object.setCentCount(Integer.parseInt(centCount));
					object.setCentState(Integer.parseInt(centState));
					object.setCommentState(Integer.parseInt(commentState));

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return object;
	}
	
	/**
	 * 评论列表
	 */
	public static List<CommentObject> getCommentList(String info) {
		String ss = "";
		List<CommentObject> list;
		try {
			// Newlines are removed first because '.' in the pattern does not match line
			// terminators, so a comment body spanning lines would keep the block from matching.
			if (info.indexOf("\n") != -1) {
				info = info.replaceAll("\n", "");
			}
			if (info.indexOf("丨") != -1) {
				ss = info.replaceAll("丨", "");
			} else {
				ss = info;
			}

			list = new ArrayList<CommentObject>();
			// Uses the class-level reg constant, so the header layout matches the search parsers.
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(ss);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				int filedCount = Integer.parseInt(aTextHead[5]);
				int state = filedCount;

				for (int i = 0; i < count; i++) {
					// 新建CommentObject存储数据
					CommentObject comment = new CommentObject();
					// 获取到数据
					String username = fileds[state];
					String uid = fileds[state + 1];
					String poiCent = fileds[state + 2];
					String content = fileds[state + 3];
					String time = fileds[state + 4];

					// 数据填充
					comment.setUsername(username);
					// The score must parse as a float and the time as a long; an empty value in
					// either aborts the list with null.
					comment.setPoiCent(Float.parseFloat(poiCent));
					comment.setUid(uid);
					comment.setContent(content);
					comment.setTime(Long.parseLong(time));
					// Every comment gets the header's total count, the same value on each entry.
					comment.setCount(totalCount);

					state += filedCount;
					list.add(comment);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**
	 * 根据NID获取评论返回解析
	 */
	public static CommentObject getCommentByNid(String info) {
		String reg = "(\\|\\$#\\|\\d+\\|\\d+\\|[\\d_]+\\|\\d+\\|)(.*?)\\|\\#\\$\\|";

		CommentObject comment = null;
		
		try {

			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// There is no record count check: the first record is read whenever the block
				// matches, and a missing or empty field makes the method return null.
				int filedCount = Integer.parseInt(aTextHead[5]);
				int state = filedCount;

				comment = new CommentObject();
				// 数据内容
				String poiCent = fileds[state];
				String poiCount = fileds[state + 1];
				comment.setPoiCent(Float.parseFloat(poiCent));
				comment.setCount(Integer.parseInt(poiCount));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return comment;
	}
	
	/**
	 * 获取POI分类列表
	 */
	public static List<InfoTypeObject> getInfoTypeList(String info) {

		List<InfoTypeObject> list ;
		
		try {

			list = new ArrayList<InfoTypeObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);

				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;

				for (int i = 0; i < count; i++) {
					// A fresh children list is built for each top-level category.
					List<InfoTypeObject> childrenList = new ArrayList<InfoTypeObject>();
					InfoTypeObject infotype = new InfoTypeObject();
					String typename = fileds[state];
					String children = fileds[state + 1];
					String expandFlag = fileds[state + 2];

					infotype.setTypeName(typename);
					infotype.setExpandFlag(expandFlag);

					// Children are '@'-separated "name,code" pairs; "A,01@B,02" gives two
					// children. An entry without a comma still adds a child, with neither name nor
					// code set.
					String[] childrenInfo = children.split("@");
					for (int j = 0;j < childrenInfo.length;j++) {
						InfoTypeObject childrenInfotype = new InfoTypeObject();
						if (childrenInfo[j].indexOf(",") != -1) {
							childrenInfotype.setTypeName(childrenInfo[j].split(",")[0]);
							childrenInfotype.setTypeCode(childrenInfo[j].split(",")[1]);
						}
						childrenList.add(childrenInfotype);
					}
					infotype.setChildren(childrenList);
					state += filedCount;

					list.add(infotype);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	
	/**
	 * 获取常用POI关键字
	 */
	public static HashMap<String, String> getCommonPoiKeyword(String info) {
		HashMap<String, String> map;
		
		try {

			map = new HashMap<String, String>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				// 头分析，以“|”分割
				String[] aTextHead = textHead.split("\\|");
				// 获取到得filed数据，包括RN、计数器、整数、字符串数据
				String[] fileds = textContent.split("\\|");

				// 获取记录数
				int count = Integer.parseInt(aTextHead[2]);
				int filedCount = Integer.parseInt(aTextHead[5]);
				int state = filedCount;

				for (int i = 0; i < count; i++) {
					String city = fileds[state];
					String keyword = fileds[state + 1];

					state += filedCount;

					// Keyed by city, so a repeated city replaces the earlier keyword and the map
					// can hold fewer entries than count.
					map.put(city, keyword);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return map;
	}
	 //////////////用户收藏解析    ////////////////////////////////////////////////////////////////////////////
	/**
	 * 增加收藏解析
	 */
	public static List<FavoriteObject> getFavoriteAdd(String info) {

		List<FavoriteObject> list;
		
		try {

			list = new ArrayList<FavoriteObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");
				String[] fileds = textContent.split("\\|");

				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;
				// Only the first field of each record, the fid, is kept; the cursor still advances
				// by fieldCount.
				for (int i = 0; i < count; i++) {
					FavoriteObject favoriteobj = new FavoriteObject();

					String fid = fileds[state];

					favoriteobj.setFid(fid);

					state += filedCount;

					list.add(favoriteobj);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	
	/**
	 * 删除指定poi解析
	 */
	public static List<FavoriteObject> getFavoriteDel(String info) {
		List<FavoriteObject> list;
		
		try {

			list = new ArrayList<FavoriteObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");
				String[] fileds = textContent.split("\\|");

				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;
				for (int i = 0; i < count; i++) {
					FavoriteObject favoriteobj = new FavoriteObject();

					String fid = fileds[state];
					// The second field of each record is stored unchanged as the delete result
					// text.
					String result = fileds[state + 1];

					favoriteobj.setFid(fid);
					favoriteobj.setResult(result);

					state += filedCount;

					list.add(favoriteobj);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	
	/**
	 * 获取用户收藏口袋
	 */
	public static List<FavoriteObject> getFavoriteUserId(String info) {

		List<FavoriteObject> list;
		
		try {

			list = new ArrayList<FavoriteObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");
				String[] fileds = textContent.split("\\|");

				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;
				// Record layout: fid, type, name, lon/lat text, address, phone; the coordinate
				// text is stored as one string, not split into numbers.
				for (int i = 0; i < count; i++) {
					FavoriteObject favoriteobj = new FavoriteObject();

					String fid = fileds[state];
					String type = fileds[state + 1];
					String name = fileds[state + 2];
					String latlon = fileds[state + 3];
					String address = fileds[state + 4];
					String phone = fileds[state + 5];

					favoriteobj.setFid(fid);
					favoriteobj.setType(type);
					favoriteobj.setName(name);
					favoriteobj.setLatlon(latlon);
					favoriteobj.setAddress(address);
					favoriteobj.setPhone(phone);

					state += filedCount;

					list.add(favoriteobj);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	
	/**
	 * 获取指定收藏口袋下数据
	 */
	public static List<FavoriteObject> getFavoriteFid(String info) {

		List<FavoriteObject> list;
		
		try {

			list = new ArrayList<FavoriteObject>();
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(info);

			if (m.find()) {
				String textHead = m.group(1);
				String textContent = m.group(2);

				String[] aTextHead = textHead.split("\\|");
				String[] fileds = textContent.split("\\|");

				int count = Integer.parseInt(aTextHead[2]);
				int totalCount = Integer.parseInt(aTextHead[3]);
				int filedCount = Integer.parseInt(aTextHead[5]);

				int state = filedCount;
				// Nine fields per record; here a description sits between the coordinates and the
				// phone, and pid and city follow the address.
				for (int i = 0; i < count; i++) {
					FavoriteObject favoriteobj = new FavoriteObject();

					String fid = fileds[state];
					String type = fileds[state + 1];
					String name = fileds[state + 2];
					String latlon = fileds[state + 3];
					String dec = fileds[state + 4];
					String phone = fileds[state + 5];
					String address = fileds[state + 6];
					String pid = fileds[state + 7];
					String city = fileds[state + 8];

					favoriteobj.setFid(fid);
					favoriteobj.setType(type);
					favoriteobj.setName(name);
					favoriteobj.setLatlon(latlon);
					favoriteobj.setDec(dec);
					favoriteobj.setPhone(phone);
					favoriteobj.setAddress(address);
					favoriteobj.setPid(pid);
					favoriteobj.setCity(city);

					state += filedCount;

					list.add(favoriteobj);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return list;
	}
	
	/**
	 * 解析地理编码查询返回的JSON结果
	 */
	public static GeocodeObject getGeocodeObject(String resultJson) {
		
		GeocodeObject object;
		try {
			JSONObject objectAll = new JSONObject(resultJson);
			// The keywordModelList value is read with getString and reparsed as a JSONArray; a
			// missing key throws and the whole result is null.
			JSONArray resultArray = new JSONArray(objectAll.getString("keywordModelList"));
			List<POIObject> poiList =  new ArrayList<POIObject>();
			for(int i = 0; i < resultArray.length(); i++) {
				JSONObject resultObj = resultArray.getJSONObject(i);
				POIObject poi = new POIObject();
				// Every key read below must exist; getString throws on a missing one, which
				// discards the whole result.
				poi.setCity(resultObj.getString("city"));
	
				poi.setRegion(resultObj.getString("region"));
	
				poi.setTelephone(resultObj.getString("phone"));
	
				// The rn and NTotalPoiCount values arrive as strings and are parsed as integers;
				// non-numeric text returns null.
				poi.setLineCount(Integer.parseInt(resultObj.getString("rn")));
				poi.setLon(Tools.getLocationNum(resultObj.getString("region")));
				poi.setLat(Tools.getLocationNum(resultObj.getString("region")));
				poi.setDirection(resultObj.getString("direction"));
				
				poi.setTotalCount(Integer.parseInt(resultObj.getString("NTotalPoiCount")));
				poi.setType(resultObj.getString("type"));
				poi.setLink(resultObj.getString("photo"));
				poi.setNid(resultObj.getString("poinid"));
				poi.setName(resultObj.getString("strName"));
				poi.setAddress(resultObj.getString("address"));
				poi.setDetail(resultObj.getString("description"));
				
				poiList.add(poi);
			}
			
			object = new GeocodeObject();
			// The city list is read only when no POI came back; an empty keyword list without a
			// cityList key returns null.
			if(poiList.size() > 0) {
				object.setObjectList(poiList);
			} else {
				JSONArray cityArray = new JSONArray(objectAll.getString("cityList"));
				List<String> citys = new ArrayList<String>();
				for(int i = 0; i < cityArray.length(); i++) {
					String city = cityArray.getString(i);
					citys.add(city);
				}
				object.setCityList(citys);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

}
