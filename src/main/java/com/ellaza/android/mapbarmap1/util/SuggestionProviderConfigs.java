/*
 * Constants shared by SuggestionProvider and its callers: the authority, the table URI, column
 * names, MIME types and default sort order. A set of integer suggestion type codes follows; the
 * provider itself never reads them.
 */
package com.ellaza.android.mapbarmap1.util;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SuggestionProviderConfigs {
	/**
	 * Used both to build CONTENT_URI and to register the provider's URI patterns.
	 */
	public static final String AUTHORITY = "com.ellaza.android.mapbarmap1.util.SuggestionProvider";

	public static final class Suggestion implements BaseColumns {
		// 表URI定义
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/suggestion");

		// 表列
		public static final String INDEX = "mark";
		public static final String PARENT_FLAG = "parentflag";
		/**
		 * The constant names differ from the stored column names: USENUM is stored as "num", and
		 * INDEX above as "mark".
		 */
		public static final String USENUM = "num";
		public static final String KEYWORD = "keyword";
		public static final String LOCATION = "location";
		public static final String UPDATE_TIME = "updatetime";

		/**
		 * Lists all seven columns, matching the names the provider's projection map exposes.
		 */
		public static final String[] project = { _ID, INDEX, KEYWORD, USENUM,
				LOCATION, PARENT_FLAG, UPDATE_TIME, };
		// 表MINE_TYPE
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.suggestion";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.suggestion";
		/**
		 * Having no direction, this sorts by ascending update time.
		 */
		public static final String DEFAULT_SORT_ORDER = UPDATE_TIME;

		/**
		 * The private constructor keeps the class from being instantiated.
		 */
		private Suggestion() {
		}
	}

	/**
	 * The type codes run consecutively from 0x3 to 0xc.
	 */
	public static final int SUGGESTION_TYPE_SEARCH_KEY = 0x00000003; // 离我最近搜索
	public static final int SUGGESTION_TYPE_WEATHER_CITY = 0x00000004; // 天气搜索
	public static final int SUGGESTION_TYPE_SEARCH_KEY_STATIC = 0x00000005; // 静态搜索
	public static final int SUGGESTION_TYPE_SEARCH_KEY_TRAINS = 0x00000006; // 静态搜索
																			// 列车数据
	public static final int SUGGESTION_TYPE_SEARCH_KEY_SALES = 0x00000007; // 静态搜索
																			// 展销会数据
	public static final int SUGGESTION_TYPE_SEARCH_ROUND = 0x00000008;
	// 搜周边
	public static final int SUGGESTION_TYPE_SEARCH_KEYWORD = 0x00000009;
	// 搜关键字
	public static final int SUGGESTION_TYPE_SEARCH_ROUTE = 0x0000000a;
	// 搜线路
	public static final int SUGGESTION_TYPE_TUANGOU_KEY = 0x0000000b;
	// 团购类型
	public static final int SUGGESTION_TYPE_DOWNLOAD = 0x0000000c;
}
