/*
 * Lazily created singleton that reads a data version number from _version.bin in the cache
 * directory and holds version listeners.
 */
package com.ellaza.android.maps.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class DataVersionManager {
	private static DataVersionManager instance = null;
	/**
	 * Kept when the file is missing, blank or unparsable; a parse failure also leaves lastModified
	 * at 0.
	 */
	private static int dataVersion = 20120407;//动态地图数据当前版本号
	private Vector<VersionListener> listeners = new Vector<VersionListener>();
	private long lastModified = 0L;
	private DataVersionManager(File cachePath) {
		if (cachePath != null && cachePath.exists()) {
			BufferedReader reader = null;
			try {
				File versionFile = new File(cachePath,"_version.bin");
				if (versionFile.exists()) {
					reader = new BufferedReader(new FileReader(versionFile));
					String line = reader.readLine();
					if(StringUtils.isNotEmpty(line)) {
						dataVersion = Integer.parseInt(line.trim());
					}
					reader.close();
					lastModified = versionFile.lastModified();
					System.out.println("[DataVersionManager]" + dataVersion + "," + lastModified);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Only the first call's cachePath is used; later calls return the existing instance unchanged.
	 */
	public static DataVersionManager getInstance(File cachePath) {
		if (instance == null) {
			instance = new DataVersionManager(cachePath);
		}
		return instance;
	}
	public void addListener(VersionListener versionListener) {
		listeners.addElement(versionListener);
	}
}
