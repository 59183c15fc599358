/*
 * Stand-in for the iFlytek speech recognition SDK (an outside SDK that no registry serves; not part
 * of the app): a plain dialog in which the user types the words it would have heard.
 */
package com.iflytek.speech;

/** 一段识别结果 */
public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
