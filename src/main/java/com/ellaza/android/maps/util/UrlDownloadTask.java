/*
 * Fetches one tile URL and reports the outcome through GLMap.invokeCallback under
 * GLMap.SyncObject. run() registers with MapURLDownloader and tries the per-layer tile cache under
 * TileCacheManager.cacheLock. On a miss it downloads the body, validates layer-0 data, caches
 * non-empty results, then calls back with code 0 and the bytes, or with code 1 and null. The
 * constructor fixes the layer and the rewritten request URL from the URL prefix.
 */
package com.ellaza.android.maps.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.map.GLMap;
import com.ellaza.map.MapURLDownloader;
import com.ellaza.map.URLTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class UrlDownloadTask extends URLTask {
	private ConnectivityManager connectivityManager;
	private ConnectivityProvider networkHelper;

	private final static Object SyncObject = new Object();

	public UrlDownloadTask(String url, long requestId, long callbackArg) {
		super(url, requestId, callbackArg);

		// The two specific prefixes are tested before the general one, which would also match
		// them. A URL that matches none keeps layerType -1, so cache reads and writes are refused.
		// requestUrl then stays null, so the original URL is fetched.
		if (url.startsWith("http://tiles.example/kvf/v3d/")) {
			layerType = 2;
			requestUrl = super.url.replace("http://tiles.example",
					Configs.imgHost);
		} else if (url.startsWith("http://tiles.example/kvf/tmc/")) {
			layerType = 3;
			requestUrl = super.url.replace("http://tiles.example",
					Configs.imgHost);
		} else if (url.startsWith("http://tiles.example/kvf/")) {
			layerType = 0;
			requestUrl = super.url.replace("http://tiles.example",
					Configs.imgHost);
		}

		// 联网检测
		networkHelper = ConnectivityProvider.getInstance(GLMapRenderer.getContext());

		connectivityManager = networkHelper.getConnectivityManager();

	}

	private static final int layer_type = 7;// 类型掩码
	private static final int layer_type2 = 8;// 名称属性掩码

	/**
	 * This flag is static, so one switch governs cache reads and writes for every task.
	 */
	private static boolean isImageCacheEnable = true;
	// 是否走代理标识
	private boolean useProxy = false;
	private String proxyHost = "10.0.0.172";

	private int layerType = -1;
	private String requestUrl;

	@Override
	public void run() {
		MapURLDownloader.addDownloadingTask(this);

		// When state is 1 the whole fetch is skipped, but state still becomes 3 and the task is
		// still unregistered.
		if (state != 1) {
			state = 2;
			byte[] result = null;
			if (isImageCacheEnable) {
				synchronized (TileCacheManager.cacheLock) {
					// The cache key is always the original url, matching the put below, even when
					// requestUrl differs.
					result = TileCacheManager.getCache(layerType, url);
				}
			}
			if (result != null) {
				synchronized (GLMap.SyncObject) {
					GLMap.invokeCallback(0, requestId,
							url, result, callbackArg);
				}
			} else {

				HttpURLConnection httpURLConnection = null;
				InputStream inputStream;

				try {
					// 仅在接入网络为cmwap、ctwap或3gwap时走代理：中国电信接入服务器为10.0.0.200，其余为10.0.0.172，端口均为80

					if (requestUrl != null)
						httpURLConnection = openConnection2(requestUrl);
					else
						httpURLConnection = openConnection2(url);

					// Timeouts must be set before getResponseCode, which is where the connection
					// is actually made.
					httpURLConnection.setConnectTimeout(10000);
					httpURLConnection.setReadTimeout(10000);
					if (httpURLConnection.getResponseCode() == 200) {
						inputStream = httpURLConnection.getInputStream();

						ByteArrayBuffer contentBuffer = new ByteArrayBuffer(
								1024);
						byte[] buffer = new byte[1024];
						int byteCount;
						while ((byteCount = inputStream.read(buffer)) != -1) {
							contentBuffer.append(buffer, 0, byteCount);
						}
						inputStream.close();

						result = contentBuffer.toByteArray();

					} else {
						result = null;
					}

				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				} finally {
					// 关闭连接
					if (httpURLConnection != null)
						httpURLConnection.disconnect();

					// layerType为0时需要进行数据校验，防止错误的数据污染缓存库
					if (layerType == 0
							&& !isValidLayerData(result)) {
						result = null;
					}

					// Any exception above leaves result null, which skips caching and produces the
					// failure callback. Outside layer 0, an empty body is not cached but still
					// calls back with code 0.
					if (isImageCacheEnable && null != result
							&& result.length > 0) {
						synchronized (TileCacheManager.cacheLock) {
							TileCacheManager.putCache(layerType, url, result);
						}
					}

					synchronized (GLMap.SyncObject) {
						if (result != null) {
							GLMap.invokeCallback(0,
									requestId, url, result, callbackArg);
						} else {
							GLMap.invokeCallback(1,
									requestId, url, null, callbackArg);
						}
					}
				}
			}
		}
		state = 3;

		MapURLDownloader.removeDownloadingTask(this);
	}

	/**
	 * Reads the data as consecutive blocks. Each block is a header byte, two skipped bytes, a
	 * two-byte little-endian length, then that many content bytes. The data is valid only when
	 * every block ends within the array and no read goes out of bounds; null or empty input is
	 * invalid.
	 */
	private static boolean isValidLayerData(byte[] data) {
		boolean isValid = false;
		try {
			if (data != null && data.length > 0) {
				int pos = 0;
				while (pos < data.length) {
					// Bit 3 (mask 8) selects 3-byte units instead of 2, a nonzero high nibble adds
					// a length-prefixed field per entry, and the low 3 bits pick the entry layout.
					// Example: header 0x0A gives unit 3, subType 0 and lineType 2.
					int mainType = data[pos++] & 0xFF;
					int isNameProp = mainType & layer_type2;
					int subType = (mainType & 0xF0);
					int lineType = (mainType & 0xF) & layer_type;
					int unit = 2;
					if (isNameProp != 0)
						unit = 3;
					pos += 2;
					// 块内容起点，块长度为两字节小端
					int cursor = pos + 2;
					// Example: length bytes 0x05 0x01 give 5 + 1 × 256 = 261 content bytes,
					// starting at cursor.
					pos = cursor + (data[pos] & 0xFF) + (data[pos + 1] & 0xFF)
							* 256;
					if (pos > data.length) {
						System.out.println("[LayerLimit]Overflow." + pos + "::"
								+ data.length);
						return isValid;
					}
					try {
						// Each entry skips one byte. Layout 2 then skips two bytes, plus a count
						// byte and count × unit bytes. Layout 1 does the same and adds the
						// optional field. Layout 0 skips unit + 2 bytes plus the optional field,
						// and any other layout skips the rest of the block. Example: layout 2 with
						// unit 2 and count 3 advances 10 bytes.
						while (cursor < pos && cursor < data.length) {
							cursor++;
							if (lineType == 2) {
								cursor += 2;
								cursor += (data[cursor] & 0xFF) * unit + 1;
							} else if (lineType == 1) {
								cursor += 2;
								cursor += (data[cursor] & 0xFF) * unit + 1;
								if (subType != 0) {
									cursor += (data[cursor] & 0xFF) + 1;
								}
							} else if (lineType == 0) {
								cursor += unit + 2;
								if (subType != 0) {
									cursor += (data[cursor] & 0xFF) + 1;
								}
							} else {
								cursor = pos;
							}
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						return isValid;
					} catch (Exception e) {
						e.printStackTrace();
						return isValid;
					}
				}
			} else {
				return isValid;
			}

			isValid = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isValid;
	}

	/**
	 * Returns an unconnected connection. It goes through the port-80 proxy once the active mobile
	 * network has shown a WAP marker; the flag is never cleared, so later calls on this task keep
	 * the proxy.
	 */
	private HttpURLConnection openConnection2(String strUrl) throws Exception {
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			int type = activeNetInfo.getType();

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

		HttpURLConnection httpURLConnection;
		if (useProxy) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxyHost, 80));
			httpURLConnection = (HttpURLConnection) new URL(strUrl)
					.openConnection(proxy);
		} else {
			httpURLConnection = (HttpURLConnection) new URL(strUrl)
					.openConnection();
		}

		return httpURLConnection;
	}

}
