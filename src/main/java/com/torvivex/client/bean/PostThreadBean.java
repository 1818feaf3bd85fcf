package com.torvivex.client.bean;

/**
 * What the user typed for a new thread or a reply, handed to the posting service.
 */
public class PostThreadBean {

	private String subject;
	private String message;
	/**
	 * The captcha answer, needed only when the form's sechash is not "none".
	 */
	private String vcode;
	/**
	 * The chosen PostThemeType typeId, where "0" means no type.
	 */
	private String typeid;
	private String replyUrl;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setReplyUrl(String replyUrl) {
		this.replyUrl = replyUrl;
	}
}
