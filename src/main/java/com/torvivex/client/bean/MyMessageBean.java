/*
 * One entry of the my-messages list: the message's link and title, its post time, and the sender's
 * name, space link and avatar URL, all read-only strings.
 */
package com.torvivex.client.bean;

/**
 * One message (reply or notice) in my message list.
 */
public class MyMessageBean {

	private String url;
	private String title;
	private String posttime;
	private String userName;
	private String userSpaceUrl;
	private String avtUrl;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getPosttime() {
		return posttime;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}

	public String getAvtUrl() {
		return avtUrl;
	}
}
