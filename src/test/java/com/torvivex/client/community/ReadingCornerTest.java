/*
 * Robolectric tests cover the read tab's screens: the jokes list paged by ten with a reload after
 * a failed load, the star-fortune list opened at a chosen sign, and an RSS source's article list
 * and article page. Each test opens one screen by intent and waits on its list before asserting.
 * The reload test empties and refills the back-end's joke list, reached by reflection, while it
 * holds the store's lock.
 */
package com.torvivex.client.community;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.field;
import static com.torvivex.client.TestSupport.next;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static com.torvivex.client.community.PictureSquareTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.activity1434.JokeActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.RSSDetailActivity;
import com.torvivex.client.activity1434.RSSListActivity;
import com.torvivex.client.activity1434.StarFortuneActivity;
import com.torvivex.client.adapter.JokeAdapter;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.TorvivexListView;

/** The jokes, the star fortunes and the articles of the read tab. */
@RunWith(RobolectricTestRunner.class)
public class ReadingCornerTest {

	@Before
	public void setUp() throws Exception {
		backEnd();
		CommunityTabsTest.appStarted();
	}

	@Test
	public void jokesComeTenToAPageWithTheJokeOfTheDayFirst() {
		Intent intent = new Intent(context(), JokeActivity.class);
		intent.putExtra("jokeId", "1");
		Activity a = start(JokeActivity.class, intent);
		assertEquals(a.getString(R.string.joking_everyday), ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.joke_list);
		// The first page holds ten jokes. Row 0 is the joke of the day with a title and a source,
		// while row 2 has neither and hides both views.
		waitFor(() -> list.getCount() == 10);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("今日笑话", text(first, R.id.joke_item_title));
		assertEquals("老师：你为什么迟到？学生：因为路上有个牌子写着学校慢行。", text(first, R.id.joke_item_content).trim());
		assertEquals("笑话大全", text(first, R.id.joke_item_source));
		View untitled = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, untitled.findViewById(R.id.joke_item_title).getVisibility());
		assertEquals(View.GONE, untitled.findViewById(R.id.joke_item_source).getVisibility());

		// reading to the end fetches the second and last page
		list.setSelection(9);
		waitFor(() -> list.getCount() == 12);
		assertEquals("网友投稿", text(list.getAdapter().getView(11, null, list), R.id.joke_item_source));
		list.setSelection(11);
		com.torvivex.client.TestSupport.settle(500);
		assertEquals(12, list.getCount());
		// no list at all: the list is told so
		((JokeAdapter) list.getAdapter()).notifyList(null);
		assertEquals(0, list.getCount());
	}

	/** A visit that found no jokes keeps nothing for the day: a tap on the failure fetches those the back-end has by then. */
	@Test
	public void jokesMissingAtFirstComeWithTheReload() throws Exception {
		ForumServer server = ForumServer.start();
		@SuppressWarnings("unchecked")
		List<Object> jokes = (List<Object>) field(field(field(server.store, "data"), "community"), "jokes");
		// The jokes are copied before the clear so the same entries can be put back for the
		// reload.
		List<Object> all = new ArrayList<Object>(jokes);
		synchronized (server.store) {
			jokes.clear();
		}
		Activity a = start(JokeActivity.class, new Intent(context(), JokeActivity.class).putExtra("jokeId", "1"));
		TextView state = (TextView) a.findViewById(R.id.load_tv);
		// With no jokes to load, the screen's loading view shows the load_error_tv text.
		waitFor(() -> a.getString(R.string.load_error_tv).equals(state.getText().toString()));

		synchronized (server.store) {
			jokes.addAll(all);
		}
		// The jokes are restored before the tap, so the reload finds a full first page of ten.
		a.findViewById(R.id.load_layout).performClick();
		ListView list = (ListView) a.findViewById(R.id.joke_list);
		waitFor(() -> list.getCount() == 10);
	}

	@Test
	public void starFortuneOpensAtTheChosenSign() {
		Intent intent = new Intent(context(), StarFortuneActivity.class);
		// startId 4 opens the list scrolled so that position 4 is first on screen. Its first child
		// is then 狮子座, with ratings of 5 and 4 and its best match.
		intent.putExtra("startId", 4);
		Activity a = start(StarFortuneActivity.class, intent);
		ListView list = (ListView) a.findViewById(R.id.star_fortune_list);
		waitFor(() -> list.getAdapter() != null && list.getFirstVisiblePosition() == 4);
		assertEquals(12, list.getCount());
		View leo = list.getChildAt(0);
		assertEquals("狮子座", text(leo, R.id.start_name));
		assertEquals(5f, ((RatingBar) leo.findViewById(R.id.zonghe)).getRating(), 0.01);
		assertEquals(4f, ((RatingBar) leo.findViewById(R.id.licai)).getRating(), 0.01);
		assertEquals("白羊座", text(leo, R.id.supei));
		assertEquals("状态极佳，大胆表现自己。", text(leo, R.id.gaishu));
		// The twelfth sign is read through the adapter because it may be off screen. Its rating of
		// 3.5 shows that half values are kept.
		View pisces = list.getAdapter().getView(11, null, list);
		assertEquals("双鱼座", text(pisces, R.id.start_name));
		assertEquals(3.5f, ((RatingBar) pisces.findViewById(R.id.zonghe)).getRating(), 0.01);
	}

	@Test
	public void articlesOfASourceOpenWithTheirSourceLink() throws Exception {
		Intent intent = new Intent(context(), RSSListActivity.class);
		intent.putExtra("id", "1");
		intent.putExtra("title", "科技早知道");
		intent.putExtra("referer", "http://tech.example.com/");
		Activity a = start(RSSListActivity.class, intent);
		// Opening the list stores the referer extra in shared preferences.
		assertEquals("http://tech.example.com/", SharedPreUtil.getReferer(a));
		TorvivexListView list = (TorvivexListView) a.findViewById(R.id.rss_list_view);
		// The count of 3 includes the header row at position 0, so the two articles sit at
		// positions 1 and 2.
		waitFor(() -> list.getCount() == 3);
		// newest first, under the list's header row
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("新款耳机评测", text(row, R.id.title));
		assertTrue(text(list.getAdapter().getView(2, null, list), R.id.title).startsWith("手机续航"));
		// A pull to refresh loads the same articles again, in the same order.
		list.simulatePullToRefresh();
		waitFor(() -> list.getAdapter().getCount() == 3 && text(list.getAdapter().getView(1, null, list), R.id.title).equals("新款耳机评测"));

		// a row reused for an article whose picture is not loaded yet drops the picture it showed
		View reused = list.getAdapter().getView(1, null, list);
		Drawable shown = ((ImageView) reused.findViewById(R.id.img)).getDrawable();
		AsyncImageLoader.myGc();
		list.getAdapter().getView(2, reused, list);
		assertNotSame(shown, ((ImageView) reused.findViewById(R.id.img)).getDrawable());

		// Clicking the first article opens RSSDetailActivity under the source's title. Once the
		// source line shows, the page's HTML holds the article body, and tapping that line starts
		// an ACTION_VIEW intent for the article's own address.
		list.performItemClick(row, 1, 1);
		Activity d = next(a);
		assertEquals(RSSDetailActivity.class, d.getClass());
		assertEquals("科技早知道", ((TextView) d.findViewById(R.id.title_text)).getText().toString());
		TextView source = (TextView) d.findViewById(R.id.source);
		waitFor(() -> source.getVisibility() == View.VISIBLE);
		assertTrue(shadowOf((WebView) d.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("音质清晰"));
		source.performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://tech.example.com/2", open.getDataString());
	}
}
