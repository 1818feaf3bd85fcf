package com.torvivex.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks (ConnectivityManager only, safe on any thread).
 */
public class NetHelper {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network can be listed without being connected yet; only a connected one counts. This
		// does not prove the server can be reached.
		return info != null && info.isConnected();
	}

	/** Called from a receiver on the main thread, so no real request: the connection state. */
	public static boolean HttpTest(Context context) {
		return isNetworkAvailable(context);
	}
}
