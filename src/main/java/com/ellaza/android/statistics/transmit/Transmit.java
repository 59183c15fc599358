/*
 * Sends statistics payloads with HttpHandler and reports the outcome to a caller-supplied Handler
 * as Message codes. sentMessage POSTs a JSONObject, deflated by getByte when canGzip is set, and
 * posts what=3 on status 200 or what=4 otherwise, both carrying {context, body, type}.
 * sendGetMessage issues a GET and posts what=1 with {context, body} on 200, or an empty what=2
 * otherwise. Both requests disable caching and send the fixed Accept header.
 */
package com.ellaza.android.statistics.transmit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarStatistic;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

import org.json.JSONObject;

public class Transmit {
	/**
	 * Total bytes produced by the most recent getByte call; each call resets it, so concurrent
	 * calls overwrite each other's count.
	 */
	private static int length = 0;

	private static String accept = "applicatioin/mapbar.log-v1+json";
	
	/**
	 * 
	 * 将InputStream转换为String
	 * 
	 * @param is
	 *            要转换的InputStream 输入流。
	 */
	private static String convertStreamToString(InputStream is){
		// Appends "\n" after every line, including the last, so "a\r\nb" comes back as "a\nb\n"; a
		// read failure returns null.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				if(MapbarStatistic.testMode){
					Log.e("MapbarStatistic", "Caught IOException in convertStreamToString()", e);
					e.printStackTrace();
				}
				return null;
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				if(MapbarStatistic.testMode){
					Log.e("MapbarStatistic", "Caught IOException in convertStreamToString()", e);
					e.printStackTrace();
				}
				// a failed close discards the result
				return null;
			}
		}
		String str = null;
		str = sb.toString();
		return str;
	}
	
	/**
	 * 获取连wap网 的ip
	 */
	private static String getWapIP(Context context) {
		String proxyHost = null;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only an active non-Wi-Fi network is examined; Wi-Fi, no network, null extra info or any
		// name other than the three listed all return null.
		if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
			String strNetworkType = info.getExtraInfo();
			if (MapbarStatistic.testMode) {
				Log.i("TAG", "net type:" + strNetworkType);
			}
			if (strNetworkType != null) {
				if (strNetworkType.equals("cmwap")
						|| strNetworkType.equals("3gwap")
						|| strNetworkType.equals("uniwap")) {
					proxyHost = "10.0.0.172";
				}
			}
		}
		return proxyHost;
	}

	private static byte[] getByte(String bytesData) {
		length = 0;
		// finish marks the input complete, and the loop drains output in 8192-byte blocks until
		// the Deflater reports it is done. For example, 20000 compressed bytes take deflate calls
		// of 8192, 8192 and 3616, leaving length at 20000; end releases the Deflater's native
		// memory.
		Deflater compresser = new Deflater();
		try {
			compresser.setInput(bytesData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		compresser.finish();
		byte[] output = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (!compresser.finished()) {
			int i = compresser.deflate(output);
			length += i;
			bos.write(output, 0, i);
		}
		compresser.end();
		byte[] data = bos.toByteArray();
		return data;
	}

	
	public static void sentMessage(final Context context, JSONObject object,final String strURL,
			boolean canGzip, final String type,final Handler mHandler) {
		if (MapbarStatistic.testMode) {
			Log.i("MapbarStatistic", "Send POST start");
		}
		HttpHandler hh = new StaticsHttpHandler(context);
		hh.setRequest(strURL, HttpHandler.HttpRequestType.POST);
		hh.setCache(HttpHandler.CacheType.NOCACHE);
		hh.setGzip(canGzip);
		byte[] postData;
		try {
			// canGzip picks both the body (raw UTF-8 JSON or deflated bytes) and the flag passed
			// to setGzip above, so the two stay in step.
			if (!canGzip) {
				postData = object.toString().getBytes("UTF-8");
			} else {
				postData = getByte(object.toString());
			}
			hh.setPostData(postData);
			hh.setHeader("Accept", accept);
			hh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int code, String strBody, byte[] body) {
					if (MapbarStatistic.testMode) {
						Log.i("MapbarStatistic", "POST 返回码:" + strBody);
					}
					// Only status 200 counts as success; both branches attach the same {context,
					// body, type} array, so the handler receives the raw body and type either way.
					Message msg = new Message();
					if (code == 200) {
						if (MapbarStatistic.testMode) {
							Log.i("MapbarStatistic", "Sent message to " + strURL);
						}
						msg.what = 3;
						msg.obj = new Object[] { context, body, type };
					}else{
						if (MapbarStatistic.testMode) {
							Log.i("MapbarStatistic", "Failed to send message.");
						}
						msg.what = 4;
						msg.obj = new Object[]{context,body,type};
					}
					mHandler.sendMessage(msg);
				}
			});
			hh.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void sendGetMessage(final Context context,final String strURL, final Handler mHandler) {
		if (MapbarStatistic.testMode) {
			Log.i("MapbarStatistic", "Send GET start");
		}
		HttpHandler hh = new StaticsHttpHandler(context);
		hh.setRequest(strURL, HttpHandler.HttpRequestType.GET);
		hh.setCache(HttpHandler.CacheType.NOCACHE);
		hh.setHeader("Accept", accept);
		hh.setGzip(false);
		hh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int code, String strBody, byte[] body) {
				if (MapbarStatistic.testMode) {
					Log.i("MapbarStatistic", "GET 返回码:" + strBody);
				}
				// A non-200 GET sends what=2 with no body or context attached.
				if (code == 200) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = new Object[] { context, body };
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
		hh.execute();
	}

}
