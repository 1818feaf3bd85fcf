package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Reply of tailPath: the tail under "data"; cached as its toString.
 */
public class TailDataBean {

	/**
	 * When data is null, toString gives "{}", which parses back to a bean with null data.
	 */
	private TailBean data;

	@Override
	public String toString() {
		// JSON text (Gson), so a cached copy parses back into this bean.
		return new Gson().toJson(this);
	}

	public TailBean getData() {
		return data;
	}
}
