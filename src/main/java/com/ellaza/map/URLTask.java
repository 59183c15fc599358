/*
 * Downloads one URL on a worker thread and reports the outcome to the native renderer through
 * GLMap.invokeCallback. While run executes, the task sits in MapURLDownloader's shared list of
 * running downloads. The state field moves from ready to running to finish, or to canceled when
 * cancel is called from another thread.
 */
package com.ellaza.map;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class URLTask implements Runnable {
	public static final int URLTASK_STATE_READY = 0;
	public static final int URLTASK_STATE_CANCELED = 1;
	public static final int URLTASK_STATE_RUNNING = 2;
	public static final int URLTASK_STATE_FINISH = 3;

	protected String url;
	protected long callbackArg;
	protected volatile int state;
	protected long requestId;

	public URLTask(String url, long requestId, long callbackArg) {
		this.url = url;
		this.requestId = requestId;
		this.callbackArg = callbackArg;
		state = URLTASK_STATE_READY;
	}

	@Override
	public void run() {
		MapURLDownloader.addDownloadingTask(this);

		// The single-pass do/while lets a task canceled before it starts break out early. It skips
		// both the request and the callback but is still marked finished and removed from the
		// list.
		do {
			if (state == URLTASK_STATE_CANCELED) {
				break;
			}
			state = URLTASK_STATE_RUNNING;

			URL mURL;
			HttpURLConnection conn = null;
			byte[] bytes = null;
			try {
				mURL = new URL(url);
				conn = (HttpURLConnection) mURL.openConnection();
				// Connecting and reading may each take up to 10 seconds before an IOException ends
				// the attempt.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Any status other than 200 leaves bytes null and is reported as a failure.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					byte[] buffer = new byte[1024];
					int read = 0;
					while ((read = is.read(buffer)) != -1) {
						baf.append(buffer, 0, read);
					}
					is.close();
					bytes = baf.toByteArray();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// This runs whether the download succeeded or threw, so a started request gets one
				// callback: flag 0 with the body, or flag 1 with null.
				synchronized (GLMap.SyncObject) {
					Log.d("Deadlock", "In URLTask.run()" + url);
					if (bytes != null) {
						GLMap.invokeCallback(0, requestId, url, bytes,
								callbackArg);

					} else {
						GLMap.invokeCallback(1, requestId, url, null,
								callbackArg);
					}
				}
			}
		} while (false);

		// This is reached for canceled tasks too, so they are also removed from the running list.
		state = URLTASK_STATE_FINISH;
		MapURLDownloader.removeDownloadingTask(this);
	}

	public void cancel() {
		state = URLTASK_STATE_CANCELED;
	}

	public int getState() {
		return state;
	}

	public String getUrl() {
		return url;
	}

}
