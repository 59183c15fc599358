/*
 * Builds GET query URLs for point-of-interest lookups under "search/" on Configs.SERVER_ADDRESS
 * and hands each one to a new HttpGetResult along with the listener stored by setOnResultListener.
 * Each search method assembles its own query string, logs it and calls getDataFromNet with its own
 * integer code: 0 by id, 3 by label, 1 keyword, 4 nearby keyword, 2 nearby by position, 205 common
 * keywords, 204 nearby types. Coordinates go through Tools.getEncryptNum and are written longitude
 * first. Call setOnResultListener before searching, because the listener is read when each
 * HttpGetResult is built. The shorter overloads forward to the full forms with an empty postcode
 * and address.
 */
package com.ellaza.android.search.poi;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

/**
 * 关键字查询
 */
public class POISearcherImpl implements POISearcher {
	/**
	 * Read at request time, so replacing it affects only requests started afterwards; a request
	 * already started keeps the listener it was given.
	 */
	protected SearcherListener searcherListener;
	private Context context;

	public POISearcherImpl(Context context) {
		this.context = context;
	}

	public void setOnResultListener(SearcherListener listener) {
		this.searcherListener = listener;
	}

	/**
	 * The poiId is appended without escaping, while the city goes through encodeUTF8, which
	 * returns an empty string for null.
	 */
	public void searchPoiById(String poiId, String city) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(Configs.SERVER_ADDRESS);
			builder.append("search/?q=");
			builder.append(poiId);
			builder.append("&ct=");
			builder.append(Tools.encodeUTF8(city));
			builder.append("&ch=utf-8&fd=4&tp=3");
			Log.i("searchPoiById", builder.toString());
			HttpGetResult http = new HttpGetResult(searcherListener, context);
			http.getDataFromNet(builder.toString(), 0, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void searchPoiByLabel(String poiName, int lat, int lon) {

		try {
			StringBuilder builder = new StringBuilder();
			builder.append(Configs.SERVER_ADDRESS);
			builder.append("search/?gb=02");
			builder.append("&q=");
			builder.append(Tools.encodeUTF8(poiName));
			builder.append("&cq=");
			builder.append(Tools.getEncryptNum(lon));
			builder.append(",");
			builder.append(Tools.getEncryptNum(lat));
			builder.append("&ch=utf-8&fd=3&tp=2_3");

			Log.i("searchPoiByLabel", builder.toString());
			HttpGetResult http = new HttpGetResult(searcherListener, context);
			http.getDataFromNet(builder.toString(), 3, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards with empty postcode and address, which the full form then leaves out of the URL.
	 */
	public void searchPoiByKeyword(String key, String city, int lat, int lon,
			int pageNumber, int pageSize, String sort) {
		searchPoiByKeyword(key, city, lat, lon, pageNumber, pageSize, "", "",
				sort);
	}

	public void searchPoiByKeyword(String key, String city, int lat, int lon,
			int pageNumber, int pageSize, String postCode, String address,
			String sort) {
		try {
			// Null key throws here, inside the try, so no request is sent. The key is first
			// escaped by characterFilter and then URL-encoded again, so reserved characters end up
			// escaped more than once.
			key = URLEncoder.encode(Tools.characterFilter(key), "utf-8");
			StringBuilder builder = new StringBuilder();
			// A null or empty city is replaced by the fixed value 全国 before encoding.
			if (city == null || city.equals("")) {
				city = "全国";
			}
			builder.append(Configs.SERVER_ADDRESS);
			builder.append("search/?gb=02");
			builder.append("&q=");
			builder.append(key);
			builder.append("&ct=");
			builder.append(Tools.encodeUTF8(city));
			builder.append("&rn=");
			builder.append(pageNumber);
			builder.append("&pn=");
			builder.append(pageSize);
			// Longitude comes before latitude. For example, lon 123 is written as "aaaaabef" by
			// getEncryptNum.
			builder.append("&cp=");
			builder.append(Tools.getEncryptNum(lon));
			builder.append(",");
			builder.append(Tools.getEncryptNum(lat));
			// The sort value is concatenated without encoding.
			builder.append("&tp=1&mg=1&ch=utf-8&fd=4&sbp=" + sort);
			// The optional address and postcode parameters are appended only when non-empty; the
			// postcode is not escaped.
			if (address != null && !address.equals("")) {
				builder.append("&address=" + Tools.encodeUTF8(address));
			}
			if (postCode != null && !postCode.equals("")) {
				builder.append("&pc=" + postCode);
			}
			Log.i("searchPoiByKeyword", builder.toString());
			HttpGetResult http = new HttpGetResult(searcherListener, context);
			http.getDataFromNet(builder.toString(), 1, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same query as the keyword search, except the coordinates go under "up" instead of "cp", tp
	 * is 50 and the request code is 4.
	 */
	public void searchNearPoiByKeyword(String key, String city, int lat,
			int lon, int pageNumber, int pageSize, String postCode,
			String address, String sort) {
		try {
			key = URLEncoder.encode(Tools.characterFilter(key), "utf-8");
			StringBuilder builder = new StringBuilder();
			if (city == null || city.equals("")) {
				city = "全国";
			}
			builder.append(Configs.SERVER_ADDRESS);
			builder.append("search/?gb=02");
			builder.append("&q=");
			builder.append(key);
			builder.append("&ct=");
			builder.append(Tools.encodeUTF8(city));
			builder.append("&rn=");
			builder.append(pageNumber);
			builder.append("&pn=");
			builder.append(pageSize);
			builder.append("&up=");
			builder.append(Tools.getEncryptNum(lon));
			builder.append(",");
			builder.append(Tools.getEncryptNum(lat));
			builder.append("&tp=50&mg=1&ch=utf-8&fd=4&sbp=" + sort);
			if (address != null && !address.equals("")) {
				builder.append("&address=" + Tools.encodeUTF8(address));
			}
			if (postCode != null && !postCode.equals("")) {
				builder.append("&pc=" + postCode);
			}
			Log.i("searchPoiByKeyword", builder.toString());
			HttpGetResult http = new HttpGetResult(searcherListener, context);
			http.getDataFromNet(builder.toString(), 4, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the keyword searches, the city has no default here; a null city or type becomes an
	 * empty value through encodeUTF8.
	 */
	public void searchNearPoiByLatLon(String poiName, String city, String type,
			int lat, int lon, int pageNumber, int pageSize, String sort) {
		try {
			poiName = URLEncoder.encode(Tools.characterFilter(poiName), "utf-8");
			StringBuilder builder = new StringBuilder();
			builder.append(Configs.SERVER_ADDRESS);
			builder.append("search/?gb=02");
			builder.append("&q=");
			builder.append(poiName);
			builder.append("&ct=");
			builder.append(Tools.encodeUTF8(city));
			builder.append("&type=");
			builder.append(Tools.encodeUTF8(type));
			builder.append("&rn=");
			builder.append(pageNumber);
			builder.append("&pn=");
			builder.append(pageSize);
			builder.append("&cp=");
			builder.append(Tools.getEncryptNum(lon));
			builder.append(",");
			builder.append(Tools.getEncryptNum(lat));
			builder.append("&tp=2");
			builder.append("&ch=utf-8&fd=6&sbp=" + sort);
			Log.i("searchNearPoiByLatLon", builder.toString());
			HttpGetResult http = new HttpGetResult(searcherListener, context);
			http.getDataFromNet(builder.toString(), 2, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method has no try block, so an exception from HttpGetResult reaches the caller.
	 */
	public void searcherPoiCommonKeyword() {

		StringBuilder builder = new StringBuilder();
		builder.append(Configs.SERVER_ADDRESS);
		builder.append("search/?gb=02");
		builder.append("&ch=utf-8&tp=1_10");

		Log.i("searcherPoiCommonKeyword", builder.toString());
		HttpGetResult http = new HttpGetResult(searcherListener, context);
		http.getDataFromNet(builder.toString(), 205, null, null);

	}

	public void searchNearInfoType() {
		StringBuilder builder = new StringBuilder();
		builder.append(Configs.SERVER_ADDRESS);
		builder.append("search/?gb=02");
		builder.append("&tp=2_1&ch=UTF-8");

		Log.i("searchNearInfoType", builder.toString());
		HttpGetResult http = new HttpGetResult(searcherListener, context);

		http.getDataFromNet(builder.toString(), 204, null, null);

	}

	/**
	 * Forwards with empty postcode and address, like the keyword overload.
	 */
	public void searchNearPoiByKeyword(String key, String city, int lat,
			int lon, int pageNumber, int pageSize, String sort) {
		searchNearPoiByKeyword(key, city, lat, lon, pageNumber, pageSize, "",
				"", sort);
	}
}
