/*
 * Walks the app's start screens from SplashActivity, up to six of them, printing each one's
 * visible texts and saving a PNG snapshot into the folder named by the screens system property
 * (target/screens by default). Each screen is given three seconds to settle, drawn into a bitmap
 * with native graphics, and then replaced by the next activity it started. The loop ends after six
 * screens or when no activity follows. The guide screen starts nothing by itself, so the program
 * pages to its last page and taps the entry view.
 */
package com.torvivex.client.start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.SplashActivity;

/**
 * The start command (see README): starts the stand-in back-end and the launcher under Robolectric,
 * follows the screens it reaches, prints each one's texts and saves it as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void run() throws Exception {
		TestSupport.backEnd();
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		Activity screen = TestSupport.start(SplashActivity.class, new Intent());
		for (int n = 1; screen != null && n <= 6; n++) {
			TestSupport.settle(3000);
			View root = screen.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collect(root, texts);
			System.out.println("screen " + n + ": " + screen.getClass().getSimpleName() + texts);
			// Math.max(1, …) keeps a view that has not been laid out from making createBitmap fail
			// on a zero width or height.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Each file name starts with the step number, for example 1_SplashActivity.png, so the
			// files sort in the order the screens were visited.
			try (OutputStream out = new FileOutputStream(new File(dir, n + "_" + screen.getClass().getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Activity next = TestSupport.next(screen);
			// Only a GuideActivity with no successor is tapped through. Any other screen that
			// starts nothing ends the loop.
			if (next == null && screen.getClass().getSimpleName().equals("GuideActivity")) {
				// the guide waits for the user: tap through it as a person would
				android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen
						.findViewById(com.torvivex.client.activity1434.R.id.guide_pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				TestSupport.settle(500);
				pager.findViewById(com.torvivex.client.activity1434.R.id.guide_view_4).performClick();
				next = TestSupport.next(screen);
			}
			screen = next;
		}
	}

	/**
	 * Appends the text of each visible, non-empty TextView, depth first, each on its own indented
	 * line. A view that is not VISIBLE hides its whole subtree.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
