package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * One thread in a list (board, feeds, search, my threads, favourites, track).
 */
public class PostsBean {

	/**
	 * All counts and times are strings as sent. Parse views and replies before any arithmetic, and
	 * expect null for absent keys.
	 */
	private String urls;
	private String title;
	private String views;
	private String replies;
	private String lastposter;
	private String lastpost;
	private String attachment;
	private String topFlag;
	private String delPostUrl;
	private String handleKey;
	private String delValue;
	/**
	 * This is the only field with a setter. A change made after parsing goes into the cached JSON
	 * from toString.
	 */
	private String type;

	@Override
	public String toString() {
		// JSON text (Gson), so a cached copy parses back into this bean.
		return new Gson().toJson(this);
	}

	public String getUrls() {
		return urls;
	}

	public String getTitle() {
		return title;
	}

	public String getViews() {
		return views;
	}

	public String getReplies() {
		return replies;
	}

	public String getLastposter() {
		return lastposter;
	}

	public String getLastpost() {
		return lastpost;
	}

	public String getAttachment() {
		return attachment;
	}

	public String getTopFlag() {
		return topFlag;
	}

	public String getDelPostUrl() {
		return delPostUrl;
	}

	public String getHandleKey() {
		return handleKey;
	}

	public String getDelValue() {
		return delValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
