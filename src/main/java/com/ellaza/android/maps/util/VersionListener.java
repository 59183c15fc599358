/*
 * Marker interface without methods; DiskCache implements it to register with DataVersionManager.
 */
package com.ellaza.android.maps.util;

public interface VersionListener {
}
