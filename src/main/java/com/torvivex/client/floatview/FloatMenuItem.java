package com.torvivex.client.floatview;

import android.content.Context;
import android.widget.ImageView;

/**
 * One child button of the floating menu.
 */
public class FloatMenuItem extends ImageView {

	public FloatMenuItem(Context context, int icon) {
		super(context);
		setImageResource(icon);
		// FIT_CENTER keeps the whole icon inside the fixed square FloatMenuView measures it at.
		setScaleType(ScaleType.FIT_CENTER);
	}
}
