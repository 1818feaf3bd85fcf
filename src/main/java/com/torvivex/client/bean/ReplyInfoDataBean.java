/*
 * The reply form of one thread. It holds the hidden Discuz fields sent back with a reply, the
 * captcha image and state, the posting URL, and the notice fields used when quoting another post.
 * It is Serializable, so it can be put into a Bundle or Intent as is. Every field is a read-only
 * String that stays null unless filled.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

/**
 * Reply form of a thread (Discuz fields); sechash "none" = no captcha.
 */
public class ReplyInfoDataBean implements Serializable {

	/**
	 * This is a fixed serial version. Change it only when stored instances should stop
	 * deserializing, because a mismatch throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String loginsign;
	private String message;
	private String webcharset;
	private String sechash;
	private String imgurl;
	private String formhash;
	private String posttime;
	private String usesig;
	private String postUrl;
	private String wysiwyg;
	private String noticeauthor;
	private String noticetrimstr;
	private String noticeauthormsg;
	private String reppid;
	private String reppost;

	public String getLoginsign() {
		return loginsign;
	}

	public String getMessage() {
		return message;
	}

	public String getWebcharset() {
		return webcharset;
	}

	public String getSechash() {
		return sechash;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getFormhash() {
		return formhash;
	}

	public String getPosttime() {
		return posttime;
	}

	public String getUsesig() {
		return usesig;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public String getWysiwyg() {
		return wysiwyg;
	}

	public String getNoticeauthor() {
		return noticeauthor;
	}

	public String getNoticetrimstr() {
		return noticetrimstr;
	}

	public String getNoticeauthormsg() {
		return noticeauthormsg;
	}

	public String getReppid() {
		return reppid;
	}

	public String getReppost() {
		return reppost;
	}
}
