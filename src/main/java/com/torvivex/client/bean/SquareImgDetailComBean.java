/*
 * One comment on a square picture, kept as an entry of SquareImgDetailListBean's commentList. It
 * is read-only, and all its fields are text.
 */
package com.torvivex.client.bean;

/**
 * A comment on a square picture.
 */
public class SquareImgDetailComBean {

	private String userName;
	private String commentTime;
	private String commentContent;
	private String userAvatar;

	public String getUserName() {
		return userName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getUserAvatar() {
		return userAvatar;
	}
}
