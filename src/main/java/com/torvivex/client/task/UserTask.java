package com.torvivex.client.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * AsyncTask-like base: execute() runs the registered callback on a shared cached thread pool, so
 * tasks run side by side and execute() may be called from any thread (no looper needed).
 * Subclasses report through the hooks; an exception from the callback never escapes the task.
 */
public abstract class UserTask<Params, Progress, Result> {

	/** The work a task runs off the calling thread. */
	public static interface TaskCallback<P, Pr, R> {
		/**
		 * params are passed exactly as given to execute, and may be empty.
		 */
		R call(UserTask<P, Pr, R> task, P... params) throws Exception;
	}

	// Daemon threads: a task that retries forever never keeps the process (or a JVM run) alive.
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// Every pool thread carries the name "UserTask".
			Thread t = new Thread(r, "UserTask");
			t.setDaemon(true);
			return t;
		}
	});

	private TaskCallback<Params, Progress, Result> mCallback;

	public void registerCallback(TaskCallback<Params, Progress, Result> callback) {
		mCallback = callback;
	}

	/**
	 * There is no guard against repeats: executing the same task twice runs it twice, possibly at
	 * once.
	 */
	public void execute(final Params... params) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread, not the caller's, even when no callback is registered.
				onPreExecute();
				Result result;
				// Only Exception is caught. An Error ends the run with neither onError nor
				// onPostExecute.
				try {
					// With no callback, the result is null and onPostExecute still runs.
					result = mCallback == null ? null : mCallback.call(UserTask.this, params);
				} catch (Exception e) {
					e.printStackTrace();
					onError(e);
					// A failed run gets onError only, never onPostExecute.
					return;
				}
				// Outside the try, so an exception thrown by onPostExecute is not passed to
				// onError.
				onPostExecute(result);
			}
		});
	}

	/** Runs on the pool thread just before the callback. */
	protected void onPreExecute() {
	}

	/** Runs on the pool thread after the callback returned. */
	protected void onPostExecute(Result result) {
	}

	/** Runs on the pool thread when the callback threw. */
	protected void onError(Exception e) {
	}
}
