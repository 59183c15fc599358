/*
 * Builds two kinds of GET request on Configs.SERVER_ADDRESS and passes each to HttpGetResult with
 * the stored listener. searchRoute writes the segment type, the city and the start and end points
 * as longitude,latitude pairs joined by ';', then the height and width, and sends with code 200.
 * searchOpinionFeedback packs seventeen strings into JSON through Tools.stringToJson and sends it
 * as the logData parameter with code 221. Set the listener before calling either method.
 */
package com.ellaza.android.search.route;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

/**
 * 路线查询
 */
public class RouteSearcherImpl implements RouteSearcher {

	protected SearcherListener searcherListener;
	private Context context;
	/**
	 * Integer style codes 0 through 5.
	 */
	public static final int STYLE_FASTEST = 0;
	public static final int STYLE_SHORTEST = 1;
	public static final int STYLE_AVOIDHWY = 2;
	public static final int STYLE_PEDESTRIAN = 3;
	public static final int STYLE_BEST = 4;
	public static final int STYLE_CHEAPEST = 5;

	public RouteSearcherImpl(Context context) {
		this.context = context;
	}

	public void setOnResultListener(SearcherListener listener) {
		this.searcherListener = listener;
	}

	public void searchRoute(String cname, String stName, String enName,
			int sLat, int sLon, int eLat, int eLon, int segType, int height,
			int width) {

		try {

			StringBuilder builder = new StringBuilder();
			builder.append(Configs.SERVER_ADDRESS);
			builder.append("route/?gb=02");
			builder.append("&tp=6_1");
			builder.append("&st=");
			// segType is written into "st" unchanged and is also handed to HttpGetResult.
			builder.append(segType);
			builder.append("&ch=UTF-8&ct=");
			builder.append(Tools.encodeUTF8(cname));
			builder.append("&q=");
			// Example: start lon 123, lat 45 and end lon 6, lat 7 give
			// "q=aaaaabef,aaaaaanm;aaaaaaak,aaaaaaal".
			builder.append(Tools.getEncryptNum(sLon));
			builder.append(",");
			builder.append(Tools.getEncryptNum(sLat));
			builder.append(";");
			builder.append(Tools.getEncryptNum(eLon));
			builder.append(",");
			builder.append(Tools.getEncryptNum(eLat));
			builder.append("&he=");
			builder.append(height);
			builder.append("&wi=");
			builder.append(width);
			Log.i("searchRoute", builder.toString());
			// The start and end names are not in the URL. They reach only this constructor, along
			// with the raw integer coordinates.
			HttpGetResult http = new HttpGetResult(searcherListener, stName,
					enName, sLat, sLon, eLat, eLon, segType, context);
			http.getDataFromNet(builder.toString(), 200, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void searchOpinionFeedback(String appId, String osType,
			String mobel, String sysVersion, String imsi, String moblieName,
			String softVersion, String dataVersion, String feedbackType,
			String feedbackName, String cityCh, String cityEn, String phoneNum,
			String userMessage, String location, String img, String requestType) {
		try {

			// stringToJson takes its arguments by position, so this call must keep the same order
			// as its parameter list.
			String param = Tools.stringToJson(appId, osType, mobel, sysVersion,
					imsi, moblieName, softVersion, dataVersion, feedbackType,
					feedbackName, cityCh, cityEn, phoneNum, userMessage,
					location, img, requestType);
			StringBuilder builder = new StringBuilder();
			builder.append(Configs.SERVER_ADDRESS);
			builder.append("phonelog/?gb=02");
			builder.append("&ch=utf-8&logData=");
			// The one-argument URLEncoder.encode uses the platform default charset, not an
			// explicit one.
			builder.append(URLEncoder.encode(param));
			Log.i("searchFeedback", builder.toString());
			HttpGetResult http = new HttpGetResult(searcherListener, context);
			http.getDataFromNet(builder.toString(), 221, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
