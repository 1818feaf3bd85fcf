/*
 * Callbacks for one download's lifecycle; DownloadOptions.sendBroadcast calls the one matching
 * each status on every registered listener.
 */
package com.torvivex.client.download;

import com.torvivex.client.image.browse.FailReason;

import java.io.File;

public interface TorvivexDownloadListener {
	
	/**
	 * 下载开始调用此监听
	 */
	public void onDownloadStarted(String downURL);

	/**
	 * 下载中调用此监听
	 */
	public void onDownloadSize(String downURL, long fLength,long dLength);
	
	/**
	 * 下载完成调用此监听
	 */
	public void onDownloadComplete(String downURL, File  file);
	
	/**
	 * Called for ONDECODECOMPLETE with the file; TorvivexDownload never sends that status.
	 */
	public void onDecodeComplete(String downURL, File  file);

	/**
	 * 下载暂停监听
	 */
	public void onDownloadPaused(String downURL);

	/**
	 * 下载取消监听
	 */
	public void onDownloadCancelled(String downURL);

	/**
	 * 下载失败调用此监听
	 */
	public void onDownloadFailed(String downURL, FailReason failReason);

}
