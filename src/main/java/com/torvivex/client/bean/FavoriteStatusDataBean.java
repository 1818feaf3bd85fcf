package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Favourite state of a thread.
 */
public class FavoriteStatusDataBean {

	// "1" = already saved
	private String status;
	private String message;

	/**
	 * Null fields are left out of the cached JSON.
	 */
	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
