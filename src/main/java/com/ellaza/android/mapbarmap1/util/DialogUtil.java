/*
 * Builds AlertDialogs, ProgressDialogs and short toasts, and funnels every button, item and cancel
 * event into one DialogOnClickListener callback. Each public builder sets the title and content,
 * then calls setButtons to attach whichever of the three buttons has a label, and either shows the
 * dialog at once or, for dialogCustom, returns it unshown. itemClick and setButtons wrap the
 * caller's listener, so a null listener is allowed and clicks then do nothing beyond the dialog's
 * own behaviour.
 */
package com.ellaza.android.mapbarmap1.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

/**
 * 对话框与提示工具。按钮文字依次为第一(确定)、第二(中立)、第三(取消)个按钮, null表示没有该按钮;
 * 点击按钮时 whichButton 为 DialogInterface.BUTTON_POSITIVE/NEUTRAL/NEGATIVE, source 为 -5/-6/-7;
 * 列表和单选对话框点击条目时 whichButton 与 source 都是条目序号。
 */
public class DialogUtil {
	/** 第一、二、三个按钮的来源值 */
	public static final int SOURCE_BUTTON1 = -5;
	public static final int SOURCE_BUTTON2 = -6;
	public static final int SOURCE_BUTTON3 = -7;

	public interface DialogOnClickListener {
		void onDialogClick(DialogInterface dialog, int whichButton, int source);
	}

	/** 按返回键关闭对话框时回调 */
	public interface DialogOnKeyListener {
		void onKeyClick();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 显示等待框, 由调用者 dismiss */
	public static ProgressDialog dialogProgress(Context context, String msg) {
		// Passes no title and no cancel listener, so backing out just dismisses the dialog without
		// any callback.
		return dialogProgress(context, null, msg, null);
	}

	/** 显示等待框; 按返回键取消时以第三个按钮回调 listener */
	public static ProgressDialog dialogProgress(Context context, String title, String msg, final DialogOnClickListener listener) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		if (listener != null) {
			// Cancelling, for example with the back key, is reported as if the third button were
			// pressed, so one handler covers both.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					listener.onDialogClick(d, DialogInterface.BUTTON_NEGATIVE, SOURCE_BUTTON3);
				}
			});
		}
		dialog.show();
		return dialog;
	}

	/** 显示消息对话框 */
	public static void dialogMessage(Context context, String title, String msg, String button1, String button2, String button3,
			DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
		setButtons(builder, button1, button2, button3, listener);
		builder.show();
	}

	/** 显示列表对话框, 点击条目回调条目序号 */
	public static void dialogList(Context context, String title, String[] items, String button1, String button2, String button3,
			DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		// Tapping an item closes the dialog and reports its index as both whichButton and source;
		// the third item gives (2, 2).
		builder.setItems(items, itemClick(listener));
		setButtons(builder, button1, button2, button3, listener);
		builder.show();
	}

	/** 显示单选对话框, 点击条目回调条目序号 */
	public static void dialogRadioButton(Context context, String title, String[] items, String button1, String button2, String button3,
			DialogOnClickListener listener, int checkedIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		// Single-choice taps don't close the dialog; every tap reports the chosen index, and a
		// checkedIndex of -1 preselects nothing.
		builder.setSingleChoiceItems(items, checkedIndex, itemClick(listener));
		setButtons(builder, button1, button2, button3, listener);
		builder.show();
	}

	/** 创建自定义内容的对话框, 不显示, 由调用者 show */
	public static AlertDialog dialogCustom(Context context, String title, View view, String button1, String button2, String button3,
			DialogOnClickListener listener) {
		// Defaults to cancelable, so the back key can dismiss the dialog with no callback.
		return dialogCustom(context, title, view, button1, button2, button3, listener, true);
	}

	public static AlertDialog dialogCustom(Context context, String title, View view, String button1, String button2, String button3,
			DialogOnClickListener listener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
		setButtons(builder, button1, button2, button3, listener);
		// With cancelable false the back key no longer dismisses the dialog, so the buttons are
		// the way out.
		builder.setCancelable(cancelable);
		return builder.create();
	}

	/** 两个按钮(第一、第三)的自定义对话框, 按返回键时关闭并回调 keyListener; 不显示 */
	public static AlertDialog dialogCustom(Context context, String title, View view, String positive, String negative,
			DialogOnClickListener listener, final DialogOnKeyListener keyListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
		// button2 is passed as null, so this form never has a neutral button.
		setButtons(builder, positive, null, negative, listener);
		if (keyListener != null) {
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Other keys return false so the dialog handles them as usual.
					if (keyCode != KeyEvent.KEYCODE_BACK) {
						return false;
					}
					// Acts only on key release but returns true for both down and up, so the
					// default back handling never sees the event and the dialog is dismissed once,
					// before keyListener runs.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						dialog.dismiss();
						keyListener.onKeyClick();
					}
					return true;
				}
			});
		}
		return builder.create();
	}

	/**
	 * Shared by dialogList and dialogRadioButton; with a null listener, item taps do nothing
	 * beyond the dialog's own behaviour.
	 */
	private static DialogInterface.OnClickListener itemClick(final DialogOnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDialogClick(dialog, which, which);
				}
			}
		};
	}

	private static void setButtons(AlertDialog.Builder builder, String button1, String button2, String button3,
			final DialogOnClickListener listener) {
		// Any which other than positive or neutral falls through to SOURCE_BUTTON3; since this
		// handler is attached only to the three buttons, only the negative button reaches that
		// branch.
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener == null) {
					return;
				}
				int source = which == DialogInterface.BUTTON_POSITIVE ? SOURCE_BUTTON1
						: which == DialogInterface.BUTTON_NEUTRAL ? SOURCE_BUTTON2 : SOURCE_BUTTON3;
				listener.onDialogClick(dialog, which, source);
			}
		};
		// A null label skips that button, so passing all three as null gives a dialog with no
		// buttons.
		if (button1 != null) {
			builder.setPositiveButton(button1, click);
		}
		if (button2 != null) {
			builder.setNeutralButton(button2, click);
		}
		if (button3 != null) {
			builder.setNegativeButton(button3, click);
		}
	}
}
