package com.torvivex.client.listener;

import java.io.File;

/**
 * Callbacks of CheckUpdateStatus: whether an update is due, the APK download, and the restart
 * after a crash. onPreDownload always comes before the other download callbacks.
 */
public interface DownloadListener {

	void onPreDownload();

	/**
	 * Called again and again while the download runs, always on the main thread.
	 */
	void onDownloadSize(long totalSize, long size);

	void onDownloaded(File file);

	void onError();

	void onNeedUpdate();

	void onOpenNewApplication();
}
