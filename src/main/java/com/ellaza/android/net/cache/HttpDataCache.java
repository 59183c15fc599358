/*
 * Keeps one cache object per absolute directory path in a static map, so all callers naming one
 * directory share one lock for its files. loadData and saveData are synchronized on that object
 * and name files through fileOf. Errors are swallowed: load returns null, save only prints the
 * stack trace.
 */
package com.ellaza.android.net.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Reply bodies kept as files in one directory, one file per cache key (the URL with its expiry
 * mark, so an expired key is simply never asked for again).
 */
public class HttpDataCache {
	private static final HashMap<String, HttpDataCache> caches = new HashMap<String, HttpDataCache>();

	private final File dir;

	private HttpDataCache(File dir) {
		this.dir = dir;
	}

	public static synchronized HttpDataCache getInstance(File dir) {
		HttpDataCache cache = caches.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new HttpDataCache(dir);
			caches.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File fileOf(String key) {
		// Hex hash code plus key length: a 10-character key whose hash is 255 becomes ff_10.
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	/** The body saved under key, or null. */
	public synchronized Object loadData(String key) {
		File file = fileOf(key);
		if (!file.isFile()) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			// read may return fewer bytes than asked, so the loop repeats until the buffer is full
			// or the stream ends.
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) {
				off += n;
			}
			return data;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public synchronized void saveData(String key, byte[] data) {
		FileOutputStream out = null;
		try {
			// Creates the directory on the first save, so the cache needs no setup.
			dir.mkdirs();
			out = new FileOutputStream(fileOf(key));
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
