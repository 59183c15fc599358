/*
 * Wraps ContentResolver calls on Favorite.CONTENT_URI. Where clauses start from poiflag = flag,
 * and mark and state are each appended only when they are not DEFAULT_MARK. Readers take columns
 * by their position in Favorite.project and walk the cursor from the last row to the first, so
 * results come back in reverse cursor order. Most methods catch and print exceptions and then
 * return null, 0 or nothing. deleteSmsByID, deleteFavortite and deleteAllFavortite let resolver
 * exceptions propagate.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.search.util.Tools;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs.Favorite;
import com.ellaza.android.tools.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class FavoriteProviderUtil {
	/**
	 * Flag 1, mark -1 and state 0 give "poiflag = 1 AND state = 0". The result is 0 on a null
	 * cursor or any exception, and the finally block closes the cursor even after the early
	 * returns.
	 */
	public static int getCount(Context context, int flag, int mark, int state) {
		StringBuffer str = new StringBuffer();
		str.append(Favorite.POIFLAG).append(" = ").append(flag);
		if (mark != FavoriteProviderConfigs.DEFAULT_MARK) {
			str.append(" AND ").append(Favorite.POIMARK).append(" = ").append(mark);
		}
		if (state != FavoriteProviderConfigs.DEFAULT_MARK) {
			str.append(" AND ").append(Favorite.STATE).append(" = ").append(state);
		}
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, str.toString(), null, null);
			if (cursor == null) {
				return 0;
			}
			return cursor.getCount();
		}catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null rather than an empty vector when nothing matches or the query throws. Latitude
	 * and longitude are stored as strings and converted to ints by Tools.getLocationNum.
	 */
	public static Vector<POIObject> getAlls(Context context, int flag, int mark) {
		Vector<POIObject> vPois = null;
		StringBuffer str = new StringBuffer();
		str.append(Favorite.POIFLAG).append(" = ").append(flag);
		if (mark != FavoriteProviderConfigs.DEFAULT_MARK) {
			str.append(" AND ").append(Favorite.POIMARK).append(" = ").append(mark);
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, str.toString(), null, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				vPois = new Vector<POIObject>();
				// Starting at the last row and moving backwards puts the cursor's last row at
				// vector index 0. With a null sort order, the provider decides what "last" means.
				cursor.moveToLast();
				do {
					POIObject mPoi = new POIObject();
					int lat = Tools.getLocationNum(cursor.getString(1));
					int lon = Tools.getLocationNum(cursor.getString(2));
					String name = cursor.getString(3);
					String address = cursor.getString(4);
					String phone = cursor.getString(5);
					String detail = cursor.getString(6);
					String city = cursor.getString(7);
					String link = cursor.getString(8);
					String type = cursor.getString(9);
					mPoi.setFavID(cursor.getInt(0));
					mPoi.setLat(lat);
					mPoi.setLon(lon);
					mPoi.setName(name);
					mPoi.setAddress(address);
					mPoi.setPhone(phone);
					mPoi.setDetail(detail);
					mPoi.setRegionName(city);
					mPoi.setLink(link);
					mPoi.setTypeName(type);
					// The mark selects the user column: mark 1 reads index 13 (TOUSER) and mark 2
					// reads index 12 (FROMUSER), matching what insertSuggestion writes. Any other
					// mark leaves number unset.
					if (mark == FavoriteProviderConfigs.FAVORITE_FLAG) {
						mPoi.number = cursor.getString(13);
					} else if (mark == FavoriteProviderConfigs.SMS_FLAG) {
						mPoi.number = cursor.getString(12);
					}
					// The date comes from SENDTIME (14) for mark 1, from RECIECETIME (15) for mark
					// 2, and from UPDATE_TIME (17) for anything else.
					if (mark == FavoriteProviderConfigs.FAVORITE_FLAG) {
						mPoi.date = cursor.getLong(14);
					} else if (mark == FavoriteProviderConfigs.SMS_FLAG) {
						mPoi.date = cursor.getLong(15);
					} else {
						mPoi.date = cursor.getLong(17);
					}
					mPoi.state = cursor.getInt(16);
					vPois.addElement(mPoi);
				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return vPois;
	}

	/**
	 * Stores one message fragment as a row with poiflag 3. curIndex goes in poimark as the
	 * fragment's position, and msgId goes in state as the key that groups fragments. getTmpMsgs
	 * and deleteTmpMsg read the same columns.
	 */
	public static void insertTmpMsg(Context context, String tmpMsg, int curIndex, int msgId) {
		try {
			ContentValues cont = new ContentValues();
			cont.put(Favorite.POINAME, tmpMsg);
			cont.put(Favorite.POIFLAG, 3);
			cont.put(Favorite.POIMARK, curIndex);
			cont.put(Favorite.STATE, msgId);
			context.getContentResolver().insert(Favorite.CONTENT_URI, cont);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reassembles fragments: each row's poimark (index 11) is the slot for its poiname text (index
	 * 3). The array is sized by the row count, so positions must run from 0 to count-1. For
	 * example, rows with marks 0, 1 and 2 fill all three slots. A mark at or above count throws,
	 * the catch prints it and the partly filled array is returned. Duplicate marks overwrite each
	 * other and leave some slot null. The method returns null when nothing matches.
	 */
	public static String[] getTmpMsgs(Context context, int flag, int mark, int state) {
		String[] tmpArrs = null;
		StringBuffer str = new StringBuffer();
		str.append(Favorite.POIFLAG).append(" = ").append(flag);
		if (mark != FavoriteProviderConfigs.DEFAULT_MARK) {
			str.append(" AND ").append(Favorite.POIMARK).append(" = ").append(mark);
		}
		if (state != FavoriteProviderConfigs.DEFAULT_MARK) {
			str.append(" AND ").append(Favorite.STATE).append(" = ").append(state);
		}

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, str.toString(), null, null);
			if (cursor == null) {
				return tmpArrs;
			}
			int count = cursor.getCount();
			if (count > 0) {
				tmpArrs = new String[count];
				cursor.moveToLast();
				do {
					int curIndex = cursor.getInt(11);
					String msg = cursor.getString(3);
					tmpArrs[curIndex] = msg;
				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tmpArrs;
	}

	public static int deleteTmpMsg(Context context, int flag, int mark, int state) {
		int count = 0;
		// A real state is required; with DEFAULT_MARK the method returns 0 without deleting, so
		// one call never removes every temporary message of a flag.
		if (state == FavoriteProviderConfigs.DEFAULT_MARK) {
			return count;
		}
		try {
			StringBuffer str = new StringBuffer(Favorite.POIFLAG +" = "+flag);
			if (mark != FavoriteProviderConfigs.DEFAULT_MARK) {
				str.append(" AND ").append(Favorite.POIMARK).append(" = ").append(mark);
			}
			if (state != FavoriteProviderConfigs.DEFAULT_MARK) {
				str.append(" AND ").append(Favorite.STATE).append(" = ").append(state);
			}
			// The count is what the provider reports as deleted, and it stays 0 if the delete
			// throws.
			count = context.getContentResolver().delete(Favorite.CONTENT_URI, str.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Coordinates are encoded to strings by Tools.getEncryptNum. Optional text fields pass through
	 * Utils.formatStr, while the name is stored as given. Every new row starts with state 0. Mark
	 * 1 stores the number as TOUSER and mark 2 as FROMUSER.
	 */
	public static void insertSuggestion(Context context, POIObject mPoi,
			int flag, int mark) {
		try {
			String lat = Tools.getEncryptNum(mPoi.getLat());
			String lon = Tools.getEncryptNum(mPoi.getLon());
			String name = mPoi.getName();
			String address = Utils.formatStr(mPoi.getAddress());
			String phone = Utils.formatStr(mPoi.getPhone());
			String detail = Utils.formatStr(mPoi.getDetail());
			String city = Utils.formatStr(mPoi.getRegionName());
			String link = Utils.formatStr(mPoi.getLink());
			String type = Utils.formatStr(mPoi.getTypeName());
			ContentValues cont = new ContentValues();
			cont.put(Favorite.LATITUDE, lat);
			cont.put(Favorite.LONGITUDE, lon);
			cont.put(Favorite.POINAME, name);
			cont.put(Favorite.POIADDRESS, address);
			cont.put(Favorite.POIPHONE, phone);
			cont.put(Favorite.POIDETAIL, detail);
			cont.put(Favorite.POICITY, city);
			cont.put(Favorite.POILINK, link);
			cont.put(Favorite.POITYPE, type);
			if (mark == FavoriteProviderConfigs.FAVORITE_FLAG) {
				cont.put(Favorite.TOUSER, mPoi.number);
			} else if (mark == FavoriteProviderConfigs.SMS_FLAG) {
				cont.put(Favorite.FROMUSER, mPoi.number);
			}
			cont.put(Favorite.POIFLAG, flag);
			cont.put(Favorite.POIMARK, mark);
			cont.put(Favorite.STATE, 0);
			context.getContentResolver().insert(Favorite.CONTENT_URI, cont);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by _ID alone, whatever the row's flag or mark.
	 */
	public static int deleteSmsByID(Context context, int id){
		int count = 0;
		String where = Favorite._ID +" = "+id;
		count = context.getContentResolver().delete(Favorite.CONTENT_URI, where, null);
		return count;
	}
	
	/**
	 * Flag 1, mark -1 and ids [4, 7] build "poiflag = 1 AND (_id=4 OR _id=7)". The parenthesis
	 * opens on the first id and closes on the last, so a single id gives "AND (_id=4)". A null or
	 * empty list returns 0 before any delete.
	 */
	public static int deleteFavortite(Context context, ArrayList<Integer> mIDList, int flag, int mark){
		int count=0;
		if(mIDList == null || mIDList.isEmpty()){
			return count;
		}
		int length = mIDList.size();
		int id = 0;
		StringBuffer str = new StringBuffer(Favorite.POIFLAG + " = "+flag);
		if (mark != FavoriteProviderConfigs.DEFAULT_MARK) {
			str.append(" AND ").append(Favorite.POIMARK).append("=").append(mark);
		}
		for(int i = 0; i < length; i++){
			id = mIDList.get(i);
			if(i == 0)
				str.append(" AND (");
			else 
				str.append(" OR ");
			str.append(Favorite._ID).append("=").append(id);
			if(i == length-1)
				str.append(")");
		}
		if(!"".equals(str.toString())){
			count = context.getContentResolver().delete(Favorite.CONTENT_URI, str.toString(), null);
		}
		return count;
	}
	
	/**
	 * Removes every row of a flag, narrowed to one mark unless mark is DEFAULT_MARK.
	 */
	public static int deleteAllFavortite(Context context, int flag, int mark) {
		int count = 0;

		StringBuffer str = new StringBuffer(Favorite.POIFLAG + " = " + flag);
		if (mark != FavoriteProviderConfigs.DEFAULT_MARK) {
			str.append(" AND ").append(Favorite.POIMARK).append("=").append(
					mark);
		}
		if (!"".equals(str.toString())) {
			count = context.getContentResolver().delete(Favorite.CONTENT_URI, str.toString(), null);
		}
		return count;
	}
	
	/**
	 * Rewrites only name, address, phone and detail, leaving other columns untouched. The row is
	 * chosen by appending getFavID() to the URI, with no selection.
	 */
	public static void updateFavorite(Context context, POIObject mPoi){
		try {
			String name = mPoi.getName();
			String address = Utils.formatStr(mPoi.getAddress());
			String phone = Utils.formatStr(mPoi.getPhone());
			String detail = Utils.formatStr(mPoi.getDetail());
			ContentValues cont = new ContentValues();
			cont.put(Favorite.POINAME, name);
			cont.put(Favorite.POIADDRESS, address);
			cont.put(Favorite.POIPHONE, phone);
			cont.put(Favorite.POIDETAIL, detail);
			context.getContentResolver().update(Uri.withAppendedPath(FavoriteProviderConfigs.Favorite.CONTENT_URI,""+ mPoi.getFavID()), cont, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Targets one row by appending its id to the URI and changes only its state column.
	 */
	public static void updateState(Context context, int id, int state){
		try{
			ContentValues cont = new ContentValues();
			cont.put(Favorite.STATE, state);
			context.getContentResolver().update(Uri.withAppendedPath(FavoriteProviderConfigs.Favorite.CONTENT_URI, "" + id), cont, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
