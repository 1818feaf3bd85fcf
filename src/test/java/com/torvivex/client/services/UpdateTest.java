/*
 * Drives the app's self-update and crash handling end to end under Robolectric, against the
 * back-end that TestSupport.backEnd starts. Most tests first make the back-end announce a higher
 * version code and wait until the start-up answer is saved. They then follow the intents the app
 * hands to UpdateService, run that service by hand with each intent, and read the update
 * notification's remote views to check progress and the installer intent. The crash test calls the
 * default uncaught-exception handler directly and follows the restart it asks for. The last test
 * checks that a crash log survives a failed upload and is removed once the back-end takes it.
 */
package com.torvivex.client.services;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SetActivity;
import com.torvivex.client.activity1434.UpdateDialogActivity;
import com.torvivex.client.activity1434.UpdateService;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.Global;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.PushService;
import com.torvivex.client.service.StrartUpService;
import com.torvivex.client.util.SharedPreUtil;

/** Self-update (check, dialog, download, installer), the crash restart, and the log upload at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The back-end's store is read under its own lock. This field is replaced in the log test when
	 * the back-end is started again.
	 */
	private ForumServer server;
	/**
	 * The Robolectric application whose shadow records the services and activities the app starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// A fresh back-end for each test, with the theme reset and the database opened before any
		// activity or service is started.
		server = backEnd();
		SkinsTest.resetTheme();
		AppConfig.getInstance().openDB(context());
	}

	@After
	public void tearDown() {
		// Calls timerCancle on the push service after every test, so its timer is stopped before
		// the next test's back-end and database come up.
		PushService.getInstance().timerCancle();
	}

	/** The back-end offers a newer version, and the start-up answer has been saved. */
	private void newerVersion() {
		// The store is shared with the back-end's threads, so it is changed under its lock.
		synchronized (server.store) {
			server.store.data.version.put("versionCode", "1435");
		}
		// Start-up runs asynchronously. Polling until getNeekUpdate reads "true" makes sure the
		// saved answer already announces the update before any screen or service is started.
		StrartUpService.getInstance().startUp(context());
		waitFor(() -> "true".equals(SharedPreUtil.getUpdateData(context()).getNeekUpdate()));
	}

	/** The UpdateService start the app asked for last, or null when it asked none. */
	private Intent updateServiceStart() {
		// Drains the whole queue of started services and keeps the last one aimed at
		// UpdateService. Because the queue is emptied, a later call sees only the starts made
		// after this one.
		Intent i, found = null;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// Starts of other services leave found unchanged.
			found = UpdateService.class.getName().equals(i.getComponent().getClassName()) ? i : found;
		}
		return found;
	}

	/**
	 * Returns the posted notification whose remote view uses the update layout, or null when none
	 * is posted, as the test with update checks switched off expects.
	 */
	private Notification updateNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (n.contentView != null && n.contentView.getLayoutId() == R.layout.update_notification) {
				return n;
			}
		}
		return null;
	}

	private static View shown(Notification n) {
		// Applies the remote views to a throwaway parent, so their texts can be read like an
		// ordinary view tree.
		return n.contentView.apply(context(), new FrameLayout(context()));
	}

	/**
	 * The id must name a TextView in the tree, or the cast fails.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionAsksThenDownloadsWithProgressAndOpensTheInstaller() throws Exception {
		newerVersion();
		MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
		// Starting the main screen asks UpdateService for a check, with op 1.
		Intent check = updateServiceStart();
		assertEquals(1, check.getIntExtra("op", 0));
		// the app is in front: the receiver shows the dialog
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, MainActivity.class);
		// The shadow activity manager reports this one task as running, with MainActivity as its
		// base.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The controller is kept so that the download intent can later be delivered to the same
		// service instance.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
		// The dialog's start is not recorded at once after startCommand, so the test polls for it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateDialogActivity.class.getName(), ask.getComponent().getClassName());

		UpdateDialogActivity dialog = start(UpdateDialogActivity.class, ask);
		assertEquals("修复了一些问题", text(dialog.getWindow().getDecorView(), R.id.update_dialog_content));
		// OK finishes the dialog and asks the service to download, with op 2.
		dialog.findViewById(R.id.update_dialog_button_ok).performClick();
		assertTrue(dialog.isFinishing());
		Intent download = updateServiceStart();
		assertEquals(2, download.getIntExtra("op", 0));

		// started without running the main looper, so the download's progress can't overtake the first look
		service.get().onStartCommand(download, 0, 2);
		assertEquals("0%", text(shown(updateNotification()), R.id.load_tv));
		// Polls until the hint shows the success string. Only then is the percentage read, since
		// it keeps moving while the download runs.
		waitFor(() -> text(shown(updateNotification()), R.id.load_hint).equals(main.getString(R.string.load_apk_success)));
		View done = shown(updateNotification());
		assertEquals("100%", text(done, R.id.load_tv));
		File apk = new File(FileManager.getTorvivexSDFilePath(Global.APK_PATH, "torvivex.apk"));
		// The saved package must have exactly the size the start-up answer announced. For example,
		// a fileSize of "2048" needs a 2048-byte file.
		assertEquals(Long.parseLong(SharedPreUtil.getUpdateData(context()).getFileSize()), apk.length());

		// a tap on the notification starts the installer with the package
		updateNotification().contentIntent.send();
		Intent install = shadowOf(app).getNextStartedActivity();
		// The installer intent is ACTION_VIEW with the Android package MIME type and a path equal
		// to the saved file.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	/** The update notice starts the download; a tap on its progress notice starts no second one. */
	@Test
	public void aTapOnTheProgressNoticeStartsNoSecondDownload() throws Exception {
		newerVersion();
		// no back-end: the download runs (retrying) for a while before it fails
		ForumServer.stop();
		// Starting with op 3 posts the update notice. This one service instance also receives
		// every later start in the test.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
				new Intent(app, UpdateService.class).putExtra("op", 3)).create().startCommand(0, 1);
		// Clears whatever the op 3 start asked for, so the tap's own start is the one read next.
		updateServiceStart();
		// Tapping the update notice asks for a download with op 2.
		updateNotification().contentIntent.send();
		Intent download = updateServiceStart();
		assertEquals(2, download.getIntExtra("op", 0));
		service.withIntent(download).startCommand(0, 2);
		// The notification now shows the download's progress. Tapping it starts the service once
		// more.
		Notification progress = updateNotification();
		progress.contentIntent.send();
		service.withIntent(updateServiceStart()).startCommand(0, 3);
		// The same notification object is still the one posted, so the second start did not begin
		// another download.
		assertSame(progress, updateNotification());
		// With the back-end stopped, the retrying download ends by posting the error hint on that
		// same notification.
		waitFor(() -> text(shown(progress), R.id.load_hint).equals(app.getString(R.string.load_apk_error)));
	}

	@Test
	public void updateChecksOffMeansNothingIsAskedAtTheNextStart() throws Exception {
		newerVersion();
		SetActivity set = start(SetActivity.class, new Intent(context(), SetActivity.class));
		// Clicking auto_fresh switches update checks off and stores "false" under update_on_off.
		set.findViewById(R.id.auto_fresh).performClick();
		assertEquals("false", SharedPreUtil.getSetUpInfo(context(), "update_on_off"));
		start(MainActivity.class, new Intent(context(), MainActivity.class));
		// Half a second for the main screen, so that a check, had one been asked for, would
		// already be recorded.
		TestSupport.settle(500);
		assertNull(updateServiceStart());
		assertNull(updateNotification());
	}

	@Test
	public void aCrashRestartsOnTheMainScreenWithTheCrashDialogAndSendsItsLog() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Calling the installed default handler directly simulates a crash on the current thread
		// without throwing anything.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		// The handler kills the process, which ShadowProcess records, after it asks UpdateService
		// for op 4 with the throwable as a serializable extra.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent crash = updateServiceStart();
		assertEquals(4, crash.getIntExtra("op", 0));
		assertEquals("boom", ((Throwable) crash.getSerializableExtra("Throwable")).getMessage());

		// Running op 4 writes one log file to the log folder and then restarts MainActivity with
		// action_id 0x1002.
		Robolectric.buildService(UpdateService.class, crash).create().startCommand(0, 1);
		File logs = new File(FileManager.getTorvivexDataDirPath(Global.LOG_PATH));
		assertEquals(1, logs.listFiles().length);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(0x1002, restart.getIntExtra("action_id", 0));

		MainActivity main = start(MainActivity.class, restart);
		// The restarted main screen starts another activity, passing the uncaught-exception string
		// as a resource id in the message extra.
		Intent tell = shadowOf(main).getNextStartedActivity();
		assertEquals(R.string.uncaught_exception_tis, tell.getIntExtra("message", 0));
		// the restart asks no update, and sends the crash log, which is then deleted
		assertNull(updateServiceStart());
		// The upload runs in the background. The local file goes only after the back-end has taken
		// it, and the stored name starts with crash_.
		waitFor(() -> logs.listFiles().length == 0);
		synchronized (server.store) {
			assertEquals(1, server.store.logs.size());
			assertTrue(server.store.logs.get(0).startsWith("crash_"));
		}
		// The message intent is opened as UpdateDialogActivity, which shows the string for that
		// id. Its cancel button just finishes it.
		UpdateDialogActivity dialog = start(UpdateDialogActivity.class, tell);
		assertEquals(main.getString(R.string.uncaught_exception_tis), text(dialog.getWindow().getDecorView(), R.id.update_dialog_content));
		dialog.findViewById(R.id.update_dialog_button_cancle).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aLogTheBackEndDidNotTakeIsKeptForTheNextStart() throws Exception {
		File log = new File(FileManager.getTorvivexDataDirPath(Global.LOG_PATH), "crash_1.log");
		log.getParentFile().mkdirs();
		// createNewFile returns false if the file already exists, so this also checks that the log
		// folder starts without it.
		assertTrue(log.createNewFile());
		ForumServer.stop();
		// The back-end is stopped, so this upload cannot be taken.
		DataService.uploadLog(context());
		// the upload gives up after its retries (about two seconds)
		Thread.sleep(2500);
		assertTrue(log.exists());

		// A new back-end, stored in server so that the final assertion reads the store of the
		// instance that took the upload.
		server = backEnd();
		DataService.uploadLog(context());
		waitFor(() -> !log.exists());
		synchronized (server.store) {
			// Exactly one upload, named after the file.
			assertEquals(Collections.singletonList("crash_1.log"), server.store.logs);
		}
	}
}
