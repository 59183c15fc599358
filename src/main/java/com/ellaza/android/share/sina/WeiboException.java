/*
 * The single checked exception that network and parsing failures of the client are turned into.
 */
package com.ellaza.android.share.sina;

/**
 * 新浪微博接口或网络出错
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
