/*
 * Wraps a list of LocPoiBean under the single field p, which toString prints through the list's
 * own toString.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 定位poi列表数据
 */
public class LocPoiListBean {

	private List<LocPoiBean> p;

	@Override
	public String toString() {
		return "{" +
				"\"p\":" + p +
				"}";
	}
	
	public List<LocPoiBean> getP() {
		return p;
	}

	public void setP(List<LocPoiBean> p) {
		this.p = p;
	}

}
