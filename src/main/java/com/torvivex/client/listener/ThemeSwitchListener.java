package com.torvivex.client.listener;

/**
 * Told by ThemeLoader when the skin or style changes, so a screen can redraw its themed parts.
 */
public interface ThemeSwitchListener {

	/**
	 * The call carries no theme data. Implementors look their resources up again.
	 */
	void switchTheme();
}
