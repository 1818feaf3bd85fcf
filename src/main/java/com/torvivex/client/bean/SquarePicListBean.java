package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

/**
 * One page of square pictures with its paging (page numbers as strings).
 */
public class SquarePicListBean {

	private List<Lv2GvItemBean> data;
	/**
	 * Both page numbers are strings. Parse them before comparing: as text, "10" sorts before "9".
	 */
	private String nowPage;
	private String totalPage;

	@Override
	public String toString() {
		// JSON text (Gson); callers log it or test it for "".
		return new Gson().toJson(this);
	}

	public List<Lv2GvItemBean> getData() {
		return data;
	}

	public String getNowPage() {
		return nowPage;
	}

	public void setNowPage(String nowPage) {
		this.nowPage = nowPage;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
}
