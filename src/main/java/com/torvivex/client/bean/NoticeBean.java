/*
 * Detail of one notice: login state, title, body in message, sender name and avatar, and post
 * time, all read-only strings.
 */
package com.torvivex.client.bean;

/**
 * Notice detail.
 */
public class NoticeBean {

	private String loginsign;
	// the notice body
	private String message;
	private String title;
	private String userName;
	private String posttime;
	private String avtUrl;

	public String getLoginsign() {
		return loginsign;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getUserName() {
		return userName;
	}

	public String getPosttime() {
		return posttime;
	}

	public String getAvtUrl() {
		return avtUrl;
	}
}
