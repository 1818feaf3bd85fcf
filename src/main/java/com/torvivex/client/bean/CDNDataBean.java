package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Wraps the CDN data under the key "data".
 */
public class CDNDataBean {

	/**
	 * Written as {"data":{"cdn":"..."}}, the shape that is parsed back.
	 */
	private CDNBean data;

	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public CDNBean getData() {
		return data;
	}
}
