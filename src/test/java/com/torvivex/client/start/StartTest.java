/*
 * Checks the three paths the launcher takes, each against a fresh back-end. The first visit goes
 * through the guide to the main screen. A later visit goes through the cover kept from the first
 * start. A later visit without a cover goes straight to the main screen when the back-end sends
 * none. The helper following polls TestSupport.next until an activity has started another, so each
 * step waits for the app's own timers and requests. The news check reads post titles out of the
 * map rows of the main screen's right-hand list.
 */
package com.torvivex.client.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.CoverActivity;
import com.torvivex.client.activity1434.GuideActivity;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SplashActivity;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.service.TailService;
import com.torvivex.client.util.SharedPreUtil;

/** The three ways the app starts: first visit, a later visit with a cover, a later one without. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.backEnd();
	}

	private static Activity following(Activity from) {
		// The one-element array carries the found activity out of the lambda.
		final Activity[] next = new Activity[1];
		TestSupport.waitFor(() -> {
			try {
				return (next[0] = TestSupport.next(from)) != null;
			} catch (Exception e) {
				// A checked exception from next fails the test as an AssertionError instead of
				// being swallowed by the poll.
				throw new AssertionError(e);
			}
		});
		return next[0];
	}

	@Test
	public void firstVisitShowsGuideThenMain() {
		Activity guide = following(TestSupport.start(SplashActivity.class, new Intent()));
		assertEquals(GuideActivity.class, guide.getClass());
		// swipe to the last page, then tap its entry
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Half a second lets the pager lay out the last page, whose guide_view_4 is clicked next.
		TestSupport.settle(500);
		pager.findViewById(R.id.guide_view_4).performClick();
		assertEquals(MainActivity.class, following(guide).getClass());
		// the start-up answer's post tail is kept for new posts
		TestSupport.waitFor(() -> TailService.getInstance().getTail() != null);
		assertEquals("来自论坛客户端", TailService.getInstance().getTail().getAdname());
	}

	@Test
	public void laterVisitShowsTheBackEndsCoverThenMain() {
		// the first start fetches the cover from the start-up answer and keeps it
		following(TestSupport.start(SplashActivity.class, new Intent()));
		// The second start is made only once the cover path is stored in the database.
		TestSupport.waitFor(() -> ForumDBService.queryData(TorvivexConfig.getTorvivexPath("coverPath")) != null);
		Activity cover = following(TestSupport.start(SplashActivity.class, new Intent()));
		assertEquals(CoverActivity.class, cover.getClass());
		assertEquals(MainActivity.class, following(cover).getClass());
	}

	@Test
	public void laterVisitWithoutCoverShowsMainWithTheNews() {
		synchronized (server.store) {
			// With no cover in the start-up answer, there is nothing to keep for the next start.
			server.store.data.cover = null;
		}
		// Marks the first visit as done, so the splash leads to the main screen instead of the
		// guide.
		SharedPreUtil.setFirstVisit(TestSupport.context());
		Activity main = following(TestSupport.start(SplashActivity.class, new Intent()));
		assertEquals(MainActivity.class, main.getClass());
		ListView news = (ListView) main.findViewById(R.id.right_list);
		// The list fills asynchronously. The test waits for one title, then checks the other is
		// already there.
		TestSupport.waitFor(() -> titles(news.getAdapter()).contains("今天天气不错"));
		assertTrue(titles(news.getAdapter()).contains("晒晒我的照片"));
	}

	/**
	 * Collects the title of each row that is a map holding a PostsBean under "pb". Other rows are
	 * skipped, and a null adapter gives an empty list.
	 */
	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof java.util.Map && ((java.util.Map<?, ?>) item).get("pb") instanceof PostsBean) {
				titles.add(((PostsBean) ((java.util.Map<?, ?>) item).get("pb")).getTitle());
			}
		}
		return titles;
	}
}
