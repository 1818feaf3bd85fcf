/*
 * A square picture's detail: its title, text, picture address, source and vote counts, plus its
 * comments. The digg and bury counts are kept as Strings, and every field is read-only.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Square picture detail with its vote counts and comments.
 */
public class SquareImgDetailListBean {

	private String title;
	private String content;
	private String imgUrl;
	private String sourceFrom;
	private String digg;
	private String bury;
	/**
	 * This list stays null when it is not filled, so check it before iterating. Each entry is one
	 * SquareImgDetailComBean.
	 */
	private List<SquareImgDetailComBean> commentList;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public String getDigg() {
		return digg;
	}

	public String getBury() {
		return bury;
	}

	public List<SquareImgDetailComBean> getCommentList() {
		return commentList;
	}
}
