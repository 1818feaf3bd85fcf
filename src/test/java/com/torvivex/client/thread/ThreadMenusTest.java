/*
 * Opens the photo thread with ThreadDetailTest's helpers and checks the screen's menus and
 * buttons: the board path popup, the float menu's share, back-to-top and home entries, the ad
 * gallery, an author's avatar, and the two reply buttons. floatMenu opens the float menu through
 * its last child, then taps an entry by child index. authorRow finds an author row by counting
 * rows of item type 0. Started screens are read from the Robolectric shadow of the thread
 * activity. assertReply checks the request code and extras before it starts the reply screen and
 * reads its title.
 */
package com.torvivex.client.thread;

import static com.torvivex.client.thread.ThreadDetailTest.list;
import static com.torvivex.client.thread.ThreadDetailTest.open;
import static com.torvivex.client.thread.ThreadDetailTest.popup;
import static com.torvivex.client.thread.ThreadDetailTest.posts;
import static com.torvivex.client.thread.ThreadDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ReplyCommentActivity;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.activity1434.UserInfoActivity;
import com.torvivex.client.adapter.AdGalleryAdapter;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.view.AdGallery;

/** The thread screen's menus: its board path, the float menu, the ad gallery, avatars and reply buttons. */
@RunWith(RobolectricTestRunner.class)
public class ThreadMenusTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
		ThreadDetailTest.appStarted();
	}

	/** Taps the float menu's main button, then the entry at the index. */
	static void floatMenu(Activity a, int index) {
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.float_menu_view);
		// The last child is the main button that opens the menu. The index counts from the first
		// child.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.getChildAt(index).performClick();
	}

	/** The list row of the n-th author (0 based). */
	static View authorRow(ThreadDetailActivity a, int n) {
		for (int i = 0; i < posts(a).getCount(); i++) {
			// n is counted down only on author rows, so n = 1 returns the second author row, bob's
			// in the photo thread. The && keeps other rows from using up the count.
			if (((ThreadDetailBean) posts(a).getItem(i)).getItemType() == 0 && n-- == 0) {
				return posts(a).getView(i, null, list(a));
			}
		}
		// Fails the test when the current page has fewer than n + 1 author rows.
		throw new AssertionError("no author row");
	}

	@Test
	public void boardPathPopup() {
		ThreadDetailActivity a = open(ThreadDetailTest.PHOTOS);
		a.findViewById(R.id.title_image).performClick();
		popup().findViewById(R.id.thread_track).performClick();
		View track = popup().findViewById(R.id.thread_track_contain);
		StringBuilder sb = new StringBuilder();
		texts(track, sb);
		// The path is the home entry, then the board name passed as plateName, joined by texts'
		// "|".
		assertEquals("首页|摄影天地", sb.toString());
		// Tapping the path closes the popup.
		track.performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void floatMenuHomeShareAndTop() throws Exception {
		ThreadDetailActivity a = open(ThreadDetailTest.PHOTOS);
		floatMenu(a, 2);
		// The share goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the thread title, a newline, and the thread URL.
		assertEquals("晒晒我的照片\n" + ThreadDetailTest.PHOTOS, send.getStringExtra(Intent.EXTRA_TEXT));

		// Scrolling past the last post takes the title row off the screen before back-to-top is
		// tried.
		list(a).setSelection(posts(a).getCount());
		TestSupport.settle(200);
		View title = list(a).findViewById(R.id.postlist_top);
		assertFalse(title.isShown());
		floatMenu(a, 3);
		TestSupport.settle(200);
		// the thread's title is on the screen again
		assertTrue(title.isShown());

		floatMenu(a, 0);
		// Home starts MainActivity with fromDetail set to personalCenter.
		Activity home = TestSupport.next(a);
		assertEquals(MainActivity.class, home.getClass());
		assertEquals("personalCenter", home.getIntent().getStringExtra("fromDetail"));
	}

	@Test
	public void adGalleryOpensTheAd() {
		ThreadDetailActivity a = open(ThreadDetailTest.PHOTOS);
		AdGallery gallery = (AdGallery) a.findViewById(R.id.ad_gallery);
		// The gallery becomes visible only once the ads have arrived, hence the wait.
		TestSupport.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The ad links to the photo thread itself and is opened with ACTION_VIEW.
		assertEquals(TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=3", browse.getDataString());
	}

	/** The gallery goes round its one ad at every position; an ad without a link opens nothing. */
	@Test
	public void adGalleryWrapsRoundAndAnAdWithoutLinkOpensNothing() {
		ThreadDetailActivity a = open(ThreadDetailTest.PHOTOS);
		AdGallery gallery = (AdGallery) a.findViewById(R.id.ad_gallery);
		TestSupport.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		AdGalleryAdapter ads = (AdGalleryAdapter) gallery.getAdapter();
		// getDataSize is one past the last ad, yet a view must still come back. With one ad, that
		// position maps back to ad 0.
		assertNotNull(ads.getView(ads.getDataSize(), null, gallery));

		// Replaces the ads with one that has an id and a title but no link.
		ads.notifyData(java.util.Arrays.asList(JsonUtil.parseJson2Object("{\"adID\":\"9\",\"adTitle\":\"开业\"}", AdBean.class)));
		// checkActivities(true) makes starting an intent that no activity resolves throw, so an
		// attempt to open something would show up.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void avatarOpensTheProfile() throws Exception {
		TestSupport.login("alice", "alice123");
		ThreadDetailActivity a = open(ThreadDetailTest.PHOTOS);
		// Author row 1 is bob's, and the profile must show his name once it has loaded.
		authorRow(a, 1).findViewById(R.id.personal_pic).performClick();
		Activity profile = TestSupport.next(a);
		assertEquals(UserInfoActivity.class, profile.getClass());
		TestSupport.waitFor(() -> "bob".equals(((TextView) profile.findViewById(R.id.user_name)).getText().toString()));
	}

	@Test
	public void replyButtonsOpenTheReplyScreen() {
		ThreadDetailActivity a = open(ThreadDetailTest.PHOTOS);
		// btn_right replies to the thread's host. The reply icon on an author row quotes that post
		// through repquote.
		a.findViewById(R.id.btn_right).performClick();
		assertReply(a, "host", "tid=3", R.string.reply_host_title);
		authorRow(a, 1).findViewById(R.id.thread_reply_icon).performClick();
		assertReply(a, "appoint", "tid=3&repquote=", R.string.reply_comment_title);
	}

	/** The reply screen was asked for with request 317 and the given extras, and shows its title. */
	static void assertReply(Activity a, String floorInfo, String urlPart, int title) {
		// Consumes the next intent started for a result, so each assertReply needs a start of its
		// own.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(317, started.requestCode);
		assertEquals(floorInfo, started.intent.getStringExtra("floor_info"));
		assertTrue(started.intent.getStringExtra("replyUrl").contains(urlPart));
		Activity reply = TestSupport.start(ReplyCommentActivity.class, started.intent);
		assertEquals(a.getString(title), ((TextView) reply.findViewById(R.id.title_text)).getText().toString());
	}
}
