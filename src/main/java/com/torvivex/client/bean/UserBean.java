/*
 * A read-only profile of one user: the avatar address, name, friend and thread counts, group,
 * several times and point totals. Every field, counts and times included, is a String.
 */
package com.torvivex.client.bean;

/**
 * A user's profile; all text, as shown.
 */
public class UserBean {

	private String avtUrl;
	private String userName;
	private String friendNum;
	private String threadNum;
	private String groupName;
	private String registerTm;
	private String onlineTm;
	private String lastVisitTm;
	private String lastPostTm;
	/**
	 * integral, prestige, highPraise, devote and money are separate totals. Parse each one before
	 * summing or comparing.
	 */
	private String integral;
	private String prestige;
	private String highPraise;
	private String devote;
	private String money;

	public String getAvtUrl() {
		return avtUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getFriendNum() {
		return friendNum;
	}

	public String getThreadNum() {
		return threadNum;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getRegisterTm() {
		return registerTm;
	}

	public String getOnlineTm() {
		return onlineTm;
	}

	public String getLastVisitTm() {
		return lastVisitTm;
	}

	public String getLastPostTm() {
		return lastPostTm;
	}

	public String getIntegral() {
		return integral;
	}

	public String getPrestige() {
		return prestige;
	}

	public String getHighPraise() {
		return highPraise;
	}

	public String getDevote() {
		return devote;
	}

	public String getMoney() {
		return money;
	}
}
