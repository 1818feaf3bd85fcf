package com.torvivex.client.bean;

/**
 * Reply of the new-thread form request.
 */
public class NewThreadFormInfo {

	private String status;
	private FormData data;

	public String getStatus() {
		return status;
	}

	public FormData getData() {
		return data;
	}

	/**
	 * Login state and the form data for posting.
	 */
	public static class FormData {
		/**
		 * loginsign is text and sits beside message and the form data.
		 */
		private String loginsign;
		private String message;
		/**
		 * The posting form data is under data.postdatainfo.
		 */
		private PostDetailDataInfo postdatainfo;

		public String getLoginsign() {
			return loginsign;
		}

		public String getMessage() {
			return message;
		}

		public PostDetailDataInfo getPostdatainfo() {
			return postdatainfo;
		}
	}
}
