package com.torvivex.client.bean;

/**
 * One advertisement: title, picture, target and show period (time strings).
 */
public class AdBean {

	/**
	 * AdListBean caches these field names as JSON keys; renaming one leaves that field null when
	 * older cached text is parsed.
	 */
	private String adID;
	private String adTitle;
	// "2" opens webUrl inside the app
	private String adType;
	private String webUrl;
	private String imgUrl;
	// shown only between beginTime and endTime
	private String beginTime;
	private String endTime;

	public String getAdID() {
		return adID;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdType() {
		return adType;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
