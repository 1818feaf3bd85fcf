package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKPoiInfo: one place found by a POI search.
 */
public class MKPoiInfo {
	public String name;
	public String address;
	/** The settings carry no phone numbers, so this stays null. */
	public String phoneNum;
	/** 0: an ordinary place. */
	public int ePoiType;
}
