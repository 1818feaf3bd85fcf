/*
 * Exercises push notifications from the network event to the opened thread. networkComes sends a
 * connectivity broadcast, checks that the receiver asks for UpdateService with the expected op
 * extra, and builds that service. poll then runs one PushTask round on that service by hand and
 * returns the texts of the notifications posted in that round, sorted. Because poll clears the
 * NotificationManager first, each poll shows only what its own round posted. tearDown cancels the
 * PushService timer that starting the service began, so it does not run on past the test.
 */
package com.torvivex.client.services;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.backend.ForumStore;
import com.torvivex.client.activity1434.ConnectivityReceiver;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SetActivity;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.activity1434.UpdateService;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.service.PushService;
import com.torvivex.client.task.PushTask;

/** Push: the network comes, the two channels are polled, each new item is shown once and opens its thread. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Kept so a test can add a push item to the back-end's store under its lock.
	 */
	private ForumServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		server = backEnd();
		// Clears the theme singletons that earlier tests in the same process may have left.
		SkinsTest.resetTheme();
		AppConfig.getInstance().openDB(context());
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// Stops the polling timer started when networkComes built the service.
		PushService.getInstance().timerCancle();
	}

	/** The network comes: the receiver starts the service, which starts polling; then one round of the poll. */
	private Service networkComes() {
		// The receiver is called directly with the connectivity action; the service start it
		// requests is then read from the application's shadow.
		new ConnectivityReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals(5, start.getIntExtra("op", 0));
		// create and startCommand run the service's start path. The built instance is returned so
		// that PushTask can be given the same service.
		return Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
	}

	/** One round of the poll (the timer's task, run now), then the notifications it posted, by their text. */
	private List<String> poll(Service service) {
		// Clearing first leaves getAllNotifications holding only this round's items.
		nm.cancelAll();
		// run is called on this thread, so one round happens now instead of on a timer tick; null
		// and zero go in for the remaining arguments.
		new PushTask(service, null, null, 0, 0).run();
		// Runs whatever the task posted to the main thread before the notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// The text sits in the custom RemoteViews, so they are inflated into a throwaway
			// FrameLayout and the content view is read from that.
			shown.add(((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.content)).getText().toString());
		}
		// Sorting makes the result independent of posting order, so it can be compared with a
		// fixed list.
		Collections.sort(shown);
		return shown;
	}

	private Notification posted(String title) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			TextView content = (TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.content);
			if (title.equals(content.getText().toString())) {
				return n;
			}
		}
		// No notification with that text fails the test here, instead of returning null to the
		// caller.
		throw new AssertionError("no notification " + title);
	}

	@Test
	public void eachNewItemIsShownOnceAndOpensItsThread() throws Exception {
		Service service = networkComes();
		// One item comes from each channel: the app's own item and the forum's thread item.
		assertEquals(Arrays.asList("晒晒我的照片", "论坛网页版上线了"), poll(service));
		// The app-channel item opens the web address with ACTION_VIEW, while the forum item opens
		// ThreadDetailActivity marked with action push.
		Intent web = shadowOf(posted("论坛网页版上线了").contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(TorvivexConfig.getWebUrl(), web.getDataString());

		posted("晒晒我的照片").contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("push", open.getStringExtra("action"));
		ThreadDetailActivity thread = start(ThreadDetailActivity.class, open);
		// Waits until the thread opened from the push has loaded its rows.
		waitFor(() -> SettingsTest.rows(thread) != null && SettingsTest.rows(thread).getCount() > 0);
		// Back goes to the main screen and leaves no thread under it
		thread.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
		assertTrue(thread.isFinishing());

		// the same items are not shown again; a new one is
		assertEquals(Collections.emptyList(), poll(service));
		// A new item on the push channel for tid 2; its notification must open that thread through
		// the urls extra.
		ForumStore.Push next = new ForumStore.Push();
		next.channel = "push";
		next.remark = "forum-2";
		next.pushType = "1";
		next.title = "今天天气不错";
		next.tid = "2";
		synchronized (server.store) {
			server.store.data.pushes.add(next);
		}
		assertEquals(Collections.singletonList("今天天气不错"), poll(service));
		assertTrue(shadowOf(posted("今天天气不错").contentIntent).getSavedIntent().getStringExtra("urls").endsWith("tid=2"));
	}

	@Test
	public void pushOffPollsOnlyTheAppsOwnChannel() throws Exception {
		SetActivity set = start(SetActivity.class, new Intent(context(), SetActivity.class));
		// The click turns push off, before the service is started.
		set.findViewById(R.id.push_on_off).performClick();
		Service service = networkComes();
		assertEquals(Collections.singletonList("论坛网页版上线了"), poll(service));
		// on again: the forum's channel too
		set.findViewById(R.id.push_on_off).performClick();
		// Only the forum item appears: its channel is polled again, and the app item was already
		// shown in the previous round.
		assertEquals(Collections.singletonList("晒晒我的照片"), poll(service));
	}
}
