package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Reply of a post, reply or favourite submit: status "0" = answered, data.success "1" = done.
 */
public class PostMsgDataBean {

	private String status;
	private String cookie;
	/**
	 * This is null when the reply lacks "data", so check it before reading success.
	 */
	private Data data;

	@Override
	public String toString() {
		// JSON text (Gson); callers log it or test it for "".
		return new Gson().toJson(this);
	}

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
	 * Outcome: success "1", else failMsg tells why.
	 */
	public static class Data {

		private String success;
		/**
		 * Meaningful only when success is not "1".
		 */
		private String failMsg;

		public String getSuccess() {
			return success;
		}

		public String getFailMsg() {
			return failMsg;
		}
	}
}
