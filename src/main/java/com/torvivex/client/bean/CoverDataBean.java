package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

/**
 * Start cover reply; cached by its toString and parsed back.
 */
public class CoverDataBean {

	// "0" = show the cover, "1" = no cover
	private String status;
	private List<CoverBean> data;

	/**
	 * Nested CoverBean items are written too, so their field names are also cached keys.
	 */
	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public String getStatus() {
		return status;
	}

	public List<CoverBean> getData() {
		return data;
	}

	/**
	 * One cover picture; imgLength is its size in bytes.
	 */
	public static class CoverBean {
		private String imgUrl;
		/**
		 * Byte count as text; parse it before comparing it with a file size.
		 */
		private String imgLength;

		public String getImgUrl() {
			return imgUrl;
		}

		public String getImgLength() {
			return imgLength;
		}
	}
}
