/*
 * Both display methods set the content first and then run the same fade on the whole view, using
 * the duration in milliseconds passed to the constructor.
 */
package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Sets the image, then fades the view in from transparent over the given time.
 */
public class FadeInBitmapDisplayer implements BitmapDisplayer {

	private final int durationMillis;

	public FadeInBitmapDisplayer(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
		fadeIn(imageView);
	}

	@Override
	public void display(int resId, ImageView imageView) {
		imageView.setImageResource(resId);
		fadeIn(imageView);
	}

	private void fadeIn(ImageView imageView) {
		// Alpha goes from 0 to 1, and the decelerating interpolator makes the view brighten fast
		// at first and settle slowly.
		AlphaAnimation fade = new AlphaAnimation(0, 1);
		fade.setDuration(durationMillis);
		fade.setInterpolator(new DecelerateInterpolator());
		imageView.startAnimation(fade);
	}
}
