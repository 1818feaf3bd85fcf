package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu map SDK's BMapManager: approves any non-empty key and tells the
 * listener so on the main thread. Nothing is fetched.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public void init(String key, final MKGeneralListener listener) {
		// 0 = approved, 1 = refused
		final int state = (key == null || key.length() == 0) ? 1 : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetPermissionState(state);
			}
		});
	}
}
