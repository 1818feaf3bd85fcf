package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * A pushed notice: pushType "1" opens url as a thread, else in a browser; remark marks it as shown.
 */
public class PushBean {

	private String remark;
	private String url;
	/**
	 * Compared as a string. Anything other than "1", null included, opens url in a browser.
	 */
	private String pushType;
	private String title;

	@Override
	public String toString() {
		// JSON text (Gson), so a cached copy parses back into this bean.
		return new Gson().toJson(this);
	}

	public String getRemark() {
		return remark;
	}

	public String getUrl() {
		return url;
	}

	public String getPushType() {
		return pushType;
	}

	public String getTitle() {
		return title;
	}
}
