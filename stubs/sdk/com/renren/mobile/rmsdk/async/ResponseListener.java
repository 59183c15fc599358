/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 * Only the members the app calls; requests go to the social service's stand-in in stubs/server.
 */
package com.renren.mobile.rmsdk.async;

import com.renren.mobile.rmsdk.core.exception.RRException;

/** 异步请求的结果回调（在请求线程上调用） */
public interface ResponseListener<T> {
	void onComplete(T response);

	void onRRException(RRException e);
}
