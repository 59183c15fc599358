/*
 * Queues URL downloads for one map handle on a fixed-size thread pool and remembers the queued
 * tasks so that clear can cancel them. A static list shared by all downloaders tracks the tasks
 * currently running. URLTask.run adds to and removes from that list, and when it empties, the tile
 * cache data versions are updated.
 */
package com.ellaza.map;

import com.ellaza.android.maps.util.TileCacheManager;
import com.ellaza.android.maps.util.UrlDownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapURLDownloader {
	private ExecutorService executor;
	private long mapId;
	private static List<URLTask> downloadingTasks = new ArrayList<URLTask>();
	private List<URLTask> pendingTasks = new ArrayList<URLTask>();

	public MapURLDownloader(int threadPoolSize, long mapId) {
		this.mapId = mapId;
		executor = Executors.newFixedThreadPool(threadPoolSize);
	}

	public void get(String url, long requestId) {
		UrlDownloadTask task = new UrlDownloadTask(url, requestId, mapId);
		executor.execute(task);
		synchronized (pendingTasks) {
			// The task is queued before it is recorded, so it may already be running when clear
			// reaches it. cancel only stops a task that has not yet begun its download.
			pendingTasks.add(task);
		}
	}

	public void clear() {
		synchronized (pendingTasks) {
			for (URLTask task : pendingTasks) {
				task.cancel();
			}
			pendingTasks.clear();
		}
	}

	public boolean isDownloading(String url) {
		synchronized (downloadingTasks) {
			for (URLTask urlTask : downloadingTasks) {
				// Matching ignores case, and only tasks already running are seen, not ones still
				// waiting in the pool.
				if (urlTask.getUrl().equalsIgnoreCase(url))
					return true;
			}
		}

		return false;
	}

	public static void addDownloadingTask(URLTask task) {
		synchronized (downloadingTasks) {
			downloadingTasks.add(task);
		}
	}

	public static void removeDownloadingTask(URLTask task) {
		synchronized (downloadingTasks) {
			downloadingTasks.remove(task);
			if (downloadingTasks.size() == 0) {
				// The cache lock is taken while the list lock is held, so any code that takes both
				// locks must take them in this order.
				synchronized (TileCacheManager.cacheLock) {
					TileCacheManager.updateDataVersions();
				}
			}
		}
	}
}
