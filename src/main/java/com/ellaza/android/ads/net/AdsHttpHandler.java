/*
 * Supplies an HTTP handler whose user-agent string joins platform, product and version labels, the
 * app package name, the two MapTags tag constants and the device brand, model and SDK level. The
 * string is built once into a static buffer and reused by every instance, so later handlers report
 * the package name of whichever context built it first.
 */
package com.ellaza.android.ads.net;

import android.content.Context;
import android.os.Build;

import com.ellaza.android.location.MapTags;
import com.ellaza.android.net.HttpHandler;

public class AdsHttpHandler extends HttpHandler {

	private static final String TASK_TAG = "AdsTask";
	private Context mContext;

	public AdsHttpHandler(Context context) {
		super(TASK_TAG, context);
		mContext = context;
	}

	public String getIMEI() {
		return MapTags.MPATAG_IMEI;
	}

	public String getIMSI() {
		return MapTags.MPATAG_IMSI;
	}

	public String getMapTag() {
		return MapTags.pop(mContext);
	}

	public String getPlatform() {
		return "Android";
	}

	public String getProduct() {
		return "Ads";
	}

	public String getSoftVersion() {
		return "V1.6.1";
	}

	/**
	 * Shared by all instances and null until the first getUserAgentString call fills it.
	 */
	private static StringBuffer sbUserAgent = null;

	@Override
	protected String getUserAgentString() {
		try {
			if (sbUserAgent == null) {
				sbUserAgent = new StringBuffer();
				sbUserAgent.append(getPlatform()).append("_")
						.append(getProduct()).append("_")
						.append(getSoftVersion()).append(".")
						.append(mContext.getPackageName()).append(";")
						.append(MapTags.MPATAG_IMEI).append(";")
						.append(MapTags.MPATAG_IMSI).append(";")
						.append(android.os.Build.BRAND).append(";")
						.append(android.os.Build.MODEL).append(";")
						.append(android.os.Build.VERSION.SDK);
			}
			System.out.println("===" + sbUserAgent.toString());
			return sbUserAgent.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
