package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

/**
 * Task that tells its Handler how the work went: 1 (loading) before the callback, 3 (finished)
 * after it returns, 2 (failed) and then 3 if it throws. A null Handler gets nothing.
 */
public class AsyncTaskWithHandler extends UserTask<Integer, Void, Integer> {

	protected Handler mHandler;

	public AsyncTaskWithHandler(Context context) {
		this(context, null);
	}

	public AsyncTaskWithHandler(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * Hooks run on the pool thread. The Handler delivers the message on its own looper's thread.
	 */
	protected void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	@Override
	protected void onPreExecute() {
		send(1);
	}

	@Override
	protected void onPostExecute(Integer result) {
		send(3);
	}

	@Override
	protected void onError(Exception e) {
		// 2 is always followed by 3, so a receiver that stops "loading" on 3 does so on failure
		// too.
		send(2);
		send(3);
	}
}
