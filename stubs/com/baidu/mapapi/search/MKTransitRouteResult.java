package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKTransitRouteResult: the plans a transit route search found.
 */
public class MKTransitRouteResult {
	private List<MKTransitRoutePlan> plans;

	MKTransitRouteResult(List<MKTransitRoutePlan> plans) {
		this.plans = plans;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
