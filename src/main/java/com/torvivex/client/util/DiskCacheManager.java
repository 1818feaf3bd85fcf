package com.torvivex.client.util;

/**
 * Disk cache of downloaded pictures: puts a finished download into its cache file.
 */
public class DiskCacheManager {

	/**
	 * Created eagerly and holds no fields, so the one instance can be shared.
	 */
	private static final DiskCacheManager instance = new DiskCacheManager();

	public static DiskCacheManager getInstance() {
		return instance;
	}

	/**
	 * Copies (never moves) the temp download to targetPath; the caller compares both lengths and
	 * then deletes the temp file. imgType 0 is a head icon, anything else a picture (the caller
	 * has already chosen the folder).
	 */
	public boolean addBitmapToDiskCache(String tmpPath, String targetPath, int imgType) {
		// imgType is not read here; the result only says whether the copy finished.
		return FileUtil.copy(tmpPath, targetPath);
	}
}
