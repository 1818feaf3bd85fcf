package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Reply of my messages and notices.
 */
public class MyMessageDataBean {

	private String status;
	private String msg;
	private MyMsgDataDetailBean data;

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

	public MyMsgDataDetailBean getData() {
		return data;
	}
}
