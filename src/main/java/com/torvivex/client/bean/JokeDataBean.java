package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

/**
 * Joke list page.
 */
public class JokeDataBean {

	/**
	 * The jokes of one page, in order; written to the cache through toString.
	 */
	private List<JokeDetailBean> data;

	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public List<JokeDetailBean> getData() {
		return data;
	}
}
