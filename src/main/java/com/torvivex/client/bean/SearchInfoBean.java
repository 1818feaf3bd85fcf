package com.torvivex.client.bean;

/**
 * Reply of searchPath: the search form under "data".
 */
public class SearchInfoBean {

	private String status;
	private String cookie;
	private SearchInfoDataBean data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public SearchInfoDataBean getData() {
		return data;
	}
}
