/*
 * Both search methods return void, so any result has to reach the caller through the listener
 * given to setOnResultListener. Set the listener before calling either method.
 */
package com.ellaza.android.search.route;

import com.ellaza.android.search.SearcherListener;

public interface RouteSearcher {

	public void setOnResultListener(SearcherListener listener);

	public void searchRoute(String cname, String stName, String enName, int sLat, int sLon, int eLat, int eLon,
			int segType, int height, int width);

	public void searchOpinionFeedback(String appId, String osType, String mobel, String sysVersion, String imsi,
			String moblieName, String softVersion, String dataVersion, String feedbackType, String feedbackName,
			String cityCh, String cityEn, String phoneNum, String userMessage, String location, String img,
			String requestType);
}
