package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh list with one header row (rows start at position 1). goRefresh shows the header
 * as refreshing and asks for the first load.
 */
public class TorvivexListView extends RefreshListView {

	public interface OnRefreshListener extends RefreshListView.OnRefreshListener {
		/** first load, started by goRefresh */
		void onGoRefresh();
	}

	public TorvivexListView(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}

	public void goRefresh() {
		setSelection(0);
		setState(REFRESHING);
		if (refreshListener != null)
			((OnRefreshListener) refreshListener).onGoRefresh();
	}

	/** The first load failed: the header closes without a new update time. */
	public void goRefreshError() {
		// Unlike onRefreshComplete, this leaves the last-updated time as it was.
		setState(DONE);
	}
}
