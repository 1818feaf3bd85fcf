/*
 * Wraps one RSSDetailBean under data; toString nests that bean's own toString output without
 * quotes.
 */
package com.torvivex.client.bean;

/**
 * RSS详情数据bean
 */
public class RSSDetailDataBean{

	private RSSDetailBean data;

	@Override
	public String toString() {
		return "{" +
				"\"data\":" + data +
				"}";
	}
	
	public RSSDetailBean getData() {
		return data;
	}

	public void setData(RSSDetailBean data) {
		this.data = data;
	}

	
}
