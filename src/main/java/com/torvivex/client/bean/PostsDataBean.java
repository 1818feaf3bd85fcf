/*
 * Holds a forum listing response: the forum list, sub-forums as HomeChildren, thread types and
 * paging info, plus the postdatainfo, favorite URL, login sign and message strings. toString nests
 * each list and bean through its own toString and quotes the strings.
 */
package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

public class PostsDataBean {
	/**
	 * Kept as one plain string rather than a parsed structure.
	 */
	private String postdatainfo;
	private String favoriteUrl;
	/**
	 * Each forum entry is an untyped map, so callers read values by key and must cast them.
	 * toString prints these maps in Map's own {key=value} form, for example {title=a}, not as
	 * quoted JSON.
	 */
	private List<Map<String, Object>> forumlist;
	/**
	 * Each element is a HomeChildren, whose toString supplies the quoted form printed here.
	 */
	private List<HomeChildren> subforumlist;
	private List<ThreadType> threadtypes;
	private PageInfo pageinfo;
	private String loginsign;
	private String message;

	@Override
	public String toString() {
		return "{" +
				"\"postdatainfo\":\"" + postdatainfo + "\"" +
				",\"favoriteUrl\":\"" + favoriteUrl + "\"" +
				",\"forumlist\":" + forumlist +
				",\"subforumlist\":" + subforumlist +
				",\"threadtypes\":" + threadtypes +
				",\"pageinfo\":" + pageinfo +
				",\"loginsign\":\"" + loginsign + "\"" +
				",\"message\":\"" + message + "\"" +
				"}";
	}

	public List<Map<String, Object>> getForumlist() {
		return forumlist;
	}

	public void setForumlist(List<Map<String, Object>> forumlist) {
		this.forumlist = forumlist;
	}

	public List<HomeChildren> getSubforumlist() {
		return subforumlist;
	}

	public void setSubforumlist(List<HomeChildren> subforumlist) {
		this.subforumlist = subforumlist;
	}

	public List<ThreadType> getThreadtypes() {
		return threadtypes;
	}

	public void setThreadtypes(List<ThreadType> threadtypes) {
		this.threadtypes = threadtypes;
	}

    public String getPostdatainfo() {
        return postdatainfo;
    }

    public void setPostdatainfo(String postdatainfo) {
        this.postdatainfo = postdatainfo;
    }

    public String getFavoriteUrl() {
        return favoriteUrl;
    }

    public void setFavoriteUrl(String favoriteUrl) {
        this.favoriteUrl = favoriteUrl;
    }

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public void setPageinfo(PageInfo pageinfo) {
		this.pageinfo = pageinfo;
	}

	public String getLoginsign() {
		return loginsign;
	}

	public void setLoginsign(String loginsign) {
		this.loginsign = loginsign;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
