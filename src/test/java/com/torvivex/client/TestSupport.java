package com.torvivex.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.VcodeService;

/** Shared test helpers: the stand-in back-end, starting screens, and waiting for their tasks. */
public final class TestSupport {

	private TestSupport() {
	}

	/** A stand-in back-end with a fresh store, and a device whose card is in. */
	public static ForumServer backEnd() throws Exception {
		// Screens that check for a card will find one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stopped first so every test starts from an empty store.
		ForumServer.stop();
		return ForumServer.start();
	}

	/** The named field of o, private or not (the stand-in back-end's store keeps most of its data so). */
	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared in o's own class, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (its clock in 50 ms steps) and the background tasks until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// The limit is 15 s of real time, not of looper time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Advancing the looper clock runs posted and delayed messages; the sleep gives
			// background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever the last step posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens and their tasks run for the given time of the main looper's clock. */
	public static void settle(long millis) {
		// Looper time goes in 50 ms steps, so 120 gives three steps, or 150 ms.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one started last, or returns null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws Exception {
		// Taking the intent removes it, so a second call sees the one started before it, if any.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Logs in through the app's own login service (form first, then the login), as the login screen does. */
	public static void login(String user, String password) {
		final List<Integer> seen = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		new VcodeService(context()).getData(handler);
		// Any of 4, 5 or 7 ends the form step.
		waitFor(() -> seen.contains(4) || seen.contains(5) || seen.contains(7));
		seen.clear();
		new LoginService(context()).login(handler, user, password, null, true, "0", "");
		// 3 ends the login; 9 among the messages means it succeeded.
		waitFor(() -> seen.contains(3));
		assertTrue("login refused", seen.contains(9));
	}
}
