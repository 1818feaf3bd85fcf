/*
 * Covers daily sign-in against the test back-end, whose store field signPlugin selects the form
 * the forum offers. Left as it is, it gives the mood-and-words form; "ljdaka" gives a one-tap
 * punch card, and null gives none. Each test logs in first. open then starts SignActivity and
 * waits for the filled info text and the hidden loading layout, and toastAfterSend clears old
 * toasts, taps send and returns the next toast. A second open within the same test sees the
 * sign-in made earlier.
 */
package com.torvivex.client.personal;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.login;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SignActivity;
import com.torvivex.client.config.AppConfig;

/** Daily sign-in (SignActivity, from the left menu once logged in): both plugins, the words rule, once a day. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	/**
	 * Kept so a test can change the store's signPlugin before logging in.
	 */
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = backEnd();
		// the launcher's set-up opens the cache DB first (AppConfig.initConfig); the main screen uses it
		AppConfig.getInstance().openDB(RuntimeEnvironment.getApplication());
	}

	static SignActivity open() {
		SignActivity a = start(SignActivity.class, new Intent());
		TextView info = (TextView) a.findViewById(R.id.sign_info);
		// Both conditions are awaited so that no assertion reads the screen while it is still
		// loading.
		waitFor(() -> info.getText().length() > 0 && a.findViewById(R.id.load_layout).getVisibility() == View.GONE);
		return a;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toastAfterSend(Activity a) {
		// Without the reset, the wait below could be met by a toast left from an earlier step.
		ShadowToast.reset();
		a.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void moodAndWordsSignInOnceADay() {
		login("alice", "alice123");
		SignActivity a = open();
		assertTrue(text(a, R.id.sign_info).contains("您今天还没有签到"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sign_layout).getVisibility());
		// the first fast reply is filled in; the popup offers the others
		EditText words = (EditText) a.findViewById(R.id.today_say_word);
		// The first of the three quick replies is filled in before the user picks one.
		assertEquals("今天天气真好", words.getText().toString());
		a.findViewById(R.id.today_say_word_more).performClick();
		PopupWindow pop = popup();
		ListView replies = (ListView) pop.getContentView().findViewById(R.id.sign_pattern_list);
		assertEquals(3, replies.getCount());
		// Position 2 is the third reply, which replaces the words in the field.
		replies.performItemClick(null, 2, 2);
		assertEquals("每天都要开心", words.getText().toString());
		// a mood other than the first
		GridView moods = (GridView) a.findViewById(R.id.sign_grid);
		assertEquals(3, moods.getCount());
		// Index 1 picks the second of the three moods.
		moods.performItemClick(moods.getChildAt(1), 1, 1);

		assertEquals(a.getString(R.string.sign_in_succces), toastAfterSend(a));
		waitFor(() -> a.findViewById(R.id.sign_flag).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.sign_info).contains("上次签到：") && text(a, R.id.sign_info).contains("每天都要开心"));
		// Sending again on the same visit gives the signed message instead of a second sign-in.
		assertEquals(a.getString(R.string.signed), toastAfterSend(a));

		// a second visit the same day: already signed; the left menu shows it too
		SignActivity again = open();
		assertEquals(View.VISIBLE, again.findViewById(R.id.sign_flag).getVisibility());
		assertEquals(again.getString(R.string.signed), toastAfterSend(again));
		MainActivity main = start(MainActivity.class, new Intent());
		// the user swipes to the left menu
		((android.support.v4.view.ViewPager) main.findViewById(R.id.fling_view)).setCurrentItem(0);
		waitFor(() -> main.findViewById(R.id.use_sign) != null);
		assertEquals(main.getString(R.string.use_signed), text(main, R.id.use_sign));
	}

	@Test
	public void wordsShorterThanThreeAreRefused() {
		login("alice", "alice123");
		SignActivity a = open();
		((EditText) a.findViewById(R.id.today_say_word)).setText("好的");
		assertEquals(a.getString(R.string.please_input_wrod), toastAfterSend(a));
		// The refusal leaves the signed flag hidden, and a fresh visit still reports no sign-in
		// today.
		assertEquals(View.GONE, a.findViewById(R.id.sign_flag).getVisibility());
		assertTrue(text(open(), R.id.sign_info).contains("您今天还没有签到"));
	}

	@Test
	public void punchCardSignsInWithOneTap() {
		// With the punch-card plugin the mood-and-words layout stays hidden and send signs in
		// directly.
		server.store.signPlugin = "ljdaka";
		login("alice", "alice123");
		SignActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.sign_layout).getVisibility());
		assertEquals(a.getString(R.string.sign_in_succces), toastAfterSend(a));
		waitFor(() -> a.findViewById(R.id.sign_flag).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.sign_info).contains("您今天已经签到过了"));
	}

	/** A forum without a sign-in plugin says so, and the button only repeats it. */
	@Test
	public void forumWithoutSignInSaysSo() {
		// With no plugin, open is not used; the test waits for the dialog popup instead.
		server.store.signPlugin = null;
		login("alice", "alice123");
		SignActivity a = start(SignActivity.class, new Intent());
		waitFor(() -> popup() != null);
		View dialog = popup().getContentView();
		assertEquals(a.getString(R.string.no_sign_function_yet),
				((TextView) dialog.findViewById(R.id.btn1_dialog_content)).getText().toString());
		assertEquals(a.getString(R.string.no_sign_function_yet), toastAfterSend(a));
	}
}
