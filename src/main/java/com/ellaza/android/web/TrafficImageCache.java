/*
 * Caches traffic overlay groups keyed by tile key, reading them from a disk file named by the
 * key's MD5 hex or fetching them over HTTP in the background. loadTraffic sets how many pending
 * fetches to keep and turns loading on, then getOrCreate returns a stored value or reaches
 * fetchTile through create. Items available immediately are drawn at once. For the rest,
 * TrafficFetchTask parses the downloaded bytes, stores and draws the result, and writes the bytes
 * to the cache file. pendingKeys prevents the same key from being requested twice at once, and
 * each fetchTile call trims pendingTasks to the newest keepCount tasks.
 */
package com.ellaza.android.web;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.WebOverlayManager;
import com.ellaza.android.maps.WebOverlayManager.PWebOverlayType;
import com.ellaza.android.maps.util.AsyncTaskBase;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.maps.util.HttpRequester;
import com.ellaza.android.maps.util.LinkedCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Vector;

public class TrafficImageCache extends OverlayImageCache<String, Object> {
	/**
	 * Number of newest fetch tasks left running when fetchTile trims; 0 until loadTraffic sets it.
	 */
	private int keepCount = 0;

	/**
	 * Stays false until loadTraffic runs. While it is false, fetchTile skips the disk and fetches
	 * with no file, so nothing is saved.
	 */
	private boolean enabled = false;

	private boolean paused = false;

	/**
	 * Keys currently being loaded. Both fetchTile and the background task's finally block modify
	 * it, while pendingTasks is touched only in fetchTile.
	 */
	private Vector<String> pendingKeys = new Vector<String>();
	private ArrayList<PendingFetch> pendingTasks = new ArrayList<PendingFetch>();

	private static String TAG = TrafficImageCache.class.getSimpleName();

	private Context context;

	public TrafficImageCache(Context context, File cacheDir, LinkedCache.Listener listener, int capacity) {
		super(cacheDir, listener, capacity);
		this.context = context;
	}

	@Override
	protected final Object create(WebOverlayManager manager, String key, int mode, PWebOverlayType type,
			MapView mapView, int mapX, int mapY, int mapW, int mapH, int mapLevel) {
		// The mode argument is ignored and 1 is always passed, so an existing cache file is read
		// rather than refetched.
		return fetchTile(manager, key, 1, type, mapView, mapX, mapY, mapW, mapH, mapLevel);
	}

