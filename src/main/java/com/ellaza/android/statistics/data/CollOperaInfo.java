/*
 * Converts between Date and the second-precision text form used by the statistics data, falling
 * back to the 1900 default on bad input, and reads the cached crash-stack file for sending. Every
 * call builds its own SimpleDateFormat, so no formatter is ever shared between calls or threads.
 */
package com.ellaza.android.statistics.data;

import android.content.Context;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 收集操作信息：时间格式与崩溃报告。
 */
public class CollOperaInfo {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String DEFAULT_TIME = "1900-01-01 00:00:00";

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为时间，格式不对时为 1900-01-01 00:00:00
	 */
	public static Date getDate(String strTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
		try {
			// parse(String) reads from the start of the text and may leave trailing text unread,
			// so extra characters after a valid time still give that time rather than the default.
			return sdf.parse(strTime);
		} catch (ParseException e) {
			try {
				return sdf.parse(DEFAULT_TIME);
			} catch (ParseException ex) {
				return null;
			}
		}
	}

	/**
	 * 时间转为 "yyyy-MM-dd HH:mm:ss"，null 为 1900-01-01 00:00:00
	 */
	public static String getSTime(Date date) {
		if (date == null) {
			return DEFAULT_TIME;
		}
		return new SimpleDateFormat(PATTERN).format(date);
	}

	/**
	 * 崩溃报告：MapbarExternal.onError 的异常处理把堆栈写进缓存文件，文件里是堆栈（不是缓存的
	 * JSON 报告）时返回其文字，否则返回 ""
	 */
	public static String getError(Context context) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(Prosess.getStrCached(context));
			// available() sizes the buffer; read returns -1 on an empty file, which the n > 0
			// check turns into "".
			byte[] data = new byte[in.available()];
			int n = in.read(data);
			String text = n > 0 ? new String(data, 0, n).trim() : "";
			return text.startsWith("{") ? "" : text;
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
