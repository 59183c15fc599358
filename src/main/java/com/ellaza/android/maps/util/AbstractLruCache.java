/*
 * Abstract cache base that calls LinkedCache's constructor with null, null and 0.
 */
package com.ellaza.android.maps.util;

public abstract class AbstractLruCache<K, V> extends LinkedCache<K, V> {

	protected AbstractLruCache() {
		super(null, null, 0);
	}
}
