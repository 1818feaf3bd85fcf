package com.torvivex.client.bean;

import java.util.List;

/**
 * Reply of getSearchResultPath: found threads and paging under "data".
 */
public class SearchResultBean {

	private String status;
	private String cookie;
	private Data data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Found threads and their paging.
	 */
	public static class Data {

		/**
		 * This is null, not empty, when nothing was found. pageinfo may be null too, and
		 * setPageinfo lets a caller fill it in.
		 */
		private List<PostsBean> forumlist;
		private PageInfo pageinfo;

		public List<PostsBean> getForumlist() {
			return forumlist;
		}

		public PageInfo getPageinfo() {
			return pageinfo;
		}

		public void setPageinfo(PageInfo pageinfo) {
			this.pageinfo = pageinfo;
		}
	}
}
