/*
 * Holds one page of thread detail: the message entries, the thread path entries, paging info, an
 * image list, and the login sign, message, favorite URL and title strings. The getters and setters
 * only store and return references.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 帖子详情列表
 */
public class PostDetialListBean {	
	private List<ThreadDetailBean> forummsginfo;
	private List<ThreadPathDetailBean> threadpaths;
	/**
	 * Uses the same PageInfo type as PostsDataBean, so both responses carry their paging the same
	 * way.
	 */
	private PageInfo pageinfo;
	/**
	 * Read and written through getImgList and setImgList, but toString does not print it.
	 */
	private ImgListBean imgList;
	private String loginsign;
	private String message;
	private String favoriteUrl;
	/**
	 * toString builds its text from the lists' and pageinfo's own toString output, followed by the
	 * four string fields in quotes.
	 */
	private String title;
	
	@Override
	public String toString() {
		return "{" +
				",\"forummsginfo\":" + forummsginfo +
				",\"threadpaths\":" + threadpaths +
				",\"pageinfo\":" + pageinfo +
				"\"loginsign\":\"" + loginsign + "\"" +
				"\"message\":\"" + message + "\"" +
				"\"favoriteUrl\":\"" + favoriteUrl + "\"" +
				"\"title\":\"" + title + "\"" +
				"}";
	}
	
	public List<ThreadDetailBean> getForummsginfo() {
		return forummsginfo;
	}

	public void setForummsginfo(List<ThreadDetailBean> forummsginfo) {
		this.forummsginfo = forummsginfo;
	}

	public List<ThreadPathDetailBean> getThreadpaths() {
		return threadpaths;
	}

	public void setThreadpaths(List<ThreadPathDetailBean> threadpaths) {
		this.threadpaths = threadpaths;
	}

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public void setPageinfo(PageInfo pageinfo) {
		this.pageinfo = pageinfo;
	}
	
	public ImgListBean getImgList(){
		return imgList;
	}
	
	public void setImgList(ImgListBean imgList){
		this.imgList = imgList;
	}
	
	public String getMessage(){
		return message;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public String getLoginsign(){
		return loginsign;
	}
	
	public void setLoginsign(String loginsign){
		this.loginsign = loginsign;
	}
	
	public String getFavoriteUrl() {
		return favoriteUrl;
	}

	public void setFavoriteUrl(String favoriteUrl) {
		this.favoriteUrl = favoriteUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
