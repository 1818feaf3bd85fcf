package com.torvivex.client.manager;

import android.content.Context;
import android.os.Environment;

import com.torvivex.client.config.Global;

/**
 * Builds the app's folder paths: "<sd card>/torvivex<dir>" for caches and downloads, and
 * "<app data dir>/torvivex<dir>" for private files such as logs. Folders are not created here.
 */
public class FileManager {

	private static String sDataDir = null;

	/**
	 * Keeps the app's data folder; called once by TorvivexApplication.onCreate.
	 */
	public static void init(Context context) {
		// Until this runs, data paths begin with the text "null".
		sDataDir = context.getApplicationInfo().dataDir;
	}

	public static String getTorvivexSDDirPath(String dir) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + Global.TORVIVEX_PATH + dir;
	}

	public static String getTorvivexSDFilePath(String dir, String name) {
		// Joined with "/", so name is a plain file name inside the folder.
		return getTorvivexSDDirPath(dir) + "/" + name;
	}

	public static String getTorvivexDataDirPath(String dir) {
		return sDataDir + Global.TORVIVEX_PATH + dir;
	}
}
