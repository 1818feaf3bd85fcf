package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery that moves to its next item every few seconds until destroy() is called.
 */
public class AutoScrollGallery extends Gallery {

	private static final long PERIOD = 4000;

	private final Runnable next = new Runnable() {
		public void run() {
			// Stops at the last item but keeps rescheduling, so it moves on again once more items
			// are added.
			if (getSelectedItemPosition() + 1 < getCount())
				setSelection(getSelectedItemPosition() + 1);
			postDelayed(this, PERIOD);
		}
	};

	public AutoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Started from the constructor. The runnable reposts itself, so only destroy() ends the
		// chain.
		postDelayed(next, PERIOD);
	}

	/** Stops the automatic scrolling. */
	public void destroy() {
		removeCallbacks(next);
	}
}
