/*
 * Sends reverse-geocoding and keyword-geocoding queries through HttpGetResult, using the stored
 * listener. Reverse geocoding sends processed coordinates to the search/ endpoint under code 201.
 * Keyword geocoding queries the geo/ endpoint with paging under code 236. It does not make a
 * request when the keyword is blank.
 */
package com.ellaza.android.search.geocode;

import java.net.URLEncoder;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

public class InverseGeocodeSearcherImpl implements InverseGeocodeSearcher {
	
    private Context context;
    protected SearcherListener searcherListener;

	public InverseGeocodeSearcherImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public void setOnResultListener(SearcherListener resultListener) {
		searcherListener = resultListener;
	}

	@Override
	public void getInverseGeocding(int lat, int lon) {
		try {
			StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
			// q puts longitude before latitude, each passed through Tools.getEncryptNum, so the
			// order is the reverse of the (lat, lon) parameters.
			url.append("search/?gb=02").append("&ch=utf-8&tp=8&nq=2").append("&q=").append(Tools.getEncryptNum(lon)).append(",")
			.append(Tools.getEncryptNum(lat));
			Log.i("getInverseGeocding", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 201, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getGeocodingByKeyword(String keyword, String city, int pageNum,
			int pageSize) {
		// A null keyword or one made only of spaces, such as "  ", which trims to "", is answered
		// at once with onResult(null, 0, 400) and never reaches the network. That needs a listener
		// to have been set already.
		if (null == keyword || "".equals(keyword.trim())) {
			searcherListener.onResult(null, 0, 400);
			return;
		}
		try {
			StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
			// The keyword is trimmed and URL-encoded.
			url.append("geo/?gb=02").append("&ch=utf-8").append("&q=").append(URLEncoder.encode(keyword.trim(), "UTF-8"))
			.append("&pn=" + pageNum).append("&rn=" + pageSize);
			// City is optional: it is sent only when non-blank, and then trimmed and URL-encoded.
			if (null != city && !"".equals(city.trim())) {
				url.append("&ct=" + URLEncoder.encode(city.trim(), "UTF-8"));
			}
			Log.i("getGeocodingByKeyword", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 236, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
