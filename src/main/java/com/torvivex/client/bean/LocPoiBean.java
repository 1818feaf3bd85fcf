package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Place near the user (POI).
 */
public class LocPoiBean {

	private String name;
	private String addr;
	private String tel;
	/**
	 * An int, so toString always writes it (0 when unset), while null text fields are left out.
	 */
	private int ePoiType;

	@Override
	public String toString() {
		// Real JSON (escaped), so the text can be cached and parsed back.
		return new Gson().toJson(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setEPoiType(int ePoiType) {
		this.ePoiType = ePoiType;
	}
}
