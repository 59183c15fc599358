/*
 * Stateless static helpers over Android system services: network state and type, the GPS setting,
 * SD card presence and size, the top running activity, the soft keyboard and activity lookup, plus
 * a coarse GeoPoint comparison. Each method fetches its service from the passed Context on every
 * call. checkNet tests isAvailable while hasNetWork tests isConnected, so the two can disagree
 * while a network is still connecting.
 */
package com.ellaza.android.mapbarmap1.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ellaza.android.maps.GeoPoint;

import java.io.File;

public class CommonUtils {
	
	/**检查网络
	 * @param context
	 * @return boolean
	 */
	public static boolean checkNet(Context context)
	{
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if(info!=null&&info.isAvailable())
			return true;
		else
			return false;
	}

	
	/**检查GPS是否开启
	* @param context
	* @return boolean  
	*/
	public static boolean checkGPS(Context context)
	{
		boolean gpsEnabled = false;
		// Reads only whether the GPS provider is switched on, not whether a fix exists.
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsEnabled;
	}
	

	/**
	 * 判断是否存在Sd card
	 * @return
	 */
	static public boolean checkSdCardState(){
		boolean hasSDCard = Environment.getExternalStorageState().
		equals(Environment.MEDIA_MOUNTED);
		return hasSDCard;
	}
	
	/**
	 * 获取SD卡剩余的容量
	 * @return 
	 */
	static public double getSdCardFreeSize(){
		double freeSize = 0;
		boolean hasSDCard = Environment.getExternalStorageState().
		equals(Environment.MEDIA_MOUNTED);
		if(hasSDCard){
			File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath());    
			int blockSize = stat.getBlockSize();
			int availableBlocks = stat.getAvailableBlocks();
			// The long cast keeps the product from overflowing int: 4096-byte blocks times
			// 1,000,000 blocks is 4,096,000,000, above Integer.MAX_VALUE. Dividing by 1024 three
			// times gives gibibytes, so 262,144 free 4096-byte blocks return 1.0; an unmounted
			// card returns 0.
			freeSize = ((long) blockSize*availableBlocks)/1024.0/1024.0/1024.0;
		}
		return freeSize;
	}
	
	
	/**
	 * 获取SD卡所有的容量
	 * @return 
	 */
	static public double getSdCardAllSize(){
		double freeSize = 0;
		boolean hasSDCard = Environment.getExternalStorageState().
		equals(Environment.MEDIA_MOUNTED);
		if(hasSDCard){
			File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath());    
			int blockSize = stat.getBlockSize();
			int totalBlocks = stat.getBlockCount();
			// Same arithmetic over the total block count, so freeSize holds the card's total size
			// here.
			freeSize = ((long) blockSize*totalBlocks)/1024.0/1024.0/1024.0;
		}
		return freeSize;
	}
	
	/**
	 * 检查是否有网络链接
	 */
	public static boolean hasNetWork(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
		.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		}
		return activeNetInfo.isConnected();
	}
	

	
	/**
	 * 获取网络类型
	 * @param context
	 * @return
	 */
	public static String getNetwrokType(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connectivityManager
		.getActiveNetworkInfo();
		// Only three labels come out: wifi, or cmwap or cmnet for a mobile network whose extra
		// info names that access point, compared case-insensitively; any other access point, an
		// unavailable network or no network gives the empty string.
		if(activeNetInfo != null && activeNetInfo.isAvailable()){
			if(activeNetInfo.getTypeName()
					.equalsIgnoreCase("wifi"))
				return "wifi";
			if(activeNetInfo.getTypeName() != null && activeNetInfo.getTypeName()
					.equalsIgnoreCase("mobile")){
				if(activeNetInfo.getExtraInfo() != null){
					if(activeNetInfo.getExtraInfo()
							.equalsIgnoreCase("cmwap"))
						return "cmwap";
					if(activeNetInfo.getExtraInfo()
							.equalsIgnoreCase("cmnet"))
					   return "cmnet";
				}
			}
		}
		return "";
	}
	
	
	/**
	 * 获取当前正在运行的Actiivity的组件名称
	 * @param context
	 * @return
	 */
	public static ComponentName getActivityHead(Context context){
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one running task, the front one, and returns its top activity.
		ActivityManager.RunningTaskInfo runningTaskInfo =manager.getRunningTasks(1).get(0);
		ComponentName topActivity = runningTaskInfo.topActivity;
        return topActivity;
	}
	
	
	/**
	 * Hide软件盘
	 * @param context
	 * @param view
	 */
	public static void hideSoftInput(Context context,View view){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is serving this view; flag 0 adds no
		// extra hide options.
		if(imm.isActive(view)){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * 判断本地是否有Activity
	 */
	public static boolean isActivityExist(Context context,String packageContext,String className){
		Intent intent = new Intent();
		intent.setClassName(packageContext, className);
		// Resolves an explicit component; null means no installed activity matches that package
		// and class name.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
		if(resolveInfo == null){
			return false;
		}
		return true;
	}
	
	
	/**
	 * 判断两个GeoPoint是否相等，跟 GeoPoint的equal方法的区别是，他可以对比两个一样的数值相差较小的情况
	 * @param firstPoint
	 * @param secondPoint
	 * @return
	 */
	public static boolean equalGeoPoint(GeoPoint firstPoint,GeoPoint secondPoint){
		boolean result = true;
		// The same reference, including both null, counts as equal; exactly one null is unequal;
		// otherwise the coordinates are compared after getLatLonDivisor coarsens them.
		if(firstPoint == secondPoint){
			// 同一对象，视为相等
		}else if(firstPoint == null || secondPoint == null){
			result = false;
		}else{
			int firstLat = getLatLonDivisor(firstPoint.getLatitudeE6());
			int secondLat = getLatLonDivisor(secondPoint.getLatitudeE6());
			int firstLon = getLatLonDivisor(firstPoint.getLongitudeE6());
			int secondLon = getLatLonDivisor(secondPoint.getLongitudeE6());
			if(!(firstLat == secondLat && firstLon == secondLon)){
				result = false;
			}
		}
		return result;
	}
	
	public static int getLatLonDivisor(int param){
		int latlon = 0;
		// Positive values are integer-divided by 1000, so 39912345 and 39912999 both give 39912
		// and compare equal, while 39912999 and 39913000 do not; zero and negative values all give
		// 0.
		if(param > 0){
			latlon = param/1000;
		}
		return latlon;
	}
	
}
