/*
 * String-keyed byte-array store; DiskCache implements it with one file per key.
 */
package com.ellaza.android.maps.util;

public interface Cache {
	byte[] get(String key);
	
	void put(String key, byte[] object);
	
	void remove(String key);
	
	void clear();
}
