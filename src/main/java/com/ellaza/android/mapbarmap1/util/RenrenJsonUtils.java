/*
 * Turns Renren activity and friend POI objects into JSON and back with Gson, and flattens them
 * into Bundles under fixed av_ and poi_ keys. toRenrenAVJson and toRenrenAVObject form one round
 * trip, and toRenrenFriendJson and toRenrenFriendObject form the other. Whoever reads a Bundle
 * must use the same keys and value types used here.
 */
package com.ellaza.android.mapbarmap1.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.GetPoiBaseInfoByPIDResponse;

public class RenrenJsonUtils {

	/**
	 * 封装活动poi数据为json字符串
	 * 
	 * @param mAvPoiItem
	 * @return
	 */
	public static String toRenrenAVJson(ActivityPoiItem mAvPoiItem) {
		// serializeSpecialFloatingPointValues lets NaN or infinite float and double fields be
		// written; the default Gson used by toRenrenFriendJson throws IllegalArgumentException on
		// them.
		Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
		String result = gson.toJson(mAvPoiItem);
		return result;
	}

	/**
	 * 封装活动poi数据为ActivityPoiItem对象
	 * 
	 * @param mjson
	 * @return
	 */
	public static ActivityPoiItem toRenrenAVObject(String mjson) {
		Gson gson = new Gson();
		// Gson returns null for a null or empty string, so callers must check the result.
		ActivityPoiItem mAvPoiItem = gson.fromJson(mjson, ActivityPoiItem.class);
		return mAvPoiItem;
	}

	/**
	 * 封装人物poi数据为json字符串
	 * 
	 * @param mPoiInfo
	 * @return
	 */
	public static String toRenrenFriendJson(GetPoiBaseInfoByPIDResponse mPoiInfo) {
		Gson gson = new Gson();
		String result = gson.toJson(mPoiInfo);
		return result;
	}

	/**
	 * 封装人人poi数据为GetPoiBaseInfoByPIDResponse对象
	 * 
	 * @param mjson
	 * @return
	 */
	public static GetPoiBaseInfoByPIDResponse toRenrenFriendObject(String mjson) {
		Gson gson = new Gson();
		GetPoiBaseInfoByPIDResponse mPoiInfo = gson.fromJson(mjson, GetPoiBaseInfoByPIDResponse.class);
		return mPoiInfo;
	}

	/**
	 * 跳转到活动poi详情页需要传入的信息
	 * 
	 * @param item
	 * @return
	 */
	public static Bundle setAvData(ActivityPoiItem item) {
		Bundle data = new Bundle();

		data.putString("av_pid", item.getPid());
		data.putString("av_name", item.getName());
		data.putString("av_caption", item.getActivityCaption());
		data.putString("av_address", item.getAddress());
		data.putString("av_url", item.getUrl());
		data.putString("av_content", item.getActivityContents());
		// The event id and the four dates travel as longs.
		data.putLong("av_event_id", item.getEventId());
		// The distance is stored as a double, so the reader must use getDouble; a getter of
		// another type finds no value and returns its default.
		data.putDouble("av_dis", item.getDistance());
		data.putInt("av_count", item.getEventCount());
		data.putInt("av_type", item.getEventType());
		data.putLong("av_broad_s_date",
				item.getBroadSDate());
		data.putLong("av_broad_e_date",
				item.getBroadEDate());
		data.putLong("av_event_s_date", item.getEventSDate());
		data.putLong("av_event_e_date", item.getEventEDate());
		data.putString("av_source", item.getEventSource());
		data.putString("av_source_wap_url",
				item.getEventSourceWapUrl());
		data.putString("av_logo_url",
				item.getEventMobileLogoUrl());
		data.putDouble("av_lon", item.getLongitude());
		data.putDouble("av_lat", item.getLatitude());
		data.putString("av_description", item.getDescription());
		data.putString("av_poi_type", item.getPoiType());

		data.putLong("av_gb_id", item.getGroupBuyId());
		data.putString("av_gb_original_price",
				item.getGroupBuyOriginalPrice());
		data.putString("av_gb_current_price",
				item.getGroupBuyCurrentPrice());
		data.putFloat("av_gb_rate", item.getGroupBuyRate());
		data.putString("av_gb_spare",
				item.getGroupBuySpare());
		return data;
	}

	/**
	 * 跳转到人人找人详情页需要传入的信息
	 * 
	 * @param item
	 * @return
	 */
	public static Bundle setFriendData(GetPoiBaseInfoByPIDResponse item) {
		Bundle data = new Bundle();
		data.putString("poi_pid", item.getPid());
		data.putString("poi_name", item.getPoiName());
		data.putString("poi_address", item.getPoiAddress());
		// The phone is always sent as an empty string.
		data.putString("poi_phone", "");
		// Coordinates go in as longs, so the reader must use getLong for poi_lat and poi_lon.
		data.putLong("poi_lat", item.getLat());
		data.putLong("poi_lon", item.getLon());
		return data;
	}
}
