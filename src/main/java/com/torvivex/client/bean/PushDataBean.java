/*
 * Wraps one PushBean under the single field data, which toString prints through PushBean's own
 * toString.
 */
package com.torvivex.client.bean;

/**
 * 推送源
 */
public class PushDataBean {

	private PushBean data;

	@Override
	public String toString() {
		return "{" +
				"\"data\":" + data +
				"}";
	}
	
	public PushBean getData() {
		return data;
	}

	public void setData(PushBean data) {
		this.data = data;
	}

	
}
