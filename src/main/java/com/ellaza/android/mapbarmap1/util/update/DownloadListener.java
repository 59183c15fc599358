/*
 * Callbacks that DownloadAPKThread makes on its own thread: for each chunk, for exhausted retries,
 * and for the final result.
 */
package com.ellaza.android.mapbarmap1.util.update;

//用于通知下载进度和结果
public interface DownloadListener {
	
	public void onDownloadProgress(long nowPoi);
	public void onDownLoadStop(int threadId,boolean isSuccess);
	public void onDownLoadError(int threadId);
}
