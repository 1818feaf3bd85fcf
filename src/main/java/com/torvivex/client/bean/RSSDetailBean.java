package com.torvivex.client.bean;

/**
 * RSS article: HTML content and its source page.
 */
public class RSSDetailBean {

	/**
	 * Holds HTML markup. Shown as plain text, the tags would appear.
	 */
	private String content;
	private String sourceurl;

	public String getContent() {
		return content;
	}

	public String getSourceurl() {
		return sourceurl;
	}
}
