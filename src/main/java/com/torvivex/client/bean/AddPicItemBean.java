package com.torvivex.client.bean;

/**
 * One slot of the picture list of a new thread or reply, with its upload state.
 */
public class AddPicItemBean {

	// local file; set by the post page (PostBaseView) with imgDesc and addPic
	private String picPath;
	private String imgDesc;
	// URL the server gave after upload
	private String imgUrl;
	// false for the "add picture" slot
	private boolean addPic;
	// 1 done, 2 failed, 3 uploading
	private int uploadStatus;
	// text such as "45%"
	private String progress;
	/**
	 * Only set here; the value is not read inside this class.
	 */
	private int position;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getImgDesc() {
		return imgDesc;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isAddPic() {
		return addPic;
	}

	public void setAddPic(boolean addPic) {
		this.addPic = addPic;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
