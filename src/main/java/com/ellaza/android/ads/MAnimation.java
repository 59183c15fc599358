package com.ellaza.android.ads;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 广告切换动画, 供 ViewFlipper 的进入/退出动画使用(动画类型1~7及默认的上推)。
 */
public class MAnimation {
	private static final int DURATION = 500;
	private static final int SELF = Animation.RELATIVE_TO_SELF;

	public static final Animation push_up_in = push(0, 0, 1, 0);
	public static final Animation push_up_out = push(0, 0, 0, -1);
	public static final Animation push_down_in = push(0, 0, -1, 0);
	public static final Animation push_down_out = push(0, 0, 0, 1);
	public static final Animation push_left_in = push(1, 0, 0, 0);
	public static final Animation push_left_out = push(0, -1, 0, 0);
	public static final Animation push_right_in = push(-1, 0, 0, 0);
	public static final Animation push_right_out = push(0, 1, 0, 0);
	public static final Animation hyperspace_in = scaleFade(0f, 1f, 0f, 1f);
	public static final Animation hyperspace_out = scaleFade(1f, 1.5f, 1f, 0f);
	public static final Animation fade_in = fade(0f, 1f, DURATION);
	public static final Animation fade_out = fade(1f, 0f, DURATION);
	public static final Animation zoom_in = scaleFade(0.5f, 1f, 0f, 1f);
	public static final Animation zoom_out = scaleFade(1f, 0.5f, 1f, 0f);
	/** 直接切换, 没有过渡 */
	public static final Animation solid_in = fade(1f, 1f, 0);
	public static final Animation solid_out = fade(0f, 0f, 0);

	private static Animation push(float fromX, float toX, float fromY, float toY) {
		Animation a = new TranslateAnimation(SELF, fromX, SELF, toX, SELF, fromY, SELF, toY);
		a.setDuration(DURATION);
		return a;
	}

	private static Animation fade(float from, float to, int duration) {
		Animation a = new AlphaAnimation(from, to);
		a.setDuration(duration);
		return a;
	}

	private static Animation scaleFade(float fromScale, float toScale, float fromAlpha, float toAlpha) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale, SELF, 0.5f, SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(DURATION);
		return set;
	}
}
