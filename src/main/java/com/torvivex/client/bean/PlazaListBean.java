/*
 * Wraps the deals list under "data". The list stays null when nothing fills it.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * Deals list.
 */
public class PlazaListBean {

	private List<PlazaItemBean> data;

	public List<PlazaItemBean> getData() {
		return data;
	}
}
