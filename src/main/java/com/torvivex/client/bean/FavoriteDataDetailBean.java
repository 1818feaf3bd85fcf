/*
 * Carries a favorites response: login sign, message text, form data and favorite status. toString
 * prints it as JSON-like text, with the string fields quoted and the two nested beans inserted
 * through their own toString.
 */
package com.torvivex.client.bean;

public class FavoriteDataDetailBean {
	
	protected String loginsign;
	protected String message;
	protected FavoriteFormDateBean formdata;
	protected FavoriteStatusDataBean favorStatus;
	
	@Override
	public String toString() {
		return "{" +
				"\"loginsign\":\"" + loginsign + "\"" +
				",\"message\":\"" + message + "\"" +
				",\"formdata\":" + formdata +
				",\"favorStatus\":" + favorStatus +
				"}";
	}
	
	public String getLoginsign() {
		return loginsign;
	}

	public void setLoginsign(String loginsign) {
		this.loginsign = loginsign;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * The accessors are named after the field types, not after formdata and favorStatus, which are
	 * the names toString prints.
	 */
	public FavoriteFormDateBean getFavoriteFormDateBean(){
		return formdata;
	}
	
	public void setFavoriteFormDateBean(FavoriteFormDateBean formdata){
		this.formdata = formdata;
	}
	
	public FavoriteStatusDataBean getFavoriteStatusDataBean(){
		return favorStatus;
	}
	
	public void setFavoriteStatusDataBean(FavoriteStatusDataBean favorStatus){
		this.favorStatus = favorStatus;
	}
}
