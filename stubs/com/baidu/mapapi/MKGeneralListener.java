package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKGeneralListener: told the network state and whether the
 * key was approved (0 = approved).
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
