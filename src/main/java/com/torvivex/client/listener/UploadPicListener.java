package com.torvivex.client.listener;

import com.torvivex.client.bean.AddPicItemBean;

/**
 * Progress of a picture upload. Called on the upload worker thread, so implementors post UI work
 * to the main thread. onUploadPicError may get null when the upload could not start at all.
 */
public interface UploadPicListener {

	void onUploadPicStart(AddPicItemBean addPic);

	void onUploadPicProgress(AddPicItemBean addPic);

	void onUploadPicComplete(AddPicItemBean addPic);

	/**
	 * addPic may be null when the upload never started, so check it before use.
	 */
	void onUploadPicError(AddPicItemBean addPic);
}
