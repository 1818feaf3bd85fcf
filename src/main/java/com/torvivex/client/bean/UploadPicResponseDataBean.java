package com.torvivex.client.bean;

/**
 * A stored picture: its URL on the server.
 */
public class UploadPicResponseDataBean {

	/**
	 * The server URL as sent, null if the key is absent.
	 */
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}
