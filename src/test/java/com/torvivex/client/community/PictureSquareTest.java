/*
 * Robolectric tests cover the picture square: a list of two picture kinds, shown two to a row and
 * paged with a load-more footer, and a picture's detail screen with its comments and voting. The
 * square's list is wrapped in a HeaderViewListAdapter, so rows reads from the wrapped adapter and
 * leaves the footer out of the count. text reads a TextView's string by id and is shared with the
 * other community tests. picture asks the back-end directly, so the vote checks see the stored
 * counts rather than what the screen shows.
 */
package com.torvivex.client.community;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.ImageBrowseActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SquareImgDetailActivity;
import com.torvivex.client.activity1434.SquareImgListActivity;
import com.torvivex.client.adapter.ListView2GridViewAdapter;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;

/** The picture square: two kinds of pictures, two to a row, in pages; a picture's detail and its one vote. */
@RunWith(RobolectricTestRunner.class)
public class PictureSquareTest {

	@Before
	public void setUp() throws Exception {
		backEnd();
		CommunityTabsTest.appStarted();
	}

	/**
	 * The cast to HeaderViewListAdapter throws ClassCastException until the screen has set that
	 * wrapper. The wait in the square test therefore checks the adapter's type before it counts
	 * rows.
	 */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView, and
	 * NullPointerException if row holds no view with that id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void squarePagesThroughBothKindsAndOpensAPicture() {
		Intent intent = new Intent(context(), SquareImgListActivity.class);
		intent.putExtra("jiong_id", "31");
		intent.putExtra("meng_id", "32");
		intent.putExtra("optionId", 0);
		Activity a = start(SquareImgListActivity.class, intent);
		ListView list = (ListView) a.findViewById(R.id.list_2_grid);
		// Two rows hold the first page's pictures, two per row, in title_1 and title_2.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 2);
		View row = rows(list).getView(0, null, list);
		assertEquals("猫咪卡在纸箱里", text(row, R.id.title_1));
		assertEquals("3", text(row, R.id.favour_num_1));
		assertEquals("1", text(row, R.id.disfavour_num_1));
		assertEquals("下雨天忘带伞", text(row, R.id.title_2));
		// no votes yet: the words instead of a count
		assertEquals(a.getString(R.string.disfavor), text(row, R.id.disfavour_num_2));

		// the second and last page adds a row; then there is no more
		((View) list.findViewById(R.id.load_more).getParent()).performClick();
		waitFor(() -> rows(list).getCount() == 3);
		assertEquals("鞋子穿反了", text(rows(list).getView(2, null, list), R.id.title_2));
		assertEquals(a.getString(R.string.load_over), ((TextView) list.findViewById(R.id.load_more)).getText().toString());

		a.findViewById(R.id.img_2_rb).performClick();
		// Switching to the second kind reloads the list. Waiting for its own first title rules out
		// reading the old rows, whose count is already above zero.
		waitFor(() -> rows(list).getCount() > 0 && "熊猫打滚".equals(text(rows(list).getView(0, null, list), R.id.title_1)));
		assertEquals(2, rows(list).getCount());
		row = rows(list).getView(1, null, list);
		assertEquals("兔子吃草", text(row, R.id.title_1));
		// Tapping the first block of row 1 starts the detail with that picture's id, 309, and
		// optionId 1.
		row.findViewById(R.id.first_click_block).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SquareImgDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("309", detail.getStringExtra("id"));
		assertEquals(1, detail.getIntExtra("optionId", 0));

		// no list at all: the list is told so
		((ListView2GridViewAdapter) rows(list)).notifyList(null, 1);
		assertEquals(0, list.getCount());
	}

	/**
	 * Opens a picture's detail with optionId 0 and returns once the detail list has an adapter. It
	 * does not wait for any row.
	 */
	static Activity detail(String id) {
		Intent intent = new Intent(context(), SquareImgDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("optionId", 0);
		Activity a = start(SquareImgDetailActivity.class, intent);
		ListView list = (ListView) a.findViewById(R.id.list_detail);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	/** The picture as the back-end now tells it. */
	static String picture(String id) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("id", id);
		// Posts the id to the getPicVeiw path and returns the raw answer text. The vote checks
		// search that text for quoted JSON fields such as "digg".
		return HttpDataUtil.postData(TorvivexConfig.getTorvivexPath("getPicVeiw"), p);
	}

	@Test
	public void detailShowsThePictureAndTakesOneVote() {
		Activity a = detail("301");
		// With optionId 0 the title shows the jiong_img string.
		assertEquals(a.getString(R.string.jiong_img), ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.list_detail);
		ListAdapter rows = list.getAdapter();
		// title, text, picture, source and votes, two comments
		assertEquals(6, rows.getCount());
		assertEquals("猫咪卡在纸箱里", text(rows.getView(0, null, list), R.id.title));
		assertEquals("它说这是它的新家。", text(rows.getView(1, null, list), R.id.content));
		View comment = rows.getView(5, null, list);
		assertEquals("bob", text(comment, R.id.personal_name));
		assertEquals("太可爱了", text(comment, R.id.content));

		// Tapping the picture starts ImageBrowseActivity for a result, with request code 318 and
		// an imgUrl extra that ends in the picture's path.
		rows.getView(2, null, list).findViewById(R.id.img).performClick();
		ShadowActivity.IntentForResult browse = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageBrowseActivity.class.getName(), browse.intent.getComponent().getClassName());
		assertEquals(318, browse.requestCode);
		assertTrue(browse.intent.getStringExtra("imgUrl").endsWith("/pic/pic_box.png"));

		View votes = rows.getView(3, null, list);
		assertEquals("网友投稿", text(votes, R.id.source));
		// The first vote counts: favour raises digg from 3 to 4 on the back-end. A second vote on
		// the same picture is refused with the favour_yet toast.
		votes.findViewById(R.id.favour).performClick();
		waitFor(() -> picture("301").contains("\"digg\":\"4\""));
		votes.findViewById(R.id.disfavour).performClick();
		assertEquals(a.getString(R.string.favour_yet), ShadowToast.getTextOfLatestToast());

		// the vote is kept: on a new visit the picture takes none
		a = detail("301");
		list = (ListView) a.findViewById(R.id.list_detail);
		list.getAdapter().getView(3, null, list).findViewById(R.id.disfavour).performClick();
		assertEquals(a.getString(R.string.favour_yet), ShadowToast.getTextOfLatestToast());
		String now = picture("301");
		assertTrue(now, now.contains("\"digg\":\"4\"") && now.contains("\"bury\":\"1\""));
	}
}
