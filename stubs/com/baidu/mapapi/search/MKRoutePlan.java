package com.baidu.mapapi.search;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKRoutePlan: one plan of a walking or driving search.
 */
public class MKRoutePlan {
	private List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
