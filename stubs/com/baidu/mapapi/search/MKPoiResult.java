package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's MKPoiResult: the places a POI search found.
 */
public class MKPoiResult {
	private ArrayList<MKPoiInfo> pois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
