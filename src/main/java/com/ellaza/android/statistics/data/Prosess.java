/*
 * Keeps the statistics module's local state. Each SharedPreferences file and plain file name is
 * built by appending the app package name to a fixed prefix. Timestamps are stored as strings and
 * converted by CollOperaInfo. The MD5 phone info and last config time live in the online-setting
 * preferences. A JSON snapshot is saved to a private file by write2Cache and read back by
 * getJsonCache. When getJsonCache finds unparsable JSON it calls del, which deletes the cached
 * file and a file named like the header preferences, so the next write starts from nothing.
 */
package com.ellaza.android.statistics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellaza.android.statistics.MapbarStatistic;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Prosess {

	
	public static SharedPreferences getShareHearder(Context mContext){
		String packageName = mContext.getPackageName();
		return mContext.getSharedPreferences(
				"MapbarStatistic_header_"+packageName, Context.MODE_PRIVATE);
	}
	public static SharedPreferences getShareUpdate(Context mContext) {
		String packageName = mContext.getPackageName();
		return mContext.getSharedPreferences(
				"MapbarStatistic_update_" + packageName,
				Context.MODE_PRIVATE);
	}

	protected static SharedPreferences getShareOnlineSetting(Context mContext){
		String packageName = mContext.getPackageName();
		return mContext.getSharedPreferences(
				"MapbarStatistic_online_setting_" + packageName,
				Context.MODE_PRIVATE);
	}

	protected static SharedPreferences getShareState(Context mContext) {
		String packageName = mContext.getPackageName();
		return mContext.getSharedPreferences(
				"MapbarStatistic_state_" + packageName,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Opens the same preferences file as getShareOnlineSetting, so values written through either
	 * method are visible to both; unlike that method, this one is public.
	 */
	public static SharedPreferences getShareSet(Context mContext){
		String packageName = mContext.getPackageName();
		return mContext.getSharedPreferences(
				"MapbarStatistic_online_setting_" + packageName,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Matches the name of the getShareHearder preferences file, but del passes it to deleteFile,
	 * which removes a plain file of that name.
	 */
	private static String getStrHeader(Context context){
		String packageName = context.getPackageName();
		return "MapbarStatistic_header_" +packageName;
	}
	public static String getStrCached(Context context){
		String packageName = context.getPackageName();
		return "MapbarStatistic_cached_"+ packageName;
	}
	
	public static void del(Context context){
		context.deleteFile(getStrHeader(context));
		context.deleteFile(getStrCached(context));
	}
	/**
	 * If nothing is stored yet, the 1900-01-01 default makes the last request look very old;
	 * CollOperaInfo.getDate parses the string.
	 */
	public static Date getLastRequestTime(Context mContext) {
		SharedPreferences share = mContext.getSharedPreferences(
				"exchange_last_request_time",
				Context.MODE_PRIVATE);
		String strTime = share.getString("last_request_time",
				"1900-01-01 00:00:00");
		Date date = CollOperaInfo.getDate(strTime);
		return date;
	}
	public static String getLastConfigTime(Context context){
		return  Prosess.getShareOnlineSetting(context).getString("Mapbar_last_config_time", "");
	}
	
	public static String getMd5PhoneInfo(Context context){
		return Prosess.getShareOnlineSetting(context).getString("Mapbar_Md5PhoneInfo", "");
	}
	
	public static void setMd5PhoneInfo(Context context,String str){
		SharedPreferences share = getShareOnlineSetting(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("Mapbar_Md5PhoneInfo", str);
		editor.commit();
	}
	/**
	 * Writes to the same "exchange_last_request_time" file the getter reads, using
	 * CollOperaInfo.getSTime so getDate can parse it back; commit writes synchronously.
	 */
	public static void setLastRequestTime(Context mContext, Date time) {
		SharedPreferences share = mContext.getSharedPreferences(
				"exchange_last_request_time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		String strTime = CollOperaInfo.getSTime(time);
		editor.putString("last_request_time", strTime);
		editor.commit();
	}
	/**
	 * Returns true once more than 30000 ms have passed since "end_millis". For example, end 1000
	 * and now 31001 gives 30001, so true; now 31000 gives false. A missing key defaults to -1,
	 * which makes the gap roughly the current epoch time, so the result is true.
	 */
	static boolean isMoreThan30(SharedPreferences share) {
		long endMillis = share.getLong("end_millis", -1);
		long currentMillis = System.currentTimeMillis();
		long runMillis = currentMillis - endMillis;
		if (runMillis <= 30000) {
			return false;
		}
		return true;
	}
	public static void write2Cache(Context context,JSONObject object){
		// A null object writes nothing. Otherwise the cache file is replaced with the JSON text in
		// the platform default charset, and failures are printed only in test mode.
		if(object != null){
			String strCached = getStrCached(context);
			FileOutputStream out;
			try {
				out = context.openFileOutput(strCached, Context.MODE_PRIVATE);
				out.write(object.toString().getBytes());
				out.close();
			} catch (FileNotFoundException e) {
				if (MapbarStatistic.testMode) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				if (MapbarStatistic.testMode) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 读取缓存文件内的信息，并转化为Json对象。
	 */
	public static JSONObject getJsonCache(Context context) {
		FileInputStream fis;
		JSONObject data = null;
		String strCached = getStrCached(context);
		try {
			fis = context.openFileInput(strCached);
			// Reads in 16 KB chunks into a growing buffer, so a file of any size is read whole.
			byte[] buffer = new byte[1024 * 16];
			int i;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((i = fis.read(buffer)) != -1) {
				bytes.write(buffer, 0, i);
			}
			String jsonStr = bytes.toString();
			// An empty file gives null without attempting a parse.
			if(jsonStr.length()==0){
				return null;
			}
			try {
				data = new JSONObject(jsonStr);
			} catch (JSONException e) {
				// Invalid JSON deletes the cache through del so the same content is not read
				// again; data stays null and is returned as such.
				fis.close();
				Prosess.del(context);
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Log.i("MapbarStatistic", "CacheFile No Found");
		} catch (IOException e) {
			Log.i("MapbarStatistic", "Read cacheFile have IOException");
		}
		return data;
	}
	
}
