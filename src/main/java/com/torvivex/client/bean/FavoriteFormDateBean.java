package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Form fields for saving a favourite.
 */
public class FavoriteFormDateBean {

	/**
	 * The four field names are the JSON keys when cached.
	 */
	private String favoritesubmit;
	private String formhash;
	private String actionUrl;
	private String referer;

	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public String getFavoritesubmit() {
		return favoritesubmit;
	}

	public String getFormhash() {
		return formhash;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getReferer() {
		return referer;
	}
}
