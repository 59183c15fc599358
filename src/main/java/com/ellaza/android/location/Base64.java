package com.ellaza.android.location;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码（位置点列数据用），交给 android.util.Base64 完成。
 */
public class Base64 {
	/**
	 * 解码 data 的前 length 个字节
	 */
	public static byte[] decode(byte[] data, int length) {
		return android.util.Base64.decode(data, 0, length, android.util.Base64.DEFAULT);
	}

	/**
	 * 编码为 Base64 文本（不换行），按 charset 转成字符串
	 */
	public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charset);
	}
}
