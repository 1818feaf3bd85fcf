package com.torvivex.client.bean;

/**
 * QQ login state: bindSign or bindsignIndex "1" = not bound;
 * userSpaceUrl "" = not bound to this site.
 */
public class QqLoginBean {

	private String bindSign;
	private String bindsignIndex;
	/**
	 * This is null when the key is absent, which is not the same as "" for not bound.
	 */
	private String userSpaceUrl;

	public String getBindSign() {
		return bindSign;
	}

	public String getBindsignIndex() {
		return bindsignIndex;
	}

	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}
}
