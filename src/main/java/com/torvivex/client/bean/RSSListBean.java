/*
 * Holds one RSS list entry: the two ids, title, image URL, source URL and the grab and publish
 * times, all kept as strings. toString quotes every value, so a null publishtime prints as
 * "publishtime":"null".
 */
package com.torvivex.client.bean;

/**
 * RSS数据列表bean
 */
public class RSSListBean{

	private String id;//顺序id
	private String sourceid;//资讯id
	private String title;
	private String imgurl;
	private String sourceurl;
	/**
	 * Both times are raw strings; nothing here parses, orders or compares them.
	 */
	private String grabtime;
	private String publishtime;
	
	@Override
	public String toString() {
		return "{" +
				"\"id\":\"" + id + "\"" +
				",\"sourceid\":\"" + sourceid + "\"" +
				",\"title\":\"" + title + "\"" +
				",\"imgurl\":\"" + imgurl + "\"" +
				",\"sourceurl\":\"" + sourceurl + "\"" +
				",\"grabtime\":\"" + grabtime + "\"" +
				",\"publishtime\":\"" + publishtime + "\"" +
				"}";
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public void setSourceurl(String sourceurl) {
		this.sourceurl = sourceurl;
	}

	public String getGrabtime() {
		return grabtime;
	}

	public void setGrabtime(String grabtime) {
		this.grabtime = grabtime;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
}
