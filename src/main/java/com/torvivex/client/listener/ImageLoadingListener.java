package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

/**
 * 大图浏览任务线程回调接口
 * 
 * 
 */
public interface ImageLoadingListener {

	/**
	 * Is called when image loading task was started
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image. Can be null if is not set
	 */
	void onLoadingStarted(Object view, String imageUri);

	/**
	 * Progress callback; total and size are passed as longs so large downloads do not overflow.
	 */
	void onLoadingSize(Object view, String imageUri, long total, long size);

	/**
	 * Is called when an error was occurred during image loading
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image. Can be null if is not set
	 * @param failReason
	 *            {@linkplain FailReason The reason} why image loading has
	 *            failed
	 */
	void onLoadingFailed(Object view, String imageUri, FailReason failReason);

	/**
	 * Is called when image is loaded successfully (and displayed in View if is
	 * set)
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image. Can be null if is not set
	 * @param loadedImage
	 *            Result image Bitmap
	 */
	void onLoadingComplete(Object view, String imageUri, Bitmap loadedImage);

	/**
	 * Is called when task was cancelled because Loaded has been paused.
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image. Can be null if is not set
	 */
	void onLoadingCancelled(Object view, String imageUri);

}
