package com.torvivex.client.bean;

/**
 * Start-up "version" section: the update data under "data".
 */
public class UpdateDataBean {

	/**
	 * This is null when the section has no data key, so check it before reading neekUpdate.
	 */
	private UpdateBean data;

	public UpdateBean getData() {
		return data;
	}
}
