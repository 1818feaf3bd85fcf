/*
 * One WeChat subscription in the plaza feed, with its newest article nested as ContentBean. Both
 * levels are read-only and hold only Strings.
 */
package com.torvivex.client.bean;

/**
 * A WeChat subscription in the plaza feed, with its latest article.
 */
public class WeiXinDyItem {

	private String id;
	private String name;
	private String sourceurl;
	private String imageUrl;
	/**
	 * The article stays null when it is not filled, so check it before reading the article's
	 * fields.
	 */
	private ContentBean content;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ContentBean getContent() {
		return content;
	}

	/**
	 * Latest article of the subscription.
	 */
	public static class ContentBean {

		/**
		 * The article's own id, kept apart from the subscription's id in the outer class.
		 */
		private String id;
		private String title;
		private String imgUrl;
		private String sourceurl;
		private String publishtime;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getSourceurl() {
			return sourceurl;
		}

		public String getPublishtime() {
			return publishtime;
		}
	}
}
