package com.torvivex.client.bean;

/**
 * Reply of savePlatePath (save a board to favourites).
 */
public class SavePlateDataBean {

	private String status;
	private String cookie;
	/**
	 * This is null when the reply lacks data, so check it before reading success. message matters
	 * only when success is not "1".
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
	 * Outcome: success "1", else message tells why.
	 */
	public static class Data {

		private String success;
		private String message;

		public String getSuccess() {
			return success;
		}

		public String getMessage() {
			return message;
		}
	}
}
