package com.welvavio.mobileinfo;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Stand-in for the maker's device-info reporter: gathers the device facts (model, system
 * version, screen size) and reports them nowhere.
 */
public class MDBYMobileInfoGetMobileInfo {
	private Activity activity;

	public MDBYMobileInfoGetMobileInfo(Activity activity) {
		this.activity = activity;
	}

	/** Gathers the facts; the maker's collector is not reached, so nothing is sent. */
	public void sendMobileInfo() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		String info = "model=" + Build.MODEL + "&os=" + Build.VERSION.RELEASE
				+ "&screen=" + dm.widthPixels + "x" + dm.heightPixels;
	}
}
