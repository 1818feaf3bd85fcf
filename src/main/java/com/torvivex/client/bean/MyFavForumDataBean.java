package com.torvivex.client.bean;

/**
 * Reply of my threads, my replies and my favourites.
 */
public class MyFavForumDataBean {

	private String status;
	private String cookie;
	/**
	 * Shared by three lists; the threads and the delete form data are under data.
	 */
	private MyFavForumListBean data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public MyFavForumListBean getData() {
		return data;
	}
}
