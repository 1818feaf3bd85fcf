package com.torvivex.client.view;

import android.app.Dialog;
import android.content.Context;

import com.torvivex.client.activity1434.R;

/**
 * Dialog in the app's own style: no title, transparent background.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		// The look comes only from the MyDialog style resource.
		super(context, R.style.MyDialog);
	}
}
