/*
 * Configures an HttpHandler that runs under the task name "NaviTask", and supplies fixed
 * request-identity values: a version string, the platform and product names, and device tags read
 * from MapTags.
 */
package com.ellaza.android.navi.net;

import android.content.Context;

import com.ellaza.android.location.MapTags;
import com.ellaza.android.net.HttpHandler;

public class NaviHttpHandler extends HttpHandler {

	public static String SERVER_ADDRESS = "http://wireless.navservice.example/";
	public static String DRIVER_SEARCH = "navi/?gb=02&mp=emg&";

	public NaviHttpHandler(Context ctx){
		// The name given here is passed straight to the task base class.
		super("NaviTask", ctx);
	}
	
	public String getSoftVersion() {
		return "V4.5.68550";
	}
	
	public String getPlatform() {
		return "Android";
	}
	
	public String getProduct() {
		return "Navi" ;
	}
	
	public String getIMEI() {
		return MapTags.MPATAG_IMEI;
	}

	public String getIMSI() {
		return MapTags.MPATAG_IMSI;
	}

	public String getMapTag() {
		// Passes null to MapTags.pop and returns whatever that call yields.
		return MapTags.pop(null);
	}
}
