package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Paging of a list or thread.
 */
public class PageInfo {

	// "1" = there is a next page
	private String hasNext;
	private String nextPageUrl;
	// "" = single page
	private String totalPage;
	private String currentPageNum;
	// page N is swipeUrl + N
	private String swipeUrl;

	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public String getHasNext() {
		return hasNext;
	}

	public String getNextPageUrl() {
		return nextPageUrl;
	}

	/**
	 * This may be "" for a single page, so test for empty before Integer.parseInt, which throws on
	 * "".
	 */
	public String getTotalPage() {
		return totalPage;
	}

	public String getCurrentPageNum() {
		return currentPageNum;
	}

	/**
	 * For example, page 3 is swipeUrl + "3", so the URL must end where the page number goes.
	 */
	public String getSwipeUrl() {
		return swipeUrl;
	}
}
