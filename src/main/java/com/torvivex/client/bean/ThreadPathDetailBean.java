package com.torvivex.client.bean;

/**
 * One step of a thread's board path.
 */
public class ThreadPathDetailBean {

	/**
	 * The label shown for this step. urls holds where the step leads.
	 */
	private String text;
	private String urls;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}
}
