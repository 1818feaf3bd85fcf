/*
 * Wraps one SquareImgDetailListBean under data, which toString nests without quotes through that
 * bean's own toString.
 */
package com.torvivex.client.bean;

/**
 * 广场图片详情
 */
public class SquareImgDetailDataBean {

	private SquareImgDetailListBean data;

	@Override
	public String toString() {
		return "{" +
				"\"data\":" + data +
				"}";
	}
	
	public SquareImgDetailListBean getData() {
		return data;
	}

	public void setData(SquareImgDetailListBean data) {
		this.data = data;
	}

	
}
