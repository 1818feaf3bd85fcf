package com.torvivex.client.listener;

/**
 * Lets a gallery report an event (what) with an int value, such as the selected position.
 */
public interface GalleryListener {

	/**
	 * What obj means depends on what; the receiver interprets both.
	 */
	void sendGalleryMsg(int what, int obj);
}
