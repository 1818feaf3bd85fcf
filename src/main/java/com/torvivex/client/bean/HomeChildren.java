/*
 * Holds one entry of PostsDataBean's subforumlist as four strings: title, todayposts, urls and
 * imgurl. toString quotes each value, so a null title prints as "title":"null".
 */
package com.torvivex.client.bean;

public class HomeChildren {
	private String title;
	private String todayposts;
	private String urls;
	private String imgurl;
	
	@Override
	public String toString() {
		return "{" +
				"\"title\":\"" + title + "\"" +
				",\"todayposts\":\"" + todayposts + "\"" +
				",\"urls\":\"" + urls + "\"" +
				",\"imgurl\":\"" + imgurl + "\"" +
				"}";
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTodayposts() {
		return todayposts;
	}
	public void setTodayposts(String todayposts) {
		this.todayposts = todayposts;
	}
	public String getUrls() {
		return urls;
	}
	public void setUrls(String urls) {
		this.urls = urls;
	}
	
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurl() {
		return imgurl;
	}

}
