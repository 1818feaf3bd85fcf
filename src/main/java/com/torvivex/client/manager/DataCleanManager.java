package com.torvivex.client.manager;

import android.content.Context;

import java.io.File;

/**
 * Clears cached files. Preferences, the database and the files folder (themes) are left alone.
 */
public class DataCleanManager {

	/**
	 * Empties the app's internal and external cache folders and each given folder.
	 */
	public static void cleanApplicationData(Context context, String... dirs) {
		deleteFilesByDirectory(context.getCacheDir());
		// getExternalCacheDir is null when external storage is unavailable; the null check below
		// covers that.
		deleteFilesByDirectory(context.getExternalCacheDir());
		for (String dir : dirs) {
			deleteFilesByDirectory(new File(dir));
		}
	}

	/**
	 * Deletes everything inside the folder (sub-folders too) but keeps the folder itself.
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory == null) {
			return;
		}
		File[] files = directory.listFiles();
		// listFiles is null for a missing folder, for a plain file, or on an I/O error.
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// The sub-folder is emptied first, because File.delete fails on a folder that
				// still has entries.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
