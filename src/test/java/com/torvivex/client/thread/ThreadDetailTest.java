/*
 * Opens the photo thread the way a board's thread list does and drives its screen: the paging
 * footer and the page-jump popup, the author-only switch, the text-size choice kept for the next
 * thread, favourites, and the pull-to-refresh header. The static helpers here are also used by the
 * picture and menu tests in this package. appStarted prepares storage and the database. open
 * starts the screen and waits until the first page has rows. posts, rows, footer and pullTip read
 * the list through its HeaderViewListAdapter, whose wrapped adapter holds the posts. Most steps
 * run asynchronously, so the tests poll a visible label before asserting.
 */
package com.torvivex.client.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.view.ThreadDetailListView;

/** Reading a thread page by page, "only the author" and the text size. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailTest {

	/** The photo thread: seven posts, three a page, with pictures, quotes and gifs. */
	static final String PHOTOS = TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=3";

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
		appStarted();
	}

	/** What the launcher does first on a phone with a card: the database and the cache folders. */
	static void appStarted() {
		// The storage state is set to mounted before createCacheFloder runs. The folders appear
		// asynchronously, so the wait ends once the tmp folder exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.getInstance().openDB(TestSupport.context());
		AppConfig.getInstance().createCacheFloder(TestSupport.context());
		TestSupport.waitFor(() -> new File(FileManager.getTorvivexSDDirPath("/tmp")).exists());
	}

	/** Opens a thread the way a board's thread list does, and waits for its first page. */
	static ThreadDetailActivity open(String url) {
		Intent intent = new Intent(TestSupport.context(), ThreadDetailActivity.class);
		intent.putExtra("urls", url);
		// The board name passed as plateName is what the title shows, as readsAThreadPageByPage
		// checks.
		intent.putExtra("plateName", "摄影天地");
		ThreadDetailActivity a = TestSupport.start(ThreadDetailActivity.class, intent);
		// posts returns null until the list has an adapter, so both checks are needed.
		TestSupport.waitFor(() -> posts(a) != null && posts(a).getCount() > 0);
		return a;
	}

	static ListAdapter posts(Activity a) {
		HeaderViewListAdapter hv = (HeaderViewListAdapter) list(a).getAdapter();
		// The list wraps the posts' adapter with its header and footer views. This returns null
		// before the first page is set.
		return hv == null ? null : hv.getWrappedAdapter();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.thread_detail_list);
	}

	/** Each row as the list draws it: its texts joined by "|". */
	static List<String> rows(Activity a) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < posts(a).getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(posts(a).getView(i, null, list(a)), sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// The separator goes only between texts, so an author row gives, for example,
			// "alice|…|1#". An empty TextView still adds a separator once something precedes it.
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The paging bar under the posts. */
	static View footer(Activity a) {
		HeaderViewListAdapter hv = (HeaderViewListAdapter) list(a).getAdapter();
		// The last position of the header adapter is the footer that holds the paging bar.
		return hv.getView(hv.getCount() - 1, null, list(a));
	}

	static String pageLabel(Activity a) {
		return ((TextView) footer(a).findViewById(R.id.page_number)).getText().toString();
	}

	static View popup() {
		// Returns the most recently recorded popup. After a second popup opens, the first is no
		// longer reachable through this.
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return win.getContentView();
	}

	static void jumpTo(Activity a, String page) {
		// The title tap opens the thread menu popup. Its page-to entry opens the jump popup, which
		// popup() then returns.
		a.findViewById(R.id.title_image).performClick();
		popup().findViewById(R.id.thread_page_to).performClick();
		View jump = popup();
		((EditText) jump.findViewById(R.id.page_num)).setText(page);
		jump.findViewById(R.id.page_ok).performClick();
	}

	@Test
	public void readsAThreadPageByPage() {
		ThreadDetailActivity a = open(PHOTOS);
		List<String> rows = rows(a);
		// The first row is an author row: the name first and the floor 1# last.
		assertTrue(rows.get(0).startsWith("alice|") && rows.get(0).endsWith("|1#"));
		assertTrue(rows.contains("湖边拍的。"));
		assertTrue(rows.contains("bob：真漂亮！"));
		// Seven posts at three a page give ceil(7 / 3) = 3 pages.
		assertEquals("1/3页", pageLabel(a));
		assertEquals("摄影天地", ((TextView) a.findViewById(R.id.title_image)).getText().toString());

		footer(a).findViewById(R.id.page_down).performClick();
		TestSupport.waitFor(() -> "2/3页".equals(pageLabel(a)));
		// Page 2 holds floors 4 to 6.
		assertTrue(String.join("", rows(a)).contains("4#"));

		jumpTo(a, "3");
		TestSupport.waitFor(() -> "3/3页".equals(pageLabel(a)));
		assertTrue(rows(a).get(0).endsWith("7#"));
		assertTrue(rows(a).contains("周末见。"));

		jumpTo(a, "4");
		// Page 4 is past the last page, so the screen only shows a toast and nothing is waited
		// for.
		assertEquals(a.getString(R.string.over_page), ShadowToast.getTextOfLatestToast());

		// the tip above a later page loads the page before it
		list(a).performItemClick(null, 3, 0);
		// Loading the page before page 3 moves the label back to 2/3 and puts floor 4# first.
		TestSupport.waitFor(() -> "2/3页".equals(pageLabel(a)));
		assertTrue(rows(a).get(0).endsWith("4#"));
	}

	@Test
	public void onlyTheAuthorThenAllAgain() {
		ThreadDetailActivity a = open(PHOTOS);
		// left_to_btn_right switches to the first author's posts only. These fill two pages, so
		// the label reads 1/2.
		a.findViewById(R.id.left_to_btn_right).performClick();
		TestSupport.waitFor(() -> "1/2页".equals(pageLabel(a)));
		for (int i = 0; i < posts(a).getCount(); i++) {
			ThreadDetailBean row = (ThreadDetailBean) posts(a).getItem(i);
			assertEquals("alice", row.getAuthor());
		}
		// A second tap shows all posts again. Row 4 of page one is then a bob row, which the
		// author-only pages do not have.
		a.findViewById(R.id.left_to_btn_right).performClick();
		TestSupport.waitFor(() -> "1/3页".equals(pageLabel(a)));
		assertTrue(rows(a).get(4).startsWith("bob|"));
	}

	@Test
	public void textSizeIsKeptForTheNextThread() {
		ThreadDetailActivity a = open(PHOTOS);
		a.findViewById(R.id.title_image).performClick();
		// The size is chosen in the thread menu popup. Finishing the screen means the next open
		// must read the kept choice.
		popup().findViewById(R.id.text_size_big).performClick();
		a.finish();

		ThreadDetailActivity next = open(TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=2");
		// Row 1 of thread 2 holds post content. Its text size must equal the content_h_ts
		// dimension, within 0.01.
		View text = posts(next).getView(1, null, list(next));
		assertEquals(next.getResources().getDimension(R.dimen.content_h_ts),
				((TextView) text.findViewById(R.id.content)).getTextSize(), 0.01);
	}

	@Test
	public void favouriteThenAlreadyAFavourite() {
		// Favourites are tried as a logged-in user.
		TestSupport.login("alice", "alice123");
		ThreadDetailActivity a = open(PHOTOS);
		String saved = a.getString(R.string.save_success);
		favourite(a);
		TestSupport.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// A second favourite of the same thread gets the back-end's duplicate message as the
		// toast.
		favourite(a);
		TestSupport.waitFor(() -> "抱歉，您已收藏，请勿重复收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A pull with no page to go back from (the failed refresh before cleared it) ends at once. */
	@Test
	public void pullWithNoPageEndsTheRefresh() throws Exception {
		ThreadDetailActivity a = open(PHOTOS);
		jumpTo(a, "3");
		TestSupport.waitFor(() -> "3/3页".equals(pageLabel(a)));
		// Stopping the back-end makes the first pull's load fail.
		ForumServer.stop();
		String refreshing = a.getString(R.string.refresh_ing);
		ThreadDetailListView l = (ThreadDetailListView) list(a);
		// The first pull shows the refreshing tip until its failed load ends.
		l.simulatePullToRefresh();
		assertEquals(refreshing, pullTip(a));
		TestSupport.waitFor(() -> !refreshing.equals(pullTip(a)));
		l.simulatePullToRefresh();
		// The second pull gets 200 ms, after which the tip must not read refreshing.
		TestSupport.settle(200);
		assertNotEquals(refreshing, pullTip(a));
	}

	/** The pull header's tip ("refreshing" while a refresh runs). */
	static String pullTip(Activity a) {
		HeaderViewListAdapter hv = (HeaderViewListAdapter) list(a).getAdapter();
		// Position 1 of the header adapter is the pull header whose tip is read.
		return ((TextView) hv.getView(1, null, list(a)).findViewById(R.id.head_tipsTextView)).getText().toString();
	}

	/** Opens the float menu and taps its favourite entry. */
	static void favourite(Activity a) {
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.float_menu_view);
		// The last child is the menu's main button that opens the entries. Child 1 is the
		// favourite entry.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		menu.getChildAt(1).performClick();
	}
}
