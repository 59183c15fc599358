/*
 * Builds GET query URLs for bus searches: route transfers, line details, lines and stations by
 * keyword, and lines or stations linked to one another. Each search method builds a URL on
 * Configs.SERVER_ADDRESS with its own tp value. It then starts a new HttpGetResult that carries
 * the current listener and passes an integer request code that differs per method (100–104,
 * 206–208). The listener has to be set first, because each request takes whatever listener is
 * stored at the moment it starts.
 */
package com.ellaza.android.search.bus;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

public class BusSearcherImpl implements BusSearcher {

	// 最少时间
	public static final int TYPE_LESSTIME = 3;

	// 最少换乘
	public static final int TYPE_LESSCHANGE = 2;

	// 最少步行
	public static final int TYPE_LESSWARK = 0;

	private Context context;
	/**
	 * This field is read only when a search builds its HttpGetResult. Calling setOnResultListener
	 * afterwards does not change the listener of a request that has already started.
	 */
	protected SearcherListener searcherListener;

	public BusSearcherImpl(Context context) {
		this.context = context;
	}
	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}
	@Override
	    public void searchTransfer(String city, int origLat, int origLon,
	    		int destLat, int destLon, int type) {
			// Coordinates are sent longitude first, and each passes through Tools.getEncryptNum. A
			// ';' separates origin from destination, giving
			// q=E(origLon),E(origLat);E(destLon),E(destLat). The type argument goes out as ltp, so
			// TYPE_LESSCHANGE produces &ltp=2.
			try {
				StringBuilder url = new StringBuilder();
				url.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
				.append("&ltp=").append(type)
				.append("&ct=")
				.append(Tools.encodeUTF8(city))
				.append("&q=").append(Tools.getEncryptNum(origLon)).append(",").append(Tools.getEncryptNum(origLat)).append(";")
				.append(Tools.getEncryptNum(destLon)).append(",").append(Tools.getEncryptNum(destLat))
				.append("&tp=7_1&mapbar=3.6T&ch=UTF-8&st=1");
				
				Log.i("searchTransfer", url.toString());
				HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
				httpGet.getDataFromNet(url.toString(), 100, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	
	@Override
	public void searchLineDetailByLine(String linename, String city, int mapHieght,
			int mapWidth) {
		// The line name is first passed through Tools.characterFilter and then URL-encoded as
		// UTF-8. The city goes through Tools.encodeUTF8 instead. Map height and width are sent as
		// he and wi.
		try { 
			String enLinename = URLEncoder.encode(Tools.characterFilter(linename), "utf-8");
			StringBuilder url = new StringBuilder();
			url.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
			.append("&q=").append(enLinename).append("&ct=").append(Tools.encodeUTF8(city))
			.append("&he=").append(mapHieght).append("&wi=").append(mapWidth)
			.append("&tp=7_5&mapbar=3.6T&ch=UTF-8&st=1");
			
			Log.i("searchLineDetailByLine", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 102, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void searchLineByKeyword(String city, String lineName) {
		// This keyword search leaves out gb and mapbar, unlike the other bus queries, and uses
		// tp=7_4 with request code 101.
		try {
			String enLinename = URLEncoder.encode(Tools.characterFilter(lineName), "utf-8");
			StringBuilder url = new StringBuilder();
			url.append(Configs.SERVER_ADDRESS).append("bus/?q=").append(enLinename).append("&ct=")
					.append(Tools.encodeUTF8(city)).append("&tp=7_4&st=1&ch=UTF-8");

			Log.i("searchLineByKeyword", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 101, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void searchTransferDetail(String link, String origname, String destname,
			int mapHieght, int mapWidth) {
		// origname and destname are not placed in the URL. They go to getDataFromNet next to
		// request code 104. link is encoded and appended directly after the wi value.
		try {
		StringBuilder url = new StringBuilder();
		url.append(Configs.SERVER_ADDRESS)
		.append("bus/?gb=02")
		.append("&itl=1")
		.append("&he=").append(mapHieght)
		.append("&wi=").append(mapWidth)
		.append(Tools.encodeUTF8(link))
		.append("&tp=7_2&mapbar=3.6T&ch=UTF-8");

		Log.i("searchTransferDetail", url.toString());
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 104, origname, destname);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	public void searchStationByKeyword(String city, String stationName, int rn,
			int pn, int lableType) {
		// Unlike the two-argument overload, this version queries the search/ endpoint with
		// tp=1_12. It sends pn and rn as paging values and lableType as type, and it answers under
		// code 103.
		try {
			String enStationName = URLEncoder.encode(Tools.characterFilter(stationName), "utf-8");
			
			StringBuilder url = new StringBuilder();
			url.append(Configs.SERVER_ADDRESS).append("search/?gb=02").
			append("&pn=").append(pn).append("&rn=").append(rn)
			   .append("&ct=").append(Tools.encodeUTF8(city)).
			   append("&q=").append(enStationName).append("&type=").append(lableType).
			   append("&tp=1_12&ch=UTF-8&fd=2");
			
			Log.i("searchStationByKeyword", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 103, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void searchStationByKeyword(String city, String stationName) {
		// This overload queries the bus/ endpoint with tp=7_7 and has no paging. Its results use
		// code 206.
		try {
			StringBuilder url = new StringBuilder();
			url.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&ct=").
			append(Tools.encodeUTF8(city)).append("&q=").
			append(URLEncoder.encode(Tools.characterFilter(stationName), "utf-8")).
			append("&tp=7_7&ch=UTF-8");
			Log.i("searchStationByKeyword", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 206, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void searchLineByStation(String city, String stationName) {
		// It builds the same URL shape as the short station search but with tp=7_8, and it reports
		// under code 207.
		try {
			StringBuilder url = new StringBuilder();
			url.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&ct=").
			append(Tools.encodeUTF8(city)).append("&q=").
			append(URLEncoder.encode(Tools.characterFilter(stationName), "utf-8")).
			append("&tp=7_8&ch=UTF-8");
			Log.i("searchLineByStation", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 207, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void searchStationByLine(String city, String lineName) {
		// It builds the same URL shape again, this time filled with a line name and tp=7_3, and it
		// reports under code 208.
		try {
			StringBuilder url = new StringBuilder();
			url.append(Configs.SERVER_ADDRESS).append("bus/?gb=02").append("&ct=").
			append(Tools.encodeUTF8(city)).append("&q=").
			append(URLEncoder.encode(Tools.characterFilter(lineName), "utf-8")).
			append("&tp=7_3&ch=UTF-8");
			Log.i("searchStationByLine", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 208, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
