package com.torvivex.client.bean;

import java.util.List;

/**
 * My messages: login state, the list and the total count.
 */
public class MyMsgDataDetailBean {

	private String loginsign;
	private String message;
	/**
	 * The total is text; parse it before doing arithmetic.
	 */
	private String myposttotals;
	/**
	 * The JSON key is the field name as written.
	 */
	private List<MyMessageBean> myMessageBean;

	public String getLoginsign() {
		return loginsign;
	}

	public String getMessage() {
		return message;
	}

	public String getMyposttotals() {
		return myposttotals;
	}

	public List<MyMessageBean> getMyMessageBean() {
		return myMessageBean;
	}
}
