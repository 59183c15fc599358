/*
 * Shared by every searcher; the listener tells replies apart by the type number.
 */
package com.ellaza.android.search;

/**
 * 搜索结果回调：result 为解析后的对象（可能为 null），type 为请求号，errorCode 为 HTTP 状态码。
 */
public interface SearcherListener {
	public void onResult(Object result, int type, int errorCode);
}
