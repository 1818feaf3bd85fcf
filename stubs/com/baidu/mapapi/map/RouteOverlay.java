package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Color;

import com.baidu.mapapi.search.MKRoute;

/**
 * Stand-in for the Baidu map SDK's RouteOverlay: draws a walking or driving route as a line.
 */
public class RouteOverlay extends PathOverlay {

	public RouteOverlay(Activity activity, MapView mapView) {
		super(Color.BLUE);
	}

	public void setData(MKRoute route) {
		points = route.getPoints();
	}
}
