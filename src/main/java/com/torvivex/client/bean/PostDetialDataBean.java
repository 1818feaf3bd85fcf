package com.torvivex.client.bean;

/**
 * Thread detail page as handed to the view: wraps the page under "data".
 */
public class PostDetialDataBean {

	private PostDetialListBean data;

	@Override
	public String toString() {
		// This relies on data's toString emitting JSON. A null data gives {"data":null}.
		return "{" +
				"\"data\":" + data +
				"}";
	}

	public PostDetialListBean getData() {
		return data;
	}

	public void setData(PostDetialListBean data) {
		this.data = data;
	}
}
