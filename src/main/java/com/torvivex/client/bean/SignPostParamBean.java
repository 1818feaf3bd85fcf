package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

/**
 * Sign-in form (dsu_paulsign): moods, ready sentences, formhash;
 * postUrl and webcharset are set after parsing.
 */
public class SignPostParamBean {

	private String formhash;
	/**
	 * These two have setters because they are filled in after parsing. Until then they are null,
	 * and Gson's toString writes no key for them.
	 */
	private String webcharset;
	private String postUrl;
	private List<SignQdxqlistBean> qdxq;
	private List<SignFastReplylistBean> fastReply;

	@Override
	public String toString() {
		// JSON text (Gson); callers log it or test it for "".
		return new Gson().toJson(this);
	}

	public String getFormhash() {
		return formhash;
	}

	public String getWebcharset() {
		return webcharset;
	}

	public void setWebcharset(String webcharset) {
		this.webcharset = webcharset;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public List<SignQdxqlistBean> getQdxq() {
		return qdxq;
	}

	public List<SignFastReplylistBean> getFastReply() {
		return fastReply;
	}
}
