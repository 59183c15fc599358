/*
 * StateListDrawable draws the first entry whose state set matches the view, so the order in which
 * entries are added decides which one wins.
 */
package com.ellaza.android.share.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 按钮背景：按状态（按下、获得焦点、不可用、普通）选图；为 null 的图不加入。
 */
public class MyButton {

	public static Drawable setbg(Drawable normal, Drawable focused, Drawable pressed, Drawable disabled) {
		StateListDrawable bg = new StateListDrawable();
		// Pressed and focused come before the empty normal set, which matches every state and
		// would otherwise always win. Both also require enabled, so a disabled button falls
		// through to its own image.
		if (pressed != null) {
			bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		}
		if (focused != null) {
			bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
		}
		if (disabled != null) {
			bg.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		if (normal != null) {
			bg.addState(new int[0], normal);
		}
		return bg;
	}
}
