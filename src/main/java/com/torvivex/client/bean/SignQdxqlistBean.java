package com.torvivex.client.bean;

/**
 * A sign-in mood: the value sent and its face picture.
 */
public class SignQdxqlistBean {

	/**
	 * The string submitted when this mood is chosen. imgurl only shows it.
	 */
	private String value;
	private String imgurl;

	public String getValue() {
		return value;
	}

	public String getImgurl() {
		return imgurl;
	}
}
