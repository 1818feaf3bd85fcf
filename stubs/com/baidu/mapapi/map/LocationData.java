package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData: the position MyLocationOverlay shows.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	/** Metres. */
	public float accuracy;
	/** Degrees. */
	public float direction;
}
