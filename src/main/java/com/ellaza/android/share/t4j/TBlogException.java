/*
 * Checked exception that carries only a message, thrown for network failures and unusable replies.
 */
package com.ellaza.android.share.t4j;

/**
 * 网易微博接口或网络出错
 */
public class TBlogException extends Exception {
	private static final long serialVersionUID = 1L;

	public TBlogException(String message) {
		super(message);
	}
}
