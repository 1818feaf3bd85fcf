package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List of the user's own threads or favourites: a CustomListView that shows everything at once,
 * so it neither refreshes by pulling nor loads more unless a caller sets a load listener.
 */
public class MyInfoListView extends CustomListView {

	public MyInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Turns off pulling to refresh; loading more still depends on a caller's listener.
		setRefreshable(false);
	}
}
