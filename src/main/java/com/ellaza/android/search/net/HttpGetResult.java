/*
 * Sends search requests over HTTP and turns each reply into result objects for a SearcherListener.
 * getDataFromNet appends a gb=02 parameter and rewrites the host through changeURL, which asks
 * checkWap about the active mobile network. It then sets up a gzip POST handler whose cache mode
 * depends on the data type code. When the reply arrives, the bytes are decoded as UTF-8 and passed
 * to a DataAnalysis parser chosen by that code, and the parsed value goes to onResult. Type 200
 * replies are instead parsed from the raw binary buffer by getDriverResult, using the names,
 * coordinates and type stored by the second constructor.
 */
package com.ellaza.android.search.net;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.favorite.FavoriteObject;
import com.ellaza.android.search.geocode.GeocodeObject;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.mapbarmap1.util.RouteInfo;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.util.ByteArrayUtil;
import com.ellaza.android.search.util.DataAnalysis;
import com.ellaza.android.search.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpGetResult {
	
    private  final String TAG = "HttpGetResult";
	private SearcherListener searcherListener;
	private Context context ;
	String origName;
	String destName;
	private int origLat;
	private int origLon;
	private int destLat;
	private int destLon;
	private int type;
	/**
	 * Static and false, so the URL log line in getDataFromNet is skipped unless this is changed;
	 * it does not gate the log in changeURL.
	 */
	private static boolean isDebug=false;
	
	/**
	 * Leaves the route fields null or zero, so a type 200 reply handled by this instance builds
	 * its start and end segments with null names at coordinates (0,0).
	 */
	public HttpGetResult(SearcherListener searcherListener,Context context){
		this.context = context;
		this.searcherListener = searcherListener;
	}
	
	/**
	 * type is later passed to getDriverResult as tab, where the value 3 switches the instruction
	 * wording.
	 */
	public HttpGetResult(SearcherListener searcherListener,String origName,String destName,
			int origLat,int origLon,int destLat,int destLon,int type,Context context){
		this.searcherListener = searcherListener;
		this.origName = origName;
		this.destName = destName;
		this.origLat = origLat;
		this.origLon = origLon;
		this.destLat = destLat;
		this.destLon = destLon;
		this.type = type;
		this.context = context;
	}
	
	/**
	 * The result is not returned; it reaches searcherListener.onResult from the handler callback,
	 * together with dataType and the HTTP response code.
	 */
	public void getDataFromNet(String url, final int dataType, final String origName, final String destName){
		
		if (isDebug) {
			Log.d(TAG, "url=>"+url);
		}
		
		// The parameter is added only when absent, so a URL that already carries gb=02 is not
		// given a second copy; a null URL skips this and passes through changeURL unchanged.
		if(url!=null&&url.indexOf("gb=02")<0){
			url += "&gb=02";
		}
		final SearchHttpHandler httpHandler = new SearchHttpHandler(context);
		// changeURL runs after the parameter is appended, so only the host part is affected by the
		// network check.
		httpHandler.setRequest(changeURL(url), HttpHandler.HttpRequestType.POST);
		// Comment, feedback and favorite types are always sent uncached; every other type may be
		// served from a one-day cache.
		if(dataType == 202 || dataType == 203 ||
				dataType == 209 || dataType == 221 ||
				dataType == 231 || dataType == 232 || dataType == 233 || dataType == 235)
		{
			httpHandler.setCache(HttpHandler.CacheType.NOCACHE);
		}else{
			httpHandler.setCache(HttpHandler.CacheType.ONE_DAY);
		}
		
		httpHandler.setGzip(true);
		
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				// Starts as an empty string, so the parsers receive "" rather than null when the
				// body is null or decoding fails, and the indexOf calls in cases 0 to 4 cannot hit
				// a null.
				String data = "";

				if(result != null){
					try {
						data = new String(result,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				// Codes without a case fall to default, and then the listener is never called for
				// this request.
				switch (dataType) {
				case 103://103、按输入的关键字匹配公交站: 解析函数
					String data_station_by_key = data;
					List<POIObject> searchStationList = DataAnalysis.getStationByKeyword(data_station_by_key);
					searcherListener.onResult(searchStationList, dataType,responseCode);
					break;
					
				case 101:
					String data_bus_line = data;
					List<BusLineObject> busline = DataAnalysis.getLineByKeyword(data_bus_line);
					searcherListener.onResult(busline, dataType,responseCode);
					break;
					
				case 200:
					// This case works on the raw bytes, not on the decoded text, and reports null
					// when there is no body.
					if(result != null){
						RouteObject routeObject = 
							getDriverResult(
								(byte[])result, HttpGetResult.this.origName, HttpGetResult.this.destName,
								origLat, origLon, destLat, destLon, type);
						searcherListener.onResult(routeObject, dataType,responseCode);
					}else{
						searcherListener.onResult(null, dataType,responseCode);
					}
					break;
					
				case 201:
					String data_inverse_geocode = data;
					InverseGecodeObject inverseGeocode = DataAnalysis.getInverseGeocode(data_inverse_geocode);
					searcherListener.onResult(inverseGeocode, dataType,responseCode);
					break;
					
				case 236:
					String keyword_string = data;
					GeocodeObject geocodeObject = DataAnalysis.getGeocodeObject(keyword_string);
					searcherListener.onResult(geocodeObject, dataType,responseCode);
					break;
					
				case 100:
					String data_transferList = data;
					List<TransferObject> transferList = DataAnalysis.getBusTransfer(data_transferList);
					searcherListener.onResult(transferList, dataType,responseCode);
					break;
					
				case 104:
					String data_bus_detail = data;
					RouteObject busDetail = DataAnalysis.getTransferDetail(data_bus_detail,origName,destName);
					searcherListener.onResult(busDetail, dataType,responseCode);
					break;
					
				case 0://0、按nid查询poi: 解析函数
					String data_id = data;
					// Removes every newline before parsing, so "a\nb" becomes "ab"; the indexOf
					// test only avoids calling replaceAll when there is nothing to remove.
					if(data_id.indexOf("\n")!= -1){
						data_id = data_id.replaceAll("\n", "");
					}
					POIObject poi = DataAnalysis.getPoiByNid(data_id);
					searcherListener.onResult(poi, dataType,responseCode);
					break;
					
				case 1://1、按输入的关键字匹配poi: 解析函数
					String data_key = data;
					if(data_key.indexOf("\n")!= -1){
						data_key = data_key.replaceAll("\n", "");
					}
					List<POIObject> searchPoiList = DataAnalysis.getPoiByKeyword(data_key);
					searcherListener.onResult(searchPoiList, dataType,responseCode);
					break;
					
				case 2://2、查询周边： 解析函数
					String data_near = data;
					if(data_near.indexOf("\n")!= -1){
						data_near = data_near.replaceAll("\n", "");
					}
					// Nearby results are parsed with the same keyword parser as case 1, and case 4
					// does the same.
					List<POIObject> nearList = DataAnalysis.getPoiByKeyword(data_near);
					searcherListener.onResult(nearList, dataType,responseCode);
					break;
					
				case 3://3、歧义搜索按序号返回正解，: 解析函数
					String data_label = data;
					POIObject poiLabel = DataAnalysis.getPoiByLabel(data_label);
					searcherListener.onResult(poiLabel, dataType,responseCode);
					break;
					
				case 4://4、补充查询周边结果: 解析函数
					String data_near_key = data;
					if(data_near_key.indexOf("\n")!= -1){
						data_near_key = data_near_key.replaceAll("\n", "");
					}
					List<POIObject> searchNearPoiList = DataAnalysis.getPoiByKeyword(data_near_key);
					searcherListener.onResult(searchNearPoiList, dataType,responseCode);
					break;
					
				case 209:
					String data_comment_count_and_cent = data;
					CommentObject commentInfo =DataAnalysis.getCommentByNid(data_comment_count_and_cent);
					searcherListener.onResult(commentInfo, dataType,responseCode);
					break;
					
				case 202:
					String data_comment = data;
					List<CommentObject> commentList = DataAnalysis.getCommentList(data_comment);
					searcherListener.onResult(commentList, dataType,responseCode);
					break;
					
				case 204:
					String data_infotype = data;
					List<InfoTypeObject> infotypeList = DataAnalysis.getInfoTypeList(data_infotype);
					searcherListener.onResult(infotypeList, dataType,responseCode);
					break;
					
				case 203:
					String data_add_comment = data;
					CommentObject comment = DataAnalysis.addComment(data_add_comment);
					searcherListener.onResult(comment, dataType,responseCode);
					break;
					
				case 205:
					String data_poikeyword_hm = data;
					HashMap<String,String> poikeywordHm = DataAnalysis.getCommonPoiKeyword(data_poikeyword_hm);
					searcherListener.onResult(poikeywordHm, dataType,responseCode);
					break;
					
				case 206:
					String data_find_station = data;
					List<POIObject> findStatioinList = DataAnalysis.getStations(data_find_station);
					searcherListener.onResult(findStatioinList, dataType,responseCode);
					break;
					
				case 207:
					String data_line_list = data;
					List<BusLineObject> lineList = DataAnalysis.getLineByStation(data_line_list);
					searcherListener.onResult(lineList, dataType,responseCode);
					break;
					
				case 208:
					String data_station_list = data;
					List<POIObject> stationList = DataAnalysis.getStationByLine(data_station_list);
					searcherListener.onResult(stationList, dataType,responseCode);
					break;
					
				case 102:
					String data_line_detail = data;
					BusLineObject buslineDetail = DataAnalysis.getLineDetailByLine(data_line_detail);
					searcherListener.onResult(buslineDetail, dataType,responseCode);
					break;
					
				case 221:
					String data_opinion_feedack = data;
					// The raw reply text is handed over without parsing.
					searcherListener.onResult(data_opinion_feedack, dataType,responseCode);
					break;
					
				case 231:
					String data_favorite_add = data;
					List<FavoriteObject> favoriteListAdd = DataAnalysis.getFavoriteAdd(data_favorite_add);
					searcherListener.onResult(favoriteListAdd, dataType,responseCode);
					break;
					
				case 232:
					String data_favorite_del = data;
					List<FavoriteObject> favoriteListDel = DataAnalysis.getFavoriteDel(data_favorite_del);
					searcherListener.onResult(favoriteListDel, dataType,responseCode);
					break;
					
				case 233:
					String data_favorite_userid = data;
					List<FavoriteObject> favoriteListuserid = DataAnalysis.getFavoriteUserId(data_favorite_userid);
					searcherListener.onResult(favoriteListuserid, dataType,responseCode);
					break;
					
				case 235:
					String data_favorite_fid = data;
					List<FavoriteObject> favoriteListFid = DataAnalysis.getFavoriteFid(data_favorite_fid);
					searcherListener.onResult(favoriteListFid, dataType,responseCode);
					break;
					
				default:
					
					break;
				}
			}
		});
		httpHandler.execute();
	
	}
	
	
	/**
	 * 解析路线的二进制结果
	 */
	public static RouteObject getDriverResult(byte[] buffer, String origName, String destName,
			int origLat, int origLon,
			int destLat, int destLon, int tab) {
		// Reads the buffer front to back with an offset cursor. Any exception, such as reading
		// past the end of a short buffer, makes the whole parse return null instead of a partial
		// route.
		RouteObject mRouteDetail;
		try {
			mRouteDetail = new RouteObject();

			byte[] tmp4Bytes = new byte[4];
			byte[] tmp2Bytes = new byte[2];
			// Header layout: bytes 0 to 6 are skipped, byte 7 is routeCode, bytes 8 and 9 are
			// skipped, allDis is 10 to 13, allTime is 14 to 17, 18 to 25 are skipped, centerLat is
			// 26 to 29, centerLon is 30 to 33, zoom is 34 and routeNum is 35 to 36, so segments
			// start at byte 37.
			int offset = 0;
			offset++;		// 版本号1b
			offset++;		// 显示标志
			offset+=4;	// 控制点经度
			offset++;	// 控制点纬度切换标志
			// Used below as the multiplier that turns the one-byte point deltas into coordinate
			// steps.
			int routeCode = buffer[offset];	// 压缩编码值

			offset++;
			offset++;
			offset++;

			System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
			offset += 4;
			int allDis = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

			System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
			offset += 4;
			int allTime = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

			offset += 8;	// 无用信息

			System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
			offset += 4;
			int centerLat = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

			System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
			offset += 4;
			int centerLon = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

			// Stored one lower than sent; the byte is signed, so raw values above 127 come out
			// negative.
			int zoomLevel = buffer[offset] - 1;
			offset++;
			
			System.arraycopy(buffer, offset, tmp2Bytes, 0, 2);
			offset+=2;
			int routeNum = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);

			List<RouteObject.SegInfo> lSegInfos = new ArrayList<RouteObject.SegInfo>();
			ArrayList<Point> linePaths = new ArrayList<Point>();
			List<String> mRedPOIs = new ArrayList<String>();
			// Each segment is a 2-byte size followed by that many bytes. Fields are read with
			// tmpOffset, and offset then jumps by dataSize, so unread bytes at the end of a
			// segment are skipped.
			for(int i=0; i<routeNum; i++)
			{
				System.arraycopy(buffer, offset, tmp2Bytes, 0, 2);
				offset+=2;
				int dataSize = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);

				// Segment layout: distance 4 bytes, time 4, 8 skipped, message type 1, heading 1,
				// 1 skipped, turn type 1, 8 skipped, then two length-prefixed road names.
				int tmpOffset = offset;
				System.arraycopy(buffer, tmpOffset, tmp4Bytes, 0, 4);
				tmpOffset+=4;
				int routeDis = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

				System.arraycopy(buffer, tmpOffset, tmp4Bytes, 0, 4);
				tmpOffset+=4;
				int routeTime = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

				tmpOffset+=8;	// 无用信息

				int msgType = buffer[tmpOffset];		// 提示信息类型
				tmpOffset+=1;
				int startHeading = buffer[tmpOffset];
				tmpOffset+=1;
				tmpOffset+=1; 	// 无用信息
				int turnType = buffer[tmpOffset];		// 转弯信息类型
				tmpOffset+=1;
				tmpOffset+=4;	// 无用信息

				tmpOffset+=4;
				// Name lengths are single signed bytes; a negative length makes the array
				// allocation throw, and the whole route becomes null.
				int curRoadSize = buffer[tmpOffset];
				tmpOffset+=1;
				byte[] curRoadBytes = new byte[curRoadSize];
				System.arraycopy(buffer, tmpOffset, curRoadBytes, 0, curRoadSize);
				tmpOffset+=curRoadSize;
				String curRoad = new String(curRoadBytes, "utf-8");

				int nextRoadSize = buffer[tmpOffset];
				tmpOffset+=1;
				byte[] nextRoadBytes = new byte[nextRoadSize];
				System.arraycopy(buffer, tmpOffset, nextRoadBytes, 0, nextRoadSize);
				tmpOffset+=nextRoadSize;
				String nextRoad = new String(nextRoadBytes, "utf-8");
				
				StringBuffer sb = new StringBuffer();
				// Only the first instruction is prefixed with the starting road, when present, and
				// the heading.
				if(i == 0)
				{
					if(curRoad!=null&&!"".equals(curRoad)){
						sb.append("沿"+curRoad);
					}
					sb.append("向"+RouteInfo.getHeading(startHeading));
				}				
				String type = "行驶";
				// tab 3 gives walking wording; every other value gives driving wording.
				if(tab == 3)
				{
					type = "步行";
				}
				sb.append(type+Tools.formatKM(routeDis));
				// Message type 3 gets no turn instruction; other types look up turnType in the
				// turn table, and an index outside it throws and nulls the route.
				if(msgType != 3)	sb.append("请"+RouteInfo.mTurnType[turnType]);			
				String routeMsg = RouteInfo.mMsgType[msgType];
				// For this message the next road name is appended only if it is non-empty; other
				// messages append their text alone.
				if("进入".equals(routeMsg)){			
					if(nextRoad!=null&&!"".equals(nextRoad)){
						sb.append(routeMsg + nextRoad);
					}
				}else{
					sb.append(RouteInfo.mMsgType[msgType]);
				}
				
				// Collects road names to highlight: the first segment adds its current and next
				// road, later segments add only the next one. Empty names are skipped, and
				// repeated names are kept.
				if(i==0){
					if(!"".equals(curRoad)){
						mRedPOIs.add(curRoad);
					}
					if(!"".equals(nextRoad)){
						mRedPOIs.add(nextRoad);
					}
				}else{
					if(!"".equals(nextRoad)){
						mRedPOIs.add(nextRoad);
					}
				}

				System.arraycopy(buffer, tmpOffset, tmp2Bytes, 0, 2);
				tmpOffset+=2;
				// A segment's points are one absolute lon/lat pair followed by ptNum-1 signed byte
				// pairs of deltas scaled by routeCode. For example, routeCode 10 with start
				// (1000,2000) and deltas (3,-2) gives (1030,1980).
				int ptNum = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);

				System.arraycopy(buffer, tmpOffset, tmp4Bytes, 0, 4);
				tmpOffset+=4;
				int lon0 = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

				System.arraycopy(buffer, tmpOffset, tmp4Bytes, 0, 4);
				tmpOffset+=4;
				int lat0 = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

				Point ptLast = new Point(lon0, lat0);
				// Points from every segment go into one shared path list, and the first point is
				// added even when ptNum is 0.
				linePaths.add(ptLast);

				for(int j=1; j<ptNum; j++)
				{
					int lon = ptLast.x + buffer[tmpOffset] * routeCode;
					int lat = ptLast.y + buffer[tmpOffset+1] * routeCode;
					tmpOffset+=2;
					Point ptCurr = new Point(lon, lat);
					linePaths.add(ptCurr);

					ptLast = ptCurr;
				}

				RouteObject.SegInfo segInfo = new RouteObject.SegInfo(RouteInfo.getTurnImage(msgType,turnType), sb.toString());
				segInfo.setTime(routeTime);
				// The segment's anchor is its last decoded point, which is the start point when
				// there are no deltas.
				segInfo.setActPoint(ptLast);
				lSegInfos.add(segInfo);
				
				offset += dataSize;
			}			
			// Points are built as (lon, lat), matching the x/y order used for the path.
			Point startPt = new Point(origLon, origLat);
			Point endPt = new Point(destLon, destLat);
			// 4: 起点, 5: 终点
			RouteObject.SegInfo segInfo = new RouteObject.SegInfo(4, origName);
			segInfo.setActPoint(startPt);
			// The start entry is inserted at index 0 with image code 4 and the end entry is
			// appended with code 5, so the list holds routeNum+2 entries.
			lSegInfos.add(0, segInfo);
			segInfo = new RouteObject.SegInfo(5, destName);
			segInfo.setActPoint(endPt);
			lSegInfos.add(segInfo);
			
			// The total is divided by 1000.0, so a raw 12345 is stored as 12.345.
			mRouteDetail.setDis(allDis/1000.0d);
			mRouteDetail.setTime(allTime);
			mRouteDetail.setSegInfos(lSegInfos);
			mRouteDetail.setLinePath(linePaths);
			mRouteDetail.setMZoomLevel(zoomLevel);
			mRouteDetail.setMLon(centerLon);
			mRouteDetail.setMLat(centerLat);
			mRouteDetail.setmRedPOIs(mRedPOIs);
		} catch (Exception e) {
			e.printStackTrace();
			mRouteDetail = null;
		}
		return mRouteDetail;
	}
	
	
	/**
	 * 服务器地址修改
	 */
	public String changeURL(String url){
		// Only URLs containing the search host are changed. On a WAP mobile connection the URL is
		// kept as it is; otherwise the host gets a "src." prefix. A null URL is returned as null.
		String resultUrl = url;
		if(resultUrl != null && resultUrl.indexOf("wireless.maps.example") != -1){
			boolean isWap = checkWap(context);
			if(isWap){
				resultUrl = url;
			}else{
				resultUrl = url.replace("wireless.maps.example", "src.wireless.maps.example");
			}
			// This log is written for every matching URL, whatever isDebug is set to.
			Log.d("SearchURL=",resultUrl);
		}
		return resultUrl;
	}
	
	/**
	 * 检查是否是wap 
	 */
	public static boolean checkWap(Context mContext) {
		// True only when the active network is available, is a mobile connection, and its extra
		// info contains "wap" in any case. No active network, a null extra info, or any exception
		// gives false.
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
			if (mobNetInfoActivity != null && mobNetInfoActivity.isAvailable()) {
				int netType = mobNetInfoActivity.getType();
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					String netMode = mobNetInfoActivity.getExtraInfo();
					if (netMode != null && netMode.toLowerCase().indexOf("wap") > -1) { // cmwap,uniwap,3gwap,ctwap
						result = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

}
