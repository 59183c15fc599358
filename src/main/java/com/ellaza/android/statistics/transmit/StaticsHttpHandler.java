/*
 * An HttpHandler whose only addition is the task name "StaticsTask"; all request behaviour comes
 * from HttpHandler.
 */
package com.ellaza.android.statistics.transmit;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

/** The handler that statistics reports are sent through. */
public class StaticsHttpHandler extends HttpHandler {

	public StaticsHttpHandler(Context context) {
		super("StaticsTask", context);
	}
}
