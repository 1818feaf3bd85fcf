/*
 * Tests the community page of the main screen: the read tab's picture, joke, star-sign and article
 * entries, the life tab's deal categories, the resources prompt, and a read tab whose picture
 * block is incomplete. setUp prepares the back-end and then calls appStarted(), which mounts
 * external storage and opens the database and the cache folders. community() starts the main
 * screen on its community page and waits for the read tab. clicked() taps a view and returns the
 * intent that Robolectric recorded. Adapter checks reuse row views by hand to see that late image
 * loads do not land in rows that show something else.
 */
package com.torvivex.client.community;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.field;
import static com.torvivex.client.TestSupport.settle;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.DealsListActivity;
import com.torvivex.client.activity1434.JokeActivity;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.RSSDetailActivity;
import com.torvivex.client.activity1434.RSSListActivity;
import com.torvivex.client.activity1434.SquareImgListActivity;
import com.torvivex.client.activity1434.StarFortuneActivity;
import com.torvivex.client.adapter.PlazaDealsAdapter;
import com.torvivex.client.adapter.WeixinDyAdapter;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.JsonUtil;

/** The community centre's tabs: read (pictures, joke, star signs, articles), life (deal categories), resources. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabsTest {

	@Before
	public void setUp() throws Exception {
		backEnd();
		appStarted();
	}

	/** What the launcher does first on a phone with a card: the database and the cache folders. */
	static void appStarted() {
		// External storage is reported as mounted so that the cache folders can be created on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.getInstance().openDB(context());
		AppConfig.getInstance().createCacheFloder(context());
		// The folders are not ready as soon as the call returns, so the test waits for the tmp
		// folder before anything uses the cache.
		waitFor(() -> new File(FileManager.getTorvivexSDDirPath("/tmp")).exists());
	}

	/** The main screen swiped to its community page, with the read tab filled. */
	static Activity community() {
		Activity a = start(MainActivity.class, new Intent(context(), MainActivity.class));
		((ViewPager) a.findViewById(R.id.fling_view)).setCurrentItem(2);
		// The joke block becoming visible marks the read tab as filled.
		waitFor(() -> a.findViewById(R.id.plaza_joy_text_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	static Intent clicked(Activity a, int id) {
		a.findViewById(id).performClick();
		// The recorded intent is consumed, and the result is null if the tap started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void readTabOpensPicturesJokesStarsAndArticles() {
		Activity a = community();
		assertTrue(((TextView) a.findViewById(R.id.plaza_joy_content_tv)).getText().toString().contains("学校慢行"));

		Intent pics = clicked(a, R.id.joy_pic_prompt);
		assertEquals(SquareImgListActivity.class.getName(), pics.getComponent().getClassName());
		// The picture entry passes the two picture-list ids as strings and starts at option 0.
		assertEquals("31", pics.getStringExtra("jiong_id"));
		assertEquals("32", pics.getStringExtra("meng_id"));
		assertEquals(0, pics.getIntExtra("optionId", -1));

		assertEquals("1", clicked(a, R.id.plaza_joy_text_layout).getStringExtra("jokeId"));
		Intent star = clicked(a, R.id.horoscope_scorpio);
		assertEquals(StarFortuneActivity.class.getName(), star.getComponent().getClassName());
		// The star-sign entries pass the sign's number in startId: 7 for scorpio and 0 for aries.
		assertEquals(7, star.getIntExtra("startId", -1));
		assertEquals(0, clicked(a, R.id.horoscope_aries).getIntExtra("startId", -1));
		assertEquals(JokeActivity.class.getName(), clicked(a, R.id.plaza_joy_text_layout).getComponent().getClassName());

		ListView sources = (ListView) a.findViewById(R.id.weixin_reads_res_listview);
		// The seed has two article sources.
		assertEquals(2, sources.getCount());
		// A null convert view makes the adapter build a fresh row, which can be tapped outside the
		// list.
		View row = sources.getAdapter().getView(1, null, sources);
		assertEquals("美食日记", ((TextView) row.findViewById(R.id.list_type_name)).getText().toString());
		assertEquals("冬天的第一锅汤", ((TextView) row.findViewById(R.id.list_content_title)).getText().toString());
		// The source's type area opens its article list, passing the source's id and its referer
		// address.
		row.findViewById(R.id.list_type_layout).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(RSSListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("id"));
		assertEquals("http://food.example.com/", list.getStringExtra("referer"));
		// a source's row shows its newest article, which the row opens
		row = sources.getAdapter().getView(0, null, sources);
		assertEquals("新款耳机评测", ((TextView) row.findViewById(R.id.list_content_title)).getText().toString());
		// The content area opens the article that the row shows.
		row.findViewById(R.id.list_content_layout).performClick();
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(RSSDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2", article.getStringExtra("id"));
		assertEquals("科技早知道", article.getStringExtra("title"));

		// a source row reused for another source shows that one's article, and none of the
		// pictures still loading for the first
		List<WeiXinDyItem> items = new ArrayList<WeiXinDyItem>();
		// The second source is reused as the first item, so the new adapter has a row with an
		// article.
		items.add((WeiXinDyItem) sources.getAdapter().getItem(1));
		// a source with no article yet, and one whose article and source have no picture
		items.add(JsonUtil.parseJson2Object("{\"id\":\"3\",\"name\":\"新来源\"}", WeiXinDyItem.class));
		items.add(JsonUtil.parseJson2Object("{\"id\":\"4\",\"name\":\"纯文字\",\"content\":{\"id\":\"9\",\"title\":\"无图\"}}", WeiXinDyItem.class));
		// The list itself is passed to the adapter, and the list's adapter is replaced by it.
		WeixinDyAdapter dy = new WeixinDyAdapter(a, items, sources);
		sources.setAdapter(dy);
		// The list must lay out all three rows before a real child view can be taken for reuse.
		waitFor(() -> sources.getChildCount() == 3);
		// Binding a source that has no article yet hides the row's content area.
		row = dy.getView(1, sources.getChildAt(0), sources);
		assertEquals(View.GONE, row.findViewById(R.id.list_content_layout).getVisibility());
		AsyncImageLoader.myGc();
		dy.getView(0, row, sources);
		// Rebinding to a source with an article shows the content area again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_content_layout).getVisibility());
		// reused again before the pictures of the first source arrive
		dy.getView(2, row, sources);
		ImageView icon = (ImageView) row.findViewById(R.id.list_type_icon), pic = (ImageView) row.findViewById(R.id.list_content_icon);
		// The drawables are captured right after the rebind, while the first source's pictures may
		// still be loading.
		Drawable iconShown = icon.getDrawable(), picShown = pic.getDrawable();
		settle(1000);
		// After the wait the row still holds the same drawables, so no picture that arrived for
		// the first source has landed in the reused row.
		assertSame(iconShown, icon.getDrawable());
		assertSame(picShown, pic.getDrawable());
	}

	@Test
	public void lifeTabListsDealCategoriesAndResourceTabPrompts() {
		Activity a = community();
		a.findViewById(R.id.life).performClick();
		ExpandableListView life = findLife(a);
		assertEquals(View.VISIBLE, life.getVisibility());
		assertEquals(2, life.getExpandableListAdapter().getGroupCount());
		// Both deal groups are expanded when the tab opens.
		assertTrue(life.isGroupExpanded(0) && life.isGroupExpanded(1));
		// The second child of the first group is built with no convert view and is then tapped.
		View child = life.getExpandableListAdapter().getChildView(0, 1, false, null, life);
		assertEquals("休闲娱乐", ((TextView) child.findViewById(R.id.deals_item_title)).getText().toString());
		assertEquals("电影、健身与游玩", ((TextView) child.findViewById(R.id.deals_item_info)).getText().toString());
		child.performClick();
		Intent deals = shadowOf(a).getNextStartedActivity();
		assertEquals(DealsListActivity.class.getName(), deals.getComponent().getClassName());
		// The deals list receives the category's id and name.
		assertEquals("12", deals.getStringExtra("id"));
		assertEquals("休闲娱乐", deals.getStringExtra("title"));
		// the same rows from an adapter made without its list: the icon arrives without a fault
		ExpandableListAdapter shown = life.getExpandableListAdapter();
		// This adapter is built from the shown adapter's first group and that group's first child
		// only, with the name bound to the title views; it is never attached to the list.
		@SuppressWarnings("unchecked")
		PlazaDealsAdapter plain = new PlazaDealsAdapter(a, Arrays.asList((Map<String, String>) shown.getGroup(0)), R.layout.deals_plaza_group,
				R.layout.deals_plaza_group, new String[] { "name" }, new int[] { R.id.deals_plaza_group_title },
				Arrays.asList(Arrays.asList((Map<String, String>) shown.getChild(0, 0))), R.layout.deals_list_item,
				R.layout.deals_list_item, new String[] { "name" }, new int[] { R.id.deals_item_title });
		AsyncImageLoader.myGc();
		// The child row is built with the list as its parent. The check is that nothing is thrown
		// while its icon loads, and that the life page still shows no empty prompt.
		plain.getChildView(0, 0, true, null, life);
		settle(1000);
		assertEquals(View.GONE, a.findViewById(R.id.no_data_prompt_textView).getVisibility());

		// nothing is added under resources yet: the page says so
		a.findViewById(R.id.resource).performClick();
		// With nothing added under resources, the page shows the no-data prompt.
		TextView prompt = (TextView) a.findViewById(R.id.no_data_prompt_textView);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// Any entry of the prompt array is accepted, so the test does not depend on which one is
		// picked.
		assertTrue(java.util.Arrays.asList(a.getResources().getStringArray(R.array.community_no_added_prompty))
				.contains(prompt.getText().toString()));
	}

	/** A picture block carrying only one of its two lists is left out; the rest of the read tab shows. */
	@Test
	public void pictureBlockWithOneListIsLeftOut() throws Exception {
		// ForumServer.start() gives the server whose store is edited. field() reads private fields
		// by name along data, community and picKinds, and removing "meng" leaves the picture block
		// with one list.
		Object store = com.torvivex.backend.ForumServer.start().store;
		((Map<?, ?>) field(field(field(store, "data"), "community"), "picKinds")).remove("meng");

		Activity a = community();
		// The picture block is hidden while the joke text still shows.
		assertEquals(View.GONE, a.findViewById(R.id.plaza_joy_pic_layout).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.plaza_joy_content_tv)).getText().toString().contains("学校慢行"));
	}

	static ExpandableListView findLife(Activity a) {
		// The life list has no id lookup here. It is found by type among the direct children of
		// community_content, and an AssertionError is thrown if none is present.
		android.view.ViewGroup content = (android.view.ViewGroup) a.findViewById(R.id.community_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ExpandableListView) {
				return (ExpandableListView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no life tab");
	}
}
