/*
 * One entry of PlazaListBean's data list. Flags and counts are Strings too, so tests compare text
 * such as "1" rather than numbers.
 */
package com.torvivex.client.bean;

/**
 * One deal in a deals list.
 */
public class PlazaItemBean {

	private String id;
	private String title;
	// "1" or "2"
	private String type;
	private String url;
	// Baidu coordinates
	private String lat;
	private String lng;
	private String addr;
	private String views;
	// "1" = has a preview picture
	private String image;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * The view count is text. Integer.parseInt turns it into a number, but it throws if the value
	 * is null or holds non-digits.
	 */
	public String getViews() {
		return views;
	}

	/**
	 * This is a flag, not a picture. The picture's address is in imageUrl.
	 */
	public String getImage() {
		return image;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
