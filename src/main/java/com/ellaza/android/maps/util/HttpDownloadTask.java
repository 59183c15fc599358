/*
 * Performs one HTTP request as a background task and hands the result to a DownloadCallback.
 * doInBackground first checks the active network and turns on a port-80 proxy for mobile
 * connections whose APN name contains certain markers. It then dispatches on requestType to a
 * method that builds a POST or GET with timeouts, optional device headers and, for the bytes and
 * string paths, a gzip-accepting header. A 200 response is read as bytes, a stream or a UTF-8
 * string; a non-200 status or a failure while executing or reading yields null. The User-Agent
 * text is built once and cached in a static buffer shared by all instances, so setAppName,
 * setAppVersion and setPlatform must run before the first request that sends device headers.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * This task is used to proxy android network access. Support types for return
 * value: <br>
 * 1. byte[] <br>
 * 2. InputStream <br>
 * 3. String
 * 
 */
public class HttpDownloadTask extends AsyncTaskBase<Object, Integer, Object> {
	/**
	 * Used by buildUserAgent to look up the package label and version name.
	 */
	private Context context;
	/**
	 * Queried at the start of every doInBackground run to decide whether a proxy is needed.
	 */
	private ConnectivityManager connectivityManager;
	private ConnectivityProvider connectivityProvider;
	// 0 = byte[], 1 = InputStream, 3 = String
	private int requestType = 0;
	// 0 = POST, otherwise GET
	private int requestMethod = 0;
	private int retries = 0;
	private String url = "";
	/**
	 * useProxy and proxyHost are written by doInBackground; proxyHost keeps its default unless the
	 * ctwap branch replaces it.
	 */
	private boolean useProxy = false;
	private boolean debug = false;
	private String proxyHost = "10.0.0.172";
	private DownloadCallback downloadListener;
	/**
	 * Shared by every instance and filled on the first buildUserAgent call; it is never reset, so
	 * later changes to appName, appVersion or platform do not reach the header.
	 */
	private static StringBuffer userAgentCache = null;
	private static String appName;
	private static String appVersion;
	private static String platform;
	/**
	 * Holds the status of the last executed request; it stays at its previous value (0 initially)
	 * if execute throws before a response arrives.
	 */
	private int statusCode;
	private boolean sendDeviceHeaders;

	/**
	 * requestType is fixed to 3 here, so doInBackground takes the string path; pRequestMethod 0
	 * means POST and any other value means GET.
	 */
	public HttpDownloadTask(Context pContext, int pRetries, int pRequestMethod,
			boolean pSendDeviceHeaders) {
		context = pContext;
		requestType = 3;
		requestMethod = pRequestMethod;
		sendDeviceHeaders = pSendDeviceHeaders;
		connectivityProvider = ConnectivityProvider.getInstance(pContext);
		connectivityManager = connectivityProvider.getConnectivityManager();
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setDownloadListener(DownloadCallback listener) {
		this.downloadListener = listener;
	}

	/**
	 * The params are ignored and the method always returns null; the result is delivered only
	 * through downloadListener.downloadEnd.
	 */
	@Override
	public final Object doInBackground(Object... params) {

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// set proxy
		if (networkInfo != null) {
			// Wi-Fi and any type other than mobile leave useProxy unchanged.
			int networkType = networkInfo.getType();
			// proxy only for WAP APNs on mobile networks
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				// do nothing
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				String apnName = networkInfo.getExtraInfo();
				if (apnName != null) {
					// Lowercasing makes the match case-insensitive, so "CMWAP" and "cmwap" both
					// enable the proxy.
					apnName = apnName.toLowerCase();
					if (apnName.indexOf("cmwap") != -1) {
						useProxy = true;
					} else if (apnName.indexOf("ctwap") != -1) {
						// This marker alone switches proxyHost to the second address; the other
						// two markers keep the default host.
						useProxy = true;
						proxyHost = "10.0.0.200";
					} else if (apnName.indexOf("3gwap") != -1) {
						useProxy = true;
					}
				}
			}
		}

		Object ret = null;
		// No case 2 exists, so any value other than 0, 1 or 3 leaves ret null.
		switch (requestType) {
		case 0:
			ret = requestBytes(url);
			break;
		case 1:
			ret = openStream(url);
			break;
		case 3:
			ret = requestString(url);
			break;
		default:
			break;
		}
		// The listener is called even when ret is null, so it must treat null as a failed or
		// non-200 download.
		if (downloadListener != null) {
			downloadListener.downloadEnd(ret);
		}
		return null;
	}

	/**
	 * Returns the whole response body as a byte array, decompressing gzip bodies, or null on a
	 * non-200 status or any caught failure.
	 */
	private byte[] requestBytes(String url) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpRequestBase request = null;
		if (requestMethod == 0) {
			request = new HttpPost(url);
		} else {
			request = new HttpGet(url);
		}
		if (useProxy) {
			HttpParams clientParams = httpClient.getParams();
			// The proxy is set on the client's parameters and also handed to the request.
			ConnRouteParams.setDefaultProxy(clientParams, new HttpHost(
					proxyHost, 80));
			request.setParams(clientParams);
		}

