package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Reply of the notice detail.
 */
public class NoticeDataBean {

	/**
	 * Gson fills these from the reply's JSON by field name, so renaming a field breaks parsing and
	 * any cached text.
	 */
	private String status;
	private String msg;
	private NoticeBean data;

	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public NoticeBean getData() {
		return data;
	}
}
