package com.torvivex.client.bean;

/**
 * A ready-made sign-in sentence.
 */
public class SignFastReplylistBean {

	/**
	 * The sentence text as sent, null if the key is absent.
	 */
	private String fastreplyName;

	public String getFastreplyName() {
		return fastreplyName;
	}
}
