/*
 * The four search results, points of interest and driving, transit and walking routes, each arrive
 * with an error code; the empty bodies drop both, so a subclass handles only the ones it
 * overrides.
 */
package com.torvivex.client.location;

import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

/**
 * 搜索事件监听：所有回调默认不处理，子类只重写需要的结果
 */
public class ImpMKSearchListener implements MKSearchListener {

	public void onGetPoiResult(MKPoiResult res, int type, int error) {
	}

	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	}

	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
	}

	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	}
}
