package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Post tail (signature ad): its text and link.
 */
public class TailBean {

	/**
	 * Either field may be null when the reply lacks it, and the cached JSON then omits it.
	 */
	private String adname;
	private String adurl;

	@Override
	public String toString() {
		// JSON text (Gson), so a cached copy parses back into this bean.
		return new Gson().toJson(this);
	}

	public String getAdname() {
		return adname;
	}

	public String getAdurl() {
		return adurl;
	}
}
