package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * A thread type (theme) of a board; travels as its toString.
 */
public class ThreadType {

	/**
	 * Renaming a field changes the JSON keys, so text already passed along would no longer parse
	 * back.
	 */
	private String title;
	private String nums;
	private String urls;

	@Override
	public String toString() {
		// JSON text (Gson), so a cached copy parses back into this bean.
		return new Gson().toJson(this);
	}

	public String getTitle() {
		return title;
	}

	public String getNums() {
		return nums;
	}

	public String getUrls() {
		return urls;
	}
}
