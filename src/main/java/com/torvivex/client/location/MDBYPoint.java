/*
 * Plain holder for an integer id and radius, with getters and setters.
 */
package com.torvivex.client.location;

public class MDBYPoint {

	private int Id;

	public void setId(int id) {
		Id = id;
	}

	public int getId() {
		return Id;
	}

	private int Radius;

	public void setRadius(int radius) {
		Radius = radius;
	}

	public int getRadius() {
		return Radius;
	}
}
