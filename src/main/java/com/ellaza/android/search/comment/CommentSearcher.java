/*
 * Each method sends one request and returns at once; the result arrives later through the listener
 * with the request number noted on the method, so the listener is set first.
 */
package com.ellaza.android.search.comment;

import com.ellaza.android.search.SearcherListener;

public interface CommentSearcher {

	public void setOnResultListener(SearcherListener listener);

	/** 发表评论，结果为 CommentObject（commentState：0 成功，1 成功且为首条评论，-1 失败），请求号 203 */
	public void addComment(String nid, String uid, float rank, String imei, String userName, String content);

	/** POI的评论列表（按时间倒序），结果为 List&lt;CommentObject&gt;，请求号 202 */
	public void searchCommentList(String nid, int pageNumber, int pageSize);

	/** POI的平均评分和评论数，结果为 CommentObject，请求号 209 */
	public void searchCommentByNid(String nid);
}
