package com.torvivex.client.util;

import android.content.Context;

/**
 * Information about the installed app.
 */
public class AppInfoUtil {

	/** versionCode from the PackageManager; 0 if the package cannot be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
