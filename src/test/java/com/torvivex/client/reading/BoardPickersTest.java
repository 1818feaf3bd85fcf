/*
 * Tests the popup under a board's title. popup taps the title and then one entry of the newest
 * popup window. picker checks that the screen started the expected picker for a result with
 * request code 204, and builds that picker from the same intent. handBack delivers the finished
 * picker's result to the screen that asked. The tests then check the heading and the rows after
 * each choice, the toasts for a board with no sub-boards, no categories or an empty category, and
 * that saving needs a login and is refused the second time.
 */
package com.torvivex.client.reading;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.login;
import static com.torvivex.client.TestSupport.waitFor;
import static com.torvivex.client.reading.ThreadListTest.openBoard;
import static com.torvivex.client.reading.ThreadListTest.rows;
import static com.torvivex.client.reading.ThreadListTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.PlateSubActivity;
import com.torvivex.client.activity1434.PlateThemeActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.AppConfig;

/** The board title's popup: sub-boards, categories, back to the board, save the board. */
@RunWith(RobolectricTestRunner.class)
public class BoardPickersTest {

	@Before
	public void setUp() throws Exception {
		backEnd();
		AppConfig.getInstance().openDB(context());
	}

	/** Taps the board title, then an entry of its popup. */
	static void popup(Activity a, int entry) {
		a.findViewById(R.id.title_image).performClick();
		// The latest popup window of the application is the one the title tap just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Starts the picker the screen asked for (request 204). */
	static Activity picker(Activity from, Class<? extends Activity> cls) {
		// Taking the next intent started for a result also consumes it, so a later call sees the
		// one after.
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), asked.intent.getComponent().getClassName());
		assertEquals(204, asked.requestCode);
		// setup() takes the picker through its full start-up before its views are read.
		return Robolectric.buildActivity(cls, asked.intent).setup().get();
	}

	/** The picker closed with its choice, which goes back to the screen that asked. */
	static void handBack(Activity from, Activity picker) {
		assertTrue(picker.isFinishing());
		// The picker was built from the very intent the screen started, so passing it back lets
		// Robolectric match the result to request 204.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static String heading(Activity a) {
		return ((TextView) a.findViewById(R.id.title_image)).getText().toString();
	}

	@Test
	public void subBoardsPickerShowsTheChosenSubBoard() {
		Activity a = openBoard("2", "灌水乐园");
		popup(a, R.id.plate_sub);
		Activity subs = picker(a, PlateSubActivity.class);
		ListView list = (ListView) subs.findViewById(R.id.plate_sub_list);
		// Board 2 has exactly one sub-board.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新人报到", ((TextView) row.findViewById(R.id.today_posts_title)).getText().toString());
		list.performItemClick(row, 0, 0);
		handBack(a, subs);
		// The choice reloads the board's list, so the test waits for rows and a visible list
		// before reading them.
		waitFor(() -> rows(a) > 0 && a.findViewById(R.id.posts_listview).getVisibility() == View.VISIBLE);
		assertEquals("新人报到", heading(a));
		assertEquals("摄影小组招新", title(a, 0));

		// back to the board's own list
		popup(a, R.id.plate_forum_list);
		// The board's own entry brings back its first thread and its own heading.
		waitFor(() -> "今天天气不错".equals(title(a, 0)));
		assertEquals("灌水乐园", heading(a));
	}

	@Test
	public void categoriesPickerFiltersTheList() {
		Activity a = openBoard("2", "灌水乐园");
		popup(a, R.id.plate_theme_list);
		Activity types = picker(a, PlateThemeActivity.class);
		ViewGroup items = (ViewGroup) types.findViewById(R.id.autobr_linearlayout);
		// the whole-board entry is left out
		assertEquals(3, items.getChildCount());
		// Index 1 is the 求助 category, whose count reads 2; choosing it leaves exactly those two
		// threads.
		View help = items.getChildAt(1);
		assertEquals("求助", ((TextView) help.findViewById(R.id.plate_theme_title)).getText().toString());
		assertEquals("2", ((TextView) help.findViewById(R.id.plate_theme_todaypost)).getText().toString());
		help.performClick();
		handBack(a, types);
		waitFor(() -> a.findViewById(R.id.posts_listview).getVisibility() == View.VISIBLE);
		assertEquals("求助", heading(a));
		assertEquals(2, rows(a));
		assertEquals("请问怎么上传图片", title(a, 0));
		assertEquals("手机怎么截图", title(a, 1));
	}

	/** Harmless mistakes get the code's own messages: no sub-boards, no categories, an empty category. */
	@Test
	public void missingSubBoardsCategoriesAndThreadsAreSaid() {
		Activity photo = openBoard("3", "摄影天地");
		// Board 3 has no sub-boards, so a toast is shown and no picker is started.
		popup(photo, R.id.plate_sub);
		assertEquals(context().getString(R.string.no_sub_forum_yet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(photo).getNextStartedActivity());

		Activity notices = openBoard("4", "公告与建议");
		popup(notices, R.id.plate_theme_list);
		assertEquals(context().getString(R.string.no_plate_theme), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notices).getNextStartedActivity());

		Activity chat = openBoard("2", "灌水乐园");
		popup(chat, R.id.plate_theme_list);
		Activity types = picker(chat, PlateThemeActivity.class);
		((ViewGroup) types.findViewById(R.id.autobr_linearlayout)).getChildAt(2).performClick();
		handBack(chat, types);
		String empty = context().getString(R.string.load_empty_data);
		waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("活动", heading(chat));
	}

	@Test
	public void savingTheBoardNeedsALoginAndHappensOnce() {
		Activity a = openBoard("2", "灌水乐园");
		popup(a, R.id.plate_save);
		// Before a login, the save is answered with the literal toast "请先登录".
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

		login("alice", "alice123");
		popup(a, R.id.plate_save);
		String saved = context().getString(R.string.save_success);
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		popup(a, R.id.plate_save);
		// The second save of the same board is refused with the back-end's own message.
		waitFor(() -> "抱歉，您已收藏，请勿重复收藏".equals(ShadowToast.getTextOfLatestToast()));
	}
}
