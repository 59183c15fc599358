/*
 * Turns a file of overlay data into a WebOverlayGroup. readFile loads the raw bytes, and
 * parseGroup decodes them as UTF-8 and takes the JSON array after the first '='. Each object in
 * that array goes to parseItem, which turns its pixel offsets into a GeoPoint using the map view's
 * size, the zoom scale and the given centre values. Each parse step catches its own errors and
 * yields an empty group, a shorter list or null rather than throwing.
 */
package com.ellaza.android.web;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.WebOverlayManager;
import com.ellaza.android.maps.util.Configs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebOverlayLoader {

	/**
	 * @param filePath 文件全路径
	 * 
	 * @return 返回一个字节数组 
	 */
	public static byte[] readFile(String filePath) {
		byte[] data = null;
		InputStream inStr = null;
		try {
			inStr = new FileInputStream(filePath);
			// The buffer is sized from available() before reading. On any exception the stack
			// trace is printed and the method returns whatever data holds, which may be null.
			data = new byte[inStr.available()];
			readStream(inStr, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStr != null) {
				try {
					inStr.close();
				} catch (IOException e) {
				}
			}
		}
		return data;
	}

	/**
	 * 读取数据直到填满缓冲区或流结束
	 */
	private static void readStream(InputStream is, byte[] result) {
		int remain = result.length;
		int currentRead = 0;
		int bytes = 0;
		// Loops because read may return fewer bytes than asked. It stops early on end of stream or
		// on an error, leaving the rest of the buffer zero.
		while (currentRead != remain) {
			try {
				bytes = is.read(result, currentRead, remain - currentRead);
				if (bytes == -1) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			currentRead += bytes;
		}

	}

	/**
	 * 把文件里的数据转化为 想要创建出来的圖層
	 * 
	 * @param name
	 *        图层的名称。
	 * @param type
	 *        图层的类型。
	 */
	public static WebOverlayGroup parseGroup(byte[] data, String name,
			WebOverlayManager.PWebOverlayType type, MapView view, int x1, int y1, int zoom,
			int mapbar_x, int mapbar_y) {
		WebOverlayGroup group = null;
		String content = null;
		String[] section = null;
		try {
			content = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (null == content || 0 == content.length()
				|| 0 == content.trim().length()) {
			return new WebOverlayGroup(null, name, type);
		}
		// Only the text after the first '=' is parsed; content with no '=' produces an empty
		// group.
		section = content.split("=", 2);
		if (null != section && 2 == section.length) {
			List<PWebOverlayItem> item = parseItems(section[1], view, x1,
					y1, zoom, mapbar_x, mapbar_y, name);
			group = new WebOverlayGroup(item, name, type);
		} else {

			return new WebOverlayGroup(null, name, type);
		}
		return group;
	}

	private static List<PWebOverlayItem> parseItems(String data, MapView view,
			int x1, int y1, int zoom, int mapbar_x, int mapbar_y, String name) {

		JSONArray jsonarray = null;
		PWebOverlayItem item = null;
		List<PWebOverlayItem> items = new LinkedList<PWebOverlayItem>();
		try {
			jsonarray = new JSONArray(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (null != jsonarray && jsonarray.length() != 0) {
			int size = jsonarray.length() - 1;
			// Walks the array from the end, so the list holds the objects in reverse file order.
			// Objects that fail to parse are skipped.
			for (int i = size; i >= 0; i--) {
				try {
					item = parseItem((JSONObject) jsonarray.get(i), view, x1,
							y1, zoom, mapbar_x, mapbar_y);
				} catch (JSONException e) {
					e.printStackTrace();
					item = null;
				}
				if (null != item) {
					items.add(item);
				}
			}
		}
		return items;
	}

	private static PWebOverlayItem parseItem(JSONObject jObj, MapView view,
			int x1, int y1, int zoom, int mapbar_x, int mapbar_y) {
		PWebOverlayItem item = null;
		String image = null;
		String name = null;
		JSONObject styleObj = null;
		try {
			image = jObj.getString("p");
			name = jObj.getString("n");
			styleObj = jObj.getJSONObject("k");
			int x = styleObj.getInt("x");
			int y = styleObj.getInt("y");
			// Adds the base offsets x1 and y1 to the "k" object's x and y to get the pixel
			// position.
			int img_x = x + x1;
			int img_y = y + y1;
			GeoPoint point = null;
			int[] mapbar = new int[2];

			// The pixel distance from the map centre is scaled by the zoom's metres value over the
			// divisor, then added to mapbar_x * 10. A point exactly at the horizontal centre gets
			// mapbar_x * 10.
			mapbar[0] = Math.round((img_x - view.getMapWidth() / 2) * 10f
					* Configs.getScaleMeters(zoom) / Configs.scaleDivisorX)
					+ mapbar_x * 10;
			// Screen y grows downward and the offset is subtracted, so a point below the centre
			// gets a value smaller than mapbar_y * 10.
			mapbar[1] = mapbar_y * 10
					- Math.round((img_y - view.getMapHeight() / 2) * 10f
							* Configs.getScaleMetersAlt(zoom) / Configs.scaleDivisorY);
			point = new GeoPoint(mapbar[1], mapbar[0]);

			item = new PWebOverlayItem(point, image, name, name);
			if (jObj.has("info")) {
				item.setInfo(jObj.getString("info"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
