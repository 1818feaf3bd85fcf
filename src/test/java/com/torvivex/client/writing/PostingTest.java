/*
 * Runs the posting screens end to end against a ForumServer that setUp starts and logs alice into:
 * a new thread from a board, the captcha, replies to a thread and to a floor, a missing location
 * and recreation before the form loads. The tests open activities, fill fields and tap, wait on
 * visible state, and use returnTo to pass each child's result back to the screen that started it.
 * The static helpers titles, urlOf, rows and threadTexts read what lists show straight from their
 * adapters, and InputTest and PicturesTest reuse them. withoutAddress edits the settings file on
 * the classpath for the length of its steps and then restores it.
 */
package com.torvivex.client.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.PostMsgActivity;
import com.torvivex.client.activity1434.PostsListActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ReplyCommentActivity;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.util.SharedPreUtil;

import standin.StubSettings;

/** A new thread from a board's list, the captcha of the form, and replies to a thread and to one floor. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

	/**
	 * The address the tests expect in the location line of sent posts and replies.
	 */
	private static final String ADDRESS = "广东省广州市天河区示例路18号";
	/**
	 * Kept from backEnd so captcha tests can read and change the server's store.
	 */
	private ForumServer server;
	private final Context ctx = TestSupport.context();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.backEnd();
		TestSupport.login("alice", "alice123");
	}

	/** Frees the port for a test class run in another sandbox. */
	@After
	public void tearDown() {
		ForumServer.stop();
	}

	/** Empty subject, message or category are refused; send stores the thread, closes with RESULT_OK and the board list shows it. */
	@Test
	public void newThreadFromBoardList() throws Exception {
		PostsListActivity board = TestSupport.start(PostsListActivity.class, new Intent()
				.putExtra("url", TorvivexConfig.getWebUrl() + "forum.php?mod=forumdisplay&fid=2").putExtra("title", "灌水乐园"));
		ListView list = board.findViewById(R.id.posts_listview);
		// Waits for a title already on the board, so the list has loaded before the new-thread
		// button is tapped.
		TestSupport.waitFor(() -> titles(list).contains("今天天气不错"));
		board.findViewById(R.id.btn_right).performClick();
		PostMsgActivity post = (PostMsgActivity) TestSupport.next(board);
		TestSupport.waitFor(() -> post.findViewById(R.id.msg_layout).getVisibility() == View.VISIBLE);
		TextView type = post.findViewById(R.id.theme_type);
		assertEquals("选择主题分类", type.getText().toString());
		// The captcha row stays hidden while the forum doesn't ask for a code.
		assertEquals(View.GONE, post.findViewById(R.id.vcode_layout).getVisibility());

		// Checks run in order, subject first, then message, then category, and each refusal shows
		// its hint as a toast and leaves the form open.
		send(post, "", "");
		assertEquals(ctx.getString(R.string.subject_hint), ShadowToast.getTextOfLatestToast());
		send(post, "周末去爬山", "");
		assertEquals(ctx.getString(R.string.message_hint), ShadowToast.getTextOfLatestToast());
		send(post, "周末去爬山", "有人一起吗");
		assertEquals(ctx.getString(R.string.choose_theme), ShadowToast.getTextOfLatestToast());

		type.performClick();
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sub_forum_list);
		// populateItems lays out the popup list so that getChildAt(1) exists, and position 1 picks
		// the second category.
		shadowOf(types).populateItems();
		types.performItemClick(types.getChildAt(1), 1, 0);
		assertEquals("闲聊", type.getText().toString());
		send(post, "周末去爬山", "有人一起吗");
		TestSupport.waitFor(post::isFinishing);
		// The board relies on RESULT_OK to know that a thread was sent.
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

		// the board list refreshes and shows it; the thread holds the message and the location line
		returnTo(board, post);
		TestSupport.waitFor(() -> titles(list).contains("周末去爬山"));
		ThreadDetailActivity thread = TestSupport.start(ThreadDetailActivity.class, new Intent().putExtra("urls", urlOf(list, "周末去爬山")));
		TestSupport.waitFor(() -> threadTexts(thread).size() > 0);
		List<String> page = threadTexts(thread);
		assertTrue(page.toString(), page.get(0).startsWith("有人一起吗"));
		assertTrue(page.toString(), page.get(0).contains(ADDRESS));
		// The first text must be plain, with no "[size" tag showing in the message.
		assertFalse(page.toString(), page.get(0).contains("[size"));
	}

	/** When the forum asks for one, the captcha shows; an empty or wrong code is refused; a tap fetches a new picture. */
	@Test
	public void captchaWhenAsked() throws Exception {
		// The flag is set before the form is requested, so the form comes with a captcha.
		captchaOn();
		PostMsgActivity post = TestSupport.start(PostMsgActivity.class, new Intent()
				.putExtra("postdatainfo", TorvivexConfig.getWebUrl() + "forum.php?mod=post&action=newthread&fid=4"));
		View image = post.findViewById(R.id.vcode);
		TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
		send(post, "有验证码", "内容");
		// An empty code is refused on the client with no_vcode, before anything is sent.
		assertEquals(ctx.getString(R.string.no_vcode), ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.edit_vcode)).setText("0");
		send(post, "有验证码", "内容");
		// A wrong code goes to the server, whose error text comes back as a toast, and the form
		// stays open.
		TestSupport.waitFor(() -> "验证码填写错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());

		image.performClick();
		// The progress bar shows while the new captcha picture loads.
		assertEquals(View.VISIBLE, post.findViewById(R.id.progressbar_vcode).getVisibility());
		TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
		((EditText) post.findViewById(R.id.edit_vcode)).setText(server.store.captchas.values().iterator().next());
		send(post, "有验证码", "内容");
		TestSupport.waitFor(post::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
	}

	/** A reply to the thread and one to a floor (quoting it) show on the thread's last page. */
	@Test
	public void replyToThreadAndFloor() throws Exception {
		ThreadDetailActivity thread = TestSupport.start(ThreadDetailActivity.class, new Intent()
				.putExtra("urls", TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=2").putExtra("plateName", "灌水乐园"));
		ListView list = thread.findViewById(R.id.thread_detail_list);
		// More than one text means the opening post and at least one reply are on screen.
		TestSupport.waitFor(() -> threadTexts(thread).size() > 1);

		thread.findViewById(R.id.btn_right).performClick();
		ReplyCommentActivity reply = (ReplyCommentActivity) TestSupport.next(thread);
		assertEquals(ctx.getString(R.string.reply_host_title), ((TextView) reply.findViewById(R.id.title_text)).getText().toString());
		TestSupport.waitFor(() -> reply.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
		reply.findViewById(R.id.send).performClick();
		// An empty reply is refused with the message hint.
		assertEquals(ctx.getString(R.string.message_hint), ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.reply_message)).setText("我也觉得");
		reply.findViewById(R.id.send).performClick();
		TestSupport.waitFor(reply::isFinishing);
		returnTo(thread, reply);
		TestSupport.waitFor(() -> threadTexts(thread).toString().contains("我也觉得"));

		// the reply icon of the second floor (alice's) opens a reply quoting it
		int floor2 = -1, authors = 0;
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount() && floor2 < 0; i++) {
			Object item = adapter.getItem(i);
			// The second row of item type 0 is taken as the second floor's row, and the loop stops
			// once it is found.
			if (item instanceof ThreadDetailBean && ((ThreadDetailBean) item).getItemType() == 0 && ++authors == 2) {
				floor2 = i;
			}
		}
		// The second floor's text is captured before replying, so the quote can be checked on the
		// refreshed page.
		String quoted = threadTexts(thread).get(1);
		adapter.getView(floor2, null, list).findViewById(R.id.thread_reply_icon).performClick();
		ReplyCommentActivity floorReply = (ReplyCommentActivity) TestSupport.next(thread);
		assertEquals(ctx.getString(R.string.reply_comment_title), ((TextView) floorReply.findViewById(R.id.title_text)).getText().toString());
		TestSupport.waitFor(() -> floorReply.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
		((EditText) floorReply.findViewById(R.id.reply_message)).setText("同意楼上");
		floorReply.findViewById(R.id.send).performClick();
		TestSupport.waitFor(floorReply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(floorReply).getResultCode());
		returnTo(thread, floorReply);
		TestSupport.waitFor(() -> threadTexts(thread).toString().contains("同意楼上"));
		List<String> page = threadTexts(thread);
		String last = page.get(page.size() - 1);
		assertTrue(page.toString(), last.startsWith("同意楼上") && last.contains(ADDRESS));
		// The last text is the new reply with the location line, and the entry just before it
		// holds the quoted floor.
		assertTrue(page.toString(), page.get(page.size() - 2).contains(quoted));
	}

	/** Location on, but the fix brings no address: the thread and the reply carry none, not the label's prompt. */
	@Test
	public void noAddressYetSendsNoLocation() throws Exception {
		String prompt = ctx.getString(R.string.please_input_location);
		withoutAddress(() -> {
			PostMsgActivity post = InputTest.open();
			// With no address sensed, the label keeps its prompt text.
			assertEquals(prompt, ((TextView) post.findViewById(R.id.post_mylocation)).getText().toString());
			send(post, "没有位置", "正文");
			TestSupport.waitFor(post::isFinishing);
			PostsListActivity board = TestSupport.start(PostsListActivity.class, new Intent()
					.putExtra("url", TorvivexConfig.getWebUrl() + "forum.php?mod=forumdisplay&fid=4").putExtra("title", "公告与建议"));
			ListView list = board.findViewById(R.id.posts_listview);
			TestSupport.waitFor(() -> titles(list).contains("没有位置"));
			ThreadDetailActivity thread = TestSupport.start(ThreadDetailActivity.class, new Intent().putExtra("urls", urlOf(list, "没有位置")));
			TestSupport.waitFor(() -> threadTexts(thread).size() > 0);
			// The prompt must not be sent as if it were a location.
			assertFalse(threadTexts(thread).toString(), threadTexts(thread).get(0).contains(prompt));

			thread.findViewById(R.id.btn_right).performClick();
			ReplyCommentActivity reply = (ReplyCommentActivity) TestSupport.next(thread);
			TestSupport.waitFor(() -> reply.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
			((EditText) reply.findViewById(R.id.reply_message)).setText("回复也没有");
			reply.findViewById(R.id.send).performClick();
			TestSupport.waitFor(reply::isFinishing);
			returnTo(thread, reply);
			TestSupport.waitFor(() -> threadTexts(thread).toString().contains("回复也没有"));
			assertFalse(threadTexts(thread).toString(), threadTexts(thread).toString().contains(prompt));
		});
	}

	/** Turned (recreated) while the form says "log in first": the new screen asks for the form again, and shows the same. */
	@Test
	public void turnedBeforeTheFormCameLoadsItAgain() throws Exception {
		// Without a cookie, the form page asks the user to log in first.
		SharedPreUtil.clearCookie(ctx);
		ActivityController<PostMsgActivity> post = Robolectric.buildActivity(PostMsgActivity.class, new Intent()
				.putExtra("postdatainfo", TorvivexConfig.getWebUrl() + "forum.php?mod=post&action=newthread&fid=4")).setup();
		TestSupport.waitFor(() -> post.get().findViewById(R.id.login_hint).getVisibility() == View.VISIBLE);
		post.recreate();
		// post.get() now returns the recreated instance, which has to load the form again to show
		// the hint.
		TestSupport.waitFor(() -> post.get().findViewById(R.id.login_hint).getVisibility() == View.VISIBLE);

		ActivityController<ReplyCommentActivity> reply = Robolectric.buildActivity(ReplyCommentActivity.class, new Intent()
				.putExtra("replyUrl", TorvivexConfig.getWebUrl() + "forum.php?mod=post&action=reply&tid=2").putExtra("floor_info", "host")).setup();
		TestSupport.waitFor(() -> reply.get().findViewById(R.id.login_hint).getVisibility() == View.VISIBLE);
		reply.recreate();
		TestSupport.waitFor(() -> reply.get().findViewById(R.id.login_hint).getVisibility() == View.VISIBLE);
	}

	/** Runs the steps while the location stand-in senses no address (as when reverse geocoding fails). */
	static void withoutAddress(Steps steps) throws Exception {
		// Resolves the settings file on the test classpath to a path, so it can be edited in
		// place.
		Path file = Paths.get(StubSettings.class.getResource("/stub_settings.properties").toURI());
		byte[] settings = Files.readAllBytes(file);
		// The multiline regex blanks only the location.address line and leaves the other settings
		// as they are.
		Files.write(file, new String(settings, StandardCharsets.UTF_8).replaceAll("(?m)^location\\.address=.*$", "")
				.getBytes(StandardCharsets.UTF_8));
		try {
			steps.run();
		} finally {
			// Restores the original bytes even when the steps throw, so later tests see the
			// address again.
			Files.write(file, settings);
		}
	}

	/**
	 * Like Runnable, but run() may throw checked exceptions, which withoutAddress lets pass
	 * through.
	 */
	interface Steps {
		void run() throws Exception;
	}

	/**
	 * Fills the subject and message fields and taps send, and the tests call it with empty values
	 * as well.
	 */
	private static void send(Activity post, String subject, String message) {
		((EditText) post.findViewById(R.id.subject)).setText(subject);
		((EditText) post.findViewById(R.id.message)).setText(message);
		post.findViewById(R.id.send).performClick();
	}

	/** Hands the finished child's result to the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		// Sends the child's start intent, result code and result intent to the parent, as the
		// system does when the child finishes.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (PostsBean bean : rows(list)) {
			titles.add(bean.getTitle());
		}
		return titles;
	}

	static String urlOf(ListView list, String title) {
		for (PostsBean bean : rows(list)) {
			if (title.equals(bean.getTitle())) {
				// Returns the URL of the first row with that title, or null if no row has it.
				return bean.getUrls();
			}
		}
		return null;
	}

	private static List<PostsBean> rows(ListView list) {
		List<PostsBean> rows = new ArrayList<PostsBean>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Only map entries are rows, and their PostsBean is under "pb"; other entries are
			// skipped, and a null adapter gives an empty list.
			if (adapter.getItem(i) instanceof Map) {
				rows.add((PostsBean) ((Map<?, ?>) adapter.getItem(i)).get("pb"));
			}
		}
		return rows;
	}

	/** The texts and picture addresses of the thread page shown, in order. */
	static List<String> threadTexts(Activity thread) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = ((ListView) thread.findViewById(R.id.thread_detail_list)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only beans with a PdTypeBean add text, so rows without one are left out.
			if (item instanceof ThreadDetailBean && ((ThreadDetailBean) item).getPdTypeBean() != null) {
				texts.add(((ThreadDetailBean) item).getPdTypeBean().getMsg());
			}
		}
		return texts;
	}

	private void captchaOn() throws Exception {
		// Sets the store's private data.captcha flag through reflection, so it depends on those
		// field names.
		java.lang.reflect.Field data = server.store.getClass().getDeclaredField("data");
		data.setAccessible(true);
		java.lang.reflect.Field on = data.getType().getDeclaredField("captcha");
		on.setAccessible(true);
		on.setBoolean(data.get(server.store), true);
	}
}
