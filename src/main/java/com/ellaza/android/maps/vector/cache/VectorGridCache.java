/*
 * Synchronized byte-array cache keyed by strings. Each operation goes to a DiskCache created in
 * the constructor. Exceptions from the store are printed and swallowed, so get returns null and
 * put or remove do nothing when the store throws.
 */
package com.ellaza.android.maps.vector.cache;

import com.ellaza.android.maps.util.Cache;
import com.ellaza.android.maps.util.DiskCache;

import java.io.File;

public class VectorGridCache {
    
    public static final boolean USE_CACHE = true;
    
    private int cacheIndex = 0;
    private Cache cache = null;
    
    public VectorGridCache(File localPath, int cacheIndex) {
        try {
            this.cacheIndex = cacheIndex;
            // The index is appended to the store name, so instances built with different indexes
            // keep separate stores under the same path.
            cache = new DiskCache(localPath, "CMapsVectorCaches" + this.cacheIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void destory() {
        cache.clear();
    }
    
    /**
     * 读缓存
     */
    public synchronized byte[] get(String sKey) {
        byte[] data = null;
        try {
            data = cache.get(sKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * 清除缓存
     */
    public synchronized void remove(String sKey) {
        try {
            cache.remove(sKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加到缓存
     */
    public synchronized void put(String sKey, byte[] data) {
        // Null or empty arrays are dropped, so a later get for that key returns whatever was
        // stored before, or null.
        if (data == null || data.length == 0) {
            return;
        }
        try {
            cache.put(sKey, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only sTime is passed on, and the cast requires the store to be a DiskCache.
     */
    public synchronized void updateDataVersion(int dataVersion, long sTime) {
        ((DiskCache) cache).cleanExpired(sTime);
    }
    
}
