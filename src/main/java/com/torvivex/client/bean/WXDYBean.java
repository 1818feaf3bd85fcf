/*
 * Holds a mark string and the childs list of WeiXinDyItem, the item type WeixinDyAdapter renders.
 * getChilds returns the list itself, and both fields start as null.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 微信订阅
 */
public class WXDYBean {

	String mark = null;
	List<WeiXinDyItem> childs = null;
	
	@Override
	public String toString() {
		return "{" +
 				"\"mark\":\"" +mark + "\"" +
 				",\"childs\":" +childs +
 				"}";
	}
	
	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public List<WeiXinDyItem> getChilds() {
		return this.childs;
	}
	
	public void setChilds(List<WeiXinDyItem> childs){
		this.childs = childs;
	}
}
