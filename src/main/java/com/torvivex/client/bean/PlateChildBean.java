/*
 * One entry of PlateBean's childs list. It is read-only, and every field is a String that stays
 * null unless it is set by reflection.
 */
package com.torvivex.client.bean;

/**
 * Deals sub-board.
 */
public class PlateChildBean {

	private String id;
	private String parentid;
	private String name;
	private String image;
	private String desc;

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDesc() {
		return desc;
	}
}
