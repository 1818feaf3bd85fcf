package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private float derect;
	private String addrStr;
	private String city;
	private String poi;

	BDLocation(double latitude, double longitude, float radius, float derect, String addrStr,
			String city, String poi) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
		this.addrStr = addrStr;
		this.city = city;
		this.poi = poi;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Heading in degrees. */
	public float getDerect() {
		return derect;
	}

	/** Null unless the option's address type is "all". */
	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	/** Nearby places as JSON {"p":[{"name","addr"},...]}; null on a plain fix. */
	public String getPoi() {
		return poi;
	}
}
