/*
 * Downloads theme packages as zip files into local storage and reports progress through a Handler.
 * The two methods differ only in the config key for the base address, the remote file suffix and
 * the local folder. Each one builds a listener and DownloadOptions inside an AsyncTaskWithHandler
 * callback and hands them to TorvivexDownload. Every message carries the theme name in obj: 4097
 * for progress with the percent in arg1, 4098 on completion and 4099 on failure.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.io.File;

public class SkinService {

	private Context mContext;
	
	public SkinService(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * For theme "blue" the remote name is skinPath + "blue_android.zip", and the file is saved as
	 * blue.zip under /theme/skin.
	 */
	public void downloadSkin(final Handler handler, final String theme){
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String address = TorvivexConfig.getTorvivexPath("skinPath");
				address += theme + "_android.zip";
				
				if(address != null && !"".equals(address)){
					String fPath = FileManager.getTorvivexSDFilePath("/theme/skin", theme + ".zip");
					File file = new File(fPath);
					// Creates any missing parent folders before the download writes there; the
					// result of mkdirs is not checked.
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					TorvivexDownloadListener downloadListener = new TorvivexDownloadListener() {
						
							// Holds per-download state, so progress is only reported when the
							// whole percent rises.
							int lastPercent = 0;
							@Override
							public void onDownloadStarted(String url) {
								
							}
							@Override
							public void onDownloadSize(String url, long total,
									long downLoaded) {
								int percent = 0;
								if (total > 0) {
									// The product is computed in long before the cast, so total
									// 2000 and downloaded 150 give 15000 / 2000 = 7. When total is
									// 0 or less the percent stays 0 and no message is sent.
									percent = (int) (100 * downLoaded / total);
								}
								// Repeated or lower readings send nothing, so each percent value
								// reaches the handler at most once and in rising order.
								if (percent > lastPercent) {
									lastPercent = percent;
									Message msg = handler.obtainMessage();
									msg.what = 4097;
									msg.obj = theme;
									msg.arg1 = lastPercent;
									msg.sendToTarget();
								}
							}
							// Start, cancel, pause and decode events send no message, so the
							// handler hears nothing in those cases.
							@Override
							public void onDownloadCancelled(String url) {
								
							}
							@Override
							public void onDecodeComplete(String url, File file) {
								
							}
							@Override
							public void onDownloadComplete(String url, File file) {
								Message msg = handler.obtainMessage();
								msg.what = 4098;
								msg.obj = theme;
								msg.sendToTarget();
							}
							@Override
							public void onDownloadFailed(String url,
									FailReason failReason) {
								Message msg = handler.obtainMessage();
								msg.what = 4099;
								msg.obj = theme;
								msg.sendToTarget();
							}
							@Override
							public void onDownloadPaused(String url) {
								
							}
					};
					DownloadOptions options = new DownloadOptions.Builder()
							.context(mContext).uri(address).fPath(fPath)
							.showProgress(true).build();
					// The listener is registered under the same address that was passed to uri.
					options.registerReceiver(address, downloadListener);
					TorvivexDownload.download(options);
				}else{
					handler.sendEmptyMessage(5);
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * Uses themePath, the suffix "_style.zip" and the folder /theme/style, and otherwise matches
	 * downloadSkin. Because the codes are the same, a handler can only tell a style download from
	 * a skin download by which call it made.
	 */
	public void downloadStyle(final Handler handler, final String theme){
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String address = TorvivexConfig.getTorvivexPath("themePath");
				address += theme + "_style.zip";
				
				if(address != null && !"".equals(address)){
					String fPath = FileManager.getTorvivexSDFilePath("/theme/style", theme + ".zip");
					File file = new File(fPath);
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					TorvivexDownloadListener downloadListener = new TorvivexDownloadListener() {
						
							int lastPercent = 0;
							@Override
							public void onDownloadStarted(String url) {
								
							}
							@Override
							public void onDownloadSize(String url, long total,
									long downLoaded) {
								int percent = 0;
								if (total > 0) {
									percent = (int) (100 * downLoaded / total);
								}
								if (percent > lastPercent) {
									lastPercent = percent;
									Message msg = handler.obtainMessage();
									msg.what = 4097;
									msg.obj = theme;
									msg.arg1 = lastPercent;
									msg.sendToTarget();
								}
							}
							@Override
							public void onDownloadCancelled(String url) {
								
							}
							@Override
							public void onDecodeComplete(String url, File file) {
								
							}
							@Override
							public void onDownloadComplete(String url, File file) {
								Message msg = handler.obtainMessage();
								msg.what = 4098;
								msg.obj = theme;
								msg.sendToTarget();
							}
							@Override
							public void onDownloadFailed(String url,
									FailReason failReason) {
								Message msg = handler.obtainMessage();
								msg.what = 4099;
								msg.obj = theme;
								msg.sendToTarget();
							}
							@Override
							public void onDownloadPaused(String url) {
								
							}
					};
					DownloadOptions options = new DownloadOptions.Builder()
							.context(mContext).uri(address).fPath(fPath)
							.showProgress(true).build();
					options.registerReceiver(address, downloadListener);
					TorvivexDownload.download(options);
				}else{
					handler.sendEmptyMessage(5);
				}
				return 0;
			}
		});
		task.execute(0);
	}
}
