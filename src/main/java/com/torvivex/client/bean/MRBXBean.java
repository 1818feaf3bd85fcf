package com.torvivex.client.bean;

/**
 * Plaza feed block "mrbx": the daily joke.
 */
public class MRBXBean {

	private String id;
	/**
	 * Same type as the items of the joke list page.
	 */
	private JokeDetailBean mrbx;

	public String getId() {
		return id;
	}

	public JokeDetailBean getMrbx() {
		return mrbx;
	}
}
