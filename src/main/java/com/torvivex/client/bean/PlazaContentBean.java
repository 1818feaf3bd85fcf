/*
 * The detail of one deal. All fields are read-only Strings, including the times, phone numbers and
 * coordinates, so callers must parse them before use.
 */
package com.torvivex.client.bean;

/**
 * Deal detail.
 */
public class PlazaContentBean {

	private String title;
	private String dateline;
	private String deputytitle;
	private String content;
	private String starttime;
	private String endtime;
	private String addr;
	// numbers split by "|"
	private String phone;
	// Baidu coordinates
	private String lat;
	/**
	 * This pairs with lat, and both are text. Parse both as numbers before using them as a point,
	 * and expect either one to be null.
	 */
	private String lng;

	public String getTitle() {
		return title;
	}

	public String getDateline() {
		return dateline;
	}

	public String getDeputytitle() {
		return deputytitle;
	}

	public String getContent() {
		return content;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * The phone numbers come back as one String. To split them, escape the bar, as in
	 * split("\\|"). String.split takes a regex, and a bare "|" would split between every
	 * character.
	 */
	public String getPhone() {
		return phone;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
