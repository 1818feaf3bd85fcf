package com.torvivex.client.image.browse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages may zoom with two fingers: the pointer errors a pinch can cause in the
 * pager's own drag handling are dropped instead of crashing.
 */
public class TorvivexViewPager extends ViewPager {

	public TorvivexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// A false return leaves this event to the page instead of the pager's own drag.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// The faulty event is dropped; the pager handles the next events as usual.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
