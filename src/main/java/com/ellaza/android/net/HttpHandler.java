/*
 * Runs one HTTP GET or POST as a background task and hands the status code, status line and body
 * to an HttpHandlerListener. A caller must call setRequest before execute, and can also call
 * setCache, setGzip, setHeader, addPostParamete, setPostData and setHttpHandlerListener
 * beforehand. doInBackground first tries the dated cache key and reports 503 when no network is
 * active. Otherwise it builds the request through setProxy and setParameter and reads the body,
 * gunzipping it when the server says gzip. A non-200 result is handed once to a fresh
 * NetHttpHandler. The user-agent string is kept in a static field that all instances share.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ellaza.android.maps.util.AsyncTaskBase;
import com.ellaza.android.maps.util.ConnectivityProvider;
import com.ellaza.android.net.cache.HttpDataCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("unchecked")
public abstract class HttpHandler extends AsyncTaskBase<Object, Integer, Object> implements ConnectionListener {

	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds (20 s).
	 */
	private static final int CONNECT_TIMEOUT = 20000;

	/**
	 * Caps the read chunk: the chunk is min(content length, 64 KB), so a 1 MB body is read 64 KB
	 * at a time, and a 500-byte body in one 500-byte chunk.
	 */
	private static final int MAX_READ_BUFFER = 1024 * 64;

	private ConnectivityProvider mConnectedReceiver;

	private Context mContext;

	private ConnectivityManager mConnMgr;

	private HttpDataCache mCache;

	/**
	 * Headers added through setHeader; setParameter empties this map after using it, so they apply
	 * to one request only.
	 */
	private HashMap<String, String> headerMap;

	/**
	 * Form fields for POST; when the map is non-empty it takes precedence over POST_DATA.
	 */
	private HashMap<String, String> hmPostParam;

	private TelephonyManager telMgr;

	private String mMapbarSpace;

	private HttpHandlerListener httpHandlerListener;

	private static String USER_AGENT = null;

	private boolean USE_GZIP = true;

	private boolean USE_CACHE;

	/**
	 * setCache sets this together with USE_CACHE; it stays null until setCache is called.
	 */
	private String CACHE_TYPE;

	/**
	 * URL and METHOD are set by setRequest; METHOD holds an enum name so that valueOf can recover
	 * the type later.
	 */
	private String URL;

	private String METHOD;

	/**
	 * Set by onCancelled; it suppresses only the final listener callback, not the cache save or
	 * the retry.
	 */
	private boolean bCancelled = false;

	private byte[] POST_DATA;

	public enum HttpRequestType {
		GET, POST
	}

	/**
	 * Selects the suffix that formatCacheUrl appends to the cache key: NOCACHE gives a fresh key
	 * on every call, ONE_HOUR changes the key each hour, and ONE_DAY and TODAY both change it each
	 * calendar day.
	 */
	public enum CacheType {
		ONE_HOUR, ONE_DAY, TODAY, NOCACHE
	}

	/**
	 * Called directly from doInBackground; data is null in the 503 no-network case and after a
	 * read failure.
	 */
	public interface HttpHandlerListener {
		public void onResponse(int responseCode, String status, byte[] data);
	}

	@Override
	protected void onCancelled() {
		bCancelled = true;
		super.onCancelled();
	}

	private static StringBuffer MAPBAR_USER_AGENT = null;

	/**
	 * Built once and held in the static MAPBAR_USER_AGENT, so the values of the first instance
	 * serve every later instance. The format is
	 * platform_product_version;IMEI;IMSI;brand;model;SDK, and null parts appear as "null". If an
	 * append throws, the partly built buffer is still returned.
	 */
	protected String getUserAgentString() {
		if (MAPBAR_USER_AGENT == null) {
			try {
				MAPBAR_USER_AGENT = new StringBuffer();
				MAPBAR_USER_AGENT.append(getPlatform()).append("_").append(getProduct()).append("_").append(getSoftVersion()).append(";").append(getIMEI()).append(";").append(
						getIMSI()).append(";").append(android.os.Build.BRAND).append(";").append(android.os.Build.MODEL).append(";").append(android.os.Build.VERSION.SDK);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return MAPBAR_USER_AGENT.toString();
	}

	/**
	 * Gets the shared ConnectivityProvider and the telephony service; the context is also used
	 * later for cache paths, package info and the retry handler.
	 */
	public HttpHandler(String name, Context ctx) {
		super(name);
		mContext = ctx;
		mConnectedReceiver = ConnectivityProvider.getInstance(mContext);
		mConnMgr = mConnectedReceiver.getConnectivityManager();
		mMapbarSpace = null;
		if (headerMap == null) {
			headerMap = new HashMap<String, String>();
		}
		telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public Object doInBackground(Object... params) {
		if (URL == null || METHOD == null) {
			throw new NullPointerException("Must call HttpHandler.setRequest(String url, HttpRequestType requestType). " + "url=" + URL + "; HttpRequestType=" + METHOD);
		} else {
			// The key is computed once, so loading and saving within one run use the same dated
			// key.
			String cacheUrl = formatCacheUrl(URL);
			// A non-empty cached body ends the call with a synthetic 200 and no network access;
			// without a listener the cached data is not used and the request goes ahead.
			if (USE_CACHE && mCache != null) {
				byte[] buffer = (byte[]) mCache.loadData(cacheUrl);
				if (httpHandlerListener != null && buffer != null && buffer.length > 0) {
					httpHandlerListener.onResponse(200, "Http catch 200 OK.", buffer);
					return null;
				}
			}
			NetworkInfo info = mConnMgr.getActiveNetworkInfo();
			if (info == null && httpHandlerListener != null) {
				httpHandlerListener.onResponse(503, "Network Close", null);
			} else {
				HttpClient httpClient = new DefaultHttpClient();
				HttpRequestBase httpMethod = null;
				// Recovers the request type from the stored enum name.
				HttpRequestType requestType = HttpRequestType.valueOf(METHOD);
				switch (requestType) {
				case GET:
					httpMethod = new HttpGet(URL);
					break;
				case POST:
					httpMethod = new HttpPost(URL);
					break;
				}
				setProxy(httpClient, info);
				setParameter(httpMethod);
				byte[] buffer = null;
				int responseCode = 0;
				String status = null;
				try {
					HttpResponse httpResponse = httpClient.execute(httpMethod);
					responseCode = httpResponse.getStatusLine().getStatusCode();
					status = httpResponse.getStatusLine().toString();
					int len = 0;
					String encoding2 = null;
					// a missing length or encoding header falls back to a 2 KB read buffer
					try {
						len = (int) httpResponse.getEntity().getContentLength();
						encoding2 = httpResponse.getEntity().getContentEncoding().getValue();
						if (len < 0) {
							len = 1024 * 2;
						}
					} catch (Exception e) {
						// If the length was read before the encoding lookup threw, a positive
						// length is kept: for example, Content-Length 500 with no encoding header
						// leaves len at 500 and encoding2 null.
						if (len <= 0) {
							len = 1024 * 2;
						}
					}
					// This is a substring test, so a value such as "x-gzip" also selects
					// decompression.
					boolean isGzip = (encoding2 != null && encoding2.indexOf("gzip") > -1) ? true : false;
					InputStream in = null;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						if (isGzip) {
							in = new GZIPInputStream(httpResponse.getEntity().getContent());
						} else {
							in = httpResponse.getEntity().getContent();
						}
						// With Content-Length 0 the chunk is empty, read returns 0, the loop never
						// runs and the body becomes an empty array.
						byte[] bs = new byte[Math.min(len, MAX_READ_BUFFER)];
						len = in.read(bs);
						while (len > 0) {
							out.write(bs, 0, len);
							len = in.read(bs);
						}
						buffer = out.toByteArray();
					} catch (Exception e) {
						// A failure while reading or decompressing turns the result into 500 with
						// the exception text, and buffer stays null.
						responseCode = 500;
						status = e.toString();
						e.printStackTrace();
					} finally {
						try {
							out.close();
						} catch (Exception e) {
						}
						try {
							// in is still null if getContent threw; the empty catch absorbs the
							// resulting exception.
							in.close();
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					// Failures during execute, such as timeouts or an unreachable host, are
					// reported as 500, and the request is aborted.
					responseCode = 500;
					status = e.toString();
					e.printStackTrace();
					httpMethod.abort();
				} finally {
					// A new DefaultHttpClient is created for each request, so it is shut down on
					// every path.
					httpClient.getConnectionManager().shutdown();
				}
				// a failed request is retried once; the marker keeps it from being retried again
				if (responseCode != 200 && !URL.endsWith("&again=")) {
					URL += "&again=";
					doAgain();
				} else {
					// Only a result that is not retried and has a non-empty body is cached. A
					// retried request is cached under its own key, which includes the &again=
					// marker.
					if (USE_CACHE && mCache != null && buffer != null && buffer.length > 0) {
						mCache.saveData(cacheUrl, buffer);
					}
					if (!bCancelled && httpHandlerListener != null) {
						httpHandlerListener.onResponse(responseCode, status, buffer);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Copies the cache type, the marked URL, the gzip flag, the raw post data, the form parameters
	 * and the listener. Headers and MapbarSpace are not carried over. The cache type is copied only
	 * when setCache was called.
	 */
	private void doAgain() {
		NetHttpHandler handler = new NetHttpHandler(mContext);
		if (CACHE_TYPE != null) {
			handler.setCache(CacheType.valueOf(CACHE_TYPE));
		}
		// URL already ends with &again= at this point.
		handler.setRequest(URL, HttpRequestType.valueOf(METHOD));
		handler.setGzip(USE_GZIP);
		if (POST_DATA != null && POST_DATA.length > 0) {
			handler.setPostData(POST_DATA);
		}
		if (hmPostParam != null) {
			for (Map.Entry<String, String> entry : hmPostParam.entrySet()) {
				handler.addPostParamete(entry.getKey(), entry.getValue());
			}
		}
		handler.setHttpHandlerListener(httpHandlerListener);
		handler.execute();
	}

	/**
	 * Null keys or values are dropped, and a repeated key keeps the last value.
	 */
	public void setHeader(String key, String value) {
		if (key != null && value != null) {
			headerMap.put(key, value);
		}
	}

	/**
	 * Fixed headers are added first and caller headers after them through addHeader, so a caller
	 * header with the same name as a fixed one is sent as well, not in its place. For POST, form
	 * parameters win over raw POST_DATA; with neither, no body is set.
	 */
	private void setParameter(HttpRequestBase httpMethod) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECT_TIMEOUT);
		httpMethod.setParams(params);
		// This resolves to the private getMapTag of this class, which returns a non-empty
		// constant, so the header is always sent.
		if (getMapTag() != null && getMapTag().trim().length() > 0) {
			httpMethod.addHeader("maptag", getMapTag());
		}
		if (USE_GZIP) {
			httpMethod.setHeader("Accept-Encoding", "gzip, deflate");
		}
		if (mMapbarSpace != null) {
			httpMethod.addHeader("MapbarSpace", mMapbarSpace);
		}
		httpMethod.addHeader("Version", getSoftVersion());
		httpMethod.addHeader("IMEI", getIMEI());
		httpMethod.setHeader("User-Agent", getUserAgentString());
		// User-Agent and s_n carry the same string.
		httpMethod.addHeader("s_n", getUserAgentString());
		Set<String> keySet = headerMap.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = headerMap.get(key);
			httpMethod.addHeader(key, value);
		}
		headerMap.clear();
		if (METHOD.equals(HttpRequestType.POST.name())) {
			UrlEncodedFormEntity entity = getPostEntity(hmPostParam);
			if (entity != null) {
				httpMethod.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				((HttpPost) httpMethod).setEntity(entity);
			} else if (POST_DATA != null) {
				// The raw bytes are sent without a Content-Type being set here.
				HttpEntity reqEntity = new ByteArrayEntity(POST_DATA);
				((HttpPost) httpMethod).setEntity(reqEntity);
			}
		}
	}

	/**
	 * On mobile networks, routes the request through the system default proxy, with port 80 when
	 * none is set, and removes the proxy parameter when no host is configured. Other network types
	 * leave the client parameters untouched. Exceptions are only logged, and the request then goes
	 * out with whatever route the client already has.
	 */
	private void setProxy(HttpClient httpClient, NetworkInfo info) {
		try {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int port = 0;
				String host = android.net.Proxy.getDefaultHost();
				port = android.net.Proxy.getDefaultPort() == -1 ? 80 : android.net.Proxy.getDefaultPort();
				if (host != null) {
					HttpHost httpHost = new HttpHost(host, port, "http");
					httpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, httpHost);
				} else {
					httpClient.getParams().removeParameter(ConnRouteParams.DEFAULT_PROXY);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The hourly key uses yyyyMMddHH, and the day-based types use yyyyMMdd.
	 */
	private static SimpleDateFormat mSDF1 = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat mSDF2 = new SimpleDateFormat("yyyyMMddHH");

	private String formatCacheUrl(String url) {
		StringBuilder cacheUrl = new StringBuilder();
		cacheUrl.append(url);
		try {
			if (URL.indexOf("?") < 0) {
				cacheUrl.append("?");
			}
			CacheType cacheType = CacheType.valueOf(CACHE_TYPE);
			switch (cacheType) {
			case NOCACHE:
				cacheUrl.append("&ct=").append(System.currentTimeMillis() + Math.random());
				break;
			case ONE_HOUR:
				cacheUrl.append("&ct=").append(mSDF2.format(System.currentTimeMillis()));
				break;
			case ONE_DAY:
			case TODAY:
				cacheUrl.append("&ct=").append(mSDF1.format(System.currentTimeMillis()));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cacheUrl.toString();
	}

	/**
	 * Creates the map on first use; a repeated key overwrites the earlier value.
	 */
	public void addPostParamete(String key, String value) {
		if (hmPostParam == null) {
			hmPostParam = new HashMap<String, String>();
		}
		hmPostParam.put(key, value);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				mConnectedReceiver.stopUsingNetworkFeature();
			}
		}
	}

	/**
	 * Returns <cacheDir>/net and replaces a plain file of that name with a directory. Returns null
	 * if any step throws, and setCache then leaves mCache unset.
	 */
	private File getCachePath(Context ctx) {
		File file = null;
		try {
			file = new File(ctx.getCacheDir(), "net");
			if (file.exists()) {
				if (!file.isDirectory()) {
					file.delete();
					file.mkdirs();
				}
			} else {
				file.mkdirs();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			file = null;
		}
		return file;
	}

	public void execute() {
		// URL is passed as the single task parameter, but doInBackground reads the fields instead.
		super.execute(URL);
	}

	/**
	 * NOCACHE turns off cache reads and writes but still records CACHE_TYPE, so formatCacheUrl
	 * adds a unique suffix. Other types obtain the cache through HttpDataCache.getInstance for the
	 * net cache directory.
	 */
	public void setCache(CacheType cacheType) {
		USE_CACHE = (cacheType != CacheType.NOCACHE);
		CACHE_TYPE = cacheType.name();
		if (USE_CACHE) {
			File savePath = getCachePath(mContext);
			if (savePath != null) {
				mCache = HttpDataCache.getInstance(savePath);
			}
		}
	}

	/**
	 * The boolean is ignored.
	 */
	public void setCache(boolean dummy, CacheType cacheType) {
		setCache(cacheType);
	}

	public void setGzip(boolean useGzip) {
		USE_GZIP = useGzip;
	}

	public void setRequest(String url, HttpRequestType requestType) {
		try {
			url = url.trim().replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
		} catch (Exception ex) {
		}
		URL = url;
		METHOD = requestType.name();
	}

	public void setPostData(byte[] data) {
		POST_DATA = data;
	}

	/**
	 * Returns null for a null or empty map so that setParameter falls back to POST_DATA; values
	 * are form-encoded as UTF-8.
	 */
	private UrlEncodedFormEntity getPostEntity(HashMap<String, String> hmPostParam) {
		if (hmPostParam != null && hmPostParam.size() > 0) {
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			Set<Map.Entry<String, String>> kav = hmPostParam.entrySet();
			for (Map.Entry<String, String> entry : kav) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			try {
				return new UrlEncodedFormEntity(nvps, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setHttpHandlerListener(HttpHandlerListener httpHandlerListener) {
		this.httpHandlerListener = httpHandlerListener;
	}

	public void setMapbarSapce(String mapbarSpace) {
		mMapbarSpace = mapbarSpace;

	}

	/**
	 * Returns the version name of the installed app package, or null if the lookup fails.
	 */
	private String getSoftVersion() {
		String version = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception ex) {

		}
		return version;
	}

	private String getPlatform() {
		return "Android";
	}

	/**
	 * Returns the app label, URL-encoded as UTF-8 so that it fits inside the user-agent, or null
	 * if the lookup fails.
	 */
	private String getProduct() {
		String product = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			product = URLEncoder.encode(pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString(), "utf-8");
		} catch (Exception ex) {

		}
		return product;
	}

	private String getMapTag() {
		return "mapbar";
	}

	private String getIMEI() {
		return telMgr.getDeviceId();
	}

	/**
	 * Returns the SIM serial number reported by TelephonyManager.
	 */
	private String getIMSI() {
		return telMgr.getSimSerialNumber();
	}

	/**
	 * Appends a line made of a timestamp and the given text, GBK-encoded, to a fixed file on
	 * external storage; failures are only logged.
	 */
	private void writeDebug(String word) {
		long now = System.currentTimeMillis();
		SimpleDateFormat mSdfLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		OutputStream os = null;
		try {
			File f = new File("/sdcard/mapbar/flow.txt");
			os = new FileOutputStream(f, true);
			StringBuilder line = new StringBuilder();
			line.append(mSdfLog.format(now)).append(" ");
			line.append(word).append("\n");
			os.write(line.toString().getBytes("GBK"));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
