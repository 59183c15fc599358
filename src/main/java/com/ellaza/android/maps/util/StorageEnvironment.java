/*
 * Extends Environment so its statics resolve through this class; forwards
 * getExternalStorageDirectory.
 */
package com.ellaza.android.maps.util;

import android.os.Environment;

import java.io.File;

public class StorageEnvironment extends Environment {
	public static File getExternalStorageDirectory(){
		return Environment.getExternalStorageDirectory();
	}
}
