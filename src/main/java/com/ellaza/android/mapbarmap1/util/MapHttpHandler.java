/*
 * An HttpHandler tagged "MapTask". SERVER_ADDRESS followed by HOT_SEARCH forms the base URL that
 * LogonUtil.doLogin extends with "&"-joined parameters.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

public class MapHttpHandler extends HttpHandler {

	public static final String SERVER_ADDRESS = "http://wireless.maps.example/";

	public static final String HOT_SEARCH = "search/?gb=02&";
	private static final String TASK_TAG = "MapTask";
	private Context mContext;

	public MapHttpHandler(Context context) {
		super(TASK_TAG, context);
		mContext = context;
	}

}
