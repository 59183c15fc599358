/*
 * Holds one cache slot per layer in a static array that only the constructor fills, for the layers
 * LevelSwitches enables, backed by the app's cache directory. The static get and put report absent
 * or failed for layer -1 or an empty slot, and any other error is printed and reported the same
 * way. These methods take no lock themselves; callers synchronize on cacheLock.
 */
package com.ellaza.android.maps.util;

import android.content.Context;

import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.maps.vector.cache.VectorGridCache;

public class TileCacheManager {
	private static VectorGridCache[] cache = new VectorGridCache[5];

	public static Object cacheLock = new Object();
	private static boolean isCacheFileChecked = false;

	/** 初始化GridCache **/
	public TileCacheManager(Context context, MapViewBase mainView) {
		for(int i=0;i<cache.length;i++)
		{
			if(LevelSwitches.isLevelEnabled(i))
			cache[i] = new VectorGridCache(context.getCacheDir(),i);
		}
	}

	/** 只执行一次：更新各已启用层缓存的数据版本 **/
	public static void updateDataVersions() {
		// Only the first call does any work, because the static flag is set before the loop.
		if (false == isCacheFileChecked) {
			isCacheFileChecked = true;
			for(int i=0;i<cache.length;i++)
			{
				if(LevelSwitches.isLevelEnabled(i))
				 cache[i].updateDataVersion(0,0L);
			}
		}
	}
	/**
	 * 将数据按url存入指定层的缓存，存入成功返回true。
	 */
	public static boolean putCache(int layerType, String url, byte[] data) {
		boolean flag = false;
		try {
			if(layerType == -1){
				return false;
			}
			if(cache[layerType]==null)
				return false;
			cache[layerType].put(url, data);
			flag = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}
	/**
	 * Returns the byte[] of the cached image represented by the specified URL.
	 * If it is not in the Storage or Cache-Table,null will be returned.
	 */
	public static byte[] getCache(int layerType,String url){
		byte[] result = null;

		try {
			if(layerType == -1){
				return null;
			}
			if(cache[layerType]==null)
				return null;
			result = cache[layerType].get(url.toString());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 释放掉cache的相关资源
	public static void destroyCaches() {
		try {
			// Walks all five slots and skips the empty ones.
			for(int i=0;i<5;i++)
			{
				if(cache[i]!=null)
				cache[i].destory();
			}

		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
