/*
 * Stand-in for the iFlytek speech recognition SDK (an outside SDK that no registry serves; not part
 * of the app): a plain dialog in which the user types the words it would have heard.
 */
package com.iflytek.speech;

/** 识别未完成的原因 */
public class SpeechError {
	private final String description;

	public SpeechError(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
