package com.torvivex.client.thread;

import static com.torvivex.client.thread.ThreadDetailTest.list;
import static com.torvivex.client.thread.ThreadDetailTest.open;
import static com.torvivex.client.thread.ThreadDetailTest.posts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.ImageBrowseActivity;
import com.torvivex.client.activity1434.PicShowActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.manager.FileManager;

/** The pictures of a thread: the image browser, saving a copy, the gallery viewer. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
		ThreadDetailTest.appStarted();
	}

	/** Taps the first picture row of the given item type (2 own picture, 5 quoted picture): the intent it starts. */
	static Intent tapPicture(ThreadDetailActivity a, int itemType) {
		// Rows are built with getView and clicked directly, without the list being laid out.
		for (int i = 0; i < posts(a).getCount(); i++) {
			if (((ThreadDetailBean) posts(a).getItem(i)).getItemType() == itemType) {
				posts(a).getView(i, null, list(a)).findViewById(R.id.img).performClick();
				// Null when the tap started nothing.
				return shadowOf(a).getNextStartedActivity();
			}
		}
		throw new AssertionError("no picture of type " + itemType);
	}

	static Activity browse(ThreadDetailActivity a, int itemType) {
		// Checks that the tap goes to the browser, then starts it with that same intent.
		Intent intent = tapPicture(a, itemType);
		assertEquals(ImageBrowseActivity.class.getName(), intent.getComponent().getClassName());
		return TestSupport.start(ImageBrowseActivity.class, intent);
	}

	static String counter(Activity browser) {
		// The counter reads "position / total", both counted from 1.
		return ((TextView) browser.findViewById(R.id.p_tv)).getText().toString();
	}

	/** Native graphics: the media store decodes the cached picture when it stores the copy. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void browsesThePicturesAndSavesACopy() {
		Activity browser = browse(open(ThreadDetailTest.PHOTOS), 2);
		// The counter appears only once the pictures have loaded.
		TestSupport.waitFor(() -> "1 / 3".equals(counter(browser)));
		ViewPager pager = (ViewPager) browser.findViewById(R.id.img_pager);
		pager.setCurrentItem(1);
		assertEquals("2 / 3", counter(browser));

		// The second picture's address is the first one's with "lake" replaced by "hill".
		String url = browser.getIntent().getStringExtra("imgUrl").replace("lake", "hill");
		// The cache names a picture by its URL's hashCode; the save is tapped only once that file
		// exists.
		File cached = new File(FileManager.getTorvivexSDFilePath("/pic/image", String.valueOf(url.hashCode())));
		TestSupport.waitFor(cached::exists);
		browser.findViewById(R.id.save).performClick();
		// the copy goes to the phone's picture store, and the user is told where
		String saved = browser.getString(R.string.save_success_for);
		TestSupport.waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith(saved));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(browser.getContentResolver()).getInsertStatements().get(0).getUri());
		// and the media scanner is asked to scan that copy
		String copy = org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString().substring(saved.length());
		TestSupport.waitFor(() -> shadowOf(browser.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && copy.equals(i.getData().getPath())));
	}

	/** A quoted picture is drawn and browsed like the post's own ones. */
	@Test
	public void quotedPictureIsShownAndBrowsed() {
		Activity browser = browse(open(ThreadDetailTest.PHOTOS), 5);
		// The quoted picture is the third of three, so the browser opens on the last position.
		TestSupport.waitFor(() -> "3 / 3".equals(counter(browser)));
	}

	@Test
	public void galleryShowsTheSamePictures() {
		ThreadDetailActivity a = open(ThreadDetailTest.PHOTOS);
		// The same extras that open the browser open the gallery.
		Intent intent = tapPicture(a, 2).setClass(a, PicShowActivity.class);
		Activity gallery = TestSupport.start(PicShowActivity.class, intent);
		TestSupport.waitFor(() -> "1 / 3".equals(counter(gallery)));
		// Its item count is above the three pictures, while the counter still reads out of 3.
		assertTrue(((android.widget.Gallery) gallery.findViewById(R.id.pic_gallery)).getCount() > 3);
	}
}
