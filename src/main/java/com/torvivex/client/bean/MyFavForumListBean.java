package com.torvivex.client.bean;

import java.util.List;

/**
 * Thread list of my threads, replies or favourites, with the delete form data.
 */
public class MyFavForumListBean {

	/**
	 * loginsign is text, as in the other replies.
	 */
	private String loginsign;
	private String message;
	private List<PostsBean> threadlist;
	/**
	 * formhash and delPostUrl come with the list and are needed to delete from it.
	 */
	private String formhash;
	private String delPostUrl;

	public String getLoginsign() {
		return loginsign;
	}

	public String getMessage() {
		return message;
	}

	public List<PostsBean> getThreadlist() {
		return threadlist;
	}

	public String getFormhash() {
		return formhash;
	}

	public String getDelPostUrl() {
		return delPostUrl;
	}
}
