/*
 * Tests the home screen's news and boards tabs against the test back-end. setUp opens the cache DB
 * and runs GetHomeConfigService until the stored home index is 1, all before MainActivity starts;
 * home then waits for the tab bar to exist. The news test covers a thread tap, the read colour,
 * reuse of a row view, and the ad gallery, whose click count is read from the back-end's store by
 * reflection. Another test calls RigthService's private parseFocus with no new-thread data. The
 * board tests check the expandable group list, opening a board, a board added on the back-end, and
 * a cached failure that gives way.
 */
package com.torvivex.client.reading;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.field;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.backend.ForumStore;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.PostsListActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.RightListAdapter;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.service.GetHomeConfigService;
import com.torvivex.client.service.RigthService;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;

/** The home page's two tabs: the news (new, hot and replied threads under the ads) and the boards. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = backEnd();
		// what the launcher does first: the cache DB, then the start page the back-end asks for
		AppConfig.getInstance().openDB(context());
		new GetHomeConfigService(context()).requestData();
		// Later steps rely on this stored home index being 1 before MainActivity starts.
		waitFor(() -> HomeConfig.getHomeIndex(context()) == 1);
	}

	static Activity home() {
		Activity a = start(MainActivity.class, new Intent(context(), MainActivity.class));
		waitFor(() -> a.findViewById(R.id.merge_home_bar_news_btn) != null);
		return a;
	}

	@Test
	public void newsTabListsThreadsAndOpensAThreadOrAnAd() throws Exception {
		Activity a = home();
		ListView list = (ListView) a.findViewById(R.id.right_list);
		int first = list.getHeaderViewsCount();
		// At least 17 thread rows must be present, not counting header or footer views.
		waitFor(() -> list.getCount() - first - list.getFooterViewsCount() >= 17);
		View row = list.getAdapter().getView(first, null, list);
		TextView title = (TextView) row.findViewById(R.id.post_title);
		// endsWith allows for text placed before the title itself.
		assertTrue(title.getText().toString().endsWith("请问怎么上传图片"));

		list.performItemClick(row, first, first);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("urls").endsWith("tid=4"));
		assertEquals(a.getString(R.string.merge_home_news), detail.getStringExtra("plateName"));
		int read = a.getResources().getColor(R.color.post_title_click);
		// Both the row view already shown and a freshly built view for the same position take the
		// read colour, so the read state lives in the adapter's data, not only in the view.
		assertEquals(read, title.getCurrentTextColor());
		assertEquals(read, ((TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.post_title))
				.getCurrentTextColor());
		// The opened thread's url is found in the cache DB.
		assertNotNull(ForumDBService.queryData(detail.getStringExtra("urls")));
		// a row that showed a thread without counts, reused for this one, shows its counts
		Map<String, Object> quiet = new HashMap<String, Object>();
		// A row holding a thread with only a title and a type, marked as not clicked.
		quiet.put("pb", JsonUtil.parseJson2Object("{\"title\":\"新帖\",\"type\":\"new\"}", PostsBean.class));
		quiet.put("isClick", false);
		// The real first item is taken from the adapter wrapped by the list's
		// HeaderViewListAdapter.
		RightListAdapter rows = new RightListAdapter(a, Arrays.asList(quiet, ((RightListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItem(0)));
		// Position 1 is built into the view made for position 0, so reply and view counts hidden
		// for the quiet row must show again.
		View reused = rows.getView(1, rows.getView(0, null, list), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.replies).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.views).getVisibility());

		// the ads above the list: a tap counts the click and opens the thread it points at
		Gallery ads = (Gallery) a.findViewById(R.id.recommend_gallery);
		waitFor(() -> ads.getAdapter() != null);
		int at = ads.getSelectedItemPosition();
		assertEquals("新人报到专区", ((TextView) a.findViewById(R.id.recommend_title)).getText().toString());
		// The tap uses the item at the selected position, which carries 新人报到专区 as its title.
		ads.performItemClick(ads.getAdapter().getView(at, null, ads), at, at);
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertTrue(ad.getStringExtra("urls").endsWith("tid=5"));
		// The back-end counts the tap, so the test waits until ad 2 shows exactly one click.
		waitFor(() -> clicks("2") == 1);
		// after its period the timer shows the next ad, with its title
		waitFor(() -> ads.getSelectedItemPosition() == at + 1);
		assertEquals("论坛网页版", ((TextView) a.findViewById(R.id.recommend_title)).getText().toString());
	}

	/** A fresh fetch whose new-thread feed brought nothing still lists the hot and replied threads. */
	@Test
	public void newsWithoutTheNewFeedStillListsTheOthers() throws Exception {
		RigthService news = RigthService.getInstance();
		news.initService(context());
		List<Integer> got = new ArrayList<Integer>();
		// The handler runs on the main looper and records only each message's what code.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		// getDeclaredMethod with setAccessible reaches parseFocus although it is private.
		Method parse = RigthService.class.getDeclaredMethod("parseFocus", String.class, String.class, String.class,
				Handler.class, boolean.class);
		parse.setAccessible(true);
		// null is passed as the first string, the new-thread data, with the values getNewData
		// returns for the hot-thread and new-reply keys.
		parse.invoke(news, null, news.getNewData("hotThreadPath"), news.getNewData("newReplyPath"), h, true);
		// Messages posted to the main looper are run before the assertion reads them.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one message arrives, with code 4.
		assertEquals(Arrays.asList(4), got);
	}

	@Test
	public void boardsTabListsGroupsAndOpensABoard() {
		Activity a = home();
		a.findViewById(R.id.merge_home_bar_plate_btn).performClick();
		ExpandableListView boards = firstExpandable(a.findViewById(R.id.main_mid_view));
		waitFor(() -> boards.getExpandableListAdapter() != null);
		ExpandableListAdapter groups = boards.getExpandableListAdapter();
		// Two groups, the first holding two boards.
		assertEquals(2, groups.getGroupCount());
		assertEquals(2, groups.getChildrenCount(0));
		View chat = groups.getChildView(0, 0, false, null, boards);
		assertEquals("灌水乐园", ((TextView) chat.findViewById(R.id.childname)).getText().toString());
		assertEquals("0", ((TextView) chat.findViewById(R.id.todayposts)).getText().toString());

		// The child's packed position (group 0, child 0) is turned into the list's flat position
		// for the click.
		int flat = boards.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		boards.performItemClick(chat, flat, flat);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PostsListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("灌水乐园", open.getStringExtra("title"));
		Activity board = start(PostsListActivity.class, open);
		// The board started from that intent lists three threads.
		waitFor(() -> ThreadListTest.rows(board) == 3);

		// a board the back-end adds shows after a refresh
		ForumStore.Forum added = new ForumStore.Forum();
		added.fid = "5";
		added.title = "数码产品";
		// The store is changed while its monitor is held.
		synchronized (server.store) {
			server.store.data.groups.get(1).forums.add(added);
		}
		a.findViewById(R.id.reload).performClick();
		// Group 1 holds two boards once the refresh has fetched the list again.
		waitFor(() -> boards.getExpandableListAdapter().getChildrenCount(1) == 2);
	}

	/** A failure the cache kept from an earlier visit gives way to the boards the back-end has now. */
	@Test
	public void boardsTabFetchesAnewOverACachedFailure() {
		CacheBean failed = new CacheBean();
		// The cid is built like the board index key: forumindexPath formatted with the web type
		// and the version code.
		failed.setCid(MessageFormat.format(TorvivexConfig.getUrlPath(context(), "forumindexPath"),
				TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(context())));
		failed.setJsonData("{\"status\":\"1\",\"msg\":\"系统繁忙\"}");
		// A fresh cache time, so the failure is not dropped for being old.
		failed.setCacheTime(String.valueOf(System.currentTimeMillis()));
		failed.setType("home");
		ForumDBService.insertData(failed);
		Activity a = home();
		a.findViewById(R.id.merge_home_bar_plate_btn).performClick();
		ExpandableListView boards = firstExpandable(a.findViewById(R.id.main_mid_view));
		waitFor(() -> boards.getExpandableListAdapter() != null);
		// Two groups show, so the boards came from the back-end and not from the cached failure.
		assertEquals(2, boards.getExpandableListAdapter().getGroupCount());
	}

	/**
	 * A depth-first search that returns the first ExpandableListView under v, or null if there is
	 * none.
	 */
	static ExpandableListView firstExpandable(View v) {
		if (v instanceof ExpandableListView) {
			return (ExpandableListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ExpandableListView found = firstExpandable(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** How often the back-end has counted a tap on the ad. */
	private int clicks(String adID) {
		try {
			// Reads store.data.ads and each ad's fields by reflection, returns -1 when no ad has
			// that id, and turns any reflection error into a test failure.
			for (Object ad : (List<?>) field(field(server.store, "data"), "ads")) {
				if (adID.equals(field(ad, "adID"))) {
					return (Integer) field(ad, "clicks");
				}
			}
			return -1;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
