/*
 * Runs doInBackground on a new thread named by taskName, then posts one callback to the main
 * looper; the volatile cancelled flag, read on the main thread, picks onCancelled or
 * onPostExecute. execute works once per instance, and cancel may come before or after it. The
 * value doInBackground returns is not passed on, so subclasses keep results in their own fields.
 */
package com.ellaza.android.maps.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task on its own named thread: doInBackground runs there, then onPostExecute (or
 * onCancelled, once cancel was called) runs on the main thread. Map downloads (HttpDownloadTask,
 * the traffic layer) and the app's HTTP handlers (net.HttpHandler) run on it.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String taskName;
	/**
	 * Volatile because cancel writes it under the lock while the posted runnable reads it on the
	 * main thread without one.
	 */
	private volatile boolean cancelled;
	private Thread thread;

	public AsyncTaskBase() {
		this("AsyncTask");
	}

	public AsyncTaskBase(String taskName) {
		this.taskName = taskName;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute() {
	}

	protected void onCancelled() {
	}

	public final synchronized AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
		// A non-null thread marks the task as started, so a second call throws instead of starting
		// another thread.
		if (thread != null) {
			throw new IllegalStateException("task already executed: " + taskName);
		}
		thread = new Thread(taskName) {
			public void run() {
				try {
					doInBackground(params);
				} finally {
					// Posted from finally, so a callback follows even when doInBackground throws.
					MAIN.post(new Runnable() {
						public void run() {
							if (cancelled) {
								onCancelled();
							} else {
								onPostExecute();
							}
						}
					});
				}
			}
		};
		thread.start();
		return this;
	}

	/** Marks the task cancelled (interrupting its thread if asked); false once it had ended. */
	public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
		// False once cancelled or once the thread has finished; a task not yet executed can still
		// be cancelled.
		if (cancelled || (thread != null && !thread.isAlive() && thread.getState() == Thread.State.TERMINATED)) {
			return false;
		}
		cancelled = true;
		if (mayInterruptIfRunning && thread != null) {
			thread.interrupt();
		}
		// No thread exists yet to post the callback, so onCancelled is posted here.
		if (thread == null) {
			MAIN.post(new Runnable() {
				public void run() {
					onCancelled();
				}
			});
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
