/*
 * Builds the POST address for network suggestions and pulls the suggestion words out of the
 * |$#|-delimited reply; both are package-private helpers for SuggestView.getSuggests.
 */
package com.ellaza.android.widget;

import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.search.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络联想词: 请求地址与应答解析。应答为搜索服务器的 |$#| 格式, 每条记录第一列是联想词。
 */
public class SuggestionUtil {

	public enum SuggestType {
		TYPE_KEYWORD("1_11");

		private final String tp;

		SuggestType(String tp) {
			this.tp = tp;
		}
	}

	/**
	 * Group 1 is the record count, group 2 the column count, group 3 the cell text up to the first
	 * |#$|.
	 */
	private static final Pattern REPLY = Pattern.compile("\\|\\$#\\|(\\d+)\\|\\d+\\|[\\d_]+\\|(\\d+)\\|(.*?)\\|#\\$\\|");

	static String getUrl(SuggestType type, String city, String keyword) {
		try {
			return MapHttpHandler.SERVER_ADDRESS + MapHttpHandler.HOT_SEARCH + "tp=" + type.tp + "&ch=utf-8&ct="
					+ Tools.encodeUTF8(city == null ? "" : city) + "&q=" + URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 解析应答, 返回联想词; 格式不对时返回空列表 */
	static ArrayList<String> parse(String reply) {
		ArrayList<String> words = new ArrayList<String>();
		Matcher m = REPLY.matcher(reply == null ? "" : reply.replace("\n", ""));
		if (m.find()) {
			int count = Integer.parseInt(m.group(1));
			int columns = Integer.parseInt(m.group(2));
			String[] cells = m.group(3).split("\\|");
			// Row 0 of the cells is skipped and each word is the first cell of a later row: count
			// 2, columns 3 and cells "a|b|c|北京|1|2|北海|3|4" give cells[3] "北京" and cells[6] "北海";
			// the length check stops early when fewer cells came than the count promises.
			for (int i = 1; i <= count && i * columns < cells.length; i++) {
				words.add(cells[i * columns]);
			}
		}
		return words;
	}
}
