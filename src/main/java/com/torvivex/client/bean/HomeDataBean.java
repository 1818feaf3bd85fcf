package com.torvivex.client.bean;

import java.util.List;

/**
 * Forum index data: login state and board groups.
 */
public class HomeDataBean {

	// "0" not logged in, "2" forum closed
	private String loginsign;
	private String message;
	/**
	 * Groups are in reply order, and each holds its boards.
	 */
	private List<HomeListBean> forumlist;

	public String getLoginsign() {
		return loginsign;
	}

	public String getMessage() {
		return message;
	}

	public List<HomeListBean> getForumlist() {
		return forumlist;
	}
}
