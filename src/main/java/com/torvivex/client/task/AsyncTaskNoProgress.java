package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

/**
 * AsyncTaskWithHandler without the "loading" message: only 3 on return, 2 then 3 on failure.
 */
public class AsyncTaskNoProgress extends AsyncTaskWithHandler {

	public AsyncTaskNoProgress(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Left empty so message 1 is never sent. Messages 2 and 3 still come from the parent.
	 */
	@Override
	protected void onPreExecute() {
	}
}
