package com.torvivex.client.bean;

/**
 * One row of the cache tables (tbl_forum, tbl_torvivex); fields are the column names, filled by reflection.
 */
public class CacheBean {

	// table key, set by the database
	private int num;
	private String cid;
	private String jsonData;
	// epoch milliseconds as text
	private String cacheTime;
	private String type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}

	public void setType(String type) {
		this.type = type;
	}
}
