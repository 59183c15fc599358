/*
 * Only fixes the name passed to HttpHandler to SearchTask; all request behavior is inherited.
 */
package com.ellaza.android.search.net;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

/** The handler that the searchers send their requests through. */
public class SearchHttpHandler extends HttpHandler {

	public SearchHttpHandler(Context context) {
		super("SearchTask", context);
	}
}
