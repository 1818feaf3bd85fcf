/*
 * Checks the settings screen against its stored preferences and the screens they affect. settings
 * starts a new SetActivity on each call, so a test can see what a fresh screen reads back. thread
 * opens a thread by tid and waits for its rows. rows and rowViews unwrap the header adapter, so
 * positions count posts only. The cache DB is opened in setUp because the clear-cache test writes
 * to it and reads it back.
 */
package com.torvivex.client.services;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.AboutActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SetActivity;
import com.torvivex.client.activity1434.ShowGuideActivity;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.SharedPreUtil;

/** The settings screen: its switches, the text size, the cache, the guide, about and quit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		// Starts a fresh back-end, which the threads opened below load from.
		backEnd();
		SkinsTest.resetTheme();
		AppConfig.getInstance().openDB(context());
	}

	static SetActivity settings() {
		return start(SetActivity.class, new Intent(context(), SetActivity.class));
	}

	/**
	 * Opens a thread by its viewthread URL and returns once the unwrapped adapter has at least one
	 * row.
	 */
	static Activity thread(String tid) {
		Intent intent = new Intent(context(), ThreadDetailActivity.class);
		intent.putExtra("urls", com.torvivex.client.config.TorvivexConfig.getWebUrl() + "forum.php?mod=viewthread&tid=" + tid);
		Activity a = start(ThreadDetailActivity.class, intent);
		waitFor(() -> rows(a) != null && rows(a).getCount() > 0);
		return a;
	}

	static ListAdapter rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.thread_detail_list);
		// The list's adapter is a HeaderViewListAdapter. Unwrapping it keeps counts and positions
		// free of headers, and null means the first page has not arrived.
		return list.getAdapter() == null ? null : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The views of each row of a thread's first page, as the list draws them. */
	static List<View> rowViews(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.thread_detail_list);
		List<View> views = new ArrayList<View>();
		// Each row is built anew with a null convert view, so it reflects the settings in force
		// now.
		for (int i = 0; i < rows(a).getCount(); i++) {
			views.add(rows(a).getView(i, null, list));
		}
		return views;
	}

	@Test
	public void picturesOffMeansAThreadShowsNone() {
		SetActivity set = settings();
		CheckBox pictures = (CheckBox) set.findViewById(R.id.img_on_off);
		assertTrue(pictures.isChecked());
		// Tapping the whole show_picture item flips the checkbox, and the choice is stored as the
		// string false under img_on_off.
		set.findViewById(R.id.show_picture).performClick();
		assertFalse(pictures.isChecked());
		assertEquals("false", SharedPreUtil.getSetUpInfo(context(), "img_on_off"));
		// kept: the screen opens again with the switch off
		assertFalse(((CheckBox) settings().findViewById(R.id.img_on_off)).isChecked());

		Activity photos = thread("3");
		int pictureRows = 0;
		for (View row : rowViews(photos)) {
			ImageView img = (ImageView) row.findViewById(R.id.img);
			// Picture rows are those holding both img and view_hold_3. With pictures off, none of
			// them carries an image URL tag, and a tap on one starts nothing.
			if (img != null && row.findViewById(R.id.view_hold_3) != null) {
				pictureRows++;
				assertNull(img.getTag(R.id.img_url_id));
				img.performClick();
			}
		}
		// Guards against a thread with no picture rows, where the null checks above would prove
		// nothing.
		assertTrue(pictureRows > 0);
		// no picture is loaded and a tap opens no picture
		assertNull(shadowOf(photos).getNextStartedActivity());
	}

	@Test
	public void textSizeSnapsAndAThreadTakesIt() {
		SetActivity set = settings();
		SeekBar size = (SeekBar) set.findViewById(R.id.set_word_size);
		assertEquals(50, size.getProgress());
		size.setProgress(80);
		// setProgress alone does not snap the bar, so the listener's stop is called as the end of
		// a drag would. Here 80 snaps to 94 and stores the size code h.
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		assertEquals(94, size.getProgress());
		assertEquals("h", SharedPreUtil.getDetailTxContentSize(context()));
		// A new settings screen reads the stored size back as 94.
		assertEquals(94, ((SeekBar) settings().findViewById(R.id.set_word_size)).getProgress());

		size.setProgress(20);
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		// At the low end, 20 snaps to 6.
		assertEquals(6, size.getProgress());
		Activity a = thread("2");
		// At that smallest setting, thread content is drawn at the content_l_ts size. Content
		// views are found by the content tag and by their text.
		float small = a.getResources().getDimension(R.dimen.content_l_ts);
		boolean found = false;
		for (View row : rowViews(a)) {
			TextView content = (TextView) row.findViewWithTag("content");
			if (content != null && "出去走走吧。".equals(content.getText().toString())) {
				found = true;
				assertEquals(small, content.getTextSize(), 0.01f);
			}
		}
		// Fails if no row held that text, so the size check cannot pass by finding nothing.
		assertTrue(found);
	}

	@Test
	public void clearCacheEmptiesTheListsAndPictureFolders() throws Exception {
		// Seeds one cache row and one file in each of three picture folders, plus a downloaded
		// skin's config under the app's files folder.
		CacheBean row = new CacheBean();
		row.setCid("home");
		row.setJsonData("{}");
		row.setCacheTime(String.valueOf(System.currentTimeMillis()));
		row.setType("home");
		ForumDBService.insertData(row);
		List<File> files = new ArrayList<File>();
		for (String dir : new String[] { "/pic/image", "/pho", "/tmp" }) {
			File f = new File(FileManager.getTorvivexSDDirPath(dir), "a.png");
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
			files.add(f);
		}
		File theme = new File(context().getFilesDir(), "theme/skin/black/config.xml");
		theme.getParentFile().mkdirs();
		theme.createNewFile();

		SetActivity set = settings();
		set.findViewById(R.id.clear_cache).performClick();
		// Waits for both the DB row and the last file to go, so the whole clear has run before the
		// checks.
		waitFor(() -> ForumDBService.queryData("home") == null && !files.get(2).exists());
		for (File f : files) {
			assertFalse(f.exists());
			// Only files are removed; each folder is left in place.
			assertTrue(f.getParentFile().exists());
		}
		// the downloaded skins stay
		assertTrue(theme.exists());
		// The progress dialog shown during the clear is closed once it finishes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void guideAboutAndBack() throws Exception {
		SetActivity set = settings();
		set.findViewById(R.id.new_guide).performClick();
		Intent guide = shadowOf(set).getNextStartedActivity();
		assertEquals(ShowGuideActivity.class.getName(), guide.getComponent().getClassName());
		Activity g = start(ShowGuideActivity.class, guide);
		assertEquals(g.getString(R.string.new_feature_guide), ((TextView) g.findViewById(R.id.title_text)).getText());
		g.findViewById(R.id.btn_left).performClick();
		assertTrue(g.isFinishing());

		set.findViewById(R.id.about_us).performClick();
		Intent about = shadowOf(set).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		Activity a = start(AboutActivity.class, about);
		assertEquals(a.getString(R.string.about_us), ((TextView) a.findViewById(R.id.title_text)).getText());
		String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals("1.4.3.4", version);
		assertEquals(version, ((TextView) a.findViewById(R.id.app_version)).getText().toString());
		assertNotNull(((ImageView) a.findViewById(R.id.qrcode)).getDrawable());
		// With the theme reset in setUp, the about title bar uses the built-in titlebar_back
		// colour.
		assertEquals(a.getResources().getColor(R.color.titlebar_back),
				((ColorDrawable) a.findViewById(R.id.include1).getBackground()).getColor());
		a.findViewById(R.id.btn_left).performClick();
		assertTrue(a.isFinishing());

		set.findViewById(R.id.btn_left).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void quitAsksFirst() {
		SetActivity set = settings();
		set.findViewById(R.id.quit_progress).performClick();
		// The question is a PopupWindow, not a dialog, so it is read from the application shadow's
		// latest popup.
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(set.getString(R.string.is_exit),
				((TextView) ask.getContentView().findViewById(R.id.dialog_content)).getText().toString());
		ask.getContentView().findViewById(R.id.dialog_button_cancle).performClick();
		assertFalse(ask.isShowing());
		// Cancel only closes the popup; the settings screen stays open.
		assertFalse(set.isFinishing());

		set.findViewById(R.id.quit_progress).performClick();
		ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ask.getContentView().findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(ask.isShowing());
		// OK closes the popup and finishes the settings screen.
		assertTrue(set.isFinishing());
	}
}
