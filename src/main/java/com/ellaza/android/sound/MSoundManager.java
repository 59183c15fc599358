/*
 * Keeps one player and one cache file for the whole process. play, stop and destroy are
 * synchronized on the instance, and player callbacks act only if they come from the current
 * player.
 */
package com.ellaza.android.sound;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 播放导航语音: 把传入的MP3数据写入缓存文件, 用MediaPlayer播放, 结束后回调监听者。
 * 同一时间只播放一段, 新的一段会停止正在播放的。
 */
public class MSoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static MSoundManager instance;
	private final File mSoundFile;
	private MediaPlayer mPlayer;
	private OnSoundStateListener mListener;

	private MSoundManager(Context context) {
		// Every clip overwrites this one file, which is why play releases the old player before
		// writing.
		mSoundFile = new File(context.getCacheDir(), "navi_sound.mp3");
	}

	public static synchronized MSoundManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the singleton never holds on to an activity.
			instance = new MSoundManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setOnSoundStateListener(OnSoundStateListener listener) {
		this.mListener = listener;
	}

	/** 播放一段MP3数据; 无法播放时直接回调结束 */
	public synchronized void play(byte[] audio) {
		stop();
		try {
			FileOutputStream out = new FileOutputStream(mSoundFile);
			try {
				out.write(audio);
			} finally {
				out.close();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(mSoundFile.getPath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the half-built player is released, and the listener is still told that
			// playback ended, so anyone waiting for the callback does not stall.
			stop();
			finished();
		}
	}

	/** 停止当前播放, 不回调 */
	public synchronized void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public synchronized void destroy() {
		stop();
		mListener = null;
		mSoundFile.delete();
	}

	public void onCompletion(MediaPlayer mp) {
		synchronized (this) {
			// A late callback from a player that has already been replaced or stopped is ignored.
			if (mp != mPlayer) {
				return;
			}
			stop();
		}
		// The listener is called after the lock is released.
		finished();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		onCompletion(mp);
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion a
		// second time.
		return true;
	}

	private void finished() {
		OnSoundStateListener listener = mListener;
		if (listener != null) {
			listener.playSoundCallBack();
		}
	}
}
