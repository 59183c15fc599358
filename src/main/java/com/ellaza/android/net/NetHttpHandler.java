/*
 * Adds nothing to HttpHandler but the fixed task name NetTask and the given context.
 */
package com.ellaza.android.net;

import android.content.Context;

/** The plain handler that HttpHandler retries a failed request with. */
public class NetHttpHandler extends HttpHandler {

	public NetHttpHandler(Context context) {
		super("NetTask", context);
	}
}
