package com.torvivex.client.bean;

/**
 * Reply of the pre-login form request (seccodePath).
 */
public class AuthCode {

	/**
	 * status is text; compare it as a string.
	 */
	private String status;
	private String cookie;
	private AuthData data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public AuthData getData() {
		return data;
	}
}
