/*
 * Implements every ImageLoadingListener callback as an empty method, so a subclass overrides only
 * the events it cares about, such as completion or size progress, and ignores the rest.
 */
package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

public class SimpleImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingCancelled(Object view, String imageUri) {
		// Empty implementation
	}

	@Override
	public void onLoadingComplete(Object view, String imageUri, Bitmap loadedImage) {
		// Empty implementation
	}

	@Override
	public void onLoadingFailed(Object view, String imageUri, FailReason failReason) {
		// Empty implementation
	}

	@Override
	public void onLoadingStarted(Object view, String imageUri) {
		// Empty implementation
	}
	@Override
	public void onLoadingSize(Object view, String imageUri, long total,
			long size) {
		// Empty implementation
	}
}
