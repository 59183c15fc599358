/*
 * Stand-in for the iFlytek speech recognition SDK (an outside SDK that no registry serves; not part
 * of the app): a plain dialog in which the user types the words it would have heard.
 */
package com.iflytek.speech;

public class SpeechConfig {
	/** 录音采样率 */
	public enum RATE {
		rate8k, rate16k
	}
}
