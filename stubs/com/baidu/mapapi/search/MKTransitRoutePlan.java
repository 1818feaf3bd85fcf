package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKTransitRoutePlan: one transit plan as a line of points.
 */
public class MKTransitRoutePlan {
	private List<GeoPoint> points;

	MKTransitRoutePlan(List<GeoPoint> points) {
		this.points = points;
	}

	/** Start, stops and end, in order (read by TransitOverlay). */
	public List<GeoPoint> getPoints() {
		return points;
	}
}
