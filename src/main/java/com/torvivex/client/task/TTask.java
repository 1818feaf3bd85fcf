package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;
import android.widget.Gallery;

import com.torvivex.client.util.Tm;

import java.util.TimerTask;

/**
 * Timer step of the ad gallery: each run posts a Runnable on the handler that selects the gallery's
 * next item (the adapter wraps positions, so it scrolls endlessly).
 */
public class TTask extends TimerTask {

	private Handler mHandler;

	private Gallery mGallery;

	public TTask(Context cx, Handler handler, Gallery gallery, Tm tm, long delay, long period) {
		this.mHandler = handler;
		this.mGallery = gallery;
	}

	public void run() {
		// run() is called on the Timer thread; the post moves the gallery change to the handler's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Reading and setting happen in one Runnable, so both see the same selection.
				mGallery.setSelection(mGallery.getSelectedItemPosition() + 1);
			}
		});
	}
}
