package com.torvivex.client.bean;

/**
 * One joke; also the "mrbx" daily joke of the plaza feed.
 */
public class JokeDetailBean {

	private String title;
	private String content;
	/**
	 * Field names are the keys of the cached joke JSON.
	 */
	private String sourceFrom;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}
}
