package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult: the plans a driving route search found.
 */
public class MKDrivingRouteResult {
	private List<MKRoutePlan> plans;

	MKDrivingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
