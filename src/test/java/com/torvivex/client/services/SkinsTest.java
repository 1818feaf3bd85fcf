/*
 * Tests skin and style packs served by the back-end. SkinActivity's pager holds one grid for skins
 * and one for styles. A first tap on a pack downloads its zip into the SD theme folder; a second
 * tap unpacks it under the app's files folder and applies it, which the title bar colour and
 * ThemeProvider's stored choice show. resetTheme clears the static theme singletons through
 * reflection. It runs before each test here and from the other services tests, and it is run
 * mid-test to mimic a new process start.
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

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.activity1434.AboutActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SkinActivity;
import com.torvivex.client.adapter.SkinGridViewAdapter;
import com.torvivex.client.adapter.StyleListAdapter;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.theme.ApkThemeResLoader;
import com.torvivex.client.theme.ClassLoaderHelper;
import com.torvivex.client.theme.FileThemeResLoader;
import com.torvivex.client.theme.SwitchThemeUtil;
import com.torvivex.client.theme.ThemeLoader;
import com.torvivex.client.theme.ThemeProvider;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.view.DefaultLeftFrame;
import com.torvivex.client.view.factory.LeftFrameFactory;

/** Skins and styles: the built-in yellow, and packs downloaded from the back-end, unpacked, applied and kept. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {

	/**
	 * Kept so a test can remove a skin from the back-end's store under its lock.
	 */
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = backEnd();
		resetTheme();
	}

	/** The theme singletons live as long as the process: a new start begins without them. */
	static void resetTheme() throws Exception {
		// Each pair is a class and one of its static fields, set to null. A name the class lacks
		// makes getDeclaredField throw, and the calling setUp fails.
		for (Object[] f : new Object[][] { { ThemeLoader.class, "_instance" }, { ThemeResManager.class, "_instance" },
				{ SwitchThemeUtil.class, "_instance" }, { SwitchThemeUtil.class, "mThemeResMgr" },
				{ ClassLoaderHelper.class, "dexLoader" } }) {
			java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** The grid of one page of the pager (skins or styles), found by its adapter. */
	static GridView grid(Activity a, Class<?> adapter) {
		// Pages are found by their adapter's class rather than by pager order. If no page matches,
		// an AssertionError is thrown.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.torvivexViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.skin_grid);
			if (adapter.isInstance(g.getAdapter())) {
				return g;
			}
		}
		throw new AssertionError("no grid of " + adapter);
	}

	static void tap(GridView g, int position) {
		// The grid has no headers, so the adapter position also serves as the item id.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	static int titleBarColour(Activity a, int id) {
		// The view's background must be a ColorDrawable, or this cast throws.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void skinDownloadedAppliedAndKept() throws Exception {
		SkinActivity a = start(SkinActivity.class, new Intent(context(), SkinActivity.class));
		GridView skins = grid(a, SkinGridViewAdapter.class);
		// Four skins are offered, and before any tap the built-in yellow colours the title bar.
		assertEquals(4, skins.getCount());
		int yellow = a.getResources().getColor(R.color.titlebar_back);
		assertEquals(yellow, titleBarColour(a, R.id.title_bar));
		// not downloaded yet: the download mark
		View black = skins.getAdapter().getView(1, null, skins);
		assertEquals(View.VISIBLE, black.findViewById(R.id.skin_loadind_shadow).getVisibility());

		tap(skins, 1);
		File zip = new File(FileManager.getTorvivexSDDirPath("/theme/skin"), "black.zip");
		waitFor(() -> "主题下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first tap only downloads: a success toast and a non-empty zip on the SD card.
		assertTrue(zip.length() > 0);
		assertEquals(View.GONE, skins.getAdapter().getView(1, null, skins).findViewById(R.id.skin_loadind_shadow).getVisibility());
		// so does the cell that showed it with its download mark
		assertEquals(View.GONE, skins.getAdapter().getView(1, black, skins).findViewById(R.id.skin_loadind_shadow).getVisibility());

		// The second tap on the downloaded skin unpacks it into the files folder and applies its
		// title bar colour and back-button picture.
		tap(skins, 1);
		waitFor(() -> titleBarColour(a, R.id.title_bar) == 0xff2b2b2b);
		assertTrue(new File(a.getFilesDir(), "theme/skin/black/config.xml").exists());
		// the back button takes the pack's picture
		assertTrue(((ImageView) a.findViewById(R.id.btn_left)).getBackground() instanceof BitmapDrawable);
		View chosen = skins.getAdapter().getView(1, null, skins);
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.skin_choosed).getVisibility());

		// the next start keeps it
		resetTheme();
		ThemeProvider kept = new ThemeProvider(context());
		assertEquals(1, kept.getCurThemeType());
		assertEquals("black", kept.getCurFileThemeName());
		Activity about = start(AboutActivity.class, new Intent(context(), AboutActivity.class));
		assertEquals(0xff2b2b2b, titleBarColour(about, R.id.include1));

		// back to the built-in yellow
		SkinActivity again = start(SkinActivity.class, new Intent(context(), SkinActivity.class));
		// Cell 0 is the built-in skin: choosing it restores yellow and theme type 0.
		tap(grid(again, SkinGridViewAdapter.class), 0);
		waitFor(() -> titleBarColour(again, R.id.title_bar) == yellow);
		assertEquals(0, new ThemeProvider(context()).getCurThemeType());
	}

	@Test
	public void blueStyleAppliedAndItsPluginFallsBackToTheDefaultFrame() throws Exception {
		SkinActivity a = start(SkinActivity.class, new Intent(context(), SkinActivity.class));
		GridView styles = grid(a, StyleListAdapter.class);
		assertEquals(2, styles.getCount());
		tap(styles, 1);
		waitFor(() -> "主题下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(FileManager.getTorvivexSDDirPath("/theme/style"), "blue.zip").exists());

		tap(styles, 1);
		// Both the loader's style name and the title bar colour are waited on, since each changes
		// when the style is applied.
		waitFor(() -> "blue".equals(ThemeResManager.getInstance(a).getThemeLoader().getCurStyleName())
				&& titleBarColour(a, R.id.title_bar) == 0xff2a5caa);
		File dir = new File(a.getFilesDir(), "theme/style/blue");
		// Unpacking leaves the style's left-frame layout and its jar side by side.
		assertTrue(new File(dir, "main_left.xml").exists() && new File(dir, "leftframe.jar").exists());
		assertEquals(View.VISIBLE, styles.getAdapter().getView(1, null, styles).findViewById(R.id.style_state).getVisibility());

		// the host can't load the plugin's frame: the default one stands in
		assertTrue(LeftFrameFactory.createCenterFrame(a) instanceof DefaultLeftFrame);
		assertEquals("blue", new ThemeProvider(context()).getCurStyleName());
	}

	/** A skin folder without a picture of that name gives no drawable. */
	@Test
	public void aPictureTheSkinLacksGivesNoDrawable() {
		// The loader is pointed at a skin folder by path; a picture name with no file behind it
		// yields null.
		FileThemeResLoader skin = new FileThemeResLoader(new File(context().getFilesDir(), "theme/skin/black").getPath());
		assertNull(skin.getDrawable(context(), "no_such_picture"));
	}

	/** An installed theme package's pictures and colours are looked up under its own name. */
	@Test
	public void anInstalledThemePackageGivesItsOwnResources() {
		// The platform's android package stands in as an installed package here; names are
		// resolved against its resources, so the colour matches the platform's own.
		ApkThemeResLoader pack = new ApkThemeResLoader("android");
		assertTrue(pack.hasColor(context(), "holo_blue_dark"));
		assertEquals(context().getResources().getColor(android.R.color.holo_blue_dark), pack.getColor(context(), "holo_blue_dark"));
		assertNotNull(pack.getDrawable(context(), "ic_delete"));
	}

	@Test
	public void aSkinTheBackEndLacksFailsAndChangesNothing() throws Exception {
		synchronized (server.store) {
			// Removes the back-end's skin at index 2 before the screen opens. Tapping cell 3 then
			// gets the failure toast.
			server.store.data.skins.remove(2);
		}
		SkinActivity a = start(SkinActivity.class, new Intent(context(), SkinActivity.class));
		GridView skins = grid(a, SkinGridViewAdapter.class);
		tap(skins, 3);
		waitFor(() -> "主题下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// A new adapter over just green reads the downloaded state from storage, which shows that
		// the failed download recorded nothing.
		assertFalse(new SkinGridViewAdapter(a, new int[1], new String[] { "green" }, null, skins).hasDownloaded("green"));
		// still offered for download, and the theme stays
		View green = skins.getAdapter().getView(3, null, skins);
		assertEquals(View.VISIBLE, green.findViewById(R.id.skin_choosed).getVisibility());
		// The title bar keeps the built-in colour after the failure.
		assertEquals(a.getResources().getColor(R.color.titlebar_back), titleBarColour(a, R.id.title_bar));
	}
}
