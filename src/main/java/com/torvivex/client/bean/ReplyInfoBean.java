package com.torvivex.client.bean;

/**
 * Reply of replyinfoPath: the reply form under "data".
 */
public class ReplyInfoBean {

	private String status;
	private String cookie;
	/**
	 * This is null when the reply has no data, so check it before reading the form.
	 */
	private ReplyInfoDataBean data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public ReplyInfoDataBean getData() {
		return data;
	}
}
