package com.torvivex.client.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexSimpleDownloadListener;
import com.torvivex.client.listener.DownloadListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The self-update steps UpdateService runs: checking the update data saved at start-up,
 * downloading the APK, and the restart after a crash. Results go to the DownloadListener on the
 * main thread.
 */
public class CheckUpdateStatus {

	private Context mContext;
	private DownloadListener mListener;
	/**
	 * Bound to the main looper, so listener calls reach the UI thread whatever thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CheckUpdateStatus(Context context, DownloadListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Calls onNeedUpdate when the start-up data flagged an update ("neekUpdate" "true") to a
	 * version other than the installed one.
	 */
	public void checkUpdate() {
		UpdateBean update = SharedPreUtil.getUpdateData(mContext);
		// Compared as a decimal string, so any difference, higher or lower, asks for an update.
		String installed = String.valueOf(AppInfoUtil.getVersionCode(mContext));
		if ("true".equals(update.getNeekUpdate()) && !installed.equals(update.getVersionCode())) {
			mListener.onNeedUpdate();
		}
	}

	/**
	 * Downloads the APK (updateUrl) to the SD apk folder as fileName, off the main thread:
	 * onPreDownload, then onDownloadSize while it runs, then onDownloaded or onError.
	 */
	public void downAPKFile() {
		final UpdateBean update = SharedPreUtil.getUpdateData(mContext);
		// Called on the caller's thread before the task starts, so it precedes every other
		// download callback.
		mListener.onPreDownload();
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				File file = null;
				try {
					String fPath = FileManager.getTorvivexSDFilePath(Global.APK_PATH, update.getFileName());
					// The apk folder must exist before the download writes to fPath.
					new File(fPath).getParentFile().mkdirs();
					DownloadOptions options = new DownloadOptions.Builder().context(mContext)
							.uri(update.getUpdateUrl()).fPath(fPath).build();
					options.registerReceiver(fPath, new TorvivexSimpleDownloadListener() {
						@Override
						public void onDownloadSize(String url, final long total, final long size) {
							// Progress arrives on the download thread and is moved to the main
							// thread here.
							mHandler.post(new Runnable() {
								public void run() {
									mListener.onDownloadSize(total, size);
								}
							});
						}
					});
					file = TorvivexDownload.download(options);
				} finally {
					final File apk = file;
					mHandler.post(new Runnable() {
						public void run() {
							if (apk != null) {
								mListener.onDownloaded(apk);
							} else {
								mListener.onError();
							}
						}
					});
				}
				// Not reached when the download throws.
				return 0;
			}
		});
		task.execute(0);
	}

	/**
	 * After a crash: writes the stack trace to the log folder (uploaded on the next start), then
	 * calls onOpenNewApplication so the app starts again.
	 */
	public void openNewApplication(Throwable ex) {
		if (ex != null) {
			// With a null throwable, the app restarts without writing a log.
			writeCrashLog(ex);
		}
		// Runs after the log is fully written, so the file exists before the restart.
		mListener.onOpenNewApplication();
	}

	private void writeCrashLog(Throwable ex) {
		File dir = new File(FileManager.getTorvivexDataDirPath(Global.LOG_PATH));
		dir.mkdirs();
		PrintWriter writer = null;
		try {
			// The millisecond time in the name keeps logs of separate crashes apart.
			writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(writer);
		} catch (IOException e) {
			// A failed write is only printed; the restart still happens.
			e.printStackTrace();
		} finally {
			if (writer != null) {
				// Closing also flushes the trace to the file.
				writer.close();
			}
		}
	}
}
