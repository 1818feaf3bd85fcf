package com.torvivex.client.bean;

/**
 * CDN address of the back-end.
 */
public class CDNBean {

	/**
	 * Read through CDNDataBean.getData; this field name is the JSON key.
	 */
	private String cdn;

	public String getCdn() {
		return cdn;
	}
}
