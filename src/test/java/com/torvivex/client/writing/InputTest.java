package com.torvivex.client.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.LocationActivity;
import com.torvivex.client.activity1434.PostMsgActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.LocPoiBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.util.SharedPreUtil;

/** The location of a post (from the location stand-in) and voice input (from the speech stand-in). */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/**
	 * Shared by every test; getString on it is how the expected prompts and hints are looked up.
	 */
	private final Context ctx = TestSupport.context();

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
		// Logged in so the new-thread form loads; with the cookie cleared, the form shows its
		// login hint instead.
		TestSupport.login("alice", "alice123");
	}

	/** Frees the port for a test class run in another sandbox. */
	@After
	public void tearDown() {
		ForumServer.stop();
	}

	/** The address and the places within 500 m; a search puts its hits first; a pick goes into the post; removing it is remembered. */
	@Test
	public void locationPickAndRemove() throws Exception {
		PostMsgActivity post = open();
		TextView label = post.findViewById(R.id.post_mylocation);
		// The address comes in asynchronously, so the label is polled until it holds it.
		TestSupport.waitFor(() -> label.getText().toString().equals("广东省广州市天河区示例路18号"));

		label.performClick();
		LocationActivity where = (LocationActivity) TestSupport.next(post);
		ListView list = where.findViewById(R.id.mylocation_poi_list);
		TestSupport.waitFor(() -> names(list).size() == 5);
		// Row 0 is the address row and has no place name, so it reads null; the four places within
		// 500 m follow.
		assertEquals("[null, 示例书店, 晨光咖啡馆, 青松小学, 河畔公园]", names(list).toString());
		((EditText) where.findViewById(R.id.search_mylocation)).setText("公园");
		where.findViewById(R.id.location_start_search).performClick();
		// The search adds its hit in front of the five rows rather than replacing them: 5 + 1 = 6.
		TestSupport.waitFor(() -> names(list).size() == 6);
		assertEquals("河畔公园", names(list).get(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(where.isFinishing());
		// Robolectric does not deliver a finished child's result by itself; without this the label
		// would never change.
		PostingTest.returnTo(post, where);
		assertEquals("滨河路1号河畔公园", label.getText().toString());

		label.performClick();
		LocationActivity again = (LocationActivity) TestSupport.next(post);
		// Sending with no place picked removes the location.
		again.findViewById(R.id.send).performClick();
		PostingTest.returnTo(post, again);
		assertEquals(ctx.getString(R.string.please_input_location), label.getText().toString());
		// Removal is stored, so it outlasts this screen.
		assertEquals("no", SharedPreUtil.getSetUpInfo(ctx, "location"));
		// the next post does not locate at all
		TextView next = open().findViewById(R.id.post_mylocation);
		// Gives any locating that might start time to run; the label staying on the prompt shows
		// none did.
		TestSupport.settle(500);
		assertEquals(ctx.getString(R.string.please_input_location), next.getText().toString());
	}

	/** A fix without an address (reverse geocoding failed): the places still come, under an empty first row. */
	@Test
	public void aFixWithoutAnAddressStillListsThePlaces() throws Exception {
		PostingTest.withoutAddress(() -> {
			LocationActivity where = TestSupport.start(LocationActivity.class, new Intent(ctx, LocationActivity.class));
			ListView list = where.findViewById(R.id.mylocation_poi_list);
			TestSupport.waitFor(() -> names(list).size() == 5);
			TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.location_poi_detail);
			assertEquals("", first.getText().toString());
			assertEquals("示例书店", names(list).get(1));
		});
	}

	/** The stand-in's heard words go in at the cursor of the message, the last ones after the end of speech; then the popup closes. */
	@Test
	public void voiceInputAtTheCursor() throws Exception {
		PostMsgActivity post = open();
		EditText message = post.findViewById(R.id.message);
		message.setText("开头结尾");
		// Cursor 2 sits between 开头 and 结尾, where the heard words must land.
		message.setSelection(2);
		post.findViewById(R.id.post_msg_mic).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup closes by itself once speech ends and the last words are in.
		TestSupport.waitFor(() -> !popup.isShowing());
		assertEquals("开头今天天气不错我们去公园走走结尾", message.getText().toString());
		assertEquals("mandarin", SharedPreUtil.getSetUpInfo(ctx, "xfl"));
		assertFalse(post.isFinishing());
	}

	/** A language change restarts listening a second later, but not once the popup is cancelled. */
	@Test
	public void cancelRightAfterALanguageChangeHearsNothingMore() throws Exception {
		PostMsgActivity post = open();
		EditText message = post.findViewById(R.id.message);
		post.findViewById(R.id.post_msg_mic).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.xunfei_speeker_language).performClick();
		popup.getContentView().findViewById(R.id.speeker_cancle).performClick();
		assertFalse(popup.isShowing());
		// Longer than the one-second restart delay, so a restart that was not stopped would have
		// fired by now.
		Thread.sleep(1500);
		// Runs whatever the restart queued on the main thread before the text is checked.
		TestSupport.settle(500);
		assertEquals("", message.getText().toString());
	}

	/** The new-thread form of board 4, once its form has come. */
	static PostMsgActivity open() {
		PostMsgActivity post = TestSupport.start(PostMsgActivity.class, new Intent()
				.putExtra("postdatainfo", TorvivexConfig.getWebUrl() + "forum.php?mod=post&action=newthread&fid=4"));
		// The message layout turns visible only once the form has come; before that, fields may
		// not be usable.
		TestSupport.waitFor(() -> post.findViewById(R.id.msg_layout).getVisibility() == android.view.View.VISIBLE);
		return post;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The adapter is null until the first list is set, and this is polled from waitFor.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((LocPoiBean) adapter.getItem(i)).getName());
		}
		return names;
	}
}
