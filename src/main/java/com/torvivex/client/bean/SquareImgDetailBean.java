/*
 * One row of the picture detail list, filled through its setters. itemType tells which row kind it
 * is. The other fields hold that row's title, text, picture address, time and vote counts as
 * Strings.
 */
package com.torvivex.client.bean;

import java.util.HashMap;

/**
 * One row of the picture detail list (client side):
 * itemType 0 title, 1 text, 2 image, 3 source and votes, 4 comment.
 */
public class SquareImgDetailBean {

	/**
	 * This picks the row layout. Values outside 0 to 4 match none of the kinds listed above.
	 */
	private int itemType;
	private String title;
	private String content;
	private String imgUrl;
	private String time;
	private String digg;
	private String bury;
	/**
	 * Extra values stored by name. The values are typed Object, so readers must cast them, and a
	 * wrong cast throws ClassCastException where the value is read.
	 */
	private HashMap<String, Object> map;

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDigg(String digg) {
		this.digg = digg;
	}

	public void setBury(String bury) {
		this.bury = bury;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
}
