package com.torvivex.client.task;

import android.content.Context;

/**
 * Task that runs its callback on the pool and sends no messages; callbacks report themselves.
 */
public class AsyncTaskWithoutHandler extends UserTask<Integer, Void, Integer> {

	/**
	 * The context is not stored.
	 */
	public AsyncTaskWithoutHandler(Context context) {
	}
}
