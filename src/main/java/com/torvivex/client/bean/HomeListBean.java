/*
 * One board group of the forum index: its title, its urls link and the boards under it, all
 * read-only.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Board group with its boards.
 */
public class HomeListBean {

	private String title;
	private String urls;
	private List<HomeChildren> childrens;

	public String getTitle() {
		return title;
	}

	public String getUrls() {
		return urls;
	}

	public List<HomeChildren> getChildrens() {
		return childrens;
	}
}
