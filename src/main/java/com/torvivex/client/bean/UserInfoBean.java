package com.torvivex.client.bean;

/**
 * Reply of userinfo: login state and the profile under "data".
 */
public class UserInfoBean {

	private String status;
	private String cookie;
	/**
	 * This is null when the reply lacks data.
	 */
	private Data data;

	public String getStatus() {
		return status;
	}

	public String getCookie() {
		return cookie;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Login state (loginsign "1" ok, "0" log in, "2" error) and the profile.
	 */
	public static class Data {

		private String loginsign;
		private String message;
		/**
		 * This may be null unless loginsign is "1", so check loginsign before reading it.
		 */
		private UserBean userinfo;

		public String getLoginsign() {
			return loginsign;
		}

		public String getMessage() {
			return message;
		}

		public UserBean getUserinfo() {
			return userinfo;
		}
	}
}
