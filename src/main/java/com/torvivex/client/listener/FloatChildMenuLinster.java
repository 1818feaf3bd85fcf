package com.torvivex.client.listener;

import com.torvivex.client.floatview.FloatMenuItem;

/**
 * Told when a child item of the floating menu is tapped; index is the item's place in the menu.
 */
public interface FloatChildMenuLinster {

	/**
	 * Called on the main thread, after the fan has already closed.
	 */
	void didSelectedItem(FloatMenuItem item, int index);
}
