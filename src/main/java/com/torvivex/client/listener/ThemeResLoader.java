package com.torvivex.client.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Source of themed bitmaps, drawables and colors by resource name (an APK or an unzipped skin
 * folder); ThemeResManager asks the style loader first, then the skin loader.
 */
public interface ThemeResLoader {

	/**
	 * A false return makes ThemeResManager fall through to the skin loader for this name.
	 */
	boolean hasBitmap(Context context, String resName);

	/**
	 * config is the pixel format of the returned bitmap.
	 */
	Bitmap getBitmap(Context context, String resName, Bitmap.Config config);

	Bitmap getBitmap(Context context, String resName, int reqWidth, int reqHeight, Bitmap.Config config);

	Drawable getDrawable(Context context, String resName);

	Drawable getDrawable(Context context, String resName, int reqWidth, int reqHeight);

	/**
	 * The color counterpart of hasBitmap; it decides the same fall-through.
	 */
	boolean hasColor(Context context, String resName);

	int getColor(Context context, String resName);

	/**
	 * Frees cached bitmaps when the loader is replaced.
	 */
	void destroy();
}
