/*
 * Drives a board's thread screen against a fresh test back-end. Each test starts PostsListActivity
 * with a forumdisplay URL and a title, waits for rows, then works through the ListView's adapter
 * and its load-more footer. The static helpers take positions that count thread rows only, and add
 * the list's header count before they reach the adapter. The cache DB must be opened in setUp
 * before any screen starts, because tapping a thread writes a read mark through ForumDBService and
 * later checks and visits read it back.
 */
package com.torvivex.client.reading;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.backend.ForumStore;
import com.torvivex.client.activity1434.PostMsgActivity;
import com.torvivex.client.activity1434.PostsListActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.view.PullToRefreshPostsListView;

/** A board's thread list (PostsListActivity, as the boards tab opens it): pages, marks, reading a thread. */
@RunWith(RobolectricTestRunner.class)
public class ThreadListTest {

	/**
	 * Kept so a test can change the back-end's store, under its lock, before it opens a screen.
	 */
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh back-end for each test keeps every board's pages at their seeded counts.
		server = backEnd();
		// the launcher's set-up opens the cache DB first (AppConfig.initConfig)
		AppConfig.getInstance().openDB(context());
	}

	/**
	 * Builds the intent the boards tab would send and returns only once the first page has at
	 * least one row. A board that yields no threads never meets this wait, so the empty-board test
	 * starts its screen by hand.
	 */
	static Activity openBoard(String fid, String title) {
		Intent intent = new Intent(context(), PostsListActivity.class);
		intent.putExtra("url", TorvivexConfig.getWebUrl() + "forum.php?mod=forumdisplay&fid=" + fid);
		intent.putExtra("title", title);
		Activity a = start(PostsListActivity.class, intent);
		waitFor(() -> rows(a) > 0);
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.posts_listview);
	}

	/** Thread rows shown (headers and the footer left out). */
	static int rows(Activity a) {
		ListView l = list(a);
		// With no adapter yet, the first page has not arrived and the count is zero. Otherwise
		// header and footer views are taken off: for example, 3 threads with one header and one
		// footer give a count of 5, less 2, which is 3 rows.
		return l.getAdapter() == null ? 0 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The row view of thread i, as the list draws it. */
	static View row(Activity a, int i) {
		ListView l = list(a);
		// A null convert view makes the adapter build a new row from its data, so checks see the
		// current state rather than a view drawn before a tap.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static String title(Activity a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.post_title)).getText().toString();
	}

	static String footer(Activity a) {
		// The footer's text tells the load state apart: more_data, load_more or load_over.
		return ((TextView) list(a).findViewById(R.id.load_more)).getText().toString();
	}

	static void loadMore(Activity a) {
		((View) list(a).findViewById(R.id.load_more).getParent()).performClick();
		// Clicks the footer's parent, which is the clickable item, and waits until the text is no
		// longer more_data, so the page request has been handled.
		waitFor(() -> !footer(a).equals(a.getString(R.string.more_data)));
	}

	@Test
	public void pagesLoadUntilTheBackEndHasNoMore() {
		Activity a = openBoard("2", "灌水乐园");
		// Each load adds up to three threads: 3, then 6, then 7 once the last page holds one. A
		// fourth load adds none and the footer turns to load_over.
		assertEquals(3, rows(a));
		assertEquals("今天天气不错", title(a, 0));
		loadMore(a);
		assertEquals(6, rows(a));
		loadMore(a);
		assertEquals(7, rows(a));
		assertEquals("晚饭吃什么", title(a, 6));
		loadMore(a);
		assertEquals(7, rows(a));
		assertEquals(a.getString(R.string.load_over), footer(a));
		// pulling down starts again from the first page
		((PullToRefreshPostsListView) list(a)).simulatePullToRefresh();
		// A pull-to-refresh drops the loaded pages and shows only the first three rows again, with
		// the footer back to load_more.
		waitFor(() -> rows(a) == 3);
		assertEquals(a.getString(R.string.load_more), footer(a));

		// a second board: its local top thread first (marked), pictures marked, two pages
		Activity b = openBoard("3", "摄影天地");
		// In the second board, row 0 is the top thread, shown with top_flag and without got_pic,
		// and row 1 carries got_pic.
		assertTrue(title(b, 0).endsWith("【置顶】摄影版版规"));
		assertEquals(View.VISIBLE, row(b, 0).findViewById(R.id.top_flag).getVisibility());
		assertEquals(View.VISIBLE, row(b, 1).findViewById(R.id.got_pic).getVisibility());
		assertEquals(View.GONE, row(b, 0).findViewById(R.id.got_pic).getVisibility());
		loadMore(b);
		// This board reaches its end after two loads: 5 rows, and then the load_over footer.
		assertEquals(5, rows(b));
		loadMore(b);
		assertEquals(b.getString(R.string.load_over), footer(b));
	}

	@Test
	public void tappingAThreadOpensItAndMarksItRead() {
		Activity a = openBoard("2", "灌水乐园");
		ListView l = list(a);
		// performItemClick takes an adapter position, so the header count is added to reach thread
		// row 1.
		int pos = l.getHeaderViewsCount() + 1;
		l.performItemClick(row(a, 1), pos, pos);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The thread URL passed as urls is also the key the read mark is stored under, as the
		// queryData check below shows.
		String url = detail.getStringExtra("urls");
		assertTrue(url.endsWith("tid=4"));
		assertEquals("灌水乐园", detail.getStringExtra("plateName"));
		int read = a.getResources().getColor(R.color.post_title_click);
		// The row is built anew after the tap and still shows the read colour, so the mark is held
		// in the adapter's data and not only in the tapped view.
		assertEquals(read, ((TextView) row(a, 1).findViewById(R.id.post_title)).getCurrentTextColor());
		assertNotNull(ForumDBService.queryData(url));

		// the new-thread button opens the new-thread screen with the board's form address
		a.findViewById(R.id.btn_right).performClick();
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(PostMsgActivity.class.getName(), post.getComponent().getClassName());
		// The new-thread form address is built from the board's fid, which here is 2.
		assertTrue(post.getStringExtra("postdatainfo").endsWith("action=newthread&fid=2"));

		// marked on the next visit too
		Activity again = openBoard("2", "灌水乐园");
		// A new screen for the same board reads the mark back from the cache DB.
		assertEquals(read, ((TextView) row(again, 1).findViewById(R.id.post_title)).getCurrentTextColor());
	}

	/** A board without threads yet says so, and pulling it down shows it empty. */
	@Test
	public void emptyBoardRefreshesToAnEmptyList() {
		// Board 5 is added to the second group with no threads. The lock is held because the
		// server's threads read the same store.
		ForumStore.Forum empty = new ForumStore.Forum();
		empty.fid = "5";
		empty.title = "数码产品";
		synchronized (server.store) {
			server.store.data.groups.get(1).forums.add(empty);
		}
		Intent intent = new Intent(context(), PostsListActivity.class);
		intent.putExtra("url", TorvivexConfig.getWebUrl() + "forum.php?mod=forumdisplay&fid=5");
		intent.putExtra("title", "数码产品");
		Activity a = start(PostsListActivity.class, intent);
		// This screen cannot use openBoard, since no rows ever appear, so the test waits for the
		// load_empty_data toast instead.
		waitFor(() -> a.getString(R.string.load_empty_data).equals(ShadowToast.getTextOfLatestToast()));
		((PullToRefreshPostsListView) list(a)).simulatePullToRefresh();
		// After the refresh the adapter is set even with no data, which lets rows() report 0
		// rather than "not loaded".
		waitFor(() -> list(a).getAdapter() != null);
		assertEquals(0, rows(a));
	}

	/** The reading track keeps its newest rows: a full track drops the oldest read, not the one just read. */
	@Test
	public void fullReadingTrackDropsTheOldest() {
		// Seeds 21 read rows whose cache times rise with i, so old0 is the oldest and old20 the
		// newest.
		for (int i = 0; i < 21; i++) {
			CacheBean old = new CacheBean();
			old.setCid("old" + i);
			old.setJsonData("{}");
			old.setCacheTime(String.valueOf(1000000000000L + i));
			old.setType("read");
			ForumDBService.insertData(old);
		}
		Activity a = openBoard("2", "灌水乐园");
		ListView l = list(a);
		// Tapping thread row 0 adds one more read row. The eviction must take old0 and keep both
		// old1 and the new URL.
		l.performItemClick(row(a, 0), l.getHeaderViewsCount(), 0);
		String url = shadowOf(a).getNextStartedActivity().getStringExtra("urls");
		assertNotNull(ForumDBService.queryData(url));
		assertNull(ForumDBService.queryData("old0"));
		assertNotNull(ForumDBService.queryData("old1"));
	}
}