		// 设置超时
		HttpParams httpParams = new BasicHttpParams();
		// Connect and socket-read timeouts are both 10000 ms; a stalled server surfaces as
		// SocketTimeoutException, which aborts the request and yields null.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		request.setParams(httpParams);

		if (sendDeviceHeaders) {
			// User-Agent and s_n carry the same cached text built by buildUserAgent.
			request.addHeader("IMEI", DeviceInfo.imei);
			request.addHeader("mv", DeviceInfo.mv);

			// 设置UserAgent
			request.setHeader("User-Agent", buildUserAgent());

			request.addHeader("s_n", buildUserAgent());
		}

		// Advertising gzip means the server may compress the body, which is why the
		// Content-Encoding check below is needed.
		request.setHeader("Accept-Encoding", "gzip, deflate");

		try {

			HttpResponse response = null;

			try {

				response = httpClient.execute((HttpUriRequest) request);
				// code 200, read content
				statusCode = response.getStatusLine().getStatusCode();
				// Only 200 is read; for example 206 or 304 fall through to the null return.
				if (statusCode == HttpStatus.SC_OK) {

					InputStream stream = null;
					boolean isZip = false;
					// ZIP
					Header[] hs = response.getHeaders("Content-Encoding");

					// Any Content-Encoding value containing "gzip" in any case, such as "x-gzip",
					// selects decompression; "deflate" goes through the raw path unchanged.
					if (hs != null && hs.length > 0) {
						for (int i = 0; i < hs.length; i++)
							if (hs[i].getValue() != null
									&& hs[i].getValue().toLowerCase()
											.indexOf("gzip") >= 0) {
								isZip = true;
								break;
							}
					}
					if (isZip) {
						ByteArrayOutputStream output = null;
						try {
							output = new ByteArrayOutputStream();
							stream = new GZIPInputStream(response
									.getEntity().getContent());
							byte[] buf = new byte[1024];
							// Reads up to 1024 bytes at a time until read returns -1 at end of
							// stream.
							int size = stream.read(buf);

							while (size > 0) {
								output.write(buf, 0, size);
								size = stream.read(buf);
							}
							// Closing a ByteArrayOutputStream does not discard its contents, so
							// toByteArray still returns all bytes written.
							output.close();
							byte[] bytes = output.toByteArray();
							return bytes;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (stream != null) {
									stream.close();
								}
							} catch (Exception e) {
							}
						}
					} else {
						try {
							// Reads the entire uncompressed entity into memory in one call.
							byte[] entityBody = EntityUtils
									.toByteArray(response.getEntity());
							return entityBody;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} // if(zip)
				}
			} catch (OutOfMemoryError err) {
				// Each failure, including running out of memory on a large body, aborts the
				// request so its connection is released, then the method falls through to return
				// null.
				request.abort();
			} catch (IllegalArgumentException argEx) {
				request.abort();
			} catch (SocketTimeoutException ex) {
				request.abort();
			} catch (IOException ioEx) {
				request.abort();
			} catch (Exception ex) {
				request.abort();
			}

		} finally {
			// Runs on every path, including the successful returns, after the body has been fully
			// copied into memory.
			httpClient.getConnectionManager().shutdown();
		}

