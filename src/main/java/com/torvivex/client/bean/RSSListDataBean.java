package com.torvivex.client.bean;

import java.util.List;

/**
 * Reply of rssList: the articles under "data".
 */
public class RSSListDataBean {

	/**
	 * This is null, not empty, when the reply lacks the data key.
	 */
	private List<RSSListBean> data;

	public List<RSSListBean> getData() {
		return data;
	}
}
