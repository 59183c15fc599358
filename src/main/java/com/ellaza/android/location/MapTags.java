package com.ellaza.android.location;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 请求头里的本机标记：IMEI、IMSI 与 maptag。
 */
public class MapTags {
	public static String MPATAG_IMEI = "";

	public static String MPATAG_IMSI = "";

	private static final String MAPTAG = "mapbar";

	/**
	 * 有 context 时先从 TelephonyManager 取 IMEI、IMSI 记入标记；返回 maptag 请求头的值
	 */
	public static String pop(Context context) {
		if (context != null) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();
				String imsi = tm.getSubscriberId();
				MPATAG_IMEI = imei == null ? "" : imei;
				MPATAG_IMSI = imsi == null ? "" : imsi;
			} catch (Exception e) {
				// 无权限或无电话功能：保留原有标记
			}
		}
		return MAPTAG;
	}
}
