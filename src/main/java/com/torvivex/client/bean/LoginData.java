/*
 * Carries a login result and also the login saved in prefs. It holds the server message, nick,
 * uid, user group, success flag, charset, username, password and space link. Every field except
 * messageText has a setter, so the app can fill an instance itself. messageText can only be read.
 */
package com.torvivex.client.bean;

/**
 * Login result; also the login info kept in prefs.
 */
public class LoginData {

	private String messageText;
	private String nick;
	private String uid;
	private String usergroup;
	// "1" = logged in
	private String success;
	private String webcharset;
	private String username;
	private String password;
	private String userSpaceUrl;

	public String getMessageText() {
		return messageText;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsergroup() {
		return usergroup;
	}

	public void setUsergroup(String usergroup) {
		this.usergroup = usergroup;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getWebcharset() {
		return webcharset;
	}

	public void setWebcharset(String webcharset) {
		this.webcharset = webcharset;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserSpaceUrl() {
		return userSpaceUrl;
	}

	public void setUserSpaceUrl(String userSpaceUrl) {
		this.userSpaceUrl = userSpaceUrl;
	}
}
