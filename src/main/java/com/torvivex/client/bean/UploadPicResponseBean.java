package com.torvivex.client.bean;

import java.util.List;

/**
 * Reply of a finished picture upload: the stored pictures under "data".
 */
public class UploadPicResponseBean {

	/**
	 * This is null, not empty, when the reply has no data key.
	 */
	private List<UploadPicResponseDataBean> data;

	public List<UploadPicResponseDataBean> getData() {
		return data;
	}
}
