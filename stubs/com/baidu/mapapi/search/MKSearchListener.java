package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKSearchListener: receives MKSearch answers (error 0 = found).
 */
public interface MKSearchListener {

	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);
}
