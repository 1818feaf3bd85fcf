package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.torvivex.client.listener.GalleryListener;

/**
 * Gallery of ads or pictures that moves one item per fling, and carries the listener its screen
 * reports the selected position to.
 */
public class AdGallery extends Gallery {

	public GalleryListener gListener;

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GalleryListener listener) {
		gListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous item, to the left the next one.
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A D-pad key moves exactly one item, while Gallery's own fling can travel several items
		// depending on speed.
		onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		// Reporting the fling as consumed keeps Gallery from running a fling scroll of its own.
		return true;
	}
}
