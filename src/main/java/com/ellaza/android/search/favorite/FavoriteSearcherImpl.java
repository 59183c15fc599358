/*
 * Turns favorite add, delete and lookup calls into GET requests on the search/ endpoint. Each
 * request uses a tp value from 47_1 to 47_4 and ch=gbk. Each method builds its URL and hands it to
 * a fresh HttpGetResult, which carries the listener stored by setOnResultListener and a request
 * code (231, 232, 233 or 235). None of these methods catches exceptions, so failures reach the
 * caller.
 */
package com.ellaza.android.search.favorite;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;

public class FavoriteSearcherImpl implements FavoriteSearcher{

	private Context context;
	protected SearcherListener searcherListener;
	
	public FavoriteSearcherImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public void setOnResultListener(SearcherListener resultListener) {
		this.searcherListener = resultListener;
	}

	@Override
	public void favoriteAdd(String type, String name, String latlon, String dec,
			String address, String phone, String pid, String userid,String city) {
		// Every argument is appended as its own parameter exactly as given, with no encoding. A
		// null String becomes the literal text "null", because StringBuilder.append works that
		// way.
		StringBuilder url = new StringBuilder();
		url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
		.append("&tp=47_1")
		.append("&ch=gbk")
		.append("&type=").append(type)
		.append("&name=").append(name)
		.append("&latlon=").append(latlon)
		.append("&dec=").append(dec)
		.append("&address=").append(address)
		.append("&phone=").append(phone)
		.append("&pid=").append(pid)
		.append("&userid=").append(userid)
		.append("&city=").append(city);
		
		Log.i("searchFavoriteAdd", url.toString());
		// The listener is logged just before it is captured, which shows whether
		// setOnResultListener ran first.
		Log.e("tag", "searcherListener="+searcherListener);
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 231, null, null);
	}

	@Override
	public void favoriteDel(String fid) {
		StringBuilder url = new StringBuilder();
		// The fid is sent unchanged. The result arrives under code 232.
		url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
		.append("&tp=47_2")
		.append("&ch=gbk")
		.append("&fid=").append(fid);
		
		Log.i("searchFavoriteDel", url.toString());
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 232, null, null);
	}

	@Override
	public void favoriteSearchUserid(String userid, int pn, int rn) {
		StringBuilder url = new StringBuilder();
		// The user id is sent under the parameter name uid, not userid. pn and rn go through as
		// plain integers.
		url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
		.append("&tp=47_3")
		.append("&ch=gbk")
		.append("&uid=").append(userid)
		.append("&pn=").append(pn)
		.append("&rn=").append(rn);
		
		Log.i("searchFavoriteUserId", url.toString());
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 233, null, null);
	}

	@Override
	public void favoriteSerachFid(String fid) {
		StringBuilder url = new StringBuilder();
		// This has the same URL shape as favoriteDel. Only tp=47_4 and the request code 235
		// separate the lookup from a delete.
		url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
		.append("&tp=47_4")
		.append("&ch=gbk")
		.append("&fid=").append(fid);
				
		Log.i("searchFavoriteFid", url.toString());
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 235, null, null);
	}

	

}
