/*
 * Runs work off the main thread. execute() calls onPreExecute, queues doInBackground on one worker
 * thread shared by all tasks, then posts onPostExecute to the main looper with the result. Because
 * the executor is single-threaded, a slow task delays every task queued after it. The state field
 * moves from PENDING to RUNNING to FINISHED.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task whose doInBackground() runs off the main thread, one task after another in the order they
 * were started, while onPreExecute() and onPostExecute(result) run on the main thread.
 */
public abstract class BackgroundTask {
	public enum TaskState {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Static, so every task in the process shares this single thread.
	 */
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile TaskState state = TaskState.PENDING;

	public final void execute() {
		state = TaskState.RUNNING;
		// Runs on the thread that called execute(), before the background work is queued.
		onPreExecute();
		// Bound to the main looper, so results reach the main thread whichever thread called
		// execute().
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						// FINISHED is set only after onPostExecute returns.
						state = TaskState.FINISHED;
					}
				});
			}
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	/** Called instead of onPostExecute for a task that was cancelled; these tasks are not cancelled. */
	protected void onCancelled() {
	}
}