	/**
	 * Hex of the MD5 digest, with each byte written by toHexString without padding, so 0x0a adds
	 * just "a" and names can be shorter than 32 characters; throws if MD5 is unavailable.
	 */
	private static synchronized String md5(String str) throws Exception {
		MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		digest.update(str.getBytes());
		byte[] messageDigest = digest.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < messageDigest.length; i++)
			hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
		return hexString.toString();
	}

	public final void loadTraffic(WebOverlayManager manager, int trafficLoadCount, boolean isShowExtraLayer,
			String key, PWebOverlayType type, MapView mapView, int mapX, int mapY, int mapW, int mapH, int mapLevel)
			throws Exception {
		// Does nothing unless Configs.pingEnabled is set; item is non-null only when the tile was
		// ready without a network fetch.
		if (Configs.pingEnabled) {
			this.keepCount = trafficLoadCount;
			this.enabled = true;
			WebOverlayGroup item = (WebOverlayGroup) getOrCreate(manager, key, type, mapView, mapX, mapY, mapW, mapH,
					mapLevel);
			if (item != null) {
				drawTile(manager, item);
			}
		}
	}

	private static void drawTile(WebOverlayManager manager, WebOverlayGroup item) {
		try {
			// Drawing exceptions are swallowed, so a failed draw does not stop loading or the
			// background task.
			manager.drawGrid(item);
		} catch (Exception e) {
		}
	}

	private WebOverlayGroup fetchTile(WebOverlayManager manager, String key, int mode, PWebOverlayType type,
			MapView mapView, int mapX, int mapY, int mapW, int mapH, int mapLevel) {
		// Drops the oldest tasks beyond keepCount. For example, 5 tasks with keepCount 2 start i
		// at 2 and remove indices 2, 1 and 0, keeping the two newest. A key is released only if
		// cancel succeeds; otherwise it stays pending until that task's finally block runs.
		for (int i = pendingTasks.size() - keepCount - 1; i >= 0; i--) {
			if (pendingTasks.get(i).task.cancel(true)) {
				this.pendingKeys.remove(pendingTasks.get(i).key);
			}
			pendingTasks.remove(i);
		}
		// A key already in flight returns null without starting another fetch.
		if (pendingKeys.indexOf(key) < 0) {
			pendingKeys.add(key);
			// With no cache directory or loading not enabled, the task gets a null file and never
			// writes to disk.
			if (getCacheDir() == null || !enabled) {
				TrafficFetchTask task = new TrafficFetchTask();
				task.execute(manager, key, null, type, mapView, mapX, mapY, mapW, mapH, mapLevel);
				pendingTasks.add(new PendingFetch(task, key));
				return null;
			}
			boolean loadOk = false;
			WebOverlayGroup item = null;
			try {
				File tmpCacheDir = getCacheDir();
				File file = new File(tmpCacheDir, md5(key));
				if (!file.exists() || mode != 1) {
					TrafficFetchTask task = new TrafficFetchTask();
					task.execute(manager, key, file, type, mapView, mapX, mapY, mapW, mapH, mapLevel);
					pendingTasks.add(new PendingFetch(task, key));
					return null;
				}
				if (!isLoaded(key)) {
					// Files of 10 bytes or less count as an empty tile, a group with null data;
					// the background task applies the same rule.
					if (file.length() > 10) {
						byte[] bytes = WebOverlayLoader.readFile(file.getPath());
						item = WebOverlayLoader.parseGroup(bytes, key, type, mapView, mapX, mapY, mapW, mapH, mapLevel);
					} else {
						item = new WebOverlayGroup(null, key, type);
					}
					if (item != null) {
						put(key, item);
						loadOk = true;
						pendingKeys.remove(key);
						return item;
					}
				} else {
					// Already loaded: the key is released and the method falls through to return
					// null.
					pendingKeys.remove(key);
					loadOk = true;
				}
				// Reached when parseGroup returned null; the tile is fetched again and the new
				// bytes overwrite the file.
				if (!loadOk) {
					TrafficFetchTask task = new TrafficFetchTask();
					task.execute(manager, key, file, type, mapView, mapX, mapY, mapW, mapH, mapLevel);
					pendingTasks.add(new PendingFetch(task, key));
				}
			} catch (OutOfMemoryError e) {
				// The key is released so a later call can retry, and trimPending is called before
				// returning.
				Log.e(TAG, "OutOfMemoryError loading traffic image....");
				pendingKeys.remove(key);
				trimPending();
				return item;
			} catch (Throwable e) {
				Log.e(TAG, "Exception loading traffic image", e);
				pendingKeys.remove(key);
				return item;
			}
		}
		return null;
	}

	class PendingFetch {
		private TrafficFetchTask task = null;
		private String key = null;

		public PendingFetch(TrafficFetchTask task, String key) {
			this.task = task;
			this.key = key;
		}
	}

	class TrafficFetchTask extends AsyncTaskBase {

		/**
		 * Outer instance, used for paused, pendingKeys, isLoaded and put.
		 */
		private TrafficImageCache self = TrafficImageCache.this;

		@Override
		protected final Object doInBackground(Object... params) {
			boolean loadOk = false;
			Void result = null;

			WebOverlayGroup item = null;
			if (self.paused) {
				return result;
			}
			// Must match the argument order of the execute calls in fetchTile: manager, key, file
			// (may be null), type, mapView, x, y, w, h, level.
			WebOverlayManager manager = (WebOverlayManager) params[0];
			String key = params[1].toString();
			File file = (File) params[2];
			PWebOverlayType type = (PWebOverlayType) params[3];
			MapView mapView = (MapView) params[4];
			int mapX = (Integer) params[5];
			int mapY = (Integer) params[6];
			int mapW = (Integer) params[7];
			int mapH = (Integer) params[8];
			int mapLevel = (Integer) params[9];
			OutputStream os = null;
			try {
				HttpRequester httpRequester = new HttpRequester(TrafficImageCache.this.context, 0, 1);
				// URL = Configs.extraLayerUrl + Configs.extraPath + key.
				httpRequester.setUrl(new StringBuilder(String.valueOf(Configs.extraLayerUrl)).append(Configs.extraPath)
						.append(key).toString());
				Object obj = httpRequester.request();
				if (obj != null && (obj instanceof byte[])) {
					byte[] bytes = (byte[]) obj;
					// If another path has already loaded the key, nothing is stored, drawn or
					// written.
					if (!self.isLoaded(key)) {
						if (((byte[]) obj).length > 10) {
							item = WebOverlayLoader.parseGroup(bytes, key, type, mapView, mapX, mapY, mapW, mapH,
									mapLevel);
						} else {
							item = new WebOverlayGroup(null, key, type);
						}
						self.put(key, item);
						loadOk = true;
					}
					if (loadOk) {
						drawTile(manager, item);
						// The file is null when the cache is disabled or has no directory, so only
						// disk-backed requests save the bytes.
						if (file != null) {
							try {
								os = new FileOutputStream(file);
								os.write(bytes);
							} catch (Exception e) {
							} finally {
								try {
									if (os != null) {
										os.close();
									}
								} catch (Exception ex) {
								}
							}
						}
					}
				} else if (httpRequester.getStatusCode() == 200 || httpRequester.getStatusCode() == 404) {
					if (!self.isLoaded(key)) {
						item = new WebOverlayGroup(null, key, type);
						self.put(key, item);
						loadOk = true;
					}
					if (loadOk) {
						drawTile(manager, item);
					}
				}
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemoryError traffic FetchImage.....");
				self.trimPending();
			} catch (Throwable e) {
			} finally {
				// Releases the key after the try whatever its outcome, so a later fetchTile may
				// request it again.
				self.pendingKeys.remove(key);
			}
			return result;
		}

		@Override
		protected final void onPostExecute() {
		}
	}
}
