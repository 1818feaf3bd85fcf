package com.torvivex.client.listener;

/**
 * Told when the reading text size changes; size is "l", "m" or "h".
 */
public interface TVSizeChangeListener {

	/**
	 * size is a letter code, not a number. Compare it with "l", "m" or "h".
	 */
	void onSizeChange(String size);
}
