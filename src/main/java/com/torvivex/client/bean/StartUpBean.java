/*
 * Groups the startup payload: two ad lists (ad and push_ad, both AdListBean), CDN data, a cover,
 * version data as UpdateDataBean, and tail data. toString nests each bean's own toString without
 * quotes under its field name.
 */
package com.torvivex.client.bean;

public class StartUpBean {
	private AdListBean ad;
	private AdListBean push_ad;
	private CDNDataBean cdn;
	private CoverDataBean cover;
	private UpdateDataBean version;
	private TailDataBean tail;
	
	@Override
	public String toString() {
		return "{" +
				"\"ad\":" + ad +
			 	",\"push_ad\":" + push_ad +
				",\"cdn\":" + cdn +
                ",\"cover\":" + cover +
                ",\"version\":" + version +
				",\"tail\":" + tail +
				"}";
	}
	
	public AdListBean getAd() {
		return ad;
	}

	public void setAd(AdListBean ad) {
		this.ad = ad;
	}
	
	/**
	 * These accessors keep the underscore of push_ad, so their names match the field.
	 */
	public AdListBean getPush_ad() {
		return push_ad;
	}

	public void setPush_ad(AdListBean push_ad) {
		this.push_ad = push_ad;
	}

	public CDNDataBean getCdn() {
		return cdn;
	}

	public void setCdn(CDNDataBean cdn) {
		this.cdn = cdn;
	}
	
	public CoverDataBean getCover() {
		return cover;
	}

	public void setCover(CoverDataBean cover) {
		this.cover = cover;
	}

	public UpdateDataBean getVersion() {
		return version;
	}

	public void setVersion(UpdateDataBean version) {
		this.version = version;
	}
	
	public TailDataBean getTail() {
		return tail;
	}

	public void setTail(TailDataBean tail) {
		this.tail = tail;
	}
}
