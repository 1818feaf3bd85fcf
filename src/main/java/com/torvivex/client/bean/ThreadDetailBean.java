/*
 * One flat row of a thread page, filled through setters. It holds every value any row kind might
 * need. The author, avatar, space link, dateline, floor and reply links serve a post's header.
 * pdTypeBean carries the text or image of a content row.
 */
package com.torvivex.client.bean;

/**
 * One row of a thread page (client side):
 * itemType 0 author, 1 text, 2 image, 3 gif, 4-6 the same inside a block.
 */
public class ThreadDetailBean {

	/**
	 * The row kind as listed above. Kinds 4 to 6 repeat 1 to 3 inside a block, so 4 is text, 5 is
	 * an image and 6 is a gif inside a block.
	 */
	private int itemType;
	private String author;
	private String avatarUrl;
	private String userSpaceUrl;
	private String title;
	private String urls;
	private String dateline;
	private String replyUrl;
	private String nofollowUrl;
	/**
	 * The floor is kept as text, so parse it before doing any arithmetic with it.
	 */
	private String floor;
	/**
	 * The setter stores the reference it is given. Changing that PostDetailTypeBean later also
	 * changes what this row shows.
	 */
	private PostDetailTypeBean pdTypeBean;

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}

	public void setUserSpaceUrl(String userSpaceUrl) {
		this.userSpaceUrl = userSpaceUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getReplyUrl() {
		return replyUrl;
	}

	public void setReplyUrl(String replyUrl) {
		this.replyUrl = replyUrl;
	}

	public String getNofollowUrl() {
		return nofollowUrl;
	}

	public void setNofollowUrl(String nofollowUrl) {
		this.nofollowUrl = nofollowUrl;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public PostDetailTypeBean getPdTypeBean() {
		return pdTypeBean;
	}

	public void setPdTypeBean(PostDetailTypeBean pdTypeBean) {
		this.pdTypeBean = pdTypeBean;
	}
}
