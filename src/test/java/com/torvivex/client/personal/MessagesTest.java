/*
 * Robolectric tests cover the my-messages screen with its replies and notices tabs, the notice
 * screen, and the unread badge in the main screen's left menu. Each test logs in with
 * TestSupport.login before starting screens, except those that check the logged-out login hint.
 * tab finds a tab's list inside the ViewPager and waits for rows, and rows reads one TextView per
 * row through the adapter. The badge test has to open every notice through NoticeActivity before
 * it opens the main screen again.
 */
package com.torvivex.client.personal;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.login;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.next;
import static com.torvivex.client.TestSupport.settle;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.MyMsgActivity;
import com.torvivex.client.activity1434.NoticeActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.TorvivexConfig;

/** My messages (MyMsgActivity, from the left menu): replies to my threads, the notices, a notice, the menu's badge. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		backEnd();
		// the launcher's set-up opens the cache DB first (AppConfig.initConfig); the main screen uses it
		AppConfig.getInstance().openDB(context());
	}

	/** The list of a tab (0 replies, 1 notices), once it has rows. */
	static ListView tab(Activity a, int page) {
		// The ViewPager's child at the page index is taken as that tab's page. The notices test
		// waits for the replies tab before switching, and only then asks for page 1.
		ListView l = (ListView) ((android.support.v4.view.ViewPager) a.findViewById(R.id.my_msg_fling_view))
				.getChildAt(page).findViewById(R.id.base_list);
		// Returns only once rows exist, so it does not suit a tab that stays empty.
		waitFor(() -> l.getAdapter() != null && l.getCount() > 0);
		return l;
	}

	static List<String> rows(ListView l, int id) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			t.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString());
		}
		return t;
	}

	@Test
	public void repliesTabListsRepliesToMyThreadsAndOpensTheThread() {
		login("alice", "alice123");
		MyMsgActivity a = start(MyMsgActivity.class, new Intent());
		ListView replies = tab(a, 0);
		List<String> titles = rows(replies, R.id.my_msg_title);
		// Both of alice's threads have replies from bob. The test checks membership, not order.
		assertTrue(titles.toString(), titles.contains("回复帖子：摄影入门问题") && titles.contains("回复帖子：新人报到：喜欢摄影"));
		assertTrue(rows(replies, R.id.my_msg_person_name).stream().allMatch("bob"::equals));
		// The row's position is looked up by its title, so other replies may come before it.
		int i = titles.indexOf("回复帖子：摄影入门问题");
		replies.performItemClick(null, i, i);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("urls").endsWith("tid=7"));
	}

	@Test
	public void noticesTabListsNoticesAndOneOpensInNoticeActivity() throws Exception {
		login("alice", "alice123");
		MyMsgActivity a = start(MyMsgActivity.class, new Intent());
		tab(a, 0);
		// The notices tab is chosen with its radio button, which also makes my_msg_radio_child2
		// visible.
		a.findViewById(R.id.my_msg_notice).performClick();
		ListView notices = tab(a, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_msg_radio_child2).getVisibility());
		List<String> titles = rows(notices, R.id.my_msg_title);
		assertEquals("版规更新", titles.get(0));
		assertTrue(titles.contains("论坛客户端上线"));
		notices.performItemClick(null, 0, 0);
		// next returns the screen that the row click started; its content loads asynchronously,
		// hence the wait.
		Activity notice = next(a);
		assertEquals(NoticeActivity.class, notice.getClass());
		TextView content = (TextView) notice.findViewById(R.id.notice_content);
		waitFor(() -> content.getText().length() > 0);
		assertEquals("请大家发帖前阅读新版规。", content.getText().toString());
		assertEquals("版规更新", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("alice", ((TextView) notice.findViewById(R.id.notice_author)).getText().toString());
	}

	/** A logged-out user sees the notice's error line and the login link; after the login the notice shows, and the line goes. */
	@Test
	public void noticeShowsItsErrorThenTheNoticeAfterLogin() throws Exception {
		// Opened while logged out, the notice screen shows the load_layout error. The login hint
		// starts a login for a result, and returning RESULT_OK after logging in makes the screen
		// load the notice and hide the error.
		Activity notice = start(NoticeActivity.class, new Intent(context(), NoticeActivity.class)
				.putExtra("urls", TorvivexConfig.getWebUrl() + "forum.php?mod=announcement&id=2"));
		View error = notice.findViewById(R.id.load_layout);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		notice.findViewById(R.id.login_hint).performClick();
		Intent toLogin = shadowOf(notice).getNextStartedActivityForResult().intent;
		login("alice", "alice123");
		shadowOf(notice).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
		TextView content = (TextView) notice.findViewById(R.id.notice_content);
		waitFor(() -> content.getText().length() > 0);
		assertEquals(View.GONE, error.getVisibility());
	}

	/** The left menu's badge shows while a notice is unread, and goes once all are read. */
	@Test
	public void menuBadgeShowsUnreadNotices() throws Exception {
		login("alice", "alice123");
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> badge(main) == View.VISIBLE);

		MyMsgActivity a = start(MyMsgActivity.class, new Intent());
		a.findViewById(R.id.my_msg_notice).performClick();
		ListView notices = tab(a, 1);
		// Each notice is opened and waited on until its content shows, and only then is the badge
		// checked on a new main screen.
		for (int i = 0; i < notices.getCount(); i++) {
			notices.performItemClick(null, i, i);
			TextView content = (TextView) next(a).findViewById(R.id.notice_content);
			waitFor(() -> content.getText().length() > 0);
		}
		MainActivity again = start(MainActivity.class, new Intent());
		// The badge must exist and be GONE. settle then lets any late update run, and the badge
		// must still be GONE after it.
		waitFor(() -> badge(again) == View.GONE && again.findViewById(R.id.msg_count) != null);
		settle(1500);
		assertEquals(View.GONE, badge(again));
	}

	/** The badge's visibility in the left menu (the user swipes to it). */
	static int badge(Activity main) {
		((android.support.v4.view.ViewPager) main.findViewById(R.id.fling_view)).setCurrentItem(0);
		// A badge view that cannot be found counts as GONE.
		View badge = main.findViewById(R.id.msg_count);
		return badge == null ? View.GONE : badge.getVisibility();
	}

	@Test
	public void loggedOutUsersAreAskedToLogIn() {
		// Logged out, the screen shows the hint, and its click starts LoginActivity for a result.
		MyMsgActivity a = start(MyMsgActivity.class, new Intent());
		View hint = a.findViewById(R.id.login_hint);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		hint.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
