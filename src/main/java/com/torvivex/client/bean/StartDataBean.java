/*
 * Wraps a list of StartDetailBean under data; toString prints the list through its own toString,
 * so each element appears in StartDetailBean's JSON-like form.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 星座运势数据
 */
public class StartDataBean {

	private List<StartDetailBean> data;

	@Override
	public String toString() {
		return "{" +
 				"\"data\":"+ data +
 				"}";
	}
	
	public List<StartDetailBean> getData() {
		return data;
	}

	public void setData(List<StartDetailBean> data) {
		this.data = data;
	}
}
