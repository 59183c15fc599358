/*
 * A checked exception that carries only a message; Status and User rethrow it as WeiboException.
 */
package com.ellaza.android.share.sina.org.json;

/**
 * JSON 文字有误或缺少所要的键
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
