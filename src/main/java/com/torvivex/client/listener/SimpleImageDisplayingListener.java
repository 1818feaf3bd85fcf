package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.image.browse.FailReason;

/**
 * No-op callbacks of ImageDisplayer for the post-picture grid; callers override what they need.
 */
public class SimpleImageDisplayingListener {

	public void onLoadingStarted(AddPicItemBean picItem) {
	}

	/**
	 * Every sender passes null for failReason, so overrides must not read it.
	 */
	public void onLoadingFailed(AddPicItemBean picItem, FailReason failReason) {
	}

	/**
	 * Only the methods an override replaces do anything; the rest stay no-ops.
	 */
	public void onLoadingComplete(AddPicItemBean picItem, Bitmap loadedImage) {
	}

	public void onLoadingCancelled(AddPicItemBean picItem) {
	}
}
