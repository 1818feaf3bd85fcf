package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Pictures of a thread, passed to the picture browser in a Bundle.
 */
public class ImgListBean implements Serializable {

	/**
	 * Keep this fixed unless the fields change incompatibly; a mismatch makes deserialization
	 * throw.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * PostDetailTypeBean must be Serializable too, or putting this in a Bundle fails.
	 */
	private List<PostDetailTypeBean> imgList;

	public List<PostDetailTypeBean> getImgList() {
		return imgList;
	}

	public void setImgList(List<PostDetailTypeBean> imgList) {
		this.imgList = imgList;
	}
}
