/*
 * Builds a GET URL from Configs.SERVER_ADDRESS, a fixed prefix, a tp value per operation and the
 * caller's parameters, logs it, and hands it to a new HttpGetResult with a request number. The
 * listener is read as each request starts, so setting a new one later does not change requests
 * already sent.
 */
package com.ellaza.android.search.comment;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;

import java.net.URLEncoder;

/**
 * 评论查询与发表
 */
public class CommentSearcherImpl implements CommentSearcher {

	private Context context;
	protected SearcherListener searcherListener;

	public CommentSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener listener) {
		this.searcherListener = listener;
	}

	@Override
	public void addComment(String nid, String uid, float rank, String imei, String userName, String content) {
		try {
			StringBuilder url = new StringBuilder();
			// Only user name and content are URL-encoded, with null becoming empty; nid, uid and
			// imei go in as given, and rank as float text such as 4.0.
			url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
			.append("&tp=5_2&ch=utf-8")
			.append("&nid=").append(nid)
			.append("&uid=").append(uid)
			.append("&rank=").append(rank)
			.append("&imei=").append(imei)
			.append("&un=").append(URLEncoder.encode(userName == null ? "" : userName, "utf-8"))
			.append("&content=").append(URLEncoder.encode(content == null ? "" : content, "utf-8"));
			Log.i("addComment", url.toString());
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(), 203, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchCommentList(String nid, int pageNumber, int pageSize) {
		StringBuilder url = new StringBuilder();
		// No try block here, as nothing is encoded; pageNumber and pageSize go in as pn and rn.
		url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
		.append("&tp=5_1&ch=utf-8")
		.append("&nid=").append(nid)
		.append("&pn=").append(pageNumber)
		.append("&rn=").append(pageSize);
		Log.i("searchCommentList", url.toString());
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 202, null, null);
	}

	@Override
	public void searchCommentByNid(String nid) {
		StringBuilder url = new StringBuilder();
		url.append(Configs.SERVER_ADDRESS).append("search/?gb=02")
		.append("&tp=5_3&ch=utf-8")
		.append("&nid=").append(nid);
		Log.i("searchCommentByNid", url.toString());
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 209, null, null);
	}
}
