package com.ellaza.android.sound;

/**
 * 声音播放状态的回调。
 */
public interface OnSoundStateListener {
	/** 一段声音播放结束(或无法播放)时调用 */
	void playSoundCallBack();
}
