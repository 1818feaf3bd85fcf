package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient
 * honours when it reports.
 */
public class LocationClientOption {
	String addrType;
	int poiNumber;
	float poiDistance;
	boolean poiExtraInfo;
	int scanSpan;

	/** There is only one (made-up) source of fixes here, so GPS, priority and cache change nothing. */
	public void setOpenGps(boolean open) {
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disable) {
	}

	/** The settings' coordinates are taken as they are, whatever the type. */
	public void setCoorType(String coorType) {
	}

	/** "all" adds the address and city to each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** At most this many nearby places. */
	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	/** Nearby places lie within this many metres. */
	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	/** Whether nearby places carry their address. */
	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	/** 1000 ms or more: a fix every span while started; less: a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
