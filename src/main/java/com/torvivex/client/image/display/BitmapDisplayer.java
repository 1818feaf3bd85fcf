package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap, or a drawable resource such as a "load failed" picture, into an ImageView.
 */
public interface BitmapDisplayer {

	void display(Bitmap bitmap, ImageView imageView);

	/**
	 * For pictures that are resources rather than loaded bitmaps.
	 */
	void display(int resId, ImageView imageView);
}
