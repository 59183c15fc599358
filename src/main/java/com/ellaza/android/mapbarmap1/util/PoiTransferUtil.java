/*
 * Converts the POI types of the search API, the Renren place SDK and reverse geocoding into the
 * app's own POIObject, and converts ours back into the search-API type. Each method builds a new
 * target and copies fields one by one. transferToOur returns an empty POIObject for any other
 * input type, and the two converters wrapped in try/catch return an empty POIObject on failure, so
 * callers of those three get an object rather than null.
 */
package com.ellaza.android.mapbarmap1.util;

import android.util.Log;

import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;
import com.renren.mobile.rmsdk.place.GetPoiBaseInfoByPIDResponse;
import com.renren.mobile.rmsdk.place.PlaceFriendItem;

/**
 * 	本类用于各种POI类的相互转化
 * 
 * 主要用于后续的数据推送更新（显示等）的适配
 * 
 * 本类主要实现方向：
 * 	 我们的POI转换为服务器上搜索API的POI;
 * 	 服务器上的POI转化为我们自己的POI(注意，可能有部分信息可能缺失);
 * 
 *
 */
public class PoiTransferUtil {
	
	
	
	/**
	 *  服务器上搜索API的POI的信息 ---〉我们自己的POI信息类型;
	 * @param obj 要转换的POI，可为 Object
	 * @return 转换得到的 POObject(注意如果数据部分缺失，我们并不进行计算，因为这样我们的操作实现起来较简单)
	 */
	public static POIObject transferToOur(Object obj) {		
		POIObject poi = new POIObject();
		// Only the search-API POI is copied; any other object, including null, fails instanceof
		// and yields the empty POIObject created above.
		if (obj instanceof com.ellaza.android.search.poi.POIObject) {
			com.ellaza.android.search.poi.POIObject source = (com.ellaza.android.search.poi.POIObject) obj;
			poi.setName(source.getName());
			poi.setAddress(source.getAddress());
			poi.setLat(source.getLat());
			poi.setLon(source.getLon());
			poi.setDetail(source.getDetail());
			// The int cast truncates, so a distance of 152.8 becomes 152.
			poi.setDis((int)source.getDistance());
			poi.setDirection(source.getDirection());
			poi.setLink(source.getLink());
			poi.setNid(source.getNid());
			poi.setTypeName(source.getType());
			poi.setPhone(source.getTelephone());
			poi.setCommentCent(source.getCommentCent());
			poi.setCommentCount(source.getCommentCount());
			poi.setRegionName(source.getCity());
			poi.setZoom(source.getZoom());
			//添加图片二进制路径
			poi.setImagePath(source.getList());
		}
						
		return poi;
	}
	
	/**
	 * 
	 * 将活动poi转换为我们自己的poi
	 * @param  item 传入的活动poi类
	 * @return
	 */
	public static POIObject transferRenrenPoiToOur(ActivityPoiItem item) {
		POIObject poi = new POIObject();
		poi.setName(item.getName());
		poi.setAddress(item.getAddress());
		// Degrees become integer units of 1e-5 degree, e.g. latitude 39.90923 becomes 3990923; the
		// cast truncates rather than rounds.
		poi.setLat((int)(item.getLatitude() * 100000));
		poi.setLon((int)(item.getLongitude() *100000));
		poi.setDis((int)item.getDistance());
		poi.setLink(item.getUrl());
		poi.setNid(item.getPid()); 
		Log.e("PoiDebug", "pid:"+item.getPid());
		// The type name carries a source tag and the pid joined by a comma, e.g. pid 123 gives
		// renrenActivityPoi,123.
		poi.setTypeName("renrenActivityPoi,"+item.getPid());
		
		return poi;
	}
	
	public static POIObject transferRenrenPoiToOur(PlaceFriendItem item) {
		POIObject poi = new POIObject();
		poi.setName(item.getPoiName());
		poi.setAddress(item.getPoiAddress());
		// These coordinates are divided by ten before truncating, e.g. 39909234 becomes 3990923,
		// unlike the degree scaling used for activity items.
		poi.setLat((int)(item.getLatitudePoi()/10));
		poi.setLon((int)(item.getLongitudePoi()/10));
		poi.setDis(item.getDistance());
		poi.setNid(item.getPid());
		
		return poi;
	}
	
	/**
	 * 将人人找人传入的数据返回为POI
	 * @param PoiInfo  根据人人找人poi传入的数据转换类
	 * @return　POIObject poi  返回自己的POI
	 */

	public static POIObject transferRenrenPoiBaseInfoToOur(
			GetPoiBaseInfoByPIDResponse PoiInfo) {
		POIObject poi = null;
		try {

			poi = new POIObject();
			poi.setName(PoiInfo.getPoiName());
			poi.setAddress(PoiInfo.getPoiAddress());
			poi.setLat((int)(PoiInfo.getLat()/10));
			poi.setLon((int)(PoiInfo.getLon()/10));
			poi.setDetail(PoiInfo.getDetailAddress());
			poi.setNid(PoiInfo.getPid());
			Log.e("PoiDebug", "pid:"+PoiInfo.getPid());
			poi.setTypeName("renrenFriendPoi,"+PoiInfo.getPid());
		} catch (Exception e) {
			Log.w("PoiTransferUtil", "inverseGecodeToPOIObject()" + e.toString());
			poi = new POIObject();		
		}
		return poi;
	}
	
	/**
	 * 反解析结果 天脉-->我们的POI
	 * @param gecodeResponse
	 * @return
	 */
	public static POIObject inverseGecodeToPOIObject(Object gecodeResponse) {
		POIObject poi = null;
		try {
			// A gecodeResponse of any other type throws ClassCastException here, and the catch
			// turns that into an empty POIObject.
			InverseGecodeObject inverseGecodeResponse = (InverseGecodeObject) gecodeResponse;
			poi = new POIObject();
			poi.setName(inverseGecodeResponse.getPoiName());
			poi.setAddress(inverseGecodeResponse.getPoiAddress());
			poi.setLat(inverseGecodeResponse.getLat());
			poi.setLon(inverseGecodeResponse.getLon());
			poi.setDirection(inverseGecodeResponse.getPoiDirection());
			poi.setTypeName(inverseGecodeResponse.getType());
			poi.setRegionName(inverseGecodeResponse.getCity());
		} catch (Exception e) {
			Log.w("PoiTransferUtil", "inverseGecodeToPOIObject()" + e.toString());
			poi = new POIObject();		
		}
		return poi;
	}
	
	
	/**
	 * 我们的poi转化为天脉的POI
	 * 
	 * @param  ours 传入的我们自己的poi存储类
	 * @return 这只poi，是服务器poi
	 */
	public static com.ellaza.android.search.poi.POIObject transferToPOI(POIObject ours) {
		// Zoom and the image path, which transferToOur sets, are not copied back, so a round trip
		// through both methods loses them.
		com.ellaza.android.search.poi.POIObject temp = new com.ellaza.android.search.poi.POIObject();
		
		temp.setName(ours.getName());
		temp.setAddress(ours.getAddress());
		temp.setLat(ours.getLat());
		temp.setLon(ours.getLon());
		temp.setDetail(ours.getDetail());
		temp.setDirection(ours.getDirection());
		temp.setDistance(ours.getDis());
		temp.setLink(ours.getLink());
		temp.setNid(ours.getNid());
		temp.setType(ours.getTypeName());
		temp.setTelephone(ours.getPhone());
		temp.setCommentCent(ours.getCommentCent());
		temp.setCommentCount(ours.getCommentCount());
		temp.setCity(ours.getRegionName());
		
		return temp;		
	}

}
