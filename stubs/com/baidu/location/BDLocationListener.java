package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: receives a position fix and the
 * places around it.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
