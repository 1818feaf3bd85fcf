package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

/**
 * Sign-in statistics lines, parsed from {"qdmsgt":[...]}.
 */
public class SignQdMsgListBean {

	/**
	 * This must stay "qdmsgt" to match the JSON key. Gson ignores the getter's name.
	 */
	private List<SignQdMsgtBean> qdmsgt;

	@Override
	public String toString() {
		// JSON text (Gson); callers log it or test it for "".
		return new Gson().toJson(this);
	}

	public List<SignQdMsgtBean> getQdMsgt() {
		return qdmsgt;
	}
}
