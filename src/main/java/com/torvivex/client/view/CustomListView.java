package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh list with one header row (rows start at position 1) and a "load more" footer.
 */
public class CustomListView extends RefreshListView {

	public CustomListView(Context context, AttributeSet attrs) {
		// The footer is added once, after the superclass has set up the list.
		super(context, attrs, false);
		addLoadFoot();
	}
}
