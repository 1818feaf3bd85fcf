package com.torvivex.client.bean;

/**
 * Reply of qqLoginPath: the state under "data".
 */
public class QqLoginStateBean {

	/**
	 * This is null when the reply has no data key, so check it before use.
	 */
	private QqLoginBean data;

	public QqLoginBean getData() {
		return data;
	}
}
