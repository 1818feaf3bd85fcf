package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek speech SDK's SpeechUser: a login that succeeds when the params
 * carry a non-empty appid ("appid=..."); the listener hears it on the main thread.
 */
public class SpeechUser {
	private static SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params,
			final SpeechListener listener) {
		String appid = "";
		for (String kv : (params == null ? "" : params).split(",")) {
			if (kv.trim().startsWith("appid=")) {
				appid = kv.trim().substring(6);
			}
		}
		final SpeechError error = appid.length() > 0 ? null : new SpeechError("no appid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCompleted(error);
			}
		});
	}
}
