/*
 * Holds the login form details from the pre-login request. These are the form hash and referer to
 * send back, the captcha hash and image, the login URL, the charset, the security questions, the
 * third-party login link and condition, and the mobile register link. The first six fields have
 * setters. The questions list and the three links can only be read.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Login form data: hashes, captcha image, charset, security questions, QQ and register links.
 */
public class AuthData {

	private String formhash;
	private String referer;
	// "none" = no captcha
	private String sechash;
	private String loginurl;
	// captcha image URL
	private String imgurl;
	private String webcharset;
	private List<SQuestion> questions;
	private String qqloginUrl;
	private String qqloginCondition;
	private String mobileRegisterUrl;

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getSechash() {
		return sechash;
	}

	public void setSechash(String sechash) {
		this.sechash = sechash;
	}

	public String getLoginurl() {
		return loginurl;
	}

	public void setLoginurl(String loginurl) {
		this.loginurl = loginurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getWebcharset() {
		return webcharset;
	}

	public void setWebcharset(String webcharset) {
		this.webcharset = webcharset;
	}

	public List<SQuestion> getQuestions() {
		return questions;
	}

	public String getQqloginUrl() {
		return qqloginUrl;
	}

	public String getQqloginCondition() {
		return qqloginCondition;
	}

	public String getMobileRegisterUrl() {
		return mobileRegisterUrl;
	}
}
