package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

/**
 * Ad list; cached by its toString and parsed back.
 */
public class AdListBean {

	// "1" = the gallery scrolls by itself
	private String isscroll;
	/**
	 * Field names are the cached JSON keys; a renamed field reads back as null.
	 */
	private List<AdBean> data;

	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public String getIsscroll() {
		return isscroll;
	}

	public List<AdBean> getData() {
		return data;
	}
}
