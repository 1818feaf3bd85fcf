package com.torvivex.client.util;

/**
 * Geographic helpers.
 */
public class LocationUtil {

	/**
	 * Equatorial radius in metres (WGS 84), so results run slightly above those from a mean
	 * radius.
	 */
	private static final double EARTH_RADIUS = 6378137;// 米

	/** Great-circle (haversine) distance in metres between two lat/lon points in degrees. */
	public static int getDistance(double lat1, double lon1, double lat2, double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Rounded to whole metres; one degree of arc comes to about 111319 m with this radius.
		return (int) Math.round(s * EARTH_RADIUS);
	}
}
