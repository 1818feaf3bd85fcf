package com.torvivex.client.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.baidu.mapapi.BMapManager;
import com.torvivex.client.activity1434.UpdateService;
import com.torvivex.client.manager.FileManager;

/**
 * The app's Application (manifest android:name). Holds the map engine shared by the map screens,
 * and installs the crash handler: an uncaught exception starts UpdateService op 4 with the
 * Throwable (crash log, then restart) and ends the process.
 */
public class TorvivexApplication extends Application {

	/**
	 * Created and started by the first map screen that needs it.
	 */
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs before the handler is installed, so an exception thrown here goes to the
		// default handler, not to UpdateService.
		FileManager.init(this);
		// The application context outlives every screen, so the handler holds no activity.
		final Context context = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("op", 4);
				intent.putExtra("Throwable", ex);
				// This must come before killProcess. After that call nothing more runs in this
				// process.
				context.startService(intent);
				Process.killProcess(Process.myPid());
			}
		});
	}
}
