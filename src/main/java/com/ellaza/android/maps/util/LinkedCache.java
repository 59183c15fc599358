/*
 * Wraps an access-ordered LinkedHashMap, so each get or put moves an entry to the newest end and a
 * put past capacity drops the oldest. Every map access is synchronized, because even get reorders
 * the map.
 */
package com.ellaza.android.maps.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存LRU缓存：最多保存capacity项（0为不限），超出时丢弃最久未用的一项。cacheDir是子类存放文件的目录，可为null。
 */
public class LinkedCache<K, V> {
	public interface Listener {
	}

	private final File cacheDir;
	private final LinkedHashMap<K, V> map;

	public LinkedCache(File cacheDir, Listener listener, final int capacity) {
		this.cacheDir = cacheDir;
		// The true argument selects access order, which makes eviction least recently used rather
		// than first inserted.
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// With capacity 2, putting a third key evicts whichever of the other two was
				// touched longest ago; capacity 0 never evicts.
				return capacity > 0 && size() > capacity;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized boolean isLoaded(K key) {
		return map.containsKey(key);
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * 内存不足时调用：清空内存中的缓存项，目录中的文件保留
	 */
	public synchronized void trimPending() {
		map.clear();
	}
}
