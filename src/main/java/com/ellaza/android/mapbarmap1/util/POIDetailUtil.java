/*
 * Static helpers for POI details: copying a stream into a file, decoding a local image, folding
 * full-width characters to half-width, and checking whether a URL answers HTTP 200.
 */
package com.ellaza.android.mapbarmap1.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POI详情用的图片缓存与文字工具。
 */
public class POIDetailUtil {

	/** 把输入流写入文件, 写完关闭两端 */
	public static void readAsFile(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read returns no more bytes.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed even when a write fails, so the caller can't reuse in
			// afterwards.
			out.close();
			in.close();
		}
	}

	/** 读取本地图片, 文件不存在或无法解码时返回null */
	public static Bitmap getLocalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 全角转半角 */
	public static String toDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width ASCII forms U+FF01 to U+FF5E sit 65248 (0xFEE0) above their ASCII
				// forms, so U+FF21 becomes 'A' (0x41); the ideographic space U+3000 is turned into
				// a plain space separately.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 请求地址, 返回码为200时返回true; 出错返回false */
	public static boolean validStatusCode(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 20 seconds, so an unreachable host can block the caller for about 40
			// seconds; call this off the main thread.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
