/*
 * Stand-in for the iFlytek speech recognition SDK (an outside SDK that no registry serves; not part
 * of the app): a plain dialog in which the user types the words it would have heard.
 */
package com.iflytek.ui;

import java.util.ArrayList;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

/** 语音输入对话框：确定时把输入的文字作为识别结果交给监听器，取消时报告错误 */
public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;
	private final EditText words;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
		setTitle("语音输入");
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView hint = new TextView(context);
		hint.setText("请说出（输入）要找的内容");
		root.addView(hint);
		words = new EditText(context);
		root.addView(words);
		LinearLayout buttons = new LinearLayout(context);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deliver();
			}
		});
		buttons.addView(ok);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		buttons.addView(cancel);
		root.addView(buttons);
		setContentView(root);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onEnd(new SpeechError("识别已取消"));
				}
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** 识别引擎与参数：替身不用 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		words.setText("");
	}

	private void deliver() {
		dismiss();
		if (listener == null) {
			return;
		}
		String text = words.getText().toString();
		if (text.length() == 0) {
			listener.onEnd(new SpeechError("没有听到内容"));
			return;
		}
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(new RecognizerResult(text));
		listener.onResults(results, true);
		listener.onEnd(null);
	}

	/** 释放识别引擎 */
	public void unInit() {
		if (isShowing()) {
			dismiss();
		}
	}
}
