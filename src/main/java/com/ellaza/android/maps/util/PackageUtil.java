/*
 * Keeps the text after the last dot; a name with no dot comes back whole, as lastIndexOf gives -1.
 */
package com.ellaza.android.maps.util;

public class PackageUtil {
	/**
	 * User-Agent中的包标记：包名的最后一段，如 com.ellaza.android.mapbarmap1 为 mapbarmap1
	 */
	public static String getPackageTag(String packageName) {
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}
}
