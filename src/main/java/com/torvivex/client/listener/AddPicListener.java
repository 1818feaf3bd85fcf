package com.torvivex.client.listener;

import com.torvivex.client.bean.AddPicItemBean;

/**
 * Clicks in the post-picture grid: the add cell, a chosen picture, and the resend button.
 */
public interface AddPicListener {

	void onAddPic(AddPicItemBean addPicItemBean);

	void onEditPic(AddPicItemBean addPicItemBean);

	/**
	 * Takes no item, so it is not tied to any single grid cell.
	 */
	void onReSend();
}
