package com.torvivex.client.activity1434;

import android.view.KeyEvent;

/**
 * Base of the posting screens (new thread, reply): Back is first offered to the
 * subclass, which may keep the screen open (e.g. to ask about the draft).
 */
public class BasePostThreadActivity extends BaseActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is offered to the subclass; other keys, and a Back it does not handle, get the
		// default, which closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && onKeyCodeBackDown()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called on the Back key; true means it was handled and the screen stays.
	 */
	protected boolean onKeyCodeBackDown() {
		// By default Back is not handled.
		return false;
	}
}
