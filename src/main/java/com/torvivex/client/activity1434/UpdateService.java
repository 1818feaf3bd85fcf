/*
 * Runs the app-update flow as a started service. onStart reads an "op" extra: 1 checks for
 * updates, 2 downloads the APK, 3 posts a tap-to-update notice, 4 passes a Throwable to
 * CheckUpdateStatus.openNewApplication, and 5 calls PushService again. As the DownloadListener
 * given to CheckUpdateStatus, it drives one notification under UPDATE_ID: onPreDownload shows
 * progress, onDownloadSize advances it, onDownloaded turns it into an install tap, and onError
 * shows an error text. The fields nManager, notification, rView, pIntent and intent are shared
 * across these callbacks. updateLoadView, onDownloaded and onError therefore expect onPreDownload
 * or openUpdateNotification to have set them first.
 */
package com.torvivex.client.activity1434;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.Global;
import com.torvivex.client.listener.DownloadListener;
import com.torvivex.client.service.PushService;
import com.torvivex.client.update.CheckUpdateStatus;
import com.torvivex.client.util.LogUtil;

import java.io.File;

public class UpdateService extends Service implements DownloadListener {

	/**
	 * A fixed id, so every notify call below replaces the same notice rather than adding a new
	 * one.
	 */
	private static final int UPDATE_ID =  Global.UID + 123;
	private NotificationManager nManager = null;
	private Notification notification = null;
	private RemoteViews rView = null;
	private PendingIntent pIntent = null;
	private Intent intent = null;
	/**
	 * Shared flag: 1 while a download is in progress, 0 otherwise; ops 1, 2 and 3 are skipped
	 * while it is 1.
	 */
	public static int status = 0;
	private int prog = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static flag outlives a destroyed service in the same process, so it is reset on each
		// creation.
		status = 0;
		LogUtil.e("UpdateService---onCreate", "------------------onCreate--------------------------");
		// The database opened here is closed again in onDestroy.
		AppConfig.getInstance().openDB(this);
		PushService.getInstance().push(UpdateService.this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// getInt gives 0 when "op" is absent, and 0 matches no case.
				int op = bundle.getInt("op");
				switch (op) {
				case 0x1:{
					LogUtil.e("UpdateService---0x001", "------------------0x001--------------------------");
					if(status != 1)
						new CheckUpdateStatus(this, this).checkUpdate();
					break;
				}
				case 0x2:
					if(status != 1)
						new CheckUpdateStatus(this, this).downAPKFile();
					break;
				case 0x3: {
					if(status != 1)
						openUpdateNotification();
				}
					break;
				case 0x4:{
					LogUtil.e("UpdateService---0x004", "------------------0x004--------------------------");
					// A missing "Throwable" key yields null, which is passed on as is.
					Throwable ex = (Throwable) bundle.getSerializable("Throwable");
					new CheckUpdateStatus(this, this).openNewApplication(ex);
					break;
				}
				case 0x5:{
					LogUtil.e("UpdateService---0x005", "------------------0x005--------------------------");
					PushService.getInstance().push(UpdateService.this);
					break;
				}
					
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag so a later service instance is not blocked by a download that never
		// finished.
		status = 0;
		AppConfig.getInstance().closeDB();
	}

	@SuppressWarnings("deprecation")
	private void openUpdateNotification() {
		nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// AUTO_CANCEL removes the notice once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.bbsicon;
		rView = new RemoteViews(getPackageName(),R.layout.update_notification);
		intent = new Intent(this, UpdateService.class);
		// Tapping sends op 2 back to this service, which starts the APK download.
		intent.putExtra("op", 2);
		// All notices share request code 0 and so one PendingIntent: FLAG_UPDATE_CURRENT puts
		// this intent's "op" back into it.
		pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// This notice shows only the hint text, with the progress bar hidden.
		rView.setViewVisibility(R.id.load_pb, View.GONE);
		rView.setViewVisibility(R.id.load_hint, View.VISIBLE);
		rView.setTextViewText(R.id.load_hint,getString(R.string.update_tis_click_to_update));
		notification.contentView = rView;
		notification.contentIntent = pIntent;
		nManager.notify(UPDATE_ID, notification);
	}

	@SuppressWarnings("deprecation")
	private void updateLoadView(int progress) {
		// The maximum is fixed at 100, so progress is a whole percentage.
		rView.setProgressBar(R.id.load_pb, 100, progress, false);
		rView.setTextViewText(R.id.load_tv, progress + "%");
		notification.contentView = rView;
		notification.contentIntent = pIntent;
		nManager.notify(UPDATE_ID, notification);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onPreDownload() {
		status = 1;
		prog = 0;
		nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.bbsicon;
		rView = new RemoteViews(getPackageName(),R.layout.update_notification);
		intent = new Intent(this, UpdateService.class);
		// The shared PendingIntent may still carry the op 2 of the update notice, which onStart
		// skips while the download runs, so tapping during download does nothing.
		pIntent = PendingIntent.getService(this, 0, intent, 0);
		// Posts the notice at 0% straight away, before any size callback arrives.
		updateLoadView(0);
	}

	@Override
	public void onDownloadSize(long totalSize, long size) {
		status = 1;
		// The product is computed in long before dividing. For example, 3,000,000 of 12,000,000
		// bytes gives 300,000,000 / 12,000,000 = 25. A totalSize of 0 throws ArithmeticException.
		int progress = (int) (100L * size / totalSize);
		// The notice is reposted only when the whole percentage changes, which limits notify calls
		// to one per percent step.
		if (progress != prog) {
			updateLoadView(progress);
		}
		prog = progress;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onDownloaded(File file) {
		status = 0;
		prog = 0;
		rView.setViewVisibility(R.id.load_pb, View.GONE);
		rView.setViewVisibility(R.id.load_hint, View.VISIBLE);
		rView.setTextViewText(R.id.load_tv, "100%");
		rView.setTextViewText(R.id.load_hint, getString(R.string.load_apk_success));
		// The tap now opens the downloaded file with the APK MIME type, which hands it to the
		// system installer.
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentView = rView;
		notification.contentIntent = pIntent;
		nManager.notify(UPDATE_ID, notification);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onError() {
		status = 0;
		prog = 0;
		rView.setViewVisibility(R.id.load_pb, View.GONE);
		rView.setViewVisibility(R.id.load_hint, View.VISIBLE);
		rView.setTextViewText(R.id.load_hint, getString(R.string.load_apk_error));
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The PendingIntent is rebuilt from the intent field as last set, so the tap carries
		// whatever that intent holds.
		pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = rView;
		notification.contentIntent = pIntent;
		nManager.notify(UPDATE_ID, notification);
	}

	@Override
	public void onNeedUpdate() {
		// UpdateReceiver shows the dialog or this service's notice, depending on whether the app
		// is in front.
		Intent intent = new Intent(this, UpdateReceiver.class);
		intent.putExtra("action_id", 0x1001);
		sendBroadcast(intent);
	}

	@Override
	public void onOpenNewApplication() {
		LogUtil.e("UpdateService---onOpenNewApplication", "--------------onOpenNewApplication------------------");
		// UpdateReceiver answers 0x1002 by opening MainActivity with that id.
		Intent mIntent = new Intent(this,UpdateReceiver.class);
		mIntent.putExtra("action_id", 0x1002);
		sendBroadcast(mIntent);
	}
}