		return null;

	}

	/**
	 * Same request setup and gzip handling as requestBytes, but decodes the body as text;
	 * exceptions in the gzip branch are swallowed without logging and yield null.
	 */
	private String requestString(String url) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpRequestBase request = null;
		if (requestMethod == 0) {
			request = new HttpPost(url);
		} else {
			request = new HttpGet(url);
		}
		if (useProxy) {
			HttpParams clientParams = httpClient.getParams();
			ConnRouteParams.setDefaultProxy(clientParams, new HttpHost(
					proxyHost, 80));
			request.setParams(clientParams);
		}

		// 设置超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		request.setParams(httpParams);

		if (sendDeviceHeaders) {
			request.addHeader("IMEI", DeviceInfo.imei);
			request.addHeader("mv", DeviceInfo.mv);

			// 设置UserAgent
			request.setHeader("User-Agent", buildUserAgent());

			request.addHeader("s_n", buildUserAgent());
		}

		request.setHeader("Accept-Encoding", "gzip, deflate");

		try {

			HttpResponse response = null;

			try {

				response = httpClient.execute((HttpUriRequest) request);
				// code 200, read content
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {

					InputStream stream = null;
					boolean isZip = false;
					// ZIP
					Header[] hs = response.getHeaders("Content-Encoding");
					String string;
					if (hs != null && hs.length > 0) {
						for (int i = 0; i < hs.length; i++)
							if (hs[i].getValue() != null
									&& hs[i].getValue().toLowerCase()
											.indexOf("gzip") >= 0) {
								isZip = true;
								break;
							}
					}
					if (isZip) {
						ByteArrayOutputStream output = null;
						try {

							output = new ByteArrayOutputStream();
							stream = new GZIPInputStream(response
									.getEntity().getContent());
							byte[] buf = new byte[1024];
							int size = stream.read(buf);

							while (size > 0) {
								output.write(buf, 0, size);
								size = stream.read(buf);
							}

							output.close();

							// Decompressed bytes are always decoded as UTF-8, whatever charset the
							// response declares.
							String reqContent = new String(output
									.toByteArray(), "utf-8");
							return reqContent;

						} catch (Exception e) {
						} finally {
							try {
								if (stream != null) {
									stream.close();
								}
							} catch (Exception e) {
							}
						}
					} else {
						// "utf-8" is used only when the entity declares no charset of its own.
						string = EntityUtils.toString(
								response.getEntity(), "utf-8");
						return string;
					} // if(zip)
				}
			} catch (OutOfMemoryError err) {
				request.abort();
			} catch (IllegalArgumentException argEx) {
				request.abort();
			} catch (IOException ioEx) {
				request.abort();
			} catch (Exception ex) {
				request.abort();
			}

		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return null;

	}

	/**
	 * Returns the raw content stream of a 200 response; no Accept-Encoding header is set on this
	 * path, and the shutdown in the finally block runs before the stream is returned.
	 */
	private InputStream openStream(String url) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpRequestBase request = null;
		if (requestMethod == 0) {
			request = new HttpPost(url);
		} else {
			request = new HttpGet(url);
		}
		if (useProxy) {
			HttpParams clientParams = httpClient.getParams();
			ConnRouteParams.setDefaultProxy(clientParams, new HttpHost(
					proxyHost, 80));
			request.setParams(clientParams);
		}

		// 设置超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		request.setParams(httpParams);

		if (sendDeviceHeaders) {
			request.addHeader("IMEI", DeviceInfo.imei);
			request.addHeader("mv", DeviceInfo.mv);

			// 设置UserAgent
			request.setHeader("User-Agent", buildUserAgent());

			request.addHeader("s_n", buildUserAgent());
		}

		try {

			HttpResponse response = httpClient.execute((HttpUriRequest) request);

			statusCode = response.getStatusLine().getStatusCode();
			// A non-200 status returns null without reading the entity.
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			} else {
				final HttpEntity entity = response.getEntity();
				return entity.getContent();
			}
		} catch (OutOfMemoryError err) {
			request.abort();
		} catch (IllegalArgumentException argEx) {
			request.abort();
		} catch (IOException ioEx) {
			request.abort();
		} catch (Exception ex) {
			request.abort();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * The three static setters feed only the first User-Agent build, since the cache is never
	 * rebuilt.
	 */
	public static void setAppName(String name) {
		appName = name;
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static void setPlatform(String platform) {
		HttpDownloadTask.platform = platform;
	}

	/**
	 * 构建UserAgent
	 * 
	 * @return String
	 */
	private String buildUserAgent() {
		// Returns "" if building the text throws.
		String strUserAgent = "";
		try {
			if (userAgentCache == null) {
				String label = "";
				try {
					PackageManager pm = context.getPackageManager();
					PackageInfo packageInfo = pm.getPackageInfo(
							context.getPackageName(), 0);
					ApplicationInfo applicationInfo = packageInfo.applicationInfo;
					// The label is the URL-encoded application label plus "_" and the version
					// name, e.g. "My App" at version 1.2 gives "My+App_1.2"; if the lookup fails
					// the label stays empty.
					label = URLEncoder.encode(applicationInfo.loadLabel(pm)
							.toString(), "utf-8");
					label += "_" + packageInfo.versionName;
				} catch (Exception e) {
				}
				userAgentCache = new StringBuffer();
				// Layout is appName_appVersion_platform_tag@label;imei;extraId;brand;model;sdk,
				// and a static that was never set is appended as "null".
				userAgentCache.append(appName).append("_").append(appVersion)
						.append("_").append(platform).append("_");
				userAgentCache.append(
						PackageUtil.getPackageTag(context.getPackageName())).append("@")
						.append(label).append(";");
				userAgentCache.append(DeviceInfo.imei).append(";");

				userAgentCache.append(DeviceInfo.extraId);
				userAgentCache.append(";");
				userAgentCache.append(android.os.Build.BRAND);
				userAgentCache.append(";");
				userAgentCache.append(android.os.Build.MODEL);
				userAgentCache.append(";");
				// VERSION.SDK is the API level as a string.
				userAgentCache.append(android.os.Build.VERSION.SDK);
				DebugLog.log("HttpHandler", "sbUserAgent="
						+ userAgentCache);
			}
			strUserAgent = userAgentCache.toString();
		} catch (Exception ex) {
		}
		return strUserAgent;
	}

}
