package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Thread list of a board: a blank row under the floating title bar and the pull header come
 * before the threads (so callers use position - 2), and a "load more" footer follows them.
 */
public class PullToRefreshPostsListView extends RefreshListView {

	public PullToRefreshPostsListView(Context context, AttributeSet attrs) {
		// true adds the blank row under the title bar, so two rows come before the threads.
		super(context, attrs, true);
		addLoadFoot();
	}
}
