/*
 * A board and its sub-boards. It has no setters, so its fields can only be filled from outside by
 * reflection and otherwise stay null.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Deals board with its sub-boards.
 */
public class PlateBean {

	private String id;
	private String parentid;
	private String name;
	/**
	 * This list stays null unless it is filled, so check it before iterating over it.
	 */
	private List<PlateChildBean> childs;

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getName() {
		return name;
	}

	public List<PlateChildBean> getChilds() {
		return childs;
	}
}
