package com.torvivex.client.bean;

import java.io.Serializable;

/**
 * One piece of a post: text, or an image URL in msg (msgType 0 text, 1 image).
 */
public class PostDetailTypeBean implements Serializable {

	/**
	 * Kept fixed so that a serialized copy still reads back after fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private int imgType;
	private String msg;
	private int msgType;

	public void setImgType(int imgType) {
		this.imgType = imgType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
