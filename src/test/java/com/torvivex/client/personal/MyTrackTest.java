/*
 * Checks the reading track, which lists threads that were opened from a board's list. read starts
 * PostsListActivity for a board and taps rows by their thread index. openTrack starts
 * MyTrackActivity and waits for its adapter, and titles reads each row's title back. Each test
 * records reads first, either by tapping rows or by inserting "read" rows into ForumDBService, and
 * only then opens the track. The asserted order therefore comes from the stored read times, and
 * setUp must open the cache DB before any read is made.
 */
package com.torvivex.client.personal;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.MyTrackActivity;
import com.torvivex.client.activity1434.PostsListActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;

/** My track (MyTrackActivity, from the left menu): the threads read in the boards' lists. */
@RunWith(RobolectricTestRunner.class)
public class MyTrackTest {

	@Before
	public void setUp() throws Exception {
		// The returned server is not kept, since these tests leave the back-end's data as it is.
		backEnd();
		// the launcher's set-up opens the cache DB first (AppConfig.initConfig)
		AppConfig.getInstance().openDB(context());
	}

	/** Opens a board as the boards tab does and taps its threads in the given order. */
	static void read(String fid, int... rows) {
		Intent intent = new Intent(context(), PostsListActivity.class);
		intent.putExtra("url", TorvivexConfig.getWebUrl() + "forum.php?mod=forumdisplay&fid=" + fid);
		intent.putExtra("title", "board");
		Activity a = start(PostsListActivity.class, intent);
		ListView l = (ListView) a.findViewById(R.id.posts_listview);
		waitFor(() -> l.getAdapter() != null && l.getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		for (int row : rows) {
			// Rows are counted from the first thread, so the header views are added to get the
			// list position; with one header, row 0 is position 1.
			int pos = row + l.getHeaderViewsCount();
			// The click carries the adapter's own view for that position, with the id equal to the
			// position.
			l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
			// one read a millisecond at least, so the times differ
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				// An interrupted sleep turns into a test failure instead of silently shortening
				// the gap.
				throw new AssertionError(e);
			}
		}
	}

	static MyTrackActivity openTrack() {
		MyTrackActivity a = start(MyTrackActivity.class, new Intent());
		// This waits only for an adapter to be set, so a test reading the titles relies on the
		// rows being there once it is.
		waitFor(() -> list(a).getAdapter() != null);
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mytrack_list);
	}

	static List<String> titles(Activity a) {
		ListView l = list(a);
		List<String> t = new ArrayList<String>();
		// Every position is read, with no header or footer skipped.
		for (int i = 0; i < l.getCount(); i++) {
			t.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.post_title)).getText().toString());
		}
		return t;
	}

	@Test
	public void threadsReadShowNewestFirstAndOpen() {
		// Board 21 is read at its third thread and then its first, and board 2 at its first, so
		// newest first gives board 2's thread, then board 21's first row, then its third.
		read("21", 2, 0);
		read("2", 0);
		MyTrackActivity a = openTrack();
		assertEquals(Arrays.asList("今天天气不错", "摄影小组招新", "摄影器材推荐"), titles(a));
		// Position 1 is board 21's first thread, expected at tid=8; its plateName is the track's
		// own label, not the board title.
		list(a).performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("urls").endsWith("tid=8"));
		assertEquals(a.getString(R.string.use_track), detail.getStringExtra("plateName"));
	}

	/** The track keeps 20 threads: past that, the oldest read goes and the one just read stays on top. */
	@Test
	public void fullTrackKeepsTheNewest() {
		// Twenty reads with cache times from 1000000000000 to 1000000000019, all older than a tap
		// made now, so old19 is the newest of them and old0 the oldest.
		for (int i = 0; i < 20; i++) {
			CacheBean old = new CacheBean();
			old.setCid("old" + i);
			old.setJsonData("{\"title\":\"old" + i + "\"}");
			old.setCacheTime(String.valueOf(1000000000000L + i));
			old.setType("read");
			ForumDBService.insertData(old);
		}
		// This read makes 21; the track keeps 20, so old0 is dropped, and index 19 holds old1.
		read("2", 0);
		List<String> t = titles(openTrack());
		assertEquals(20, t.size());
		assertEquals(Arrays.asList("今天天气不错", "old19"), t.subList(0, 2));
		assertEquals("old1", t.get(19));
	}
}
