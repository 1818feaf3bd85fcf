package com.torvivex.client.bean;

import java.util.List;

/**
 * Plaza feed block "mjtj": picture previews and the ids of the two picture squares.
 */
public class MJTJBean {

	private List<PrevItemBean> jiong;
	private List<PrevItemBean> meng;
	/**
	 * childs gives each mark, "jiong" or "meng", the id of that square; the two lists above hold
	 * its previews.
	 */
	private List<ItemBean> childs;

	public List<PrevItemBean> getJiong() {
		return jiong;
	}

	public List<PrevItemBean> getMeng() {
		return meng;
	}

	public List<ItemBean> getChilds() {
		return childs;
	}

	/**
	 * Square id by mark ("jiong" or "meng").
	 */
	public static class ItemBean {
		private String mark;
		private String id;

		public String getMark() {
			return mark;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Preview picture.
	 */
	public static class PrevItemBean {
		private String imgUrl;
		private String title;

		public String getImgUrl() {
			return imgUrl;
		}

		public String getTitle() {
			return title;
		}
	}
}
