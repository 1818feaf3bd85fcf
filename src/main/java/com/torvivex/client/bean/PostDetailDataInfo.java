/*
 * Form data for posting a new thread. It holds the hidden form fields, the captcha state, the
 * charset, the target URL and the thread types to choose from. It is Serializable, so it can be
 * put into a Bundle or Intent as is. All fields are read-only from the outside.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Form data for a new thread; kept in the saved state.
 */
public class PostDetailDataInfo implements Serializable {

	/**
	 * Keep this at 1L unless the field layout changes in a way that breaks compatibility. A
	 * mismatch makes restoring a saved instance fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	// "none" = no captcha
	private String sechash;
	private List<PostThemeType> themetype;
	// captcha image URL
	private String imgurl;
	private String webcharset;
	private String formhash;
	private String posttime;
	private String usesig;
	private String wysiwyg;
	private String postUrl;

	public String getSechash() {
		return sechash;
	}

	public List<PostThemeType> getThemetype() {
		return themetype;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getWebcharset() {
		return webcharset;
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

	public String getWysiwyg() {
		return wysiwyg;
	}

	public String getPostUrl() {
		return postUrl;
	}
}
