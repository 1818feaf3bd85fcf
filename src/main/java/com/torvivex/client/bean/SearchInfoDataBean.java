package com.torvivex.client.bean;

/**
 * Search form of the forum: where to send it and its hidden fields.
 */
public class SearchInfoDataBean {

	private String url;
	private String webcharset;
	private String formhash;
	/**
	 * The hidden fields are kept as they came, and each is null if the reply lacks it.
	 */
	private String searchsubmit;

	public String getUrl() {
		return url;
	}

	public String getWebcharset() {
		return webcharset;
	}

	public String getFormhash() {
		return formhash;
	}

	public String getSearchsubmit() {
		return searchsubmit;
	}
}
