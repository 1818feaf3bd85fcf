/*
 * Version data for an update check, with a getter and setter for every field. All values are
 * Strings, so the update flag is tested as text, and versionCode and fileSize must be parsed
 * before comparing or computing.
 */
package com.torvivex.client.bean;

/**
 * New version data; neekUpdate "true" = an update is due.
 */
public class UpdateBean {

	private String neekUpdate;
	private String updateUrl;
	/**
	 * This is text, so compare it as a number after Integer.parseInt. Compared as Strings, "10"
	 * sorts before "9".
	 */
	private String versionCode;
	private String versionShow;
	private String fileSize;
	private String fileName;
	private String content;

	/**
	 * This returns the flag text as stored. Only the exact text "true" means an update is due, and
	 * a null value means nothing was set.
	 */
	public String getNeekUpdate() {
		return neekUpdate;
	}

	public void setNeekUpdate(String neekUpdate) {
		this.neekUpdate = neekUpdate;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionShow() {
		return versionShow;
	}

	public void setVersionShow(String versionShow) {
		this.versionShow = versionShow;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
