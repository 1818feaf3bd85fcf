package com.torvivex.client.bean;

import java.io.Serializable;

/**
 * Thread type offered on the new-thread form; typeId "0" = none.
 */
public class PostThemeType implements Serializable {

	/**
	 * Kept fixed so that a saved form holding these types reads back.
	 */
	private static final long serialVersionUID = 1L;

	private String typeName;
	private String typeId;

	public String getTypeName() {
		return typeName;
	}

	public String getTypeId() {
		return typeId;
	}
}
