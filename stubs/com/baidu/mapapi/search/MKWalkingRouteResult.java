package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult: the plans a walking route search found.
 */
public class MKWalkingRouteResult {
	private List<MKRoutePlan> plans;

	MKWalkingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
