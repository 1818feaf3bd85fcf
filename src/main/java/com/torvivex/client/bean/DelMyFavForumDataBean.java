package com.torvivex.client.bean;

/**
 * Reply of deleting favourites: the same status, cookie and data{success, message} as
 * SavePlateDataBean, plus msg (the error text when status is not "0").
 */
public class DelMyFavForumDataBean extends SavePlateDataBean {

	/**
	 * This is the only field added here; the rest come from SavePlateDataBean.
	 */
	private String msg;

	public String getMsg() {
		return msg;
	}
}
