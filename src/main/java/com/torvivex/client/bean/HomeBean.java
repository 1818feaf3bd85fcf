/*
 * Top-level reply of the forum index request: the server's status, message and cookie, with the
 * board groups under data.
 */
package com.torvivex.client.bean;

/**
 * Reply of the forum index (board groups).
 */
public class HomeBean {

	private String status;
	private String msg;
	private String cookie;
	private HomeDataBean data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getCookie() {
		return cookie;
	}

	public HomeDataBean getData() {
		return data;
	}
}
