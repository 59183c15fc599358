/*
 * Turns a remote navigation request into a result for a UI listener. A ready POI is forwarded at
 * once; otherwise a keyword is searched near the device's first location fix. searchKeyword starts
 * cell location, onLocationChanged takes the first usable fix, stops location and starts a POI
 * search, and onResult hands the returned list on through setData. Progress and failures reach the
 * listener as state codes. The listener is a static field, so every instance shares it, and a
 * result list that arrives before any listener is set is kept until setOnRemoteDataListener
 * delivers it.
 */
package com.ellaza.android.ExternalInvoke.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.tools.Utils;
import com.ellaza.map.MapPoint;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>类名: RemoteInvokeSource </p>
 * <p>描述: 提供数据的外部调用类                              </p>
 *
 */
public class RemoteInvokeSource implements SearcherListener ,LocationListener 
{
	private   Context mcontext;
	/**
	 * 远程状态码
	 * */
	public  static final int CONNECTION_FAILED=100;  //链接失败
	public  static final int GET_DATA_ERROR=101;     //获取数据异常
	public  static final int GET_DATA_SUCCEED=102;   //返回POI成功
	public  static final int STATE_LOCATION_START=3000; //开始定位
	public  static final int STATE_LOCATION_END=3001;   //结束定位
	public  static final int STATE_REQUEST_DATA_START=3002;  //请求数据开始
	public  static final int STATE_REQUEST_DATA_END=3003;   //请求数据结束
    /**
     * Every onResponseDataFromRemote call made here passes SCHEME_NAV as the flag and FLAG_NAV as
     * the object id.
     */
    public  static final int SCHEME_NAV=1013;    //启动导航与否的状态码									

    /**标志：远程的哪个接口调用本地*/
	public  static final int FLAG_NAV=2010;    //启动导航与否
	
	/**
	 * When the caller of searchKeyword gives this city (non-null), it replaces the city read from
	 * the location in the search.
	 */
	private  String Poictiy=null;
	private  Location mLocation = null;                // 系统LOCATION
	/**
	 * onLocationChanged acts only while this is 0, so each instance runs one search.
	 */
	private  int mLocationIndex = 0;                   // 定位BOOL
	private  String mCity = null;                      // 当前所在城市
	/**
	 * Degrees times 1e5, truncated to int by getMyPosition and passed to the POI search.
	 */
	private  int mLat = 0;                             // 当前Location的纬度
	private  int mLon = 0;                             // 当前Location的经度
	private  String mKeyword = null;                   // 搜索关键字
	private  CellLocationProvider mCellLocationProvider = null; // 基站定位
    private  POISearcher mPoiSearcher = null;                   // 周边搜索类调用
	/**
	 * Holds a result until it can be delivered; setData empties and nulls it after delivery, so
	 * each list is sent once.
	 */
	private  List<Object> OuterObjList = null;                  // POI 列表
    /**
     * Setting or clearing this affects all instances, and every callback here checks it for null
     * first.
     */
    private static IRemoteInvoke dataInterface;                 //数据接口
	
	public RemoteInvokeSource(){};
	RemoteInvokeSource( Context context ){
		this.mcontext=context;
		mPoiSearcher = new POISearcherImpl(mcontext);
		mPoiSearcher.setOnResultListener(this);
	};
	
	/**
	 * 获取周边搜索最近POI后
	 * 进入主界面
	 * 以 集合做参数引入到主界面
	 * */
	public void setData( List<Object> ObjList ){  
		// The parameter is not read; the pending field is delivered instead. With no listener or
		// an empty list nothing happens and the list stays pending.
		if( dataInterface!=null && OuterObjList !=null ){
		        if( OuterObjList.size()!= 0 ){  //有结果
		    		   dataInterface.onResponseDataFromRemote(SCHEME_NAV,OuterObjList,FLAG_NAV);
		    		   // The listener received this same list object, which is emptied here, so a
		    		   // listener that keeps it must copy it during the callback.
		    		   OuterObjList.clear();
		    		   OuterObjList= null;
		    	} 
		    }	   
	};
	
	/**
	 * 远程搜索返回结果
	 */
	public void onResult(Object data, int searchtype , int state) {
		// A non-OK HTTP status is reported but processing goes on, so a null data then also
		// reports GET_DATA_ERROR.
		if( state != HttpURLConnection.HTTP_OK && dataInterface!=null  ){
			dataInterface.onRequestStateChangedWithRemote(CONNECTION_FAILED);
			Toast.makeText(this.mcontext, "", 3000).show();
		}
		if( data!= null ){
			  switch (searchtype) {
					case 1:
						OuterObjList= (List<Object>) data;
						setData(OuterObjList);
						if( dataInterface!=null ){
							// This is sent after setData, so the listener sees the data before the
							// success code. With no listener the list stays pending.
							dataInterface.onRequestStateChangedWithRemote(GET_DATA_SUCCEED);
						}		
					    break;
			  }
		}
		else{
			if( dataInterface!=null ){
				dataInterface.onRequestStateChangedWithRemote(GET_DATA_ERROR);
				Toast.makeText(this.mcontext, "", 3000).show();
			}		
		}
		
	}


