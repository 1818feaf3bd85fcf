/*
 * Drives the picture flow of the posting form against the forum back-end that setUp starts and
 * logs into. Pictures come from the gallery and from the camera through PicEditActivity, and each
 * one lands in the form's grid as an AddPicItemBean. Sending uploads them, and the test then
 * checks the served bytes, a resumed download and the thread page. The helpers work together:
 * addPicture taps the grid's last cell, item reads a grid entry, and photo writes the JPEG files
 * the picture sources return.
 */
package com.torvivex.client.writing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.ImgDescActivity;
import com.torvivex.client.activity1434.PicEditActivity;
import com.torvivex.client.activity1434.PostMsgActivity;
import com.torvivex.client.activity1434.PostsListActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.ImageDisplayer;
import com.torvivex.client.listener.SimpleImageDisplayingListener;

/** Pictures in a post: from the gallery (rotated, described) and the camera, uploaded in chunks, shown in the thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts with a running back-end and a logged-in session, because the form and
		// the upload both need the login.
		TestSupport.backEnd();
		TestSupport.login("alice", "alice123");
		// Reports external storage as mounted, for code that checks for it before it writes
		// pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Frees the port for a test class run in another sandbox. */
	@After
	public void tearDown() {
		// Stopping the server here means the next class can bind the same port.
		ForumServer.stop();
	}

	@Test
	public void twoPicturesUploadedIntoTheThread() throws Exception {
		PostMsgActivity post = TestSupport.start(PostMsgActivity.class, new Intent()
				.putExtra("postdatainfo", TorvivexConfig.getWebUrl() + "forum.php?mod=post&action=newthread&fid=4"));
		// The form is ready to use only once msg_layout is visible.
		TestSupport.waitFor(() -> post.findViewById(R.id.msg_layout).getVisibility() == View.VISIBLE);
		// This tap opens the picture grid, which starts with just the add cell.
		post.findViewById(R.id.add_picture).performClick();
		GridView grid = post.findViewById(R.id.add_pic_gv);

		// from the gallery: turned right and described
		PicEditActivity edit = addPicture(post, grid, 1);
		// The gallery choice asks for a file with ACTION_GET_CONTENT, and the editor waits for the
		// result of that request.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers the request with a file URI of a freshly written 800x600 photo.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(edit.getCacheDir(), "lake.jpg")))));
		ImageView pic = edit.findViewById(R.id.pic);
		// The complete button shows once the editor has loaded the picture.
		TestSupport.waitFor(() -> edit.findViewById(R.id.complete).getVisibility() == View.VISIBLE);
		edit.findViewById(R.id.right_rotate).performClick();
		// Waits until the shown drawable is a bitmap 640 high, so the next steps run after the
		// turn has been applied.
		TestSupport.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight() == 640);
		edit.findViewById(R.id.text_description).performClick();
		ImgDescActivity desc = (ImgDescActivity) TestSupport.next(edit);
		((EditText) desc.findViewById(R.id.message)).setText("湖边的早晨");
		desc.findViewById(R.id.complete).performClick();
		// The description screen's result goes back to the editor, which then shows the text under
		// the picture.
		PostingTest.returnTo(edit, desc);
		assertEquals("湖边的早晨", ((TextView) edit.findViewById(R.id.text_desc_tv)).getText().toString());
		edit.findViewById(R.id.complete).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// The editor's result adds the picture to the form's grid.
		PostingTest.returnTo(post, edit);

		// from the camera, which writes where it is told
		PicEditActivity camera = addPicture(post, grid, 0);
		Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
		// The camera is asked to write to the path in EXTRA_OUTPUT, so the photo is written there
		// before the result comes back.
		photo(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Returns RESULT_OK with no data intent, as a camera does when it has written to the given
		// path.
		shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> camera.findViewById(R.id.complete).getVisibility() == View.VISIBLE);
		camera.findViewById(R.id.complete).performClick();
		TestSupport.waitFor(camera::isFinishing);
		PostingTest.returnTo(post, camera);
		// Three cells means the two pictures plus the add cell, which stays last.
		assertEquals(3, grid.getAdapter().getCount());

		AddPicItemBean first = item(grid, 0), second = item(grid, 1);
		// Reads the stored bytes before sending, so they can be compared with what the back-end
		// serves after the upload.
		byte[][] files = { Files.readAllBytes(new File(first.getPicPath()).toPath()), Files.readAllBytes(new File(second.getPicPath()).toPath()) };
		((EditText) post.findViewById(R.id.subject)).setText("两张照片");
		((EditText) post.findViewById(R.id.message)).setText("看看这些");
		post.findViewById(R.id.send).performClick();
		TestSupport.waitFor(post::isFinishing);
		// After the form closes, both items show upload status 1, and the first shows a progress
		// of "100%".
		assertEquals(1, first.getUploadStatus());
		assertEquals("100%", first.getProgress());
		assertEquals(1, second.getUploadStatus());

		// each picture is served whole (it went up in 8 KB chunks), and the thread shows both with the description
		AddPicItemBean[] items = { first, second };
		for (int i = 0; i < 2; i++) {
			// Noise keeps each JPEG above 24576 bytes, more than three 8 KB chunks, so the upload
			// must have been split.
			assertTrue(files[i].length > 3 * 8192);
			try (InputStream in = new URL(items[i].getImgUrl()).openStream()) {
				assertArrayEquals(files[i], in.readAllBytes());
			}
		}
		// a copy half fetched before is fetched whole, though the back-end answers a range with the whole picture
		File half = new File(post.getCacheDir(), "half.jpg");
		// Leaves a partial file holding the first half of the bytes, so the download starts with
		// part of the picture already on disk.
		Files.write(half.toPath(), Arrays.copyOf(files[0], files[0].length / 2));
		DownloadOptions again = new DownloadOptions.Builder().context(post).uri(first.getImgUrl()).fPath(half.getPath()).build();
		// The result must match the full original, so the partial file can't be left with half of
		// it or with the picture appended twice.
		assertArrayEquals(files[0], Files.readAllBytes(TorvivexDownload.download(again).toPath()));
		PostsListActivity board = TestSupport.start(PostsListActivity.class, new Intent()
				.putExtra("url", TorvivexConfig.getWebUrl() + "forum.php?mod=forumdisplay&fid=4").putExtra("title", "公告与建议"));
		ListView list = board.findViewById(R.id.posts_listview);
		// Waits for the board list to include the new thread before opening it by its URL.
		TestSupport.waitFor(() -> PostingTest.titles(list).contains("两张照片"));
		ThreadDetailActivity thread = TestSupport.start(ThreadDetailActivity.class, new Intent().putExtra("urls", PostingTest.urlOf(list, "两张照片")));
		TestSupport.waitFor(() -> PostingTest.threadTexts(thread).size() > 0);
		List<String> page = PostingTest.threadTexts(thread);
		// The page lists, in order, the message, the first picture's URL, its description and the
		// second picture's URL.
		assertEquals(first.getImgUrl(), page.get(1));
		assertTrue(page.toString(), page.get(2).startsWith("湖边的早晨"));
		assertEquals(second.getImgUrl(), page.get(3));
	}

	/** A picture that will not decode is reported failed on the main thread, as a shown one is. */
	@Test
	public void undecodablePictureFailsOnTheMainThread() throws Exception {
		File broken = new File(TestSupport.context().getCacheDir(), "broken.jpg");
		// Text bytes under a .jpg name give a file that can't be decoded as an image.
		Files.write(broken.toPath(), "not a picture".getBytes());
		AddPicItemBean item = new AddPicItemBean();
		item.setPicPath(broken.getPath());
		// A one-element array lets the anonymous listener record the thread it was called on.
		Thread[] failedOn = new Thread[1];
		// The displayer is set up with the app context before it loads anything.
		ImageDisplayer.getInstance().init(TestSupport.context());
		ImageDisplayer.getInstance().displayImage(item, new SimpleImageDisplayingListener() {
			@Override
			public void onLoadingFailed(AddPicItemBean picItem, FailReason failReason) {
				failedOn[0] = Thread.currentThread();
			}
		});
		TestSupport.waitFor(() -> failedOn[0] != null);
		// The failure callback must arrive on the main looper's thread, not on a loading thread.
		assertEquals(Looper.getMainLooper().getThread(), failedOn[0]);
	}

	/** The editor is recreated (turned) while the camera is still open: the shot is taken once, when the camera returns. */
	@Test
	public void cameraShotSurvivesARecreatedEditor() throws Exception {
		PostMsgActivity post = InputTest.open();
		post.findViewById(R.id.add_picture).performClick();
		GridView grid = post.findViewById(R.id.add_pic_gv);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The editor is built with a controller rather than through addPicture, so the test can
		// recreate it while the camera request is still open.
		ActivityController<PicEditActivity> edit = Robolectric.buildActivity(PicEditActivity.class, shadowOf(post).getNextStartedActivity()).setup();
		// Captures the camera intent before recreating, because the output path in it is where the
		// photo must be written.
		Intent shot = shadowOf(edit.get()).getNextStartedActivityForResult().intent;

		edit.recreate();
		photo(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Delivers the camera result straight to the recreated instance, which must still know the
		// output path to load the shot.
		shadowOf(edit.get()).callOnActivityResult(501, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> edit.get().findViewById(R.id.complete).getVisibility() == View.VISIBLE);
		// No add_pic_error toast means the recreated editor found the photo.
		assertFalse(ShadowToast.showedToast(post.getString(R.string.add_pic_error)));
	}

	/** Taps the grid's add cell and picks the camera (0) or the gallery (1): the picture editor opens. */
	private static PicEditActivity addPicture(Activity post, GridView grid, int which) throws Exception {
		// The add cell is always the grid's last entry, after any pictures already added.
		int last = grid.getAdapter().getCount() - 1;
		grid.getAdapter().getView(last, null, grid).findViewById(R.id.pic_img).performClick();
		// The dialog's item 0 is the camera and item 1 is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return (PicEditActivity) TestSupport.next(post);
	}

	private static AddPicItemBean item(GridView grid, int position) {
		// Each grid entry is a map, and the picture's bean is stored under "data".
		return (AddPicItemBean) ((java.util.Map<?, ?>) grid.getAdapter().getItem(position)).get("data");
	}

	/** A noisy 800x600 JPEG, as a camera would leave it. */
	private static File photo(File file) throws Exception {
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		// A fixed seed makes every photo the same, and random noise keeps JPEG compression from
		// shrinking the file much.
		Random random = new Random(7);
		for (int y = 0; y < 600; y++) {
			for (int x = 0; x < 800; x++) {
				img.setRGB(x, y, random.nextInt(0xffffff));
			}
		}
		// The camera's output directory may not exist yet.
		file.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", file);
		return file;
	}
}
