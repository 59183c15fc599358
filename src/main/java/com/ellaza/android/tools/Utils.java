/*
 * Small static helpers with no shared state: null-tolerant string cleanup, picking the first
 * dialable number out of free text, and writing a byte array to a path after creating its parent
 * folders.
 */
package com.ellaza.android.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 字符串与文件的小工具。编码、距离、坐标加密见 search.util.Tools，数字转换见 mapbarmap1.util.StringUtil。
 */
public class Utils {
	/**
	 * 显示用文字：null 为空字符串，其余去掉首尾空白
	 */
	public static String formatStr(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 非 null 且去掉空白后不为空
	 */
	public static boolean isStrAvail(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 取出可拨打的号码：多个号码时取第一个，只留数字、'+'、'-'；没有号码时返回 null
	 */
	public static String availPhoneNum(String phone) {
		if (phone == null) {
			return null;
		}
		// Separators are ASCII and full-width commas and semicolons, slash, 、 and whitespace:
		// "Tel: 010-1234; 5678" splits into "Tel:", "010-1234" and "5678", the first reduces to ""
		// and is skipped, so "010-1234" is returned.
		for (String part : phone.split("[,;，；/、\\s]+")) {
			String num = part.replaceAll("[^0-9+\\-]", "");
			// A part left with only '+' or '-' has no digit and is skipped.
			if (num.replaceAll("[^0-9]", "").length() > 0) {
				return num;
			}
		}
		return null;
	}

	/**
	 * 写文件（覆盖），目录不存在时先建目录
	 */
	public static void writeData(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
