/*
 * Holds one grid item with id, title, image URL, bury and digg, all kept as strings with no
 * parsing or checks. toString quotes each value and lists title first rather than in field order.
 */
package com.torvivex.client.bean;

public class Lv2GvItemBean{

	private String bury;
	private String digg;
	private String id;
	private String imgUrl;
	private String title;
	
	@Override
	public String toString() {
		return "{" +
				"\"title\":\"" + title + "\"" +
				",\"bury\":\"" + bury + "\"" +
				",\"digg\":\"" + digg + "\"" +
				",\"imgUrl\":\"" + imgUrl + "\"" +
				",\"id\":\"" + id + "\"" +
				"}";
	}
	public String getBury() {
		return bury;
	}
	public void setBury(String bury) {
		this.bury = bury;
	}
	public String getDigg() {
		return digg;
	}
	public void setDigg(String digg) {
		this.digg = digg;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
