/*
 * Downloads one file over HTTP into a temporary file under savePath and renames it to fileName on
 * success. run makes up to three attempts ten seconds apart. An attempt succeeds only when the
 * bytes written equal Content-Length. The DownloadListener hears about every chunk, exhausted
 * retries and the final result. The NotificationListener is updated at most every 2.5 seconds.
 * kill, called from another thread, ends both the read loop and the retries.
 */
package com.ellaza.android.mapbarmap1.util.update;

import android.net.Proxy;

import com.ellaza.android.mapbarmap1.pojo.NotifiObject;
import com.ellaza.android.mapbarmap1.util.update.notifi.NotificationListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * 文件下载线程，超过失败次数通知停止下载
 * 
 */
public class DownloadAPKThread extends Thread {

  private final int retry_times = 3;
  private final int retry_delay_time=10000;
  /**
   * In milliseconds; applied to both the connect and read timeouts of each attempt.
   */
  private final int timeout = 20000;
  private long lastLoadTime = 0;
  /**
   * Minimum gap in milliseconds between notification updates.
   */
  private final long updateTime = 2500;
  private int threadId;
  private String downUrl;
  private String savePath;
  private String fileName;
  private String temporaryName;
  private String title;
  /**
   * Holds the constructor's size for the first notification, then is replaced by each response's
   * Content-Length.
   */
  private long fileSize;
  private Boolean killThread = false;
  private Boolean success = false;
  private DownloadListener onDownloadListener;
  private NotificationListener onDownloadNotificationListener;

  @Override
  public void run() {
	int failTimes = 0;
	NotifiObject notifiObj = new NotifiObject();
	notifiObj.setTitle(title);
	notifiObj.setFileSize(fileSize);
	if (onDownloadNotificationListener != null) {
	  onDownloadNotificationListener.inintNotifi(notifiObj);
	  onDownloadNotificationListener.updateNotifi(notifiObj);
	}
	File rsFile;
	do {
	  InputStream inStream = null;
	  long startPos = 0;
	  RandomAccessFile rFile = null;
	  File fileSavePath = new File(savePath);
	  if (!fileSavePath.exists()) {
		fileSavePath.mkdirs();
	  }
	  rsFile = new File(savePath + temporaryName);
	  // Leftover data is discarded, so every attempt writes from byte zero.
	  if (rsFile.exists()) {
		rsFile.delete();
	  }
	  if (rsFile != null) {
		startPos = rsFile.length();
	  }
	  try {
		URL url = new URL(downUrl);
		HttpURLConnection http = getURLConnection(url);
		http.setConnectTimeout(timeout);
		http.setReadTimeout(timeout);
		// 设置续传请求头
		if (startPos > 0) {
		  http.setRequestProperty("User-Agent", "NetFox");
		  http.setRequestProperty("Range", "bytes=" + startPos + "-");
		}
		http.setRequestProperty("Connection", "Keep-Alive");
		http.setRequestProperty("Keep-Alive", "300");
		http.connect();
		// A missing or non-numeric Content-Length throws here, and the attempt counts as failed.
		fileSize = Long.parseLong(http.getHeaderField("Content-Length"));
		notifiObj.setFileSize(fileSize);
		inStream = http.getInputStream();
		rFile = new RandomAccessFile(rsFile, "rw");
		byte[] buffer = new byte[1024];
		int offSet = -1;
		while (!killThread && (offSet = inStream.read(buffer)) != -1) {
		  // If the temporary file disappears mid-download, the thread stops, removes the
		  // notification and returns without calling either DownloadListener end callback.
		  if (!rsFile.exists()) {
			kill();
			if (onDownloadNotificationListener != null) {
			  onDownloadNotificationListener.cancelNotifi();
			}
			return;
		  } else {
			rFile.write(buffer, 0, offSet);
			startPos += offSet;
			notifiObj.setLocalFileSize(startPos);
			if (onDownloadListener != null) {
			  onDownloadListener.onDownloadProgress(startPos);
			}
			long time = System.currentTimeMillis();
			// lastLoadTime starts at 0, so the first chunk updates the notification at once; later
			// chunks update it only after more than 2500 ms.
			if ((time - lastLoadTime) > updateTime) {
			  if (onDownloadNotificationListener != null) {
				onDownloadNotificationListener.updateNotifi(notifiObj);
			  }
			  lastLoadTime = time;
			}
		  }
		}
		// Example: a Content-Length of 1,000,000 with a stream ending at 999,000 bytes leaves
		// success false and leads to a retry.
		if (startPos == fileSize) {
		  success = true;
		}
	  } catch (Exception e) {
		e.printStackTrace();
	  } finally {
		try {
		  if (inStream != null) {
			inStream.close();
		  }
		  if (rFile != null) {
			rFile.close();
		  }
		} catch (IOException e) {
		  e.printStackTrace();
		}
	  }
	  // Every pass counts, so the third unsuccessful pass reports the error and breaks out;
	  // onDownLoadStop(false) still follows below.
	  failTimes++;
	  if (failTimes >= retry_times && !success) {
		if (onDownloadListener != null) {
		  onDownloadListener.onDownLoadError(threadId);
		}
		break;
	  }
	  // After kill there is no wait: the loop condition ends the retries, and onDownLoadStop
	  // reports false.
	  if (!success && !killThread) {
		try {
		  Thread.sleep(retry_delay_time);
		} catch (Exception e) {
		}
	  }
	} while (!success && !killThread);

	if (success && rsFile != null) {
	  File newFile = new File(savePath + fileName);
	  if (newFile.exists()) {
		newFile.delete();
	  }
	  rsFile.renameTo(newFile);
	}
	if (onDownloadListener != null) {
	  onDownloadListener.onDownLoadStop(threadId, success);
	}
  }

  /**
   * 获取HttpURLConnection连接（如果设置了默认代理，则通过代理连接）
   * 
   * @return HttpURLConnection
   * @throws Exception
   */
  private HttpURLConnection getURLConnection(URL url) throws Exception {
	HttpURLConnection connection = null;
	String proxyHost = Proxy.getDefaultHost();
	
	// When Android reports a default proxy host, the connection goes through it as an HTTP proxy
	// on the default port; otherwise it connects directly.
	if (proxyHost != null) {
		  java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                  Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
			
			connection = (HttpURLConnection) url.openConnection(p);
	 } else {
			connection = (HttpURLConnection) url.openConnection();
	   }
	return connection;
  }

  public DownloadAPKThread(int threadId, String downUrl, String savePath,
	  String fileName, String temporaryName, String title, int fileSize) {
	this.threadId = threadId;
	this.downUrl = downUrl;
	this.savePath = savePath;
	this.fileName = fileName;
	this.temporaryName = temporaryName;
	this.title = title;
	this.fileSize = fileSize;
  }

  public void kill() {
	killThread = true;
  }

  public void setOnDownloadListener(DownloadListener onDownloadListener) {
	this.onDownloadListener = onDownloadListener;
  }

  public long getFileSize() {
	return fileSize;
  }

  public void setOnDownloadNotificationListener(
	  NotificationListener onDownloadNotificationListener) {
	this.onDownloadNotificationListener = onDownloadNotificationListener;
  }
}
