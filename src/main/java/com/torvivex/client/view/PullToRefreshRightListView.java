package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Recommended threads list: its pull header comes before the caller's header, so rows start at
 * position 2. No paging.
 */
public class PullToRefreshRightListView extends RefreshListView {

	public PullToRefreshRightListView(Context context, AttributeSet attrs) {
		// false: there is no blank row, so the pull header is the only row before the caller's
		// header.
		super(context, attrs, false);
	}
}
