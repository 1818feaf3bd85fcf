package com.torvivex.client.bean;

/**
 * Login security question; typeId "0" = none.
 */
public class SQuestion {

	/**
	 * A string id. "0" is the no-question entry, not a missing value.
	 */
	private String typeId;
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}
}
