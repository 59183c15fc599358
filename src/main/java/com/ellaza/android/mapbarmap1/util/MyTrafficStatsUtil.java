/*
 * Reads one decimal byte counter from a /proc path given by the caller, returning -1 instead of
 * throwing.
 */
package com.ellaza.android.mapbarmap1.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 流量统计: 读取 /proc/uid_stat/&lt;uid&gt;/tcp_rcv 或 tcp_snd 中的字节数。
 */
public class MyTrafficStatsUtil {

	/** 返回文件中的字节数, 文件不存在或无法读取时返回-1 */
	public static long getCurrentNetFlow(String procPath) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(procPath));
			try {
				// An empty file makes readLine return null, and the resulting exception, like a
				// non-numeric line, ends in -1; the finally closes the reader either way.
				return Long.parseLong(reader.readLine().trim());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return -1;
		}
	}
}
