package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKRoute: a walking or driving route as a line of points.
 */
public class MKRoute {
	private List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}

	/** Start, turns and end, in order (read by RouteOverlay). */
	public List<GeoPoint> getPoints() {
		return points;
	}
}
