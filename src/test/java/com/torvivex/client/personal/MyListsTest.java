/*
 * Robolectric tests cover the my-posts, my-replies and my-favourites screens as the left menu
 * opens them, against the back-end that backEnd returns. The helpers read the shared myinfo_list,
 * count only thread rows by leaving out header and footer views, and tap rows at positions offset
 * by the header count. favourite saves favourites through the same back-end path the thread screen
 * uses, so a test can set up the list before it opens the screen. Some tests change or lock
 * server.store directly, either to add a user or to hold back the back-end's answer.
 */
package com.torvivex.client.personal;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.login;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvivex.backend.ForumServer;
import com.torvivex.backend.ForumStore;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.MyFavActivity;
import com.torvivex.client.activity1434.MyPostActivity;
import com.torvivex.client.activity1434.MyReplyActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.MyFavForumListBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.service.MyFavThreadService;
import com.torvivex.client.util.SharedPreUtil;

/** My posts, my replies and my favourites, as the left menu opens them (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	/**
	 * A row's urls extra is this prefix followed by the tid, for example the prefix then 6 for
	 * thread 6.
	 */
	static final String THREAD = TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=";

	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		// Kept so that tests can reach the back-end's store.
		server = backEnd();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.myinfo_list);
	}

	/** Thread rows shown (headers and footer left out). */
	static int rows(Activity a) {
		ListView l = list(a);
		// With no adapter yet the count is zero. Otherwise 5 items with 1 header and 1 footer give
		// 3 thread rows.
		return l.getAdapter() == null ? 0 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static String title(Activity a, int i) {
		ListView l = list(a);
		// i counts thread rows only, so the header count is added to get the list position.
		View row = l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
		// top threads' titles start with a full-width space
		return ((TextView) row.findViewById(R.id.post_title)).getText().toString().replace("\u3000", "");
	}

	static List<String> titles(Activity a) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < rows(a); i++) {
			t.add(title(a, i));
		}
		return t;
	}

	/**
	 * Returns once at least one thread row shows, so the empty-list test starts its screen without
	 * this helper.
	 */
	static <T extends Activity> T open(Class<T> cls) {
		T a = start(cls, new Intent(context(), cls));
		waitFor(() -> rows(a) > 0);
		return a;
	}

	/** Taps row i and returns the screen it starts. */
	static Intent tap(Activity a, int i) {
		ListView l = list(a);
		int pos = i + l.getHeaderViewsCount();
		// The same adjusted position is passed as both position and id.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Saves threads as favourites the way the thread screen does (dofavoritePath), oldest first. */
	static void favourite(String... tids) {
		for (String tid : tids) {
			HashMap<String, String> p = new HashMap<String, String>();
			// Each favourite posts the thread's favourite URL with the stored cookie, so the user
			// has to be logged in first.
			p.put("url", TorvivexConfig.getWebUrl() + "home.php?mod=spacecp&ac=favorite&type=thread&id=" + tid);
			p.put("cookie", SharedPreUtil.getCookie(context()));
			// MessageFormat fills the path pattern's placeholder with getWebType.
			String answer = HttpDataUtil.postData(MessageFormat.format(TorvivexConfig.getUrlPath(context(), "dofavoritePath"),
					TorvivexConfig.getWebType()), p);
			// The answer text is the failure message, so a refusal shows what the back-end said.
			assertTrue(answer, answer.contains("\"success\":\"1\""));
		}
	}

	@Test
	public void myPostsListsTheUsersThreadsNewestFirstAndOpensOne() {
		login("alice", "alice123");
		MyPostActivity a = open(MyPostActivity.class);
		assertEquals(a.getString(R.string.menu_1), ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		List<String> t = titles(a);
		// The list is newest first: the first two titles are fixed, a thread alice did not start
		// is absent, and at least four rows show.
		assertEquals(Arrays.asList("晒晒我的照片", "欢迎来到论坛"), t.subList(0, 2));
		assertTrue(t.contains("摄影入门问题") && !t.contains("今天天气不错") && t.size() >= 4);
		Intent detail = tap(a, 1);
		assertEquals(ThreadDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 opens thread 1, with the menu_1 title passed as plateName.
		assertEquals(THREAD + "1", detail.getStringExtra("urls"));
		assertEquals(a.getString(R.string.menu_1), detail.getStringExtra("plateName"));
	}

	@Test
	public void myRepliesListsTheThreadsRepliedToAndOpensOneUnderItsTitle() {
		login("alice", "alice123");
		MyReplyActivity a = open(MyReplyActivity.class);
		// the threads alice replied to, her latest reply first; not those she only started
		List<String> t = titles(a);
		assertEquals("今天天气不错", t.get(0));
		assertTrue(t.contains("摄影器材推荐") && !t.contains("欢迎来到论坛"));
		Intent detail = tap(a, t.indexOf("摄影器材推荐"));
		// Here plateName is the thread's own title, while the posts and favourites screens pass
		// their menu title.
		assertEquals(THREAD + "6", detail.getStringExtra("urls"));
		assertEquals("摄影器材推荐", detail.getStringExtra("plateName"));
	}

	@Test
	public void myRepliesOfAUserWhoRepliedToNothingAreAnEmptyList() {
		// The user carol is added under the store's lock; she has replied to nothing. Her list
		// still gets an adapter, with zero rows.
		synchronized (server.store) {
			server.store.data.users.add(new Gson().fromJson("{\"uid\":\"3\",\"username\":\"carol\",\"password\":\"carol123\",\"group\":\"会员\"}", ForumStore.User.class));
		}
		login("carol", "carol123");
		MyReplyActivity a = start(MyReplyActivity.class, new Intent(context(), MyReplyActivity.class));
		waitFor(() -> list(a).getAdapter() != null);
		assertEquals(0, rows(a));
	}

	@Test
	public void myFavouritesOpenOneAndDeleteOneWithALongPress() {
		login("alice", "alice123");
		favourite("2", "3", "6");
		MyFavActivity a = open(MyFavActivity.class);
		// Favourites saved in the order 2, 3, 6 show newest first, so thread 6 is row 0.
		assertEquals(Arrays.asList("摄影器材推荐", "晒晒我的照片", "今天天气不错"), titles(a));
		Intent detail = tap(a, 0);
		assertEquals(THREAD + "6", detail.getStringExtra("urls"));
		assertEquals(a.getString(R.string.menu_3), detail.getStringExtra("plateName"));

		ListView l = list(a);
		int pos = 1 + l.getHeaderViewsCount();
		// The long-press listener is called directly at the second row's position. With no
		// confirming step in between, the row count drops to two.
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
		waitFor(() -> rows(a) == 2);
		assertEquals(Arrays.asList("摄影器材推荐", "今天天气不错"), titles(a));
		// stored: a new visit shows the same
		assertEquals(2, rows(open(MyFavActivity.class)));
	}

	/** The favourites screen closed before its list came: the late answer is dropped. */
	@Test
	public void favouritesClosedBeforeTheirListCame() {
		login("alice", "alice123");
		favourite("2");
		ActivityController<MyFavActivity> a;
		// the back-end answers only once the screen is gone
		synchronized (server.store) {
			// The screen is set up and then torn down while the test holds the store's lock.
			// settle then gives the late answer time to arrive, and zero rows shows that it was
			// dropped.
			a = Robolectric.buildActivity(MyFavActivity.class, new Intent(context(), MyFavActivity.class)).setup();
			a.pause().stop().destroy();
		}
		TestSupport.settle(5000);
		assertEquals(0, rows(a.get()));
	}

	/** Deleting several favourites at once sends every one of them, not only the last. */
	@Test
	public void deletingSeveralFavouritesDeletesEachOfThem() {
		login("alice", "alice123");
		favourite("2", "3", "4", "6");
		final List<Object> got = new ArrayList<Object>();
		// Records the object for what 4 and the what code for any other message. The test waits
		// for code 3, expects the list object at index 1, and after the delete expects code 9
		// among the codes received.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				got.add(msg.what == 4 ? msg.obj : msg.what);
			}
		};
		MyFavThreadService service = new MyFavThreadService(context());
		service.initData(h);
		waitFor(() -> got.contains(3));
		MyFavForumListBean favs = (MyFavForumListBean) got.get(1);
		got.clear();
		// Deletes the first three of four favourites in one call, and only 今天天气不错 remains on a
		// fresh visit.
		service.del(h, favs, favs.getThreadlist().subList(0, 3));
		waitFor(() -> got.contains(3));
		assertTrue(got.contains(9));
		assertEquals(Arrays.asList("今天天气不错"), titles(open(MyFavActivity.class)));
	}

	@Test
	public void loggedOutUsersAreAskedToLogIn() {
		// Each screen's login hint must start LoginActivity for a result, with request codes 310,
		// 311 and 312 in the same order as the screens.
		Class<?>[] screens = { MyPostActivity.class, MyReplyActivity.class, MyFavActivity.class };
		int[] codes = { 310, 311, 312 };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) screens[i], new Intent());
			View hint = a.findViewById(R.id.login_hint);
			waitFor(() -> hint.getVisibility() == View.VISIBLE);
			assertEquals(0, rows(a));
			hint.performClick();
			ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(codes[i], login.requestCode);
		}
	}
}
