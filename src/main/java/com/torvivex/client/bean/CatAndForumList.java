package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

/**
 * Forum index for an expandable list: one map per group ("g", "urls") and, at the same index,
 * the list of its board maps ("title", "urls", "todayposts", "imgurl").
 * Same role and shape as PlazaService.DealsPlateList, whose getter is getGroups.
 */
public class CatAndForumList {
	private List<Map<String, String>> groups;
	/**
	 * childs.get(i) holds the boards of groups.get(i), so both lists must keep the same length and
	 * order.
	 */
	private List<List<Map<String, String>>> childs;

	/**
	 * Both lists are kept by reference, not copied.
	 */
	public CatAndForumList(List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs) {
		this.groups = groups;
		this.childs = childs;
	}

	/**
	 * The getter is getGroup, while the setter is setGroups.
	 */
	public List<Map<String, String>> getGroup() {
		return groups;
	}

	public void setGroups(List<Map<String, String>> groups) {
		this.groups = groups;
	}

	public List<List<Map<String, String>>> getChilds() {
		return childs;
	}

	public void setChilds(List<List<Map<String, String>>> childs) {
		this.childs = childs;
	}
}
