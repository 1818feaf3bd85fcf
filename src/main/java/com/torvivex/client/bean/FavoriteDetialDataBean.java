package com.torvivex.client.bean;

/**
 * Reply of the favourite form request; wraps FavoriteDataDetailBean.
 */
public class FavoriteDetialDataBean {

	/**
	 * status is text; compare it with equals, not ==.
	 */
	private String status;
	private String cookie;
	private FavoriteDataDetailBean data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public FavoriteDataDetailBean getData() {
		return data;
	}
}
