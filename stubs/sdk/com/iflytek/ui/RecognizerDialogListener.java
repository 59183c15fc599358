/*
 * Stand-in for the iFlytek speech recognition SDK (an outside SDK that no registry serves; not part
 * of the app): a plain dialog in which the user types the words it would have heard.
 */
package com.iflytek.ui;

import java.util.ArrayList;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** error 为 null 表示识别正常结束 */
	void onEnd(SpeechError error);
}
