package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Color;

import com.baidu.mapapi.search.MKTransitRoutePlan;

/**
 * Stand-in for the Baidu map SDK's TransitOverlay: draws a transit plan as a line.
 */
public class TransitOverlay extends PathOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(Color.GREEN);
	}

	public void setData(MKTransitRoutePlan plan) {
		points = plan.getPoints();
	}
}
