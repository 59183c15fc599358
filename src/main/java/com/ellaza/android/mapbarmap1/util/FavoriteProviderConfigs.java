/*
 * Defines the content-provider contract for one shared table that holds favorites, SMS-shared
 * points, temporary message fragments and search history, told apart by the poiflag and poimark
 * values. FavoriteProviderUtil reads rows by column index in the order of Favorite.project, so
 * that array's order and those index reads must change together.
 */
package com.ellaza.android.mapbarmap1.util;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FavoriteProviderConfigs {
	public static final String AUTHORITY = "com.ellaza.android.mapbarmap1.util.FavoriteProvider";
	/**
	 * Passing -1 as a mark or state in FavoriteProviderUtil drops that term from the where clause
	 * instead of matching -1.
	 */
	public static final int DEFAULT_MARK = -1;

	/**
	 * FavoriteProviderUtil compares these against its mark argument, not its flag argument: mark 1
	 * uses the TOUSER column and mark 2 uses FROMUSER.
	 */
	public static final int FAVORITE_FLAG = 1;
	public static final int SMS_FLAG = 2;
	
	public static final int NAVI_SEARCH_HISTORY_FLAG = 10;
	
	public static final class Favorite implements BaseColumns {
		private Favorite() {
		}

		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String POINAME = "poiname";
		public static final String POIADDRESS = "poiaddress";
		public static final String POIPHONE = "poiphone";
		public static final String POIDETAIL = "poidetail";
		public static final String POICITY = "poicity";
		public static final String POILINK = "poilink";
		public static final String POITYPE = "poitype";
		public static final String POIFLAG = "poiflag";
		public static final String POIMARK = "poimark";
		public static final String FROMUSER = "fromuser";
		public static final String TOUSER = "touser";
		public static final String SENDTIME = "sendtime";
		public static final String RECIECETIME = "recievetime";
		public static final String STATE = "state";
		public static final String UPDATE_TIME = "updatetime";
		public static final Uri CONTENT_URI = Uri.parse("content://"+ FavoriteProviderConfigs.AUTHORITY+"/favorite");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.favorite";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.favorite";

		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID;
		/**
		 * Index positions are 0 _ID, 1 latitude, 2 longitude, 3 name, 11 POIMARK, 12 FROMUSER, 13
		 * TOUSER, 14 SENDTIME, 15 RECIECETIME, 16 STATE and 17 UPDATE_TIME, and the readers use
		 * these numbers directly.
		 */
		public static final String[] project = { _ID, LATITUDE, LONGITUDE,
				POINAME, POIADDRESS, POIPHONE, POIDETAIL, POICITY, POILINK,
				POITYPE, POIFLAG, POIMARK, FROMUSER, TOUSER, SENDTIME,
				RECIECETIME, STATE, UPDATE_TIME };
	}
}
