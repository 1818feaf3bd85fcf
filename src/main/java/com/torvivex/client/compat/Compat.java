package com.torvivex.client.compat;

import android.content.Context;
import android.widget.GridView;

import com.torvivex.client.activity1434.R;

/**
 * Helpers for values the framework gives only once a view has been laid out.
 */
public class Compat {

	/**
	 * Column width of a grid in px; before the grid's first measure it is 0, so the picture cell
	 * width (add_pic_item_w) is used then.
	 */
	public static int getGridViewColumnWidth(GridView gridView, Context context) {
		int width = gridView.getColumnWidth();
		// The fallback comes from a dimen resource via getDimensionPixelSize, so it is already in
		// px for this screen's density.
		return width > 0 ? width : context.getResources().getDimensionPixelSize(R.dimen.add_pic_item_w);
	}
}
