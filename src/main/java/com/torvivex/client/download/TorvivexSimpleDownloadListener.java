package com.torvivex.client.download;

import com.torvivex.client.image.browse.FailReason;

import java.io.File;

/**
* Listener whose methods do nothing.
*/
public class TorvivexSimpleDownloadListener implements TorvivexDownloadListener {

	/**
	 * Each callback is empty; subclass and override only the events needed.
	 */
	@Override
	public void onDownloadStarted(String downURL) {
		// Do nothing
	}
	
	@Override
	public void onDownloadSize(String downURL, long fLength,long dLength) {
		// Do nothing
	}

	@Override
	public void onDownloadComplete(String downURL, File file) {
		// Do nothing
	}

	@Override
	public void onDecodeComplete(String downURL, File file) {
		// Do nothing
	}
	
	@Override
	public void onDownloadPaused(String downURL) {
		// Do nothing
	}

	@Override
	public void onDownloadCancelled(String downURL) {
		// Do nothing
	}

	@Override
	public void onDownloadFailed(String downURL, FailReason failReason) {
		// Do nothing
	}
}