	/**
	 * 定位监听接口
	 */
	public void onLocationChanged(Location location) 
	{  
		if (mLocationIndex == 0) 
		{
			mLocation = location;
			// A null fix, or one whose latitude or longitude is not above zero, is skipped without
			// advancing the guard, so a later fix is tried.
			if (mLocation == null || !(mLocation.getLatitude() > 0) || !(mLocation.getLongitude() > 0)) 
			{
				return;
			}
			if(dataInterface!=null)
			dataInterface.onRequestStateChangedWithRemote(STATE_LOCATION_END);
			//定位完毕
			mLocationIndex++;
			// Only this first fix is used, so the cell location started for it is stopped.
			mCellLocationProvider.clearLocationListener();
			mCellLocationProvider.disableLocation();
			// GPS fixes are rebuilt through GeoPoint and its E6 values written back, e.g.
			// latitudeE6 39912345 becomes 39.912345 degrees.
			if ("gps".equalsIgnoreCase(location.getProvider())) 
			{
				GeoPoint point = new GeoPoint(new MapPoint(location.getLatitude(), location.getLongitude(),
						         PendingIntent.getBroadcast(mcontext, 0, new Intent(), 0)));
				//获取GPS定位结果
				location.setLatitude((point.getLatitudeE6() / 1e6));
				location.setLongitude((point.getLongitudeE6() / 1e6));
			}
			// Must run before the search, which reads the mCity, mLat and mLon it fills in.
			getMyPosition(location);

			if(Poictiy!=null)
			mPoiSearcher.searchPoiByKeyword(mKeyword, Poictiy, mLat, mLon, 50, 1, "");
			else
			mPoiSearcher.searchPoiByKeyword(mKeyword, mCity, mLat, mLon, 50, 1, "");

			if(dataInterface!=null)
			dataInterface.onRequestStateChangedWithRemote(STATE_REQUEST_DATA_START);
		}
	}
	private void getMyPosition(Location location) {
		if (!Utils.isStrAvail(mCity)) {
			// 获取城市信息
			if(location != null){
				// The city is read from the fix's extras under the key city, and only when mCity
				// is not already available.
				mCity = location.getExtras().getString("city");
			}
		}
    
		// Truncates toward zero, e.g. 39.912345 degrees gives 3991234.
		mLat = (int) (location.getLatitude() * 1E5);
		mLon = (int) (location.getLongitude() * 1E5);
	}
	public void onProviderDisabled(String provider) {}

	public void onProviderEnabled(String provider) {}

	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
/** 
 * 一开始进入 做关键字的地址搜索
 * 然后 地址搜索
 * 先定位后显示 最近的周边搜索
 * */
	public void searchKeyword(String Keyword ,String Poi){
		// A null keyword does nothing, not even a state report.
		if( Keyword!=null ){
			   this.Poictiy=Poi;
			   mKeyword=Keyword;
		       // Each call creates a new provider and registers this object on it.
		       mCellLocationProvider = new CellLocationProvider(mcontext);
		       mCellLocationProvider.enableLocation();
		       mCellLocationProvider.addLocationListener(this);
			   if(dataInterface!=null)
				   dataInterface.onRequestStateChangedWithRemote(STATE_LOCATION_START);
	    	}
	};
	
	/**
	 * 获取到周边搜索的POI 传递给主界面
	 */
	public void setPoi(POIObject poi){
		// The POI is sent at once as a one-element list; unlike search results it is dropped, not
		// kept, when no listener is set.
		List<Object> obj=new ArrayList<Object>();
		obj.add(poi);
		if( dataInterface!=null )
		  dataInterface.onResponseDataFromRemote(SCHEME_NAV, obj,FLAG_NAV);
	}
	
	/**
	 * 以它作为 接口传入地图监听接口
	 * @param InvokeInter
	 */
	public void setOnRemoteDataListener( IRemoteInvoke InvokeInter ){
         // A null listener is ignored. A non-null one at once receives any pending result.
         if( InvokeInter!=null ){
        	 dataInterface=InvokeInter;
        	 setData(OuterObjList);
         }
	}
	
	public void destory(){
		// Clearing the static listener stops callbacks from every instance, not just this one.
		if(  dataInterface!=null ){
			dataInterface=null;
		}
	}

}
