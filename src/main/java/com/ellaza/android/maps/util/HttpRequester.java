/*
 * Performs one blocking HTTP request per call and returns the body as bytes, an in-memory stream
 * or a string. The caller sets the URL and then calls request(). request() inspects the active
 * network to decide on a port-80 proxy, dispatches on the mode given at construction to one of
 * three near-identical fetchers, and folds the elapsed time into DeviceInfo's shared counters.
 * Each fetcher records statusCode, which the caller reads afterwards to tell a non-200 reply from
 * a local failure that was mapped to a synthetic code.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequester {

	/**
	 * Modes accepted by request(). The value 2, or any other unmatched value, makes request()
	 * return null and leaves statusCode unchanged.
	 */
	private static final int TYPE_BYTE = 0;
	private static final int TYPE_STREAM = 1;
	private static final int TYPE_STRING = 3;
	/**
	 * Only 0 selects POST; every other method value issues a GET.
	 */
	private static final int METHOD_POST = 0;

	private ConnectivityManager connectivityManager;
	private ConnectivityProvider networkHelper;

	/**
	 * type selects the return form and method selects POST or GET. The connectivity manager is
	 * fetched once here and reused by every request().
	 */
	public HttpRequester(Context context, int type, int method) {
		this.mode = type;
		this.method = method;

		networkHelper = ConnectivityProvider.getInstance(context);
		connectivityManager = networkHelper.getConnectivityManager();
	}

	private int mode;
	private int method;
	private String url = "";
	/**
	 * Holds the last fetcher's outcome: either the server's status, or 413, 400, 502 or 503 for an
	 * out-of-memory, bad-argument, I/O or other failure. It stays 0 until a fetcher has run.
	 */
	private int statusCode;

	public final void setUrl(String url) {
		this.url = url;
	}

	public final int getStatusCode() {
		return statusCode;
	}

	// ---------- 联网常量定义 ----------
	private boolean useProxy = false;
	private boolean isWifi = false;
	private String proxyHost = "10.0.0.172";

	/**
	 * Returns byte[], InputStream or String by mode, or null on a non-200 status or a failure;
	 * getStatusCode tells the two apart.
	 */
	public final Object request() {
		Object obj = null;
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			int type = activeNetInfo.getType();

			// Only mobile networks are inspected. useProxy is only ever set to true, so once one
			// of the three WAP markers has been seen, this instance keeps using the proxy on later
			// calls. The second check also replaces proxyHost.
			if (type == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = activeNetInfo.getExtraInfo();
				if (extraInfo != null) {
					extraInfo = extraInfo.toLowerCase();// 转小写
					if (extraInfo.indexOf("cmwap") != -1) { // 中国移动
						useProxy = true;
					} else if (extraInfo.indexOf("ctwap") != -1) { // 中国电信
						useProxy = true;
						proxyHost = "10.0.0.200";
					} else if (extraInfo.indexOf("3gwap") != -1) { // 中国联通
						useProxy = true;
					}
				}
			} // end if ConnectivityManager.TYPE_MOBILE
		}

		// The timing covers only the fetch itself, not the network inspection above.
		long start = SystemClock.elapsedRealtime();

		switch (this.mode) {
		case TYPE_BYTE:
			obj = this.fetchBytes(this.url);
			break;
		case TYPE_STREAM:
			obj = this.fetchStream(this.url);
			break;
		case TYPE_STRING:
			obj = this.fetchString(this.url);
			break;
		default:
			// do nothing.
		}
		recordTiming(start, SystemClock.elapsedRealtime());

		return obj;
	}

	/**
	 * Updates DeviceInfo's shared max, min, total and count. Zero or negative times are ignored,
	 * and a minimum of 0 counts as unset, so the first sample seeds it. Example: samples of 40
	 * then 25 give max 40, min 25, total 65 and count 2. Exceptions are swallowed and the elapsed
	 * time is still returned.
	 */
	private static int recordTiming(long startTime, long endTime) {
		int elapsed = (int) (endTime - startTime);
		try {
			if (elapsed > 0) {
				DeviceInfo.maxElapsed = Math.max(DeviceInfo.maxElapsed,
						elapsed);
				if (DeviceInfo.minElapsed == 0) {
					DeviceInfo.minElapsed = elapsed;
				} else {
					DeviceInfo.minElapsed = Math.min(DeviceInfo.minElapsed,
							elapsed);
				}
				DeviceInfo.totalElapsed += elapsed;
				DeviceInfo.sampleCount++;
			}
		} catch (Exception e) {
		}

		return elapsed;
	}

	private byte[] fetchBytes(String url) {
		byte[] result = null;
		HttpClient client = new DefaultHttpClient();
		HttpRequestBase currentRequest = null;

		// Request setup is repeated identically in all three fetchers, so a change here must be
		// mirrored in fetchString and fetchStream.
		if (this.method == HttpRequester.METHOD_POST) {
			currentRequest = new HttpPost(url);
		} else {
			currentRequest = new HttpGet(url);
		}

		if (useProxy) {
			HttpParams params = client.getParams();
			// The proxy is registered on the client's own parameters, always at port 80.
			HttpHost proxy = new HttpHost(proxyHost, 80);
			ConnRouteParams.setDefaultProxy(params, proxy);
			currentRequest.setParams(params);
		}

		// 设置请求超时
		HttpParams httpParams = new BasicHttpParams();
		// Both the connect timeout and the socket-read timeout are 20 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		currentRequest.setParams(httpParams);

		int temp = this.method;
		try {
			HttpResponse httpResponse = client.execute(currentRequest);

			StatusLine statusLine = httpResponse.getStatusLine();
			statusCode = statusLine.getStatusCode();

			// A non-200 reply returns null and keeps the real status; the finally block still
			// shuts the client down.
			if (statusCode != 200) {
				return null;
			}

			HttpEntity httpEntity = httpResponse.getEntity();

			result = EntityUtils.toByteArray(httpEntity);
		} catch (OutOfMemoryError err) {
			statusCode = 413;
			currentRequest.abort();
		} catch (IllegalArgumentException iae) {
			statusCode = 400;
			currentRequest.abort();
		} catch (IOException ioe) {
			statusCode = 502;
			currentRequest.abort();
		} catch (Exception e) {
			statusCode = 503;
			currentRequest.abort();
		} finally {
			// A fresh client is created per call and shut down here on success, early return or
			// failure.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private String fetchString(String url) {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpRequestBase currentRequest = null;
		if (this.method == HttpRequester.METHOD_POST) {
			currentRequest = new HttpPost(url);
		} else {
			currentRequest = new HttpGet(url);
		}

		if (useProxy) {
			HttpParams params = client.getParams();
			HttpHost proxy = new HttpHost(proxyHost, 80);
			ConnRouteParams.setDefaultProxy(params, proxy);
			currentRequest.setParams(params);
		}

		// 设置请求超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		currentRequest.setParams(httpParams);

		int temp = this.method;
		try {
			HttpResponse httpResponse = client.execute(currentRequest);

			StatusLine statusLine = httpResponse.getStatusLine();
			statusCode = statusLine.getStatusCode();

			if (statusCode != 200)
				return null;

			HttpEntity httpEntity = null;

			httpEntity = httpResponse.getEntity();
			// utf-8 applies only when the entity declares no charset of its own.
			result = EntityUtils.toString(httpEntity, "utf-8");
		} catch (OutOfMemoryError err) {
			statusCode = 413;
			currentRequest.abort();
		} catch (IllegalArgumentException iae) {
			statusCode = 400;
			currentRequest.abort();
		} catch (IOException ioe) {
			statusCode = 502;
			currentRequest.abort();
		} catch (Exception e) {
			statusCode = 503;
			currentRequest.abort();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private InputStream fetchStream(String url) {
		InputStream result = null;
		HttpClient client = new DefaultHttpClient();
		HttpRequestBase currentRequest = null;

		if (this.method == HttpRequester.METHOD_POST) {
			currentRequest = new HttpPost(url);
		} else {
			currentRequest = new HttpGet(url);
		}

		if (useProxy) {
			HttpParams params = client.getParams();
			HttpHost proxy = new HttpHost(proxyHost, 80);
			ConnRouteParams.setDefaultProxy(params, proxy);
			currentRequest.setParams(params);
		}

		// 设置请求超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		currentRequest.setParams(httpParams);

		int temp = this.method;
		try {
			HttpResponse httpResponse = client.execute(currentRequest);

			StatusLine statusLine = httpResponse.getStatusLine();
			statusCode = statusLine.getStatusCode();

			if (statusCode != 200) {
				return null;
			}

			result = null;
			HttpEntity httpEntity = null;

			httpEntity = httpResponse.getEntity();
			// The body is fully buffered before returning because the finally block shuts down the
			// connection manager, which would close a live response stream.
			result = new ByteArrayInputStream(EntityUtils.toByteArray(httpEntity));
		} catch (OutOfMemoryError err) {
			statusCode = 413;
			currentRequest.abort();
		} catch (IllegalArgumentException iae) {
			statusCode = 400;
			currentRequest.abort();
		} catch (IOException ioe) {
			statusCode = 502;
			currentRequest.abort();
		} catch (Exception e) {
			statusCode = 503;
			currentRequest.abort();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
