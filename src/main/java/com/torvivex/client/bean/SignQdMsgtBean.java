package com.torvivex.client.bean;

/**
 * One sign-in statistics line.
 */
public class SignQdMsgtBean {

	/**
	 * One line of text as sent, null if the key is absent.
	 */
	private String qdmsg;

	public String getQdmsg() {
		return qdmsg;
	}
}
