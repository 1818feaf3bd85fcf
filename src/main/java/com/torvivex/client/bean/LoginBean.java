/*
 * Top-level login reply: the server's status and cookie, with the result details under data.
 */
package com.torvivex.client.bean;

/**
 * Reply of the login request.
 */
public class LoginBean {

	private String status;
	private String cookie;
	private LoginData data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public LoginData getData() {
		return data;
	}
}
