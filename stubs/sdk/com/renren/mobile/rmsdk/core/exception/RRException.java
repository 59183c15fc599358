/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.core.exception;

/** 人人接口返回的错误，或网络错误 */
public class RRException extends Exception {
	private static final long serialVersionUID = 1L;

	public RRException(String message) {
		super(message);
	}
}
