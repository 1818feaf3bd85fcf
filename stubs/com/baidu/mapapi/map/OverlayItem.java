package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's OverlayItem: a marker at a point. Title and snippet are not
 * shown.
 */
public class OverlayItem {
	GeoPoint point;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
