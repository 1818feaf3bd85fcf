package com.torvivex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Recommendation gallery inside a page of a ViewPager: while a finger is on it, the pager may not
 * take the swipe for itself.
 */
public class RecommendGallery extends Gallery {

	private ViewPager pager;

	public RecommendGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPager(ViewPager pager) {
		this.pager = pager;
	}

	/** Selects without animation; the selection listener hears of it after the layout pass. */
	@Override
	public void setSelection(int position) {
		// Always without animation, whoever calls it.
		setSelection(position, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a pager, touches go through unchanged.
		if (pager != null) {
			int action = ev.getAction();
			// Every event except UP and CANCEL keeps the pager from intercepting; those two
			// release it so the next gesture can page again.
			pager.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
